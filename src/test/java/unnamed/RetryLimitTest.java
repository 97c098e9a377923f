package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;

import org.junit.Test;

/** Job 17: a server that keeps answering 500 is retried up to SyncConfig.retryLimit, then dialog 1003. */
public class RetryLimitTest {
    @Test
    public void uploadRetriedThenNetworkErrorDialog() throws Exception {
        MainMenuScreen menu = Phone.start("UID=1\nNAME=Wang;Li;;;\nTEL/MOBILE=13800000001\n");
        // the server cannot store the account's contacts: its temporary file is taken by a folder
        new File(System.getProperty("sync.data"), "10001.vcf.tmp/x").mkdirs();
        assertEquals("\u767b\u5f55\u6210\u529f", Phone.login("10001", "secret1", false));
        Phone.press(Phone.LEFT_SOFT);
        Phone.fire();
        Phone.down();
        Phone.fire();
        assertEquals("\u7f51\u7edc\u9519\u8bef", Phone.waitForDialog());
        assertEquals("\u5bf9\u4e0d\u8d77,\u7f51\u7edc\u51fa\u9519\u4e86,\u8bf7\u7a0d\u540e\u91cd\u8bd5",
                Phone.dialogText(AppController.getInstance().getProfile()));
        Phone.press(Phone.LEFT_SOFT);
        assertSame(menu, Phone.top());
    }
}
