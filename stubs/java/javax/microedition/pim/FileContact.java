/*
 * Stand-in for a contact of the phone's address book (JSR-75 PIM, javax.microedition.pim.Contact):
 * the item that FileContactList hands out.
 */
package javax.microedition.pim;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Values per field, each with its attribute bits. The list keeps its own copies: changes reach
 * it only through commit.
 */
final class FileContact implements Contact {

    /** One value of a field: a String or a String[]. */
    static final class Value {
        final int attributes;
        final Object data;

        Value(int attributes, Object data) {
            this.attributes = attributes;
            this.data = data instanceof String[] ? ((String[]) data).clone() : data;
        }
    }

    private final FileContactList list;
    private final Map<Integer, List<Value>> values = new LinkedHashMap<Integer, List<Value>>();
    /** The UID the list knows this contact by; null until its first commit. */
    private String uid;

    FileContact(FileContactList list) {
        this.list = list;
    }

    /** A copy of this contact with the same UID. */
    FileContact copy() {
        FileContact c = new FileContact(list);
        c.uid = uid;
        for (Map.Entry<Integer, List<Value>> e : values.entrySet()) {
            List<Value> l = new ArrayList<Value>();
            for (Value v : e.getValue()) {
                l.add(new Value(v.attributes, v.data));
            }
            c.values.put(e.getKey(), l);
        }
        return c;
    }

    String uid() {
        return uid;
    }

    /** Sets the UID and makes it the one value of the UID field. */
    void setUid(String uid) {
        this.uid = uid;
        List<Value> l = new ArrayList<Value>();
        l.add(new Value(ATTR_NONE, uid));
        values.put(Integer.valueOf(UID), l);
    }

    /** The values of a field, empty when it has none. */
    List<Value> values(int field) {
        List<Value> l = values.get(Integer.valueOf(field));
        return l == null ? new ArrayList<Value>() : l;
    }

    private void add(int field, int type, int attributes, Object data) {
        list.checkType(field, type);
        if (data == null) {
            throw new IllegalArgumentException("null value for field " + field);
        }
        Integer key = Integer.valueOf(field);
        List<Value> l = values.get(key);
        if (l == null) {
            l = new ArrayList<Value>();
            values.put(key, l);
        }
        l.add(new Value(attributes & list.attributeMask(field), data));
    }

    private Value value(int field, int type, int index) {
        list.checkType(field, type);
        List<Value> l = values(field);
        if (index < 0 || index >= l.size()) {
            throw new IndexOutOfBoundsException("field " + field + " has no value " + index);
        }
        return l.get(index);
    }

    public int[] getFields() {
        int[] supported = list.getSupportedFields();
        int n = 0;
        int[] fields = new int[supported.length];
        for (int i = 0; i < supported.length; i++) {
            if (!values(supported[i]).isEmpty()) {
                fields[n++] = supported[i];
            }
        }
        int[] result = new int[n];
        System.arraycopy(fields, 0, result, 0, n);
        return result;
    }

    public int countValues(int field) {
        list.checkField(field);
        return values(field).size();
    }

    public int getAttributes(int field, int index) {
        list.checkField(field);
        List<Value> l = values(field);
        if (index < 0 || index >= l.size()) {
            throw new IndexOutOfBoundsException("field " + field + " has no value " + index);
        }
        return l.get(index).attributes;
    }

    public String getString(int field, int index) {
        return (String) value(field, FileContactList.STRING, index).data;
    }

    public void addString(int field, int attributes, String value) {
        add(field, FileContactList.STRING, attributes, value);
    }

    public String[] getStringArray(int field, int index) {
        return ((String[]) value(field, FileContactList.STRING_ARRAY, index).data).clone();
    }

    /** Elements the list does not support are dropped (left null). */
    public void addStringArray(int field, int attributes, String[] value) {
        list.checkType(field, FileContactList.STRING_ARRAY);
        if (value == null || value.length != list.stringArraySize(field)) {
            throw new IllegalArgumentException("array for field " + field + " must have "
                    + list.stringArraySize(field) + " elements");
        }
        String[] data = new String[value.length];
        for (int e : list.getSupportedArrayElements(field)) {
            data[e] = value[e];
        }
        add(field, FileContactList.STRING_ARRAY, attributes, data);
    }

    public byte[] getBinary(int field, int index) {
        return (byte[]) value(field, FileContactList.BINARY, index).data;
    }

    public void addBinary(int field, int attributes, byte[] value, int offset, int length) {
        list.checkType(field, FileContactList.BINARY);
        byte[] data = new byte[length];
        System.arraycopy(value, offset, data, 0, length);
        add(field, FileContactList.BINARY, attributes, data);
    }

    public long getDate(int field, int index) {
        return ((Long) value(field, FileContactList.DATE, index).data).longValue();
    }

    public void addDate(int field, int attributes, long value) {
        add(field, FileContactList.DATE, attributes, Long.valueOf(value));
    }

    /** The list has no categories. */
    public String[] getCategories() {
        return new String[0];
    }

    public void addToCategory(String category) throws PIMException {
        throw new PIMException("categories are not supported");
    }

    /**
     * Stores this contact in the list and its file; a new contact gets a fresh UID. Throws when
     * the name is longer than the phone allows.
     */
    public void commit() throws PIMException {
        list.commit(this);
    }
}
