/*
 * Tagged client record serialized through the Jce streams in tag order 0 to 7. writeTo throws
 * RuntimeException when either supportedFields or telAttributes is null. readFrom marks every tag
 * as required.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class ClientInfo extends BaseStruct {
   public String sessionKey = "";
   public String deviceId = "";
   public String account = "";
   public short stateCode;
   public Vector supportedFields = null;
   public Vector telAttributes = null;
   public int maxRecords;
   public int maxPacketSize;

   public final String getClassName() {
      return "QQPIM.CLIENTINFO";
   }

   public final void writeTo(JceOutputStream os) throws IOException {
      os.write(this.sessionKey, 0);
      os.write(this.deviceId, 1);
      os.write(this.account, 2);
      os.write(this.stateCode, 3);
      os.write(this.maxRecords, 4);
      os.write(this.maxPacketSize, 5);
      if (this.supportedFields != null) {
         os.write(this.supportedFields, 6);
      } else {
         throw new RuntimeException("require field is null");
      }

      if (this.telAttributes != null) {
         os.write(this.telAttributes, 7);
      } else {
         throw new RuntimeException("require field is null");
      }
   }

   public final void readFrom(JceInputStream is) throws IOException {
      this.sessionKey = is.read(this.sessionKey, 0, true);
      this.deviceId = is.read(this.deviceId, 1, true);
      this.account = is.read(this.account, 2, true);
      this.stateCode = is.read(this.stateCode, 3, true);
      this.maxRecords = is.read(this.maxRecords, 4, true);
      this.maxPacketSize = is.read(this.maxPacketSize, 5, true);
      // The single Integer seeds the vector as a sample of its element type for is.read. The
      // vector returned by the read, not this seed, becomes the field.
      this.supportedFields = new Vector();
      Integer element = new Integer(0);
      this.supportedFields.addElement(element);
      this.supportedFields = (Vector)is.read(this.supportedFields, 6, true);
      this.telAttributes = new Vector();
      element = new Integer(0);
      this.telAttributes.addElement(element);
      this.telAttributes = (Vector)is.read(this.telAttributes, 7, true);
   }
}
