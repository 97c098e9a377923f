/*
 * Stand-in for javax.microedition.pim.PIMItem of the phone's address book (JSR-75 PIM): the
 * members the MIDlet calls.
 */
package javax.microedition.pim;

/**
 * One item of a list: values per field, each with its attribute bits. Nothing reaches the list
 * before commit.
 */
public interface PIMItem {

    /** No attributes. */
    int ATTR_NONE = 0;

    int[] getFields();

    int countValues(int field);

    int getAttributes(int field, int index);

    String getString(int field, int index);

    void addString(int field, int attributes, String value);

    String[] getStringArray(int field, int index);

    void addStringArray(int field, int attributes, String[] value);

    byte[] getBinary(int field, int index);

    void addBinary(int field, int attributes, byte[] value, int offset, int length);

    long getDate(int field, int index);

    void addDate(int field, int attributes, long value);

    String[] getCategories();

    void addToCategory(String category) throws PIMException;

    void commit() throws PIMException;
}
