/*
 * Starts the MIDlet through Phone, which returns its main menu, then drives that menu with
 * simulated keys and reads private fields by name to check the selection and the soft-key menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Splash, the network check through the server stand-in, then the main menu. */
public class StartTest {
    @Test
    public void menuWithThreeButtonsAndSixEntrySoftKeyMenu() throws Exception {
        MainMenuScreen menu = Phone.start(null);
        assertNull(Phone.dialog());
        // The start-up network check ended without asking HttpCommunicator to stop.
        assertFalse(HttpCommunicator.stopRequested);
        assertEquals(3, ((Vector<?>) Phone.get(menu, "buttons")).size());
        Phone.down();
        Phone.down();
        Phone.down();
        // Three presses over three buttons leave index 2, so the selection stops at the last
        // button rather than wrapping round to 0.
        assertEquals(2, Phone.get(menu, "selectedIndex"));
        Phone.up();
        assertEquals(1, Phone.get(menu, "selectedIndex"));

        SelectionMenu softKeyMenu = (SelectionMenu) Phone.get(menu, "menu");
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(softKeyMenu.isOpen());
        assertEquals(6, ((Vector<?>) Phone.get(softKeyMenu, "items")).size());
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(softKeyMenu.isOpen());
        assertFalse(Phone.destroyed());
    }
}
