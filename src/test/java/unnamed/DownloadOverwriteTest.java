package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Network overwrites phone. The network has fewer contacts than the phone, so prompt 1107
 * asks first; yes deletes the phone's contacts and imports the network's, page by page; a card
 * whose name is too long for the phone counts as failed.
 */
public class DownloadOverwriteTest {
    @Test
    public void overwriteAfterPromptReplacesPhoneContacts() throws Exception {
        StringBuilder phone = new StringBuilder();
        for (int i = 1; i <= 5; i++) {
            phone.append("UID=").append(i).append("\nNAME=Phone;P").append(i).append(";;;\nTEL/MOBILE=1390000000").append(i).append("\n\n");
        }
        MainMenuScreen menu = Phone.start(phone.toString());
        Phone.serverContacts("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Wang;Li;;;\r\nTEL;CELL:13800000001\r\n"
                + "TEL;HOME:01000000001\r\nEMAIL:li@example.com\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Abcdefghijklmnop;Qrstuvwxyz;;;\r\nTEL;CELL:13800000009\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Zhao;Min;;;\r\nTEL;WORK:01000000002\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Chen;Jie;;;\r\nNOTE;ENCODING=QUOTED-PRINTABLE:Met at the of=\r\nfice\r\n"
                + "END:VCARD\r\n");
        SyncConfig.maxRecords = 2;
        assertEquals("\u767b\u5f55\u6210\u529f", Phone.login("10001", "secret1", false));
        Phone.press(Phone.LEFT_SOFT);
        assertSame(menu, Phone.top());

        Phone.down();
        Phone.fire();
        Phone.fire();
        assertSame(AppController.getInstance().getProgressScreen(), Phone.top());
        assertEquals("\u63d0\u793a", Phone.waitForDialog());
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("result", () -> "\u4e0b\u8f7d\u5df2\u5b8c\u6210".equals(Phone.dialog()));
        assertEquals(4, MainMenuScreen.menuMode);

        String book = Phone.read("contacts.txt");
        assertFalse(book.contains("NAME=Phone"));
        assertFalse(book.contains("Abcdefghijklmnop"));
        assertTrue(book.contains("NAME=Wang;Li;;;\nTEL/MOBILE=13800000001\nTEL/HOME=01000000001\nEMAIL=li@example.com\n"));
        assertTrue(book.contains("NAME=Zhao;Min;;;\nTEL/WORK=01000000002\n"));
        assertTrue(book.contains("NAME=Chen;Jie;;;\nNOTE=Met at the office\n"));

        assertEquals(100, Phone.get(AppController.getInstance().getProgressScreen(), "percent"));
        Phone.press(Phone.LEFT_SOFT);
        LogScreen log = AppController.getInstance().getLogScreen();
        assertSame(log, Phone.top());
        assertLog(1, 5);
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(menu, Phone.top());

        // fewer contacts than the network now: no prompt, and the phone's are replaced again
        Phone.fire();
        Phone.fire();
        Phone.waitFor("result", () -> "\u4e0b\u8f7d\u5df2\u5b8c\u6210".equals(Phone.dialog()));
        assertEquals(3, Phone.read("contacts.txt").split("NAME=").length - 1);
        assertLog(2, 3);
    }

    /** The log holds the given number of entries, the last a network-overwrites-phone of 4 with 1 failed. */
    private static void assertLog(int entryCount, int deleted) {
        String[] lines = Phone.lastLog(entryCount);
        assertEquals("\u72b6\u6001:\u7f51\u7edc\u8986\u76d6\u624b\u673a", lines[1]);
        assertEquals("\u64cd\u4f5c:\u4e0b\u8f7d4\u5220\u9664" + deleted + "\u5931\u8d251", lines[3]);
    }
}
