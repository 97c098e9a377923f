package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/**
 * Log in from the soft-key menu's account entry; a wrong password returns to the login screen.
 * Logging in needs no address book: here the phone's cannot be opened (its file is a folder).
 */
public class LoginTest {
    @Test
    public void loginThroughTextBoxesThenWrongPassword() throws Exception {
        Phone.prepare(null);
        new File(Phone.dir, "contacts.txt").mkdir();
        MainMenuScreen menu = Phone.startPrepared();
        Phone.press(Phone.LEFT_SOFT);
        Phone.fire();
        LoginScreen screen = AppController.getInstance().getLoginScreen();
        assertSame(screen, Phone.top());
        // Back before any task has started returns to the menu, which still answers
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(menu, Phone.top());
        Phone.press(Phone.LEFT_SOFT);
        Phone.fire();
        assertSame(screen, Phone.top());

        Phone.fire();
        Phone.waitFor("text box", () -> Phone.current() instanceof TextBox);
        TextBox numberBox = (TextBox) Phone.current();
        numberBox.setString("10001");
        Phone.command("\u786e\u5b9a");
        assertSame(screen, Phone.top());
        Phone.down();
        Phone.fire();
        Phone.waitFor("text box", () -> Phone.current() instanceof TextBox && Phone.current() != numberBox);
        ((TextBox) Phone.current()).setString("secret1");
        Phone.command("\u786e\u5b9a");
        assertEquals("10001", LoginScreen.getAccountField(screen).getText());

        Phone.press(Phone.LEFT_SOFT);
        assertSame(AppController.getInstance().getProgressScreen(), Phone.top());
        assertEquals("\u767b\u5f55\u6210\u529f", Phone.waitForDialog());
        Phone.press(Phone.LEFT_SOFT);
        assertSame(menu, Phone.top());
        assertEquals("10001", AppController.getInstance().syncManager.getAccount());

        assertEquals("QQ\u5bc6\u7801\u9519\u8bef", Phone.login("10001", "wrong", false));
        Phone.press(Phone.LEFT_SOFT);
        assertSame(screen, Phone.top());

        // an empty number and password are sent as they are; the server refuses them
        LoginScreen.getAccountField(screen).setText("");
        LoginScreen.getPasswordField(screen).setText("");
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("QQ\u5bc6\u7801\u9519\u8bef", Phone.waitForDialog());

        // Back from the login screen ends the refused login's task
        Phone.press(Phone.LEFT_SOFT);
        assertSame(screen, Phone.top());
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(menu, Phone.top());
        Phone.taskCheckLeavesMenuAnswering(menu);
    }
}
