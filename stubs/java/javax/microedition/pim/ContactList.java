/*
 * Stand-in for javax.microedition.pim.ContactList of the phone's address book (JSR-75 PIM): the
 * members the MIDlet calls.
 */
package javax.microedition.pim;

/**
 * The address book's list of contacts.
 */
public interface ContactList extends PIMList {

    /** A new contact of this list; it joins the list at its first commit. */
    Contact createContact();

    void removeContact(Contact contact) throws PIMException;
}
