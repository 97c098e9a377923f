package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class ClientInfo extends BaseStruct {
   public String clientId = "";
   public String clientVersion = "";
   public String channel = "";
   public short platform;
   public Vector apps = null;
   public Vector contacts = null;
   public int screenWidth;
   public int screenHeight;

   public final String getClassName() {
      return "QQPIM.CLIENTINFO";
   }

   public final void writeTo(JceOutputStream os) throws IOException {
      os.write(this.clientId, 0);
      os.write(this.clientVersion, 1);
      os.write(this.channel, 2);
      os.write(this.platform, 3);
      os.write(this.screenWidth, 4);
      os.write(this.screenHeight, 5);
      if (this.apps != null) {
         os.write(this.apps, 6);
      } else {
         throw new RuntimeException("require field is null");
      }

      if (this.contacts != null) {
         os.write(this.contacts, 7);
      } else {
         throw new RuntimeException("require field is null");
      }
   }

   public final void readFrom(JceInputStream is) throws IOException {
      this.clientId = is.read(this.clientId, 0, true);
      this.clientVersion = is.read(this.clientVersion, 1, true);
      this.channel = is.read(this.channel, 2, true);
      this.platform = is.read(this.platform, 3, true);
      this.screenWidth = is.read(this.screenWidth, 4, true);
      this.screenHeight = is.read(this.screenHeight, 5, true);
      this.apps = new Vector();
      Integer element = new Integer(0);
      this.apps.addElement(element);
      this.apps = (Vector)is.read(this.apps, 6, true);
      this.contacts = new Vector();
      element = new Integer(0);
      this.contacts.addElement(element);
      this.contacts = (Vector)is.read(this.contacts, 7, true);
   }
}
