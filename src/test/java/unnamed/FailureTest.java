package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Failures during a merge upload each show their dialog, whose left key returns to the main
 * menu: network error (2002), request timeout (2001), task timeout (2003), expired login (10).
 */
public class FailureTest {
    private static final int TIMEOUT = SyncConfig.timeoutMillis;
    private static final int INTERVAL = SyncConfig.syncIntervalMillis;

    /** Starts a merge upload from the main menu and returns the dialog that ends it. */
    private static String mergeUpload() {
        Phone.fire();
        Phone.down();
        Phone.fire();
        assertSame(AppController.getInstance().getProgressScreen(), Phone.top());
        return Phone.waitForDialog();
    }

    /** Left key on the dialog: back to the main menu with the task stopped. */
    private static void leftKeyReturns(MainMenuScreen menu) {
        Phone.press(Phone.LEFT_SOFT);
        assertSame(menu, Phone.top());
        assertNull(Phone.dialog());
        assertEquals(-1, AppController.getInstance().syncManager.getTask().getSyncMode());
    }

    @Test
    public void eachFailureShowsItsDialogAndReturns() throws Exception {
        MainMenuScreen menu = Phone.start(null);
        assertEquals("\u767b\u5f55\u6210\u529f", Phone.login("10001", "secret1", false));
        Phone.press(Phone.LEFT_SOFT);

        // 2002: nothing listens, the connection is refused
        Phone.server.stop();
        assertEquals("\u7f51\u7edc\u9519\u8bef", mergeUpload());
        assertEquals("\u5bf9\u4e0d\u8d77,\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38,\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u518d\u8bd5", Phone.dialogText(AppController.getInstance().getProgressScreen()));
        leftKeyReturns(menu);

        // 2001: the init request gets no answer in time
        Phone.silence();
        SyncConfig.timeoutMillis = 1000;
        assertEquals("\u7f51\u7edc\u9519\u8bef", mergeUpload());
        assertEquals("\u5bf9\u4e0d\u8d77,\u7f51\u7edc\u8d85\u65f6,\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u518d\u8bd5", Phone.dialogText(AppController.getInstance().getProgressScreen()));
        leftKeyReturns(menu);
        SyncConfig.timeoutMillis = TIMEOUT;

        // 2003: the task runs longer than the sync interval; the check runs once a minute
        SyncConfig.syncIntervalMillis = 1000;
        Phone.fire();
        Phone.down();
        Phone.fire();
        long end = System.currentTimeMillis() + 75000;
        while (Phone.dialog() == null && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertEquals("\u7f51\u7edc\u9519\u8bef", Phone.dialog());
        assertEquals("\u5bf9\u4e0d\u8d77,\u4efb\u52a1\u8d85\u65f6,\u8bf7\u91cd\u65b0\u5f00\u59cb", Phone.dialogText(AppController.getInstance().getProgressScreen()));
        leftKeyReturns(menu);
        SyncConfig.syncIntervalMillis = INTERVAL;

        // 10: a restarted server has forgotten the session, init answers 401
        Phone.answer();
        assertEquals("\u767b\u5f55\u5931\u6548", mergeUpload());
        leftKeyReturns(menu);
        // the task is over: the minute's check finds nothing running past its time, the menu still answers
        Phone.taskCheckLeavesMenuAnswering(menu);
    }
}
