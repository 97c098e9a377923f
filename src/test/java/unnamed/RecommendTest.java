/*
 * Opens the recommend form from the soft-key menu's second entry, types into the menu's phoneField
 * and fires the send command by its label. A four-digit number keeps the form shown, and an
 * eleven-digit number returns to the menu and writes one outbox line addressed with an sms URL.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Recommend to a friend texts the invitation to the number; four digits or fewer are ignored. */
public class RecommendTest {
    @Test
    public void sendTextsInvitationToNumber() throws Exception {
        MainMenuScreen menu = Phone.start(null);
        Phone.press(Phone.LEFT_SOFT);
        Phone.down();
        Phone.fire();
        Phone.waitFor("the form", () -> Phone.current() instanceof Form);
        TextField number = (TextField) Phone.get(menu, "phoneField");

        // Four digits are refused: the form stays shown.
        number.setString("1234");
        Phone.command("\u53d1\u9001");
        assertTrue(Phone.current() instanceof Form);

        number.setString("13800138000");
        Phone.command("\u53d1\u9001");
        assertSame(menu, Phone.top());
        Phone.waitFor("the outbox", () -> Phone.read("outbox.txt").length() > 0);
        assertTrue(Phone.read("outbox.txt").startsWith("sms://13800138000\t"));
        // One line only, so the refused number was never queued.
        assertEquals(1, Phone.read("outbox.txt").split("\n").length);
    }
}
