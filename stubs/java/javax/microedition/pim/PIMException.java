/*
 * Stand-in for javax.microedition.pim.PIMException of the phone's address book (JSR-75 PIM).
 */
package javax.microedition.pim;

/**
 * Thrown when the address book cannot do what was asked, for example commit a contact.
 */
public class PIMException extends Exception {

    public PIMException(String message) {
        super(message);
    }
}
