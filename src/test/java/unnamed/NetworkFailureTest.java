package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Without a server, the menu comes up with the connection-failed dialog, whose only key exits. */
public class NetworkFailureTest {
    @Test
    public void menuShowsConnectionFailedDialogThatExits() throws Exception {
        Phone.prepare(null);
        Phone.startMidlet();
        assertEquals("\u63d0\u793a", Phone.waitForDialog());
        assertTrue(HttpCommunicator.stopRequested);
        Phone.press(Phone.LEFT_SOFT);
        assertFalse("the dialog has no left choice", Phone.destroyed());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("exit", Phone::destroyed);
    }
}
