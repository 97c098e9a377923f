/*
 * Request envelope for the Jce streams. Its ten fields use tags 1 to 10, are written and read in
 * tag order, and are all marked required when read.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

public final class RequestPacket extends BaseStruct {
  public short version;
  private byte packetType;
  private int requestId;
  private int messageType;
  public String servantName = "";
  public String funcName = "";
  public byte[] buffer;
  private int timeout;
  private Hashtable context;
  private Hashtable status;
  
/**
 * The tags here start at 1, not 0. writeTo and readFrom must pair each field with the same tag for
 * a written packet to read back.
 */
public final void writeTo(JceOutputStream out) throws IOException {
    out.write(this.version, 1);
    out.write(this.packetType, 2);
    out.write(this.requestId, 3);
    out.write(this.messageType, 4);
    out.write(this.servantName, 5);
    out.write(this.funcName, 6);
    out.write(this.buffer, 7);
    out.write(this.timeout, 8);
    out.write(this.context, 9);
    out.write(this.status, 10);
  }

  public final void readFrom(JceInputStream in) throws IOException {
    this.version = in.read(this.version, 1, true);
    this.packetType = in.read(this.packetType, 2, true);
    this.requestId = in.read(this.requestId, 3, true);
    this.messageType = in.read(this.messageType, 4, true);
    this.servantName = in.read(this.servantName, 5, true);
    this.funcName = in.read(this.funcName, 6, true);
    this.buffer = in.read(this.buffer, 7, true);
    this.timeout = in.read(this.timeout, 8, true);
    // Each map field is first filled with a single empty-string key and value. The map returned by
    // the read then replaces the field.
    this.context = new Hashtable();
    this.context.put("", "");
    this.context = (Hashtable)in.read(this.context, 9, true);
    this.status = new Hashtable();
    this.status.put("", "");
    this.status = (Hashtable)in.read(this.status, 10, true);
  }

  public final String getClassName() {
    return "com.qq.taf.RequestPacket";
  }
}
