package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Phone overwrites network. The phone has fewer contacts than the network, so prompt 1106
 * asks first; yes replaces the network's contacts with the phone's, exported in several batches.
 */
public class UploadOverwriteTest {
    @Test
    public void overwriteAfterPromptReplacesNetworkContacts() throws Exception {
        MainMenuScreen menu = Phone.start("UID=1\nNAME=Wang;Li;;;\nTEL/MOBILE=13800000001\nTEL/HOME=01000000001\n"
                + "EMAIL=li@example.com\n\nUID=2\nNAME=Zhao;Min;;;\nTEL/WORK=01000000002\n\n"
                + "UID=3\nNAME=Chen;Jie;;;\nTEL/MOBILE=13800000003\n");
        seed("Old;One", "Old;Two", "Old;Three", "Old;Four");
        SyncConfig.mediumChunkSize = 150;
        assertEquals("\u767b\u5f55\u6210\u529f", Phone.login("10001", "secret1", false));
        Phone.press(Phone.LEFT_SOFT);
        assertSame(menu, Phone.top());

        Phone.fire();
        assertSame(AppController.getInstance().getSyncModeScreen(), Phone.top());
        Phone.fire();
        assertSame(AppController.getInstance().getProgressScreen(), Phone.top());
        assertEquals("\u63d0\u793a", Phone.waitForDialog());
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("result", () -> "\u4e0a\u4f20\u5df2\u5b8c\u6210".equals(Phone.dialog()));

        String vcf = Phone.read("server/10001.vcf");
        assertEquals(3, Phone.count(vcf, "BEGIN:VCARD"));
        assertFalse(vcf.contains("Old"));
        assertTrue(vcf.contains("N:Wang;Li;;;\r\nTEL;CELL:13800000001\r\nTEL;HOME:01000000001\r\nEMAIL:li@example.com\r\nUID:1\r\n"));
        assertTrue(vcf.contains("N:Zhao;Min;;;\r\nTEL;WORK:01000000002\r\n"));

        assertEquals(100, Phone.get(AppController.getInstance().getProgressScreen(), "percent"));
        Phone.press(Phone.LEFT_SOFT);
        LogScreen log = AppController.getInstance().getLogScreen();
        assertSame(log, Phone.top());
        assertLog(1);
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(menu, Phone.top());

        // as many contacts as the network now: no prompt, and the network's are replaced again, each
        // contact in a batch of its own, as each is larger than a batch
        SyncConfig.mediumChunkSize = 10;
        Phone.fire();
        Phone.fire();
        Phone.waitFor("result", () -> "\u4e0a\u4f20\u5df2\u5b8c\u6210".equals(Phone.dialog()));
        assertEquals(vcf, Phone.read("server/10001.vcf"));
        assertLog(2);
    }

    /** The log holds the given number of entries, the last a phone-overwrites-network of 3. */
    private static void assertLog(int entryCount) {
        String[] lines = Phone.lastLog(entryCount);
        assertEquals("\u72b6\u6001:\u624b\u673a\u8986\u76d6\u7f51\u7edc", lines[1]);
        assertEquals("\u64cd\u4f5c:\u4e0a\u4f203", lines[3]);
    }

    /** Writes the server's contacts of account 10001: one card per name. */
    private static void seed(String... names) throws Exception {
        StringBuilder b = new StringBuilder();
        for (String n : names) {
            b.append("BEGIN:VCARD\r\nVERSION:2.1\r\nN:").append(n).append(";;;\r\nEND:VCARD\r\n");
        }
        Phone.serverContacts(b.toString());
    }
}
