/*
 * Server reply holding a session id, connection type, service and total, written and read as
 * tagged fields 0 to 3.
 */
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
    public String sessionId;
    private int connType;
    private int service;
    public int total;

    public ServerInfo() {
        sessionId = "";
    }

    public final void writeTo(final JceOutputStream os) throws IOException {
        os.write(sessionId, 0);
        os.write(connType, 1);
        os.write(service, 2);
        os.write(total, 3);
    }

    /**
     * Reads use the same tags as writeTo, so the two methods must change together.
     */
    public final void readFrom(final JceInputStream is) throws IOException {
        this.sessionId = is.read(this.sessionId, 0, true);
        this.connType = is.read(this.connType, 1, true);
        this.service = is.read(this.service, 2, true);
        this.total = is.read(this.total, 3, true);
    }
}
