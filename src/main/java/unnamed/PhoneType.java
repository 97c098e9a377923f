/*
 * Jce struct carrying a single int, type, at tag 0. readFrom resets type to 0 and then requires
 * tag 0 to be present in the stream.
 */
package unnamed;

import java.io.IOException;

public final class PhoneType extends BaseStruct {
  public int type = 0;

  public PhoneType() {
  }

  public final String getClassName() {
    return "QQPIM.PhoneType";
  }

  public final void writeTo(JceOutputStream out) throws IOException {
    out.write(this.type, 0);
  }

  public final void readFrom(JceInputStream in) throws IOException {
    this.type = 0;
    this.type = in.read(this.type, 0, true);
  }
}
