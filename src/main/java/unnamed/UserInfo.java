/*
 * Tagged user record: deviceId at tag 0 is required, and tags 1 to 6 are optional.
 */
package unnamed;

import java.io.IOException;

public final class UserInfo extends BaseStruct {
   public String deviceId = "";
   private String qq = "";
   private String email = "";
   private String mobile = "";
   public String clientCode = "";
   private String region = "";
   private String language = "";

   public final String getClassName() {
      return "QQPIM.UserInfo";
   }

   public final void writeTo(JceOutputStream os) throws IOException {
      os.write(this.deviceId, 0);
      // Null optional strings are left out of the stream entirely, but deviceId at tag 0 is
      // written every time.
      if (this.qq != null) {
         os.write(this.qq, 1);
      }

      if (this.email != null) {
         os.write(this.email, 2);
      }

      if (this.mobile != null) {
         os.write(this.mobile, 3);
      }

      if (this.clientCode != null) {
         os.write(this.clientCode, 4);
      }

      if (this.region != null) {
         os.write(this.region, 5);
      }

      if (this.language != null) {
         os.write(this.language, 6);
      }

   }

   public final void readFrom(JceInputStream is) throws IOException {
      this.deviceId = is.read(this.deviceId, 0, true);
      // Passing false marks the tag as optional, and the field's current value is handed to read
      // alongside it.
      this.qq = is.read(this.qq, 1, false);
      this.email = is.read(this.email, 2, false);
      this.mobile = is.read(this.mobile, 3, false);
      this.clientCode = is.read(this.clientCode, 4, false);
      this.region = is.read(this.region, 5, false);
      this.language = is.read(this.language, 6, false);
   }
}
