/*
 * Stand-in for javax.microedition.pim.PIMList of the phone's address book (JSR-75 PIM): the
 * members the MIDlet calls.
 */
package javax.microedition.pim;

import java.util.Enumeration;

/**
 * A list of items with the fields, attributes and categories it supports.
 */
public interface PIMList {

    /** The committed items, in order. */
    Enumeration items() throws PIMException;

    String[] getCategories() throws PIMException;

    boolean isCategory(String category) throws PIMException;

    void addCategory(String category) throws PIMException;

    void deleteCategory(String category, boolean deleteUnassignedItems) throws PIMException;

    int[] getSupportedFields();

    boolean isSupportedField(int field);

    int[] getSupportedAttributes(int field);

    int[] getSupportedArrayElements(int stringArrayField);

    int stringArraySize(int stringArrayField);
}
