package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A login with "remember" ticked stores the number and password, and an upload started after
 * the session is gone logs in with them without the login screen; without the box it shows the screen.
 */
public class AutoLoginTest {
    private static final String OK = "\u767b\u5f55\u6210\u529f";

    @Test
    public void uploadLogsInWithTheStoredLoginOnlyWhenRemembered() throws Exception {
        MainMenuScreen menu = Phone.start(null);
        LoginScreen screen = AppController.getInstance().getLoginScreen();
        assertEquals(OK, Phone.login("10001", "secret1", true));
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Storage.getBoolean(0x30001));
        assertEquals("10001", Storage.getString(0x30002));
        assertEquals("secret1", Storage.getString(0x30003));

        assertEquals(OK, Phone.login("10001", "secret1", false));
        Phone.press(Phone.LEFT_SOFT);
        assertFalse(Storage.getBoolean(0x30001));
        endSession();
        upload();
        assertSame(screen, Phone.top());
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(menu, Phone.top());

        assertEquals(OK, Phone.login("10001", "secret1", true));
        Phone.press(Phone.LEFT_SOFT);
        endSession();
        upload();
        assertSame(AppController.getInstance().getProgressScreen(), Phone.top());
        assertEquals("secret1", LoginScreen.getPasswordField(screen).getText());
        Phone.waitFor("login", () -> "10001".equals(AppController.getInstance().syncManager.getAccount()));
    }

    /** A login with a wrong password ends the session; back to the main menu from the login screen. */
    private static void endSession() {
        assertEquals("QQ\u5bc6\u7801\u9519\u8bef", Phone.login("10001", "wrong", false));
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("", AppController.getInstance().syncManager.getAccount());
    }

    /** The main menu's upload button, then "phone overwrites network". */
    private static void upload() {
        Phone.fire();
        assertSame(AppController.getInstance().getSyncModeScreen(), Phone.top());
        Phone.fire();
    }
}
