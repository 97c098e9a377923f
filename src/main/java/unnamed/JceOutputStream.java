package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes the tagged binary encoding. Each field is a head, then its value. The head is one byte,
 * the type in the high four bits and the tag in the low four; a tag of 15 or more is written as 15
 * with the tag in the next byte (tags 0 to 255). Numbers are big-endian of their own width (byte
 * 1, short 2, int 4, long 8, boolean 1). A string or byte array is a 4-byte length, then its
 * bytes. A map is a 4-byte count, then each key at tag 0 and its value at tag 1; a list is a
 * 4-byte count, then each element at tag 0. A struct is a begin head, its fields, then an end
 * head. A struct writes its tags in ascending order, which is what lets JceInputStream skip
 * fields it does not know.
 */
public final class JceOutputStream {

    static final int BYTE = 0;
    static final int SHORT = 1;
    static final int INT = 2;
    static final int LONG = 3;
    static final int BOOLEAN = 4;
    static final int STRING = 5;
    static final int BYTES = 6;
    static final int MAP = 7;
    static final int LIST = 8;
    static final int STRUCT_BEGIN = 9;
    static final int STRUCT_END = 10;

    private ByteArrayOutputStream out = new ByteArrayOutputStream();
    private String encoding = "UTF-8";

    /**
     * Sets the charset strings are written in.
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    private void writeHead(int type, int tag) {
        if (tag < 15) {
            out.write(type << 4 | tag);
        } else {
            out.write(type << 4 | 15);
            out.write(tag);
        }
    }

    private void writeNumber(long v, int size) {
        for (int shift = (size - 1) * 8; shift >= 0; shift -= 8) {
            out.write((int) (v >> shift));
        }
    }

    public void write(byte v, int tag) {
        writeHead(BYTE, tag);
        writeNumber(v, 1);
    }

    public void write(short v, int tag) {
        writeHead(SHORT, tag);
        writeNumber(v, 2);
    }

    public void write(int v, int tag) {
        writeHead(INT, tag);
        writeNumber(v, 4);
    }

    public void write(long v, int tag) {
        writeHead(LONG, tag);
        writeNumber(v, 8);
    }

    public void write(boolean v, int tag) {
        writeHead(BOOLEAN, tag);
        writeNumber(v ? 1 : 0, 1);
    }

    public void write(String v, int tag) throws IOException {
        byte[] b = v.getBytes(encoding);
        writeHead(STRING, tag);
        writeNumber(b.length, 4);
        out.write(b, 0, b.length);
    }

    public void write(byte[] v, int tag) {
        writeHead(BYTES, tag);
        writeNumber(v.length, 4);
        out.write(v, 0, v.length);
    }

    /**
     * A null table is written as an empty map.
     */
    public void write(Hashtable v, int tag) throws IOException {
        writeHead(MAP, tag);
        if (v == null) {
            writeNumber(0, 4);
            return;
        }
        writeNumber(v.size(), 4);
        Enumeration e = v.keys();
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            write(key, 0);
            write(v.get(key), 1);
        }
    }

    public void write(Vector v, int tag) throws IOException {
        writeHead(LIST, tag);
        int n = v.size();
        writeNumber(n, 4);
        for (int i = 0; i < n; i++) {
            write(v.elementAt(i), 0);
        }
    }

    public void write(BaseStruct v, int tag) throws IOException {
        writeHead(STRUCT_BEGIN, tag);
        v.writeTo(this);
        writeHead(STRUCT_END, 0);
    }

    /**
     * Writes a Byte, Short, Integer, Long, Boolean, String, byte[], Hashtable, Vector or BaseStruct
     * as its own kind; anything else is refused.
     */
    public void write(Object v, int tag) throws IOException {
        if (v instanceof Byte) {
            write(((Byte) v).byteValue(), tag);
        } else if (v instanceof Short) {
            write(((Short) v).shortValue(), tag);
        } else if (v instanceof Integer) {
            write(((Integer) v).intValue(), tag);
        } else if (v instanceof Long) {
            write(((Long) v).longValue(), tag);
        } else if (v instanceof Boolean) {
            write(((Boolean) v).booleanValue(), tag);
        } else if (v instanceof String) {
            write((String) v, tag);
        } else if (v instanceof byte[]) {
            write((byte[]) v, tag);
        } else if (v instanceof Hashtable) {
            write((Hashtable) v, tag);
        } else if (v instanceof Vector) {
            write((Vector) v, tag);
        } else if (v instanceof BaseStruct) {
            write((BaseStruct) v, tag);
        } else {
            throw new IllegalArgumentException("cannot write " + v + " at tag " + tag);
        }
    }
}
