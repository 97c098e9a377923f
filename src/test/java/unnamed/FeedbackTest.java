package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Feedback and "view network contacts" ask first; no closes the dialog, yes hands the
 * platform the URL built with the logged-in account and exits.
 */
public class FeedbackTest {
    @Test
    public void feedbackAsksThenHandsUrlAndExits() throws Exception {
        Phone.start(null);
        assertEquals("\u767b\u5f55\u6210\u529f", Phone.login("10001", "secret1", false));
        Phone.press(Phone.LEFT_SOFT);

        // the third button: no closes the dialog
        Phone.down();
        Phone.down();
        Phone.fire();
        assertEquals("\u63d0\u793a", Phone.waitForDialog());
        Phone.press(Phone.RIGHT_SOFT);
        assertNull(Phone.dialog());

        // feedback from the soft-key menu: no, then yes
        Phone.press(Phone.LEFT_SOFT);
        Phone.up();
        Phone.up();
        Phone.fire();
        assertEquals("\u63d0\u793a", Phone.waitForDialog());
        Phone.press(Phone.RIGHT_SOFT);
        assertNull(Phone.dialog());
        assertTrue(Phone.platformRequests.isEmpty());
        assertFalse(Phone.destroyed());

        Phone.press(Phone.LEFT_SOFT);
        Phone.up();
        Phone.up();
        Phone.fire();
        Phone.waitForDialog();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("exit", Phone::destroyed);
        assertEquals(1, Phone.platformRequests.size());
        assertTrue(Phone.platformRequests.get(0).startsWith("http://portal.example/i/k/10001?cfrom="));
    }
}
