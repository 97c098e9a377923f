/*
 * Runs the merge upload twice for account 10001. The first time the menu is logged out, so the
 * upload opens the login screen and carries on once the login succeeds. The second time it is
 * logged in, and because the phone has three contacts against the network's five, a prompt comes
 * up and is answered with the right soft key. Each round checks the server's vCard file and the
 * log.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Phone merges into network, logging in from the login screen the upload opens; then an
 * overwrite answered "no" at prompt 1106 goes on as a merge.
 */
public class UploadMergeTest {
    /**
     * The phone's UID=3 contact in vCard form, so the server starts out holding a card that the
     * merge must not add a second time.
     */
    private static final String SAME = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Chen;Jie;;;\r\nTEL;CELL:13800000003\r\nEND:VCARD\r\n";

    @Test
    public void mergeKeepsNetworkContactsAndNoAtPromptMerges() throws Exception {
        MainMenuScreen menu = Phone.start("UID=1\nNAME=Wang;Li;;;\nTEL/MOBILE=13800000001\nEMAIL=li@example.com\n\n"
                + "UID=2\nNAME=Zhao;Min;;;\nTEL/WORK=01000000002\n\nUID=3\nNAME=Chen;Jie;;;\nTEL/MOBILE=13800000003\n");
        Phone.serverContacts("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Old;One;;;\r\nEND:VCARD\r\n"
                + SAME + "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Old;Two;;;\r\nEND:VCARD\r\n");
        SyncConfig.mediumChunkSize = 150;

        Phone.fire();
        Phone.down();
        Phone.fire();
        LoginScreen login = AppController.getInstance().getLoginScreen();
        assertSame(login, Phone.top());
        LoginScreen.getAccountField(login).setText("10001");
        LoginScreen.getPasswordField(login).setText("secret1");
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("\u4e0a\u4f20\u5df2\u5b8c\u6210", Phone.waitForDialog());
        assertEquals(1, MainMenuScreen.menuMode);
        String vcf = Phone.read("server/10001.vcf");
        // Three server cards plus three phone cards, less the one they share, give 5.
        assertEquals(5, Phone.count(vcf, "BEGIN:VCARD"));
        assertEquals(1, Phone.count(vcf, "N:Chen;Jie;;;"));
        assertTrue(vcf.contains("N:Old;One;;;") && vcf.contains("N:Old;Two;;;"));
        // The phone's TEL/MOBILE value comes out as TEL;CELL in the uploaded card.
        assertTrue(vcf.contains("N:Wang;Li;;;\r\nTEL;CELL:13800000001\r\nEMAIL:li@example.com\r\n"));
        assertTrue(vcf.contains("N:Zhao;Min;;;\r\nTEL;WORK:01000000002\r\n"));
        assertLog(1);
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(menu, Phone.top());

        // logged in now: the upload starts at once; the phone has fewer than the network
        Phone.fire();
        // There is no down press this time, yet the log again shows a merge, so the mode screen
        // keeps the last choice.
        Phone.fire();
        assertSame(AppController.getInstance().getProgressScreen(), Phone.top());
        assertEquals("\u63d0\u793a", Phone.waitForDialog());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("result", () -> "\u4e0a\u4f20\u5df2\u5b8c\u6210".equals(Phone.dialog()));
        assertEquals(1, MainMenuScreen.menuMode);
        // Every phone contact is already on the network, so the file stays byte for byte the same.
        assertEquals(vcf, Phone.read("server/10001.vcf"));
        assertLog(2);
    }

    /** The log holds the given number of entries, the last a phone-merges-into-network of 3. */
    private static void assertLog(int entryCount) {
        String[] lines = Phone.lastLog(entryCount);
        assertEquals("\u72b6\u6001:\u624b\u673a\u5408\u5e76\u5230\u7f51\u7edc", lines[1]);
        assertEquals("\u64cd\u4f5c:\u4e0a\u4f203", lines[3]);
    }
}
