package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** At the first show of the main menu the MIDlet asks for updates; version 2 offers the upgrade once a week. */
public class UpdateTest {
    @Test
    public void versionTwoOffersUpgradeAtMostWeekly() throws Exception {
        Phone.prepare(null);
        Phone.updateVersion(2);
        Phone.startServer();
        Phone.startMidlet();
        Phone.waitForDialog();
        assertEquals("\u7acb\u5373\u5347\u7ea7", Phone.openDialog().getOkLabel());
        Phone.press(Phone.RIGHT_SOFT);
        assertNull(Phone.dialog());

        // asked again within the week: nothing
        AppController.getInstance().syncManager.checkUpdate();
        Thread.sleep(1500);
        assertNull(Phone.dialog());

        // a week later, but the server reports another version: nothing
        Storage.setLong(0x30005, 0L);
        Phone.updateVersion(3);
        AppController.getInstance().syncManager.checkUpdate();
        Thread.sleep(1500);
        assertNull(Phone.dialog());

        Phone.updateVersion(2);
        AppController.getInstance().syncManager.checkUpdate();
        Phone.waitForDialog();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("exit", Phone::destroyed);
        assertTrue(Phone.platformRequests.contains("http://portal.example/download"));
    }
}
