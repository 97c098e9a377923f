/*
 * Produces one log entry with a real upload, adds five more directly through addLog, and inspects
 * LogScreen's private fields by reflection. drawn paints a screen into a recording Graphics to see
 * which strings it shows and in what order. The test checks entry order, row spacing, the
 * highlight's moves and scrolling, and the log's own menu. Last, it clears Storage's cache and
 * loads a new LogScreen to see the five entries come back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/**
 * A finished sync adds a log entry, the log keeps the last five newest first in RMS,
 * scrolls with up/down, its menu leads to help, feedback and about, and the right soft key returns.
 */
public class LogTest {
    /** The strings the screen draws, in the order drawn. */
    private static List<String> drawn(BaseScreen screen) {
        // The anonymous Graphics below appends every string it is asked to draw, so the list holds
        // them in paint order.
        List<String> texts = new ArrayList<>();
        // MIDP's bare Graphics reports every call it does not implement; these do nothing here
        screen.paint(new Graphics() {
            public void drawString(String s, int x, int y, int anchor) {
                texts.add(s);
            }

            public void setColor(int rgb) { }
            public void setFont(Font font) { }
            public void fillRect(int x, int y, int w, int h) { }
            public void drawLine(int x1, int y1, int x2, int y2) { }
            public void setClip(int x, int y, int w, int h) { }
            public int getClipX() { return 0; }
            public int getClipY() { return 0; }
            public int getClipWidth() { return 0; }
            public int getClipHeight() { return 0; }
        });
        return texts;
    }

    private static Vector<?> entries(LogScreen log) {
        return (Vector<?>) Phone.get(log, "entries");
    }

    /**
     * refreshLines is called after the fields are set, because the test later looks for the
     * entry's lines field among the drawn strings; uploadCount follows status only to vary the
     * entries.
     */
    private static TransferStatus entry(int status, long time) {
        TransferStatus ts = new TransferStatus();
        ts.status = status;
        ts.time = time;
        ts.uploadCount = status;
        ts.refreshLines();
        return ts;
    }

    private static int top(LogScreen log, int index) {
        // The entry's layout Region gives the y at which the screen placed its row.
        return ((Region) Phone.get(entries(log).elementAt(index), "layout")).top;
    }

    private static boolean highlighted(LogScreen log, int index) {
        // The entry's visible flag is the marker these tests read as the highlight.
        return (Boolean) Phone.get(entries(log).elementAt(index), "visible");
    }

    /** Opens the log from the main menu's soft-key menu (its third entry). */
    private static void openLog(LogScreen log) {
        Phone.press(Phone.LEFT_SOFT);
        Phone.down();
        Phone.down();
        Phone.fire();
        assertSame(log, Phone.top());
    }

    @Test
    public void syncsAreLoggedNewestFirstAndKept() throws Exception {
        // One contact in the address book, so the upload below sends exactly one.
        MainMenuScreen menu = Phone.start("UID=1\nNAME=Li;Lei;;;\nTEL/MOBILE=13800000000\n");
        LogScreen log = AppController.getInstance().getLogScreen();
        openLog(log);
        assertTrue(drawn(log).contains("\u6682\u65f6\u6ca1\u6709\u4efb\u4f55\u65e5\u5fd7"));
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(menu, Phone.top());

        assertEquals("\u767b\u5f55\u6210\u529f", Phone.login("10001", "secret1", false));
        Phone.press(Phone.LEFT_SOFT);
        Phone.fire();
        Phone.down();
        Phone.fire();
        assertEquals("\u4e0a\u4f20\u5df2\u5b8c\u6210", Phone.waitForDialog());
        Phone.press(Phone.LEFT_SOFT);
        assertSame(log, Phone.top());
        assertEquals(1, entries(log).size());
        TransferStatus synced = (TransferStatus) entries(log).elementAt(0);
        // Status 1 and an upload count of 1 for the single contact; the drawn operation line ends
        // with that count.
        assertEquals(1, synced.status);
        assertEquals(1, synced.uploadCount);
        assertTrue(drawn(log).contains("\u64cd\u4f5c:\u4e0a\u4f201"));
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(menu, Phone.top());

        // five more entries, as ProgressScreen adds them: the first sync's entry drops out
        long time = synced.time;
        // With i from 1 to 5, status is 1 + i % 4, giving 2, 3, 4, 1, 2, each one second newer
        // than the last. Six entries in all leave five, so the sync's entry goes.
        for (int i = 1; i <= 5; i++) {
            log.addLog(entry(1 + i % 4, time + i * 1000L));
        }
        assertEquals(5, entries(log).size());
        assertFalse(entries(log).contains(synced));
        openLog(log);
        List<String> lines = drawn(log);
        // The entries Vector holds the oldest at 0 and the newest at 4. The newest's first line is
        // drawn before the oldest's, so the screen lists them in reverse.
        int newest = lines.indexOf(((String[]) Phone.get(entries(log).elementAt(4), "lines"))[0]);
        int oldest = lines.indexOf(((String[]) Phone.get(entries(log).elementAt(0), "lines"))[0]);
        assertTrue(newest >= 0 && oldest > newest);
        // Each older entry sits exactly one rowHeight below the next newer one.
        for (int i = 0; i < 4; i++) {
            assertEquals(TransferStatus.rowHeight, top(log, i) - top(log, i + 1));
        }

        // up and down move the highlight between entries, scrolling to keep it in view
        assertTrue(highlighted(log, 4));
        Phone.down();
        assertTrue(highlighted(log, 3));
        Phone.down();
        Phone.down();
        Phone.down();
        Phone.down();
        assertTrue(highlighted(log, 0));
        // With the oldest highlighted, its row ends inside the body (title bar plus bodyHeight)
        // and the newest has scrolled above the title bar.
        int bodyBottom = TitleBarScreen.titleBarHeight + (Integer) Phone.get(log, "bodyHeight");
        assertTrue(top(log, 0) + TransferStatus.rowHeight <= bodyBottom);
        assertTrue(top(log, 4) < TitleBarScreen.titleBarHeight);
        Phone.up();
        Phone.up();
        Phone.up();
        Phone.up();
        Phone.up();
        assertTrue(highlighted(log, 4));
        // Back on the newest, the list has scrolled so that its row sits right under the title
        // bar.
        assertEquals(TitleBarScreen.titleBarHeight, top(log, 4));

        // the log's own menu: help, feedback (the URL with the account), about
        TextPageView page = AppController.getInstance().getTextPage();
        Phone.press(Phone.LEFT_SOFT);
        Phone.fire();
        assertSame(page, Phone.top());
        // Help is the log menu's first entry and leaves screenMode 0; two downs pick about.
        assertEquals(0, TextPageView.screenMode);
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(log, Phone.top());
        Phone.press(Phone.LEFT_SOFT);
        Phone.down();
        Phone.down();
        Phone.fire();
        assertSame(page, Phone.top());
        assertEquals(TextPageView.MODE_ABOUT, TextPageView.screenMode);
        Phone.press(Phone.RIGHT_SOFT);
        // The right soft key above returns to the log; one down then picks feedback, whose URL the
        // message listener Phone installs records.
        Phone.press(Phone.LEFT_SOFT);
        Phone.down();
        Phone.fire();
        Phone.waitFor("feedback URL", () -> !Phone.platformRequests.isEmpty());
        assertTrue(Phone.platformRequests.get(0).startsWith("http://portal.example/i/k/10001?cfrom="));
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(menu, Phone.top());

        // what was saved is read back from RMS
        Field cache = Storage.class.getDeclaredField("values");
        cache.setAccessible(true);
        cache.set(null, null);
        LogScreen restarted = new LogScreen();
        restarted.init();
        assertEquals(5, entries(restarted).size());
        // The same index is compared on both sides, so the order is kept as well as the values.
        for (int i = 0; i < 5; i++) {
            TransferStatus saved = (TransferStatus) entries(log).elementAt(i);
            TransferStatus read = (TransferStatus) entries(restarted).elementAt(i);
            assertEquals(saved.time, read.time);
            assertEquals(saved.status, read.status);
            assertEquals(saved.uploadCount, read.uploadCount);
        }
    }
}
