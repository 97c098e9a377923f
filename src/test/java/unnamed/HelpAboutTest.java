/*
 * Opens the help page and then the about page from the main menu's soft-key menu. It checks by
 * reflection which text the shared TextPageView loaded and how far it scrolled, and closes each
 * page with the right soft key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** The help and about pages scroll line by line and close with the right soft key. */
public class HelpAboutTest {
    private static String firstLine(TextPageView page) {
        // The page keeps its lines as char arrays in a Vector, so the first one is turned into a
        // String to check how it starts.
        return new String((char[]) ((Vector<?>) Phone.get(page, "lines")).elementAt(0));
    }

    @Test
    public void pagesScrollAndClose() throws Exception {
        MainMenuScreen menu = Phone.start(null);
        TextPageView page = AppController.getInstance().getTextPage();
        Phone.press(Phone.LEFT_SOFT);
        Phone.up();
        Phone.up();
        Phone.up();
        Phone.fire();
        assertSame(page, Phone.top());
        assertTrue(firstLine(page).startsWith("\u4f7f\u7528\u5e2e\u52a9"));
        // The step is read from the page, so two downs give 2 * step and one up gives step back.
        int step = (Integer) Phone.get(page, "lineStep");
        Phone.down();
        Phone.down();
        assertEquals(2 * step, Phone.get(page, "scrollOffset"));
        Phone.up();
        assertEquals(step, Phone.get(page, "scrollOffset"));
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(menu, Phone.top());

        Phone.press(Phone.LEFT_SOFT);
        Phone.up();
        Phone.fire();
        assertSame(page, Phone.top());
        assertTrue(firstLine(page).startsWith("\u5173\u4e8e\u4fe1\u606f"));
        // About opens at offset 0 although help was left one step down, so each opening resets the
        // scroll.
        assertEquals(0, Phone.get(page, "scrollOffset"));
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(menu, Phone.top());
    }
}
