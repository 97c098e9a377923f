/*
 * Logs in as 10002 and reaches the address-book password form. A wrong password goes through the
 * progress screen to an error dialog and back to the same form; the right one reaches the main
 * menu with the account set. The type helper opens the form's TextBox with FIRE, sets its text and
 * confirms it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** An account with an address-book password is asked for it; a wrong one, then the right one. */
public class AddressBookPasswordTest {
    @Test
    public void wrongThenRightAddressBookPassword() throws Exception {
        MainMenuScreen menu = Phone.start(null);
        PasswordForm form = AppController.getInstance().getPasswordForm();
        Phone.press(Phone.LEFT_SOFT);
        Phone.fire();
        LoginScreen screen = AppController.getInstance().getLoginScreen();
        LoginScreen.getAccountField(screen).setText("10002");
        LoginScreen.getPasswordField(screen).setText("secret2");
        Phone.press(Phone.LEFT_SOFT);
        // The form appears only once the login is answered, so the test polls instead of asserting
        // at once.
        Phone.waitFor("password screen", () -> Phone.top() == form);

        type("wrong");
        Phone.press(Phone.LEFT_SOFT);
        assertSame(AppController.getInstance().getProgressScreen(), Phone.top());
        assertEquals("\u901a\u8baf\u5f55\u5bc6\u7801\u9519\u8bef", Phone.waitForDialog());
        Phone.press(Phone.LEFT_SOFT);
        assertSame(form, Phone.top());

        type("book2");
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("\u767b\u5f55\u6210\u529f", Phone.waitForDialog());
        Phone.press(Phone.LEFT_SOFT);
        assertSame(menu, Phone.top());
        assertEquals("10002", AppController.getInstance().syncManager.getAccount());
    }

    /** Opens the password text box with FIRE, types the text and confirms it. */
    private static void type(String text) {
        Phone.fire();
        Phone.waitFor("text box", () -> Phone.current() instanceof TextBox);
        ((TextBox) Phone.current()).setString(text);
        Phone.command("\u786e\u5b9a");
        // Key presses reach only the canvas, so the next press must wait until the TextBox has
        // given way to it.
        Phone.waitFor("password screen shown", () -> Phone.current() == Phone.canvas());
    }
}
