/*
 * Stand-in for the phone's contact list (JSR-75 PIM, javax.microedition.pim.ContactList): an
 * in-memory list kept in the plain text file named by the system property pim.file. The file is
 * read when the list is opened (a missing file is an empty list) and written back on every
 * commit and remove.
 *
 * File format (UTF-8), one contact per block, blocks separated by blank lines, '#' starts a
 * comment line:
 *
 *   NEXT_UID=3
 *
 *   UID=1
 *   NAME=Family;Given;;;
 *   TEL/MOBILE=13800000000
 *   TEL/HOME+WORK=01012345678
 *   EMAIL=someone@example.com
 *   ORG=Company
 *   NOTE=first line\nsecond line
 *
 * A line is FIELD=value or FIELD/ATTRIBUTES=value; the value is everything after the first '='.
 * FIELD is NAME, TEL, EMAIL, ORG, NOTE or UID. ATTRIBUTES are HOME, MOBILE, WORK, FAX, OTHER
 * joined by '+', or the JSR-75 number. NAME holds
 * the five JSR-75 name elements (family; given; other; prefix; suffix), of which this phone keeps
 * family and given. In values \\ is a backslash, \n a line feed, \r a carriage return, and in NAME
 * \; a semicolon. UID is given by the phone (digits, never reused: NEXT_UID); a hand-written
 * contact without one gets one when the file is read. Lines the list cannot take are reported on
 * stderr and skipped. Without pim.file the list lives in memory only.
 */
package javax.microedition.pim;

import static javax.microedition.pim.Contact.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * The contact list: fields NAME, TEL, EMAIL, ORG, NOTE and UID; TEL takes the attributes MOBILE,
 * HOME, WORK, FAX and OTHER; no categories. Like a phone it refuses to commit a contact whose
 * name elements together (without separators) are longer than NAME_LIMIT characters.
 */
final class FileContactList implements ContactList {

    static final int BINARY = 0;
    static final int DATE = 2;
    static final int STRING = 4;
    static final int STRING_ARRAY = 5;

    /** The most characters the name elements may have together. */
    static final int NAME_LIMIT = 20;

    private static final int[] FIELDS = {NAME, TEL, EMAIL, ORG, NOTE, UID};
    private static final String[] FIELD_NAMES = {"NAME", "TEL", "EMAIL", "ORG", "NOTE", "UID"};
    /** The first is what a number without a known type is stored under. */
    private static final int[] TEL_ATTRIBUTES = {ATTR_MOBILE, ATTR_HOME, ATTR_WORK, ATTR_FAX, ATTR_OTHER};
    private static final String[] TEL_ATTRIBUTE_NAMES = {"MOBILE", "HOME", "WORK", "FAX", "OTHER"};
    private static final int NAME_SIZE = 5;
    private static final int ADDR_SIZE = 7;
    private static final int[] NAME_ELEMENTS = {NAME_FAMILY, NAME_GIVEN};

    private final String path;
    /** The committed contacts, in order; never handed out. */
    private final List<FileContact> contacts = new ArrayList<FileContact>();
    private long nextUid = 1;

    FileContactList(String path) throws PIMException {
        this.path = path;
        if (path != null && new File(path).exists()) {
            try {
                load(Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new PIMException("cannot read " + path + ": " + e);
            }
        }
    }

    // ---- the JSR-75 members ----

    /** Copies of the committed contacts, in order. */
    public synchronized Enumeration items() {
        Vector<Contact> v = new Vector<Contact>();
        for (FileContact c : contacts) {
            v.addElement(c.copy());
        }
        return v.elements();
    }

    public Contact createContact() {
        return new FileContact(this);
    }

    public synchronized void removeContact(Contact contact) throws PIMException {
        if (contact == null) {
            throw new NullPointerException();
        }
        int i = indexOf(((FileContact) contact).uid());
        if (i < 0) {
            throw new PIMException("the contact is not in the list");
        }
        List<FileContact> updated = new ArrayList<FileContact>(contacts);
        updated.remove(i);
        save(updated, nextUid);
    }

    public String[] getCategories() {
        return new String[0];
    }

    public boolean isCategory(String category) {
        return false;
    }

    public void addCategory(String category) throws PIMException {
        throw new PIMException("categories are not supported");
    }

    public void deleteCategory(String category, boolean deleteUnassignedItems) {
    }

    public int[] getSupportedFields() {
        return FIELDS.clone();
    }

    public boolean isSupportedField(int field) {
        return indexOf(FIELDS, field) >= 0;
    }

    public int[] getSupportedAttributes(int field) {
        checkField(field);
        return field == TEL ? TEL_ATTRIBUTES.clone() : new int[0];
    }

    public int[] getSupportedArrayElements(int stringArrayField) {
        checkType(stringArrayField, STRING_ARRAY);
        return NAME_ELEMENTS.clone();
    }

    public int stringArraySize(int stringArrayField) {
        if (stringArrayField == NAME) {
            return NAME_SIZE;
        }
        if (stringArrayField == ADDR) {
            return ADDR_SIZE;
        }
        throw new IllegalArgumentException("field " + stringArrayField + " is not a string array");
    }

    // ---- for FileContact ----

    /** Throws as JSR-75 does for a field that is not a contact field or not supported. */
    void checkField(int field) {
        if (field < ADDR || field > URL) {
            throw new IllegalArgumentException("not a contact field: " + field);
        }
        if (!isSupportedField(field)) {
            throw new UnsupportedFieldException("field " + field + " is not supported");
        }
    }

    /** checkField, then IllegalArgumentException when the field holds another type. */
    void checkType(int field, int type) {
        checkField(field);
        int fieldType = field == NAME ? STRING_ARRAY : STRING;
        if (fieldType != type) {
            throw new IllegalArgumentException("field " + field + " does not hold type " + type);
        }
    }

    /** The attribute bits the list keeps for a field; others are dropped. */
    int attributeMask(int field) {
        int mask = 0;
        for (int a : getSupportedAttributes(field)) {
            mask |= a;
        }
        return mask;
    }

    /**
     * Stores a copy of the contact (in place of the one with its UID, else at the end with a
     * fresh UID) and writes the file.
     */
    synchronized void commit(FileContact contact) throws PIMException {
        for (FileContact.Value v : contact.values(NAME)) {
            String name = "";
            for (String e : (String[]) v.data) {
                if (e != null) {
                    name += e;
                }
            }
            if (name.length() > NAME_LIMIT) {
                throw new PIMException("name longer than " + NAME_LIMIT + " characters: " + name);
            }
        }
        List<FileContact> updated = new ArrayList<FileContact>(contacts);
        int i = indexOf(contact.uid());
        long next = nextUid;
        String uid = i >= 0 ? contact.uid() : String.valueOf(next++);
        FileContact stored = contact.copy();
        stored.setUid(uid);
        if (i >= 0) {
            updated.set(i, stored);
        } else {
            updated.add(stored);
        }
        save(updated, next);
        contact.setUid(uid);
    }

    // ---- the file ----

    private int indexOf(String uid) {
        for (int i = 0; uid != null && i < contacts.size(); i++) {
            if (uid.equals(contacts.get(i).uid())) {
                return i;
            }
        }
        return -1;
    }

    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    private void load(List<String> lines) {
        FileContact contact = null;
        long fileNextUid = 1;
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n);
            if (line.trim().length() == 0) {
                contact = null;
                continue;
            }
            if (line.trim().startsWith("#")) {
                continue;
            }
            try {
                int eq = line.indexOf('=');
                if (eq < 0) {
                    throw new IllegalArgumentException("no '='");
                }
                String key = line.substring(0, eq).trim().toUpperCase();
                String value = line.substring(eq + 1);
                if (key.equals("NEXT_UID")) {
                    fileNextUid = Long.parseLong(value.trim());
                    continue;
                }
                if (contact == null) {
                    contact = new FileContact(this);
                    contacts.add(contact);
                }
                readLine(contact, key, value);
            } catch (RuntimeException e) {
                System.err.println(path + ":" + (n + 1) + ": line ignored (" + e.getMessage() + "): " + line);
            }
        }
        nextUid = fileNextUid;
        for (FileContact c : contacts) {
            try {
                nextUid = Math.max(nextUid, Long.parseLong(c.uid()) + 1);
            } catch (RuntimeException e) {
                // no UID yet, or not digits
            }
        }
        for (FileContact c : contacts) {
            if (c.uid() == null) {
                c.setUid(String.valueOf(nextUid++));
            }
        }
    }

    private void readLine(FileContact contact, String key, String value) {
        int attributes = PIMItem.ATTR_NONE;
        int slash = key.indexOf('/');
        if (slash >= 0) {
            attributes = readAttributes(key.substring(slash + 1));
            key = key.substring(0, slash).trim();
        }
        int f = indexOf(FIELD_NAMES, key);
        if (f < 0) {
            throw new IllegalArgumentException("unknown field " + key);
        }
        int field = FIELDS[f];
        if (field == UID) {
            contact.setUid(value.trim());
        } else if (field == NAME) {
            List<String> parts = split(value);
            String[] name = new String[NAME_SIZE];
            for (int i = 0; i < NAME_SIZE && i < parts.size(); i++) {
                name[i] = parts.get(i).length() == 0 ? null : parts.get(i);
            }
            contact.addStringArray(field, attributes, name);
        } else {
            contact.addString(field, attributes, unescape(value));
        }
    }

    private static int indexOf(String[] values, String value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    private static int readAttributes(String text) {
        int attributes = 0;
        for (String a : text.split("\\+")) {
            a = a.trim();
            int i = indexOf(TEL_ATTRIBUTE_NAMES, a);
            if (i < 0 && !a.matches("[0-9]+")) {
                throw new IllegalArgumentException("unknown attribute " + a);
            }
            attributes |= i >= 0 ? TEL_ATTRIBUTES[i] : Integer.parseInt(a);
        }
        return attributes;
    }

    private static String writeAttributes(int attributes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < TEL_ATTRIBUTES.length; i++) {
            if ((attributes & TEL_ATTRIBUTES[i]) != 0) {
                sb.append(sb.length() == 0 ? "/" : "+").append(TEL_ATTRIBUTE_NAMES[i]);
                attributes &= ~TEL_ATTRIBUTES[i];
            }
        }
        if (attributes != 0) {
            sb.append(sb.length() == 0 ? "/" : "+").append(attributes);
        }
        return sb.toString();
    }

    /** Splits a NAME value on unescaped ';' and unescapes the parts. */
    private static List<String> split(String value) {
        List<String> parts = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                sb.append(c).append(value.charAt(++i));
            } else if (c == ';') {
                parts.add(unescape(sb.toString()));
                sb.setLength(0);
            } else {
                sb.append(c);
            }
        }
        parts.add(unescape(sb.toString()));
        return parts;
    }

    private static String unescape(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                c = value.charAt(++i);
                sb.append(c == 'n' ? '\n' : c == 'r' ? '\r' : c);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String escape(String value, boolean semicolons) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || (semicolons && c == ';')) {
                sb.append('\\').append(c);
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Writes the contacts to the file, then makes them the list's. */
    private void save(List<FileContact> updated, long next) throws PIMException {
        if (path != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("# Phone address book (contact list stand-in). One contact per block; see\n");
            sb.append("# javax.microedition.pim.FileContactList in the stand-ins for the format.\n");
            sb.append("NEXT_UID=").append(next).append('\n');
            for (FileContact c : updated) {
                sb.append("\nUID=").append(escape(c.uid(), false)).append('\n');
                for (int f = 0; f < FIELDS.length; f++) {
                    if (FIELDS[f] == UID) {
                        continue;
                    }
                    for (FileContact.Value v : c.values(FIELDS[f])) {
                        sb.append(FIELD_NAMES[f]).append(writeAttributes(v.attributes)).append('=');
                        if (v.data instanceof String[]) {
                            String[] parts = (String[]) v.data;
                            for (int i = 0; i < parts.length; i++) {
                                sb.append(i > 0 ? ";" : "").append(parts[i] == null ? "" : escape(parts[i], true));
                            }
                        } else {
                            sb.append(escape((String) v.data, false));
                        }
                        sb.append('\n');
                    }
                }
            }
            try {
                File file = new File(path).getAbsoluteFile();
                file.getParentFile().mkdirs();
                File tmp = new File(file.getPath() + ".tmp");
                Files.write(tmp.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
                Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new PIMException("cannot write " + path + ": " + e);
            }
        }
        contacts.clear();
        contacts.addAll(updated);
        nextUid = next;
    }
}
