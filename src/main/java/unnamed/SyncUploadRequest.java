package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * Stores its four public fields under named keys with put, then returns BaseRequest's encoding, so
 * the fields must be set before encode.
 */
public final class SyncUploadRequest extends BaseRequest {

    public Vector items;
    public Boolean isFinal;
    public String sessionId;
    public Short msgId;

    public SyncUploadRequest() {
        super();
    }

    public final byte[] encode() throws IOException {
        put("sessionid", (Object) sessionId);
        put("msgid", msgId);
        put("dtitems", items);
        put("final", isFinal);
        return super.encode();
    }
}
