package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class WireTest {

    private static byte[] key() throws IOException {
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
        login.uin = RequestUtil.clientCode;
        login.password = "imei";
        login.guid = "10001";
        login.imei = HashUtil.hash("pw");
        login.version = "1";
        login.verifyCode = "ab12";
        login.secondPassword = "\u901a\u8baf\u5f55";
        login.token = "tok";
        Vector items = new Vector();
        items.addElement(item("k1", (byte) 1, "BEGIN:VCARD"));
        items.addElement(item("k2", (byte) -2, ""));
        ClientInfo info = new ClientInfo();
        info.clientId = "sk";
        info.platform = (short) 215;
        info.apps = new Vector();
        info.apps.addElement(new Integer(7));
        info.apps.addElement(new Integer(-1));
        info.contacts = new Vector();
        info.screenWidth = 240;
        info.screenHeight = 320;
        Hashtable table = new Hashtable();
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
        byte[] sent = NetRequest.encrypt(req.encode(), key());

        BaseRequest got = new BaseRequest();
        got.setEncoding(SyncConfig.encoding);
        got.decode(NetRequest.decrypt(sent, key()));
        assertEquals(new Integer(101), got.get(new Integer(0), ""));

        LoginRequest l = (LoginRequest) got.get(new LoginRequest(), "req");
        String[] a = {login.uin, login.password, login.guid, login.imei, login.imsi, login.mobile,
            login.version, login.verifyCode, login.secondPassword, login.token};
        String[] b = {l.uin, l.password, l.guid, l.imei, l.imsi, l.mobile, l.version, l.verifyCode,
            l.secondPassword, l.token};
        for (int i = 0; i < a.length; i++) {
            assertEquals(a[i], b[i]);
        }

        Vector template = new Vector();
        template.addElement(new SyncItem());
        Vector v = (Vector) got.get(template, "items");
        assertEquals(2, v.size());
        for (int i = 0; i < 2; i++) {
            SyncItem x = (SyncItem) items.elementAt(i), y = (SyncItem) v.elementAt(i);
            assertEquals(x.key + x.op + x.value, y.key + y.op + y.value);
        }

        ClientInfo c = (ClientInfo) got.get(new ClientInfo(), "cinfo");
        assertEquals(info.clientId + info.clientVersion + info.channel + info.platform
            + info.screenWidth + "x" + info.screenHeight, c.clientId + c.clientVersion + c.channel
            + c.platform + c.screenWidth + "x" + c.screenHeight);
        assertEquals(info.apps, c.apps);
        assertEquals(info.contacts, c.contacts);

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
        JceInputStream is = new JceInputStream(os.toByteArray());
        assertEquals(1, is.read(0, 0, true));
        assertEquals("none", is.read("none", 2, false));
        assertTrue(is.read(new ServerInfo(), 3, true) instanceof ServerInfo);
        try {
            is.read(0, 4, true);
            fail();
        } catch (IOException expected) {
        }
        assertEquals(9L, is.read(9L, 5, false));
    }

    @Test
    public void md5() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtil.hash("abc"));
    }
}
