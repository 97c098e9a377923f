/*
 * Tagged update record with two ints and a download URL, written and read in tag order 0 to 2.
 * readFrom marks all three as required.
 */
package unnamed;

import java.io.IOException;

public final class ServerUpdateInfo extends BaseStruct {
   public int latestVersion = 0;
   public int updateType = 0;
   public String downloadUrl = "";

   public final String getClassName() {
      return "QQPIM.ServerUpdateInfo";
   }

   public final void writeTo(JceOutputStream os) throws IOException {
      os.write(this.latestVersion, 0);
      os.write(this.updateType, 1);
      os.write(this.downloadUrl, 2);
   }

   public final void readFrom(JceInputStream is) throws IOException {
      // Each int is zeroed first, so the value handed to read does not depend on earlier contents.
      this.latestVersion = 0;
      this.latestVersion = is.read(this.latestVersion, 0, true);
      this.updateType = 0;
      this.updateType = is.read(this.updateType, 1, true);
      this.downloadUrl = is.read(this.downloadUrl, 2, true);
   }
}
