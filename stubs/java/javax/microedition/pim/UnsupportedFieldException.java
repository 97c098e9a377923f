/*
 * Stand-in for javax.microedition.pim.UnsupportedFieldException of the phone's address book
 * (JSR-75 PIM).
 */
package javax.microedition.pim;

/**
 * Thrown when a valid contact field is used that the address book does not support.
 */
public class UnsupportedFieldException extends RuntimeException {

    public UnsupportedFieldException(String message) {
        super(message);
    }
}
