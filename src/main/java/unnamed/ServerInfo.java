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
        os.write(serverName, 0);
        os.write(connType, 1);
        os.write(service, 2);
        os.write(port, 3);
    }

    public final void readFrom(final JceInputStream is) throws IOException {
        this.serverName = is.read(this.serverName, 0, true);
        this.connType = is.read(this.connType, 1, true);
        this.service = is.read(this.service, 2, true);
        this.port = is.read(this.port, 3, true);
    }
}
