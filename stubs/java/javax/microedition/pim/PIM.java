/*
 * Stand-in for javax.microedition.pim.PIM of the phone's address book (JSR-75 PIM): the members
 * the MIDlet calls. The contact list lives in the plain text file named by the system property
 * pim.file (see FileContactList).
 */
package javax.microedition.pim;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Opens the phone's contact list. The phone offers no serial format, so callers write their own
 * vCards.
 */
public class PIM {

    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;
    public static final int READ_WRITE = 3;

    /** System property naming the file that keeps the contact list. */
    public static final String FILE_PROPERTY = "pim.file";

    private static PIM instance;

    protected PIM() {
    }

    public static synchronized PIM getInstance() {
        if (instance == null) {
            instance = new PIM();
        }
        return instance;
    }

    /**
     * Reads the contact list from the file named by pim.file (a missing file is an empty list);
     * only the contact list exists.
     */
    public PIMList openPIMList(int pimListType, int mode) throws PIMException {
        if (mode < READ_ONLY || mode > READ_WRITE) {
            throw new IllegalArgumentException("invalid mode " + mode);
        }
        if (pimListType != CONTACT_LIST) {
            throw new PIMException("list type " + pimListType + " is not supported");
        }
        return new FileContactList(System.getProperty(FILE_PROPERTY));
    }

    /** No serial format: always an empty array. */
    public String[] supportedSerialFormats(int pimListType) {
        if (pimListType < 1 || pimListType > 3) {
            throw new IllegalArgumentException("invalid list type " + pimListType);
        }
        return new String[0];
    }

    /** No serial format: always throws. */
    public void toSerialFormat(PIMItem item, OutputStream os, String enc, String dataFormat)
            throws PIMException, UnsupportedEncodingException {
        throw new IllegalArgumentException("no serial format is supported: " + dataFormat);
    }
}
