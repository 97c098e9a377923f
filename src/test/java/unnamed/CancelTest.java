package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The right soft key on the progress screen asks, in the task's words, whether to cancel;
 * no goes on, yes stops the task and returns to the main menu.
 */
public class CancelTest {
    @Test
    public void cancelAsksInTheTasksWordsNoGoesOnYesStops() throws Exception {
        MainMenuScreen menu = Phone.start(null);
        ProgressScreen progress = AppController.getInstance().getProgressScreen();
        SyncController2 syncManager = AppController.getInstance().syncManager;
        Phone.waitFor("update answer", () -> SyncController.getRequest(syncManager.getSession()) == null);

        // login that gets no answer
        Phone.silence();
        Phone.press(Phone.LEFT_SOFT);
        Phone.fire();
        LoginScreen.getAccountField(AppController.getInstance().getLoginScreen()).setText("10001");
        LoginScreen.getPasswordField(AppController.getInstance().getLoginScreen()).setText("secret1");
        Phone.press(Phone.LEFT_SOFT);
        assertSame(progress, Phone.top());
        Phone.waitFor("login request", () -> Phone.held.size() == 1);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("\u63d0\u793a", Phone.dialog());
        assertEquals("\u662f\u5426\u53d6\u6d88\u767b\u5f55?", Phone.dialogText(progress));
        Phone.press(Phone.LEFT_SOFT);
        assertSame(menu, Phone.top());
        assertNull(Phone.dialog());
        assertEquals(-1, syncManager.getTask().getSyncMode());

        // a merge upload that gets no answer to its init (the cancelled login, ended now, shows nothing)
        Phone.answer();
        assertEquals("\u767b\u5f55\u6210\u529f", Phone.login("10001", "secret1", false));
        Phone.press(Phone.LEFT_SOFT);
        Phone.silence();
        Phone.fire();
        Phone.down();
        Phone.fire();
        assertSame(progress, Phone.top());
        Phone.waitFor("init request", () -> Phone.held.size() == 2);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("\u662f\u5426\u53d6\u6d88\u5408\u5e76\u5230\u670d\u52a1\u5668\u7684\u64cd\u4f5c?", Phone.dialogText(progress));
        Phone.press(Phone.RIGHT_SOFT);
        assertNull(Phone.dialog());
        assertSame(progress, Phone.top());
        assertEquals(1, syncManager.getTask().getSyncMode());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.LEFT_SOFT);
        assertSame(menu, Phone.top());
        assertEquals(-1, syncManager.getTask().getSyncMode());

        // the stopped task's connection failing later shows nothing: the next answer comes first
        Phone.answer();
        assertEquals("\u767b\u5f55\u6210\u529f", Phone.login("10001", "secret1", false));
    }
}
