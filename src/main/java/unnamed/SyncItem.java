/*
 * Key, operation and value record for the Jce streams: key at tag 0, op at tag 1, value at tag 2,
 * each required when read.
 */
package unnamed;

import java.io.IOException;

public final class SyncItem extends BaseStruct {
  
  public String key = "";
  public String value = "";
  public byte op;

  public final String getClassName() {
    return "QQPIM.SYNCITEM";
  }

  public final void writeTo(JceOutputStream out) throws IOException {
    out.write(this.key, 0);
    // The write order follows the tag numbers rather than the field order, so op goes before
    // value.
    out.write(this.op, 1);
    out.write(this.value, 2);
  }

  public final void readFrom(JceInputStream in) throws IOException {
    this.key = in.read(this.key, 0, true);
    this.op = in.read(this.op, 1, true);
    this.value = in.read(this.value, 2, true);
  }
}
