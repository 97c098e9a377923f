package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * A server that keeps answering 500 is retried up to SyncConfig.retryLimit, then dialog 1003;
 * the next upload exports the phone's contacts from the first again.
 */
public class RetryLimitTest {
    @Test
    public void uploadRetriedThenNetworkErrorDialog() throws Exception {
        MainMenuScreen menu = Phone.start("UID=1\nNAME=Wang;Li;;;\nTEL/MOBILE=13800000001\n\n"
                + "UID=2\nNAME=Zhao;Min;;;\nTEL/WORK=01000000002\n");
        SyncConfig.mediumChunkSize = 100;
        // the server cannot store the account's contacts: its temporary file is taken by a folder
        File blocker = new File(System.getProperty("sync.data"), "10001.vcf.tmp");
        new File(blocker, "x").mkdirs();
        assertEquals("\u767b\u5f55\u6210\u529f", Phone.login("10001", "secret1", false));
        Phone.press(Phone.LEFT_SOFT);
        Phone.fire();
        Phone.down();
        Phone.fire();
        assertEquals("\u7f51\u7edc\u9519\u8bef", Phone.waitForDialog());
        assertEquals("\u5bf9\u4e0d\u8d77,\u7f51\u7edc\u51fa\u9519\u4e86,\u8bf7\u7a0d\u540e\u91cd\u8bd5",
                Phone.dialogText(AppController.getInstance().getProgressScreen()));
        Phone.press(Phone.LEFT_SOFT);
        assertSame(menu, Phone.top());

        // the first of two batches was refused; the server can store again, and the upload (logged
        // out by the failure, so through the login screen) sends both
        new File(blocker, "x").delete();
        blocker.delete();
        Phone.fire();
        Phone.down();
        Phone.fire();
        LoginScreen login = AppController.getInstance().getLoginScreen();
        assertSame(login, Phone.top());
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("\u4e0a\u4f20\u5df2\u5b8c\u6210", Phone.waitForDialog());
        String vcf = Phone.read("server/10001.vcf");
        assertEquals(2, Phone.count(vcf, "BEGIN:VCARD"));
        assertTrue(vcf.contains("N:Wang;Li;;;") && vcf.contains("N:Zhao;Min;;;"));
    }
}
