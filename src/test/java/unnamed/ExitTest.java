package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The right soft key on the main menu asks to exit; no closes the dialog, yes ends the MIDlet. */
public class ExitTest {
    @Test
    public void rightSoftKeyAsksThenExits() throws Exception {
        Phone.start(null);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("\u63d0\u793a", Phone.waitForDialog());
        Phone.press(Phone.RIGHT_SOFT);
        assertNull(Phone.dialog());
        assertFalse(Phone.destroyed());

        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForDialog();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("exit", Phone::destroyed);
    }
}
