/*
 * Encodes a request carrying a session id, message id and data vector by storing them under fixed
 * names before the base request encodes.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * 携带sessionid的协议请求包
 *
 *
 */
public final class SessionRequest extends BaseRequest {
    public String sessionId;
    public Short msgId;
    public Vector dataMap;

    //编码协议
    public final byte[] encode() throws IOException {
        put("sessionid", (Object) sessionId);
        put("msgid", msgId);
        put("datamap", dataMap);
        return super.encode();
    }
}
