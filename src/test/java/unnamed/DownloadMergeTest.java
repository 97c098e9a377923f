package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Network merges into phone; the phone uploads what it holds first, so the server leaves
 * that out. Then an overwrite answered "no" at prompt 1107 goes on as a merge that finds nothing new.
 */
public class DownloadMergeTest {
    @Test
    public void mergeAddsWhatPhoneLacksAndNoAtPromptMerges() throws Exception {
        MainMenuScreen menu = Phone.start("UID=1\nNAME=Chen;Jie;;;\nTEL/MOBILE=13800000003\n\n"
                + "UID=2\nNAME=Phone;Only;;;\nTEL/HOME=01000000009\n");
        Phone.serverContacts("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Wang;Li;;;\r\nTEL;CELL:13800000001\r\n"
                + "EMAIL:li@example.com\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Chen;Jie;;;\r\nTEL;CELL:13800000003\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Zhao;Min;;;\r\nTEL;WORK:01000000002\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Sun;Yu;;;\r\nEND:VCARD\r\n");
        SyncConfig.maxRecords = 2;
        assertEquals("\u767b\u5f55\u6210\u529f", Phone.login("10001", "secret1", false));
        Phone.press(Phone.LEFT_SOFT);

        Phone.down();
        Phone.fire();
        Phone.down();
        Phone.fire();
        assertSame(AppController.getInstance().getProgressScreen(), Phone.top());
        assertEquals("\u4e0b\u8f7d\u5df2\u5b8c\u6210", Phone.waitForDialog());
        String book = Phone.read("contacts.txt");
        assertEquals(5, Phone.count(book, "NAME="));
        assertEquals(1, Phone.count(book, "NAME=Chen;Jie;;;"));
        assertTrue(book.contains("NAME=Phone;Only;;;\nTEL/HOME=01000000009\n"));
        assertTrue(book.contains("NAME=Wang;Li;;;\nTEL/MOBILE=13800000001\nEMAIL=li@example.com\n"));
        assertTrue(book.contains("NAME=Zhao;Min;;;\nTEL/WORK=01000000002\n"));
        assertLog(1, 3);
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(menu, Phone.top());

        // the phone has more than the network now; the menu keeps the download button selected
        Phone.fire();
        Phone.fire();
        assertEquals("\u63d0\u793a", Phone.waitForDialog());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("result", () -> "\u4e0b\u8f7d\u5df2\u5b8c\u6210".equals(Phone.dialog()));
        assertEquals(3, MainMenuScreen.menuMode);
        assertEquals(book, Phone.read("contacts.txt"));
        assertLog(2, 0);
    }

    /** The log holds the given number of entries, the last a network-merges-into-phone with none failed. */
    private static void assertLog(int entryCount, int downloaded) {
        String[] lines = Phone.lastLog(entryCount);
        assertEquals("\u72b6\u6001:\u7f51\u7edc\u5408\u5e76\u5230\u624b\u673a", lines[1]);
        assertEquals("\u64cd\u4f5c:\u4e0b\u8f7d" + downloaded + "\u5220\u96640\u5931\u8d250", lines[3]);
    }
}
