package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The main menu's third button, confirmed, hands the platform the account's contacts page and exits. */
public class NetworkContactsTest {
    @Test
    public void thirdButtonHandsUrlAndExits() throws Exception {
        Phone.start(null);
        assertEquals("\u767b\u5f55\u6210\u529f", Phone.login("10001", "secret1", false));
        Phone.press(Phone.LEFT_SOFT);
        Phone.down();
        Phone.down();
        Phone.fire();
        assertEquals("\u63d0\u793a", Phone.waitForDialog());
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("exit", Phone::destroyed);
        assertEquals("[http://portal.example/i/h/10001]", Phone.platformRequests.toString());
    }
}
