package unnamed;

import java.io.IOException;

/**
 * A request or answer: the attributes wrapped in a RequestPacket naming the servant and the
 * function. Answers carry their result code under the key "" (an Integer).
 */
public class BaseRequest extends UniAttribute {

    private String servantName = "";
    private String funcName = "";

    public void setServant(String servantName) {
        this.servantName = servantName;
    }

    public void setFunc(String funcName) {
        this.funcName = funcName;
    }

    /**
     * Writes the attributes, then the packet holding them, both in the attributes' encoding.
     */
    public byte[] encode() throws IOException {
        JceOutputStream os = new JceOutputStream();
        os.setEncoding(encoding);
        writeTo(os);
        RequestPacket packet = new RequestPacket();
        packet.servantName = servantName;
        packet.funcName = funcName;
        packet.buffer = os.toByteArray();
        JceOutputStream out = new JceOutputStream();
        out.setEncoding(encoding);
        packet.writeTo(out);
        return out.toByteArray();
    }

    /**
     * Reads the packet, then the attributes from its buffer.
     */
    public void decode(byte[] data) throws IOException {
        JceInputStream in = new JceInputStream(data);
        in.setEncoding(encoding);
        RequestPacket packet = new RequestPacket();
        packet.readFrom(in);
        JceInputStream is = new JceInputStream(packet.buffer);
        is.setEncoding(encoding);
        readFrom(is);
    }
}
