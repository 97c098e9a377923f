package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads what JceOutputStream writes (the format is described there). Fields are read by tag in
 * ascending order: fields with lower tags are skipped, and a tag is absent when a higher tag, the
 * end of the struct or the end of the data comes first. An absent required tag throws
 * IOException; an absent optional one gives the default. Numbers read as any number type, cut to
 * the width asked for.
 */
public final class JceInputStream {

    private byte[] buf;
    private int pos;
    private String encoding = "UTF-8";
    private int headType;
    private int headTag;
    private int headSize;

    public JceInputStream(byte[] buf) {
        this.buf = buf;
    }

    /**
     * Sets the charset strings are read in.
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    private void need(int n) throws IOException {
        if (n < 0 || pos + n > buf.length) {
            throw new IOException("data ends at " + pos);
        }
    }

    /** Reads the next head without moving; false at the end of the data. */
    private boolean peekHead() throws IOException {
        if (pos >= buf.length) {
            return false;
        }
        int b = buf[pos] & 0xff;
        headType = b >> 4;
        headTag = b & 15;
        headSize = 1;
        if (headTag == 15) {
            need(2);
            headTag = buf[pos + 1] & 0xff;
            headSize = 2;
        }
        return true;
    }

    /** Moves past the head of the field with the tag; false when it is absent. */
    private boolean findTag(int tag) throws IOException {
        while (peekHead()) {
            if (headType == JceOutputStream.STRUCT_END || headTag > tag) {
                return false;
            }
            pos += headSize;
            if (headTag == tag) {
                return true;
            }
            skipValue(headType);
        }
        return false;
    }

    private boolean find(int tag, boolean required) throws IOException {
        if (findTag(tag)) {
            return true;
        }
        if (required) {
            throw new IOException("required field missing, tag " + tag);
        }
        return false;
    }

    private long readNumber(int size) throws IOException {
        need(size);
        long v = buf[pos++];
        for (int i = 1; i < size; i++) {
            v = v << 8 | (buf[pos++] & 0xff);
        }
        return v;
    }

    private int readLength() throws IOException {
        int n = (int) readNumber(4);
        need(n);
        return n;
    }

    private IOException mismatch(int type) {
        return new IOException("unexpected type " + type + " at " + pos);
    }

    /** Reads the value of a number field whose head was read. */
    private long numberValue(int type) throws IOException {
        switch (type) {
            case JceOutputStream.BYTE:
            case JceOutputStream.BOOLEAN:
                return readNumber(1);
            case JceOutputStream.SHORT:
                return readNumber(2);
            case JceOutputStream.INT:
                return readNumber(4);
            case JceOutputStream.LONG:
                return readNumber(8);
            default:
                throw mismatch(type);
        }
    }

    private void skipValue(int type) throws IOException {
        switch (type) {
            case JceOutputStream.STRING:
            case JceOutputStream.BYTES:
                pos += readLength();
                break;
            case JceOutputStream.MAP:
            case JceOutputStream.LIST:
                int n = (int) readNumber(4);
                if (type == JceOutputStream.MAP) {
                    n *= 2;
                }
                for (int i = 0; i < n; i++) {
                    skipField();
                }
                break;
            case JceOutputStream.STRUCT_BEGIN:
                skipToStructEnd();
                break;
            case JceOutputStream.STRUCT_END:
                break;
            default:
                numberValue(type);
        }
    }

    private void skipField() throws IOException {
        if (!peekHead()) {
            throw new IOException("data ends at " + pos);
        }
        pos += headSize;
        skipValue(headType);
    }

    private void skipToStructEnd() throws IOException {
        while (true) {
            if (!peekHead()) {
                throw new IOException("struct end missing");
            }
            if (headType == JceOutputStream.STRUCT_END) {
                pos += headSize;
                return;
            }
            skipField();
        }
    }

    public byte read(byte d, int tag, boolean required) throws IOException {
        return find(tag, required) ? (byte) numberValue(headType) : d;
    }

    public short read(short d, int tag, boolean required) throws IOException {
        return find(tag, required) ? (short) numberValue(headType) : d;
    }

    public int read(int d, int tag, boolean required) throws IOException {
        return find(tag, required) ? (int) numberValue(headType) : d;
    }

    public long read(long d, int tag, boolean required) throws IOException {
        return find(tag, required) ? numberValue(headType) : d;
    }

    public boolean read(boolean d, int tag, boolean required) throws IOException {
        return find(tag, required) ? numberValue(headType) != 0 : d;
    }

    public String read(String d, int tag, boolean required) throws IOException {
        return find(tag, required) ? stringValue(headType) : d;
    }

    public byte[] read(byte[] d, int tag, boolean required) throws IOException {
        return find(tag, required) ? bytesValue(headType) : d;
    }

    private String stringValue(int type) throws IOException {
        if (type != JceOutputStream.STRING) {
            throw mismatch(type);
        }
        int n = readLength();
        String s = new String(buf, pos, n, encoding);
        pos += n;
        return s;
    }

    private byte[] bytesValue(int type) throws IOException {
        if (type != JceOutputStream.BYTES) {
            throw mismatch(type);
        }
        byte[] b = new byte[readLength()];
        System.arraycopy(buf, pos, b, 0, b.length);
        pos += b.length;
        return b;
    }

    /**
     * Reads a value shaped like the template: a boxed number, Boolean, String or byte[] as itself;
     * a Hashtable whose one entry's key and value are the templates of the entries; a Vector whose
     * first element is the template of the elements; a BaseStruct as a new instance of its class.
     * An absent optional tag gives the template itself.
     */
    public Object read(Object t, int tag, boolean required) throws IOException {
        if (t instanceof Byte) {
            return new Byte(read(((Byte) t).byteValue(), tag, required));
        } else if (t instanceof Short) {
            return new Short(read(((Short) t).shortValue(), tag, required));
        } else if (t instanceof Integer) {
            return new Integer(read(((Integer) t).intValue(), tag, required));
        } else if (t instanceof Long) {
            return new Long(read(((Long) t).longValue(), tag, required));
        } else if (t instanceof Boolean) {
            return new Boolean(read(((Boolean) t).booleanValue(), tag, required));
        } else if (t instanceof String) {
            return read((String) t, tag, required);
        } else if (t instanceof byte[]) {
            return read((byte[]) t, tag, required);
        }
        if (!find(tag, required)) {
            return t;
        }
        return readValue(t, headType);
    }

    /** Reads the value of a field whose head was read, shaped like the template. */
    private Object readValue(Object t, int type) throws IOException {
        if (t instanceof Hashtable) {
            if (type != JceOutputStream.MAP) {
                throw mismatch(type);
            }
            Object keyTemplate = ((Hashtable) t).keys().nextElement();
            Object valueTemplate = ((Hashtable) t).get(keyTemplate);
            int n = (int) readNumber(4);
            Hashtable map = new Hashtable();
            for (int i = 0; i < n; i++) {
                Object key = read(keyTemplate, 0, true);
                map.put(key, read(valueTemplate, 1, true));
            }
            return map;
        }
        if (t instanceof Vector) {
            if (type != JceOutputStream.LIST) {
                throw mismatch(type);
            }
            Object template = ((Vector) t).elementAt(0);
            int n = (int) readNumber(4);
            Vector list = new Vector();
            for (int i = 0; i < n; i++) {
                list.addElement(read(template, 0, true));
            }
            return list;
        }
        if (t instanceof BaseStruct) {
            if (type != JceOutputStream.STRUCT_BEGIN) {
                throw mismatch(type);
            }
            BaseStruct s;
            try {
                s = (BaseStruct) t.getClass().newInstance();
            } catch (Exception e) {
                throw new IOException("cannot create " + t.getClass().getName() + ": " + e);
            }
            s.readFrom(this);
            skipToStructEnd();
            return s;
        }
        throw new IOException("cannot read into " + t.getClass().getName());
    }
}
