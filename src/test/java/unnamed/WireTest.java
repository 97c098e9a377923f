/*
 * Checks the layer below the MIDlet's requests. A BaseRequest holding nested structs, vectors and
 * a map must come back equal after encode, encrypt, decrypt and decode. JceInputStream must return
 * defaults for absent optional tags and throw for absent required ones. InflateInputStream must
 * count the bytes it skips and treat a cut-short gzip stream as an error. HashUtil.hash must yield
 * MD5 hex.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class WireTest {

    private static byte[] key() throws IOException {
        // ISO8859_1 turns each char of the key into one byte.
        return RequestUtil.signKey.getBytes("ISO8859_1");
    }

    private static SyncItem item(String key, byte op, String value) {
        SyncItem s = new SyncItem();
        s.key = key;
        s.op = op;
        s.value = value;
        return s;
    }

    @Test
    public void requestSurvivesEncodeEncryptDecryptDecode() throws IOException {
        LoginRequest login = new LoginRequest();
        login.clientCode = RequestUtil.clientCode;
        login.deviceId = "imei";
        login.account = "10001";
        login.passwordHash = HashUtil.hash("pw");
        login.version = "1";
        login.verifyCode = "ab12";
        // A non-ASCII value checks that decoding with SyncConfig.encoding restores it.
        login.secondPassword = "\u901a\u8baf\u5f55";
        login.token = "tok";
        Vector items = new Vector();
        items.addElement(item("k1", (byte) 1, "BEGIN:VCARD"));
        items.addElement(item("k2", (byte) -2, ""));
        ClientInfo info = new ClientInfo();
        info.sessionKey = "sk";
        info.stateCode = (short) 215;
        info.supportedFields = new Vector();
        info.supportedFields.addElement(new Integer(7));
        info.supportedFields.addElement(new Integer(-1));
        info.telAttributes = new Vector();
        info.maxRecords = 240;
        info.maxPacketSize = 320;
        Hashtable table = new Hashtable();
        // 1L << 40 is above the int range, so it needs the 64-bit encoding; -5 adds a negative
        // long.
        table.put("a", new Long(1L << 40));
        table.put("b", new Long(-5));

        BaseRequest req = new BaseRequest();
        req.setServant("sync");
        req.setFunc("login");
        req.put("", new Integer(101));
        req.put("req", login);
        req.put("items", items);
        req.put("cinfo", info);
        req.put("table", table);
        // The encoding names the map's types as text, here string keys and int64 values.
        assertTrue(new String(req.encode(), "ISO8859_1").contains("map<string,int64>"));
        byte[] sent = NetRequest.encrypt(req.encode(), key());

        BaseRequest got = new BaseRequest();
        got.setEncoding(SyncConfig.encoding);
        got.decode(NetRequest.decrypt(sent, key()));
        // get decodes by the type of the value passed in, here an Integer.
        assertEquals(new Integer(101), got.get(new Integer(0), ""));

        LoginRequest l = (LoginRequest) got.get(new LoginRequest(), "req");
        // imsi and mobile are never set, so both sides are expected to be null.
        String[] a = {login.clientCode, login.deviceId, login.account, login.passwordHash, login.imsi,
            login.mobile, login.version, login.verifyCode, login.secondPassword, login.token};
        String[] b = {l.clientCode, l.deviceId, l.account, l.passwordHash, l.imsi, l.mobile, l.version,
            l.verifyCode, l.secondPassword, l.token};
        for (int i = 0; i < a.length; i++) {
            assertEquals(a[i], b[i]);
        }

        Vector template = new Vector();
        // The single element tells the decoder what type the vector's items are.
        template.addElement(new SyncItem());
        Vector v = (Vector) got.get(template, "items");
        assertEquals(2, v.size());
        for (int i = 0; i < 2; i++) {
            SyncItem x = (SyncItem) items.elementAt(i), y = (SyncItem) v.elementAt(i);
            // Joining the fields compares key, op and value in one check; an op of -2 prints as
            // "-2".
            assertEquals(x.key + x.op + x.value, y.key + y.op + y.value);
        }

        ClientInfo c = (ClientInfo) got.get(new ClientInfo(), "cinfo");
        assertEquals(info.sessionKey + info.deviceId + info.account + info.stateCode
            + info.maxRecords + "x" + info.maxPacketSize, c.sessionKey + c.deviceId + c.account
            + c.stateCode + c.maxRecords + "x" + c.maxPacketSize);
        assertEquals(info.supportedFields, c.supportedFields);
        assertEquals(info.telAttributes, c.telAttributes);

        Hashtable mapTemplate = new Hashtable();
        mapTemplate.put("", new Long(0));
        assertEquals(table, got.get(mapTemplate, "table"));
    }

    @Test
    public void missingTags() throws IOException {
        JceOutputStream os = new JceOutputStream();
        os.write(1, 0);
        os.write(new ServerInfo(), 3);
        os.write("newer", 20);
        // The tags written are 0, 3 and 20; the reads below ask for 2, 4 and 5, which are absent.
        JceInputStream is = new JceInputStream(os.toByteArray());
        assertEquals(1, is.read(0, 0, true));
        assertEquals("none", is.read("none", 2, false));
        assertTrue(is.read(new ServerInfo(), 3, true) instanceof ServerInfo);
        try {
            is.read(0, 4, true);
            fail();
        } catch (IOException expected) {
        }
        // An absent optional tag returns the given default, even after a required read has failed.
        assertEquals(9L, is.read(9L, 5, false));
    }

    private static byte[] gzip(byte[] data, int level) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The anonymous subclass sets the level of the inherited protected Deflater in its
        // initializer; closing the stream writes the gzip trailer before the bytes are taken.
        try (GZIPOutputStream gz = new GZIPOutputStream(out) {
            {
                def.setLevel(level);
            }
        }) {
            gz.write(data);
        }
        return out.toByteArray();
    }

    private static InflateInputStream inflate(byte[] gzip, int length) throws IOException {
        return new InflateInputStream(new ByteArrayInputStream(gzip, 0, length), 1024, 1, true);
    }

    /** Reading to the end of a stream that was cut short throws. */
    private static void assertCutShort(InflateInputStream in) {
        try {
            byte[] buf = new byte[2048];
            while (in.read(buf) >= 0) {
            }
            // Reaching -1 without an exception means the cut was taken for a normal end.
            fail();
        } catch (IOException expected) {
        }
    }

    /** The answers' gzip: skip counts what it skips; a stream cut short is an error, not an end. */
    @Test(timeout = 10000)
    public void gzipAnswers() throws IOException {
        byte[] text = new byte[5000];
        for (int i = 0; i < text.length; i++) {
            // i % 7 always falls within the 8-character "contact " prefix, so the data is the
            // seven letters of "contact" repeated; for example, i = 10 gives index 3, 't'.
            text[i] = (byte) ("contact " + i / 7).charAt(i % 7);
        }
        byte[] packed = gzip(text, Deflater.DEFAULT_COMPRESSION);
        InflateInputStream in = inflate(packed, packed.length);
        assertEquals(10, in.skip(10));
        assertEquals(text[10] & 0xff, in.read());

        assertCutShort(inflate(packed, packed.length / 2));
        byte[] stored = gzip(text, Deflater.NO_COMPRESSION);
        // Stored blocks are inflated differently from compressed ones, so both kinds are cut.
        assertCutShort(inflate(stored, stored.length / 2));
        // a header with a file name (flag 8) that ends inside the name
        byte[] named = {31, (byte) 139, 8, 8, 0, 0, 0, 0, 0, 3, 'a', 'b'};
        assertCutShort(inflate(named, named.length));
    }

    @Test
    public void md5() {
        // The 32 lowercase hex digits of the MD5 of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtil.hash("abc"));
    }
}
