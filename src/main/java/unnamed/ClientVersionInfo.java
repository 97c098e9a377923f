/*
 * Holds the client's type, version number and version name as a struct that writes them at tags 0,
 * 1 and 2 and reads them back from the same tags.
 */
package unnamed;

import java.io.IOException;

/**
 * The client's kind and version, sent with the update request. All three tags are required.
 */
public final class ClientVersionInfo extends BaseStruct {
    public int clientType = 0;
    public int versionCode = 0;
    public String versionName = "";

    public final String getClassName() {
        return "PIM.ClientVersionInfo";
    }

    public final void writeTo(JceOutputStream os) throws IOException {
        os.write(this.clientType, 0);
        os.write(this.versionCode, 1);
        os.write(this.versionName, 2);
    }

    public final void readFrom(JceInputStream is) throws IOException {
        // The current value is only the default. Because each read is required, an absent tag
        // throws IOException instead.
        this.clientType = is.read(this.clientType, 0, true);
        this.versionCode = is.read(this.versionCode, 1, true);
        this.versionName = is.read(this.versionName, 2, true);
    }
}
