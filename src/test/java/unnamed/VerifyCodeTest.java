/*
 * Logs account 10003 in twice, and each time the server asks for a verify code. The test waits for
 * the code form's image and reads the expected code straight from the server by the current login
 * token. The first round refreshes, sends a wrong code and then the right one; the second round
 * cancels back to the menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** An account that wants a verify code is shown the image; Refresh, a wrong code, the right one, Cancel. */
public class VerifyCodeTest {
    @Test
    public void refreshWrongCodeRightCodeThenCancel() throws Exception {
        MainMenuScreen menu = Phone.start(null);
        VerifyCodeForm form = AppController.getInstance().getVerifyCodeForm();
        Image first = logIn(form, null);
        String code = code();
        assertNotNull(code);

        Phone.command("\u5237\u65b0");
        Image second = waitForNewImage(form, first);
        // A refresh makes the server issue a different code.
        assertNotEquals(code, code());

        form.codeField.setString("0");
        Phone.command("\u53d1\u9001");
        // A wrong code brings a new image and keeps the form on top instead of logging in.
        waitForNewImage(form, second);
        assertSame(Phone.get(form, "form"), Phone.top());

        form.codeField.setString(code());
        Phone.command("\u53d1\u9001");
        assertEquals("\u767b\u5f55\u6210\u529f", Phone.waitForDialog());
        Phone.press(Phone.LEFT_SOFT);
        assertSame(menu, Phone.top());
        assertEquals("10003", AppController.getInstance().syncManager.getAccount());

        // Passing in the current image makes the wait ignore it and hold out for the next one.
        logIn(form, (Image) Phone.get(form, "image"));
        Phone.command("\u53d6\u6d88");
        assertSame(menu, Phone.top());
        // The display may switch back after the menu is on top, so it is polled.
        Phone.waitFor("the canvas shown", () -> Phone.current() == Phone.canvas());
    }

    /** Logs in as 10003 from the menu and waits for the verify form showing an image other than old. */
    private static Image logIn(VerifyCodeForm form, Image old) {
        Phone.press(Phone.LEFT_SOFT);
        Phone.fire();
        LoginScreen screen = AppController.getInstance().getLoginScreen();
        LoginScreen.getAccountField(screen).setText("10003");
        LoginScreen.getPasswordField(screen).setText("secret3");
        Phone.press(Phone.LEFT_SOFT);
        Image image = waitForNewImage(form, old);
        assertSame(Phone.get(form, "form"), Phone.top());
        return image;
    }

    private static Image waitForNewImage(VerifyCodeForm form, Image old) {
        // Polls until a Form is both on top and shown, and its image is set and is a different
        // object from old; with a null old, any image counts.
        Phone.waitFor("verify image", () -> Phone.top() instanceof Form && Phone.get(form, "image") != null
                && Phone.get(form, "image") != old && Phone.current() == Phone.top());
        return (Image) Phone.get(form, "image");
    }

    private static String code() {
        return Phone.server.verifyCode(AppController.getInstance().syncManager.getTask().login.token);
    }
}
