package unnamed;

import java.io.IOException;

/**
 *
 * 服务器信息
 *
 *
 */
public final class ServerInfo extends BaseStruct {

    public final String getClassName() {
        return "QQPIM.SERVERINFO";
    }
    public String serverName;
    private int connType;
    private int service;
    public int port;

    public ServerInfo() {
        serverName = "";
    }

    public final void writeTo(final JceOutputStream os) throws IOException {
        os.writeString(serverName, 0);
        os.writeInt(connType, 1);
        os.writeInt(service, 2);
        os.writeInt(port, 3);
    }

    public final void readFrom(final JceInputStream is) throws IOException {
        this.serverName = is.readString(this.serverName, 0, true);
        this.connType = is.readInt(this.connType, 1, true);
        this.service = is.readInt(this.service, 2, true);
        this.port = is.readInt(this.port, 3, true);
    }
}
