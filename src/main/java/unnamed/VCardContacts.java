/*
 * Converts between the device's PIM contact list and vCard text. importVCard parses text with
 * VCardParser, maps each recognized property to a field the list supports and commits a new
 * contact, returning its UID. exportContacts walks the list through the shared itemEnumerator and
 * currentContact, serializes each contact with getVCard, which falls back to buildVCard, and
 * returns batches limited by a byte budget, using limitReached to resume. resetItems, countItems
 * and deleteAllContacts all rewind that shared cursor, so calling any of them between paged
 * exports makes the next export start again from the first contact.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.UnsupportedFieldException;

public final class VCardContacts {

    private PIM pim;
    /**
     * Opened read-write in the constructor and used by every import, export, count and delete call
     * of this class.
     */
    private ContactList contactList;
    /**
     * Cursor shared by exportContacts, getVCard, getUid and buildVCard: exportContacts (and
     * deleteAllContacts) set it, and the other three read it, so they only describe a contact
     * after an export step has chosen one.
     */
    private Contact currentContact;
    /**
     * Enumeration from contactList.items(); replaced by resetItems and drained by countItems,
     * deleteAllContacts and exportContacts.
     */
    private Enumeration itemEnumerator;
    /**
     * Replaced on each importVCard call, so it holds the parser for the most recent vCard only.
     */
    private VCardParser vcardParser;
    /**
     * Written by countItems while counting; the same number is returned, so this field only
     * mirrors the last count.
     */
    private int itemCount;
    /**
     * True between an exportContacts call that stopped on the size budget and the next call, which
     * resumes with currentContact; resetItems clears it.
     */
    private boolean limitReached;

    /**
     * Opens the device contact list for reading and writing; a PIMException from the platform
     * reaches the caller and no instance is made.
     */
    public VCardContacts() throws PIMException {
        this.itemCount = 0;
        this.limitReached = false;
        this.pim = PIM.getInstance();
        this.contactList = (ContactList) this.pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
    }

    /**
     * Lets a caller of exportContacts tell a batch cut short by the size budget (true) from the
     * final batch (false), and so whether to call again.
     */
    public final boolean isLimitReached() {
        return this.limitReached;
    }

    /**
     * Linear scan used by importVCard to check whether the TEL type value from
     * SyncController.typeFlags is one of the list's supported attributes; an empty array gives
     * false.
     */
    private static boolean containsValue(int value, int[] values) {
        for (int i = 0; i < values.length; i++) {
            if (value == values[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one new contact from a vCard string and returns the UID read after commit, or null if
     * the commit or the UID read fails. Failures while adding a single value are swallowed, so an
     * unstorable property is dropped without stopping the rest of the import.
     */
    public final String importVCard(String vcard) {
        String uid = null;
        // The new contact only reaches the list at commit below, so an exception thrown before
        // that point leaves the list untouched.
        PIMItem item = (PIMItem) this.contactList.createContact();
        this.vcardParser = new VCardParser(vcard);
        Vector props = this.vcardParser.getProperties();
        // Fetched once per import; the inner loop compares each property's mapped field code with
        // each of these codes, so a property is stored only when the list supports its field.
        int[] fields = this.contactList.getSupportedFields();
        for (int p = 0; p < props.size(); p++) {

            VCardProperty prop = (VCardProperty) props.elementAt(p);
            String propertyName = prop.getName();
            String propertyParam = prop.getParams();
            String propertyValue = prop.getValue();
            // rawBytes is what PHOTO stores; every other property uses the text value.
            byte[] rawBytes = prop.getRawBytes();

            for (int f = 0; f < fields.length; f++) {
                int fieldType = -1;
                // Attributes supported for this field, used by PHOTO, TEL and ADDR to pick a type;
                // attr[0] serves as their fallback attribute.
                int[] attr = this.contactList.getSupportedAttributes(fields[f]);

                // Any unlisted name leaves fieldType at -1, which never matches a supported field.
                if (SyncController.equalsIgnoreCase(propertyName, "N")) {

                    fieldType = Contact.NAME;
                } else if (SyncController.equalsIgnoreCase(propertyName, "TEL")) {

                    fieldType = Contact.TEL;
                } else if (SyncController.equalsIgnoreCase(propertyName, "FN")) {

                    fieldType = Contact.FORMATTED_NAME;
                } else if (SyncController.equalsIgnoreCase(propertyName, "NICKNAME")) {

                    fieldType = Contact.NICKNAME;
                } else if (SyncController.equalsIgnoreCase(propertyName, "ADR")) {

                    fieldType = Contact.ADDR;
                } else if (SyncController.equalsIgnoreCase(propertyName, "BDAY")) {

                    fieldType = Contact.BIRTHDAY;
                } else if (SyncController.equalsIgnoreCase(propertyName, "LABEL")) {

                    fieldType = Contact.FORMATTED_ADDR;
                } else if (SyncController.equalsIgnoreCase(propertyName, "EMAIL")) {

                    fieldType = Contact.EMAIL;
                } else if (SyncController.equalsIgnoreCase(propertyName, "NOTE")) {

                    fieldType = Contact.NOTE;
                } else if (SyncController.equalsIgnoreCase(propertyName, "ORG")) {

                    fieldType = Contact.ORG;
                } else if (SyncController.equalsIgnoreCase(propertyName, "PHOTO")) {

                    fieldType = Contact.PHOTO;
                } else if (SyncController.equalsIgnoreCase(propertyName, "KEY")) {

                    fieldType = Contact.PUBLIC_KEY;
                } else if (SyncController.equalsIgnoreCase(propertyName, "REV")) {

                    fieldType = Contact.REVISION;
                } else if (SyncController.equalsIgnoreCase(propertyName, "TITLE")) {

                    fieldType = Contact.TITLE;
                } else if (SyncController.equalsIgnoreCase(propertyName, "URL")) {

                    fieldType = Contact.URL;
                }

                // FN, LABEL, KEY and REV are mapped above but have no case in the switch, so they
                // fall to default and are not stored.
                if (fieldType == fields[f]) {

                    switch (fieldType) {        // Add data to item

                        case Contact.PHOTO: {
                            try {
                                // A present but empty parameter with a non-empty value stores the
                                // photo under attr[0]; otherwise it is stored only under an
                                // attribute equal to SyncController.typeFlags(1, propertyParam)
                                // and only with non-empty bytes, and nothing is stored when no
                                // attribute matches.
                                if ((propertyParam != null) && (propertyParam.equals("")) && (propertyValue != null) && (propertyValue.length() > 0)) {
                                    item.addBinary(fieldType, attr[0], rawBytes, 0, rawBytes.length);
                                } else {
                                    for (int i = 0; i < attr.length; i++) {
                                        if ((attr[i] == SyncController.typeFlags(1, propertyParam)) && (rawBytes != null) && (rawBytes.length > 0)) {
                                            item.addBinary(fieldType, attr[i], rawBytes, 0, rawBytes.length);
                                        }
                                    }
                                }
                            } catch (Throwable e) {
                            }
                            break;
                        }
                        case Contact.BIRTHDAY: {
                            try {
                                Calendar cal = Calendar.getInstance();
                                // Example: "1990-05-17" splits into "1990", "05", "17", and month
                                // 5 becomes Calendar month 4 because Calendar months start at 0.
                                // Fewer than three dash-separated parts or a non-numeric part
                                // throws, and the catch drops the birthday.
                                Vector data = splitValues(propertyValue, fieldType);
                                cal.set(Calendar.YEAR, Integer.parseInt((String) data.elementAt(0)));
                                cal.set(Calendar.MONTH, Integer.parseInt((String) data.elementAt(1)) - 1);
                                cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt((String) data.elementAt(2)));
                                // Hours, minutes and seconds stay at the current time from
                                // Calendar.getInstance, so the stored timestamp carries the time
                                // of day of the import.
                                item.addDate(Contact.BIRTHDAY, PIMItem.ATTR_NONE, cal.getTime().getTime());
                            } catch (Throwable throwable) {
                            }
                            break;
                        }
                        case Contact.EMAIL:
                        case Contact.NICKNAME:
                        case Contact.NOTE:
                        case Contact.ORG:
                        case Contact.TITLE:
                        case Contact.URL: {
                            try {
                                // Stored with attribute 0 whatever type parameter the vCard gave;
                                // null or empty values are skipped, and a repeated property adds
                                // another value.
                                if ((propertyValue != null) && (propertyValue.length() > 0)) {
                                    item.addString(fieldType, 0, propertyValue);
                                }
                            } catch (Throwable e) {
                            }
                            break;
                        }
                        case Contact.TEL: {
                            try {
                                // Without a usable type parameter the number goes under the first supported attribute
                                if ((propertyParam != null) && (propertyParam.equals("")) && (propertyValue != null) && (propertyValue.length() > 0)
                                        || !containsValue(SyncController.typeFlags(1, propertyParam), attr) && (propertyValue != null) && (propertyValue.length() > 0)) {
                                    // Example: a TEL whose type flag is among attr goes to the
                                    // loop below; a TEL with an empty parameter or a type the list
                                    // does not support goes under attr[0].
                                    item.addString(fieldType, attr[0], propertyValue);
                                } else {
                                    for (int i = 0; i < attr.length; i++) {
                                        if (attr[i] == SyncController.typeFlags(1, propertyParam)) {
                                            item.addString(fieldType, attr[i], propertyValue);
                                        }
                                    }
                                }
                            } catch (Throwable e) {
                            }
                            break;
                        }
                        default:
                            break;
                        case Contact.ADDR:
                        case Contact.NAME: {
                            try {
                            	// Indexes of the array elements this list supports for the field;
                            	// positions not listed stay null in data.
                            	int[] elementAttrs = contactList.getSupportedArrayElements(fieldType);
                            	// Sized by the list rather than by the vCard, so components beyond
                            	// that size are ignored.
                            	String[] data = new String[contactList.stringArraySize(fieldType)];
                            	
                            	// Example: N:Doe;John;;; yields "Doe", "John", "", "", ""; with
                            	// supported elements {0, 1} and an array size of 5, data becomes
                            	// {"Doe", "John", null, null, null}.
                            	Vector values = splitValues(propertyValue, fieldType);
                            	
                                boolean hasValues = false;
                                
                                // Component i is copied only when i is a supported element and the
                                // vCard supplied at least i+1 components; empty strings count, and
                                // hasValues stays false only when nothing was copied, in which
                                // case no array is added.
                                for (int i = 0; i < data.length; i++) {
                                	for (int j = 0; j < elementAttrs.length; j++) {
                                		if (i == elementAttrs[j]) {
                                			if (i < values.size()) {
                                				data[i] = (String)values.elementAt(i);
                                				hasValues = true;
                                			}
                                		}
                                	}
                            	}
                                if (hasValues) {
	                                // NAME is always stored without attributes; ADDR follows the
	                                // same attribute rules as PHOTO.
	                                if (fieldType == Contact.NAME) {
	                                    item.addStringArray(fieldType, PIMItem.ATTR_NONE, data);
	                                } else {
	                                    if ((propertyParam != null) && (propertyParam.equals("")) && (propertyValue != null) && (propertyValue.length() > 0)) {
	                                        item.addStringArray(fieldType, attr[0], data);
	                                    } else {
	                                        for (int i = 0; i < attr.length; i++) {
	                                            if (attr[i] == SyncController.typeFlags(1, propertyParam)) {
	                                                item.addStringArray(fieldType, attr[i], data);
	                                            }
	                                        }
	                                    }
	                                }
                                }
                            } catch (Throwable t) {
                            }
                            break;
                        }

                    }
                }
            }
            // Handled outside the field loop because categories live on the list rather than in a
            // contact field; this name is compared case-sensitively, unlike the names above.
            if (propertyName.equals("CATEGORIES")) {
                // Type -1 makes splitValues split on commas, so CATEGORIES:Work,Friends gives
                // "Work" and "Friends"; a category the list lacks is created first so the item can
                // be assigned to it.
                Vector cats = splitValues(propertyValue, -1);
                for (int j = 0; j < cats.size(); j++) {
                    String category = (String) cats.elementAt(j);
                    try {
                        if (!this.contactList.isCategory(category)) {
                            this.contactList.addCategory(category);
                        }
                        item.addToCategory(category);
                    } catch (PIMException e) {
                        e.printStackTrace();
                    } catch (Throwable e) {
                    }
                }
            }
        }
        try {
            // The UID is read only after commit so it reflects the stored item; any failure here
            // leaves uid null.
            item.commit();
            uid = item.getString(Contact.UID, PIMItem.ATTR_NONE);
        } catch (PIMException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return uid;
    }

    /**
     * Removes every contact and then every category; returns false at the first PIMException
     * during contact removal, leaving the contacts not yet reached in the list, and true
     * otherwise, with category errors only printed.
     */
    public final boolean deleteAllContacts() {
        try {
            resetItems();
        } catch (Exception e) {
            e.printStackTrace();
        }

        while (this.itemEnumerator.hasMoreElements()) {
            try {
                Contact contact;
                if (this.itemEnumerator.hasMoreElements()) {
                    this.currentContact = (Contact) this.itemEnumerator.nextElement();
                    contact = this.currentContact;
                } else {
                    contact = null;
                }
                
                this.contactList.removeContact(contact);
            } catch (PIMException e) {
                e.printStackTrace();
                return false;
            }
        }
        try {
            String[] currentCategories = contactList.getCategories();
            for (int i = 0; i < currentCategories.length; i++) {
                contactList.deleteCategory(currentCategories[i], true);
            }
        } catch (PIMException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Rewinds the shared cursor: a fresh enumeration from items(), no current contact and no
     * pending size stop, so any caller discards a paged export in progress.
     */
    public final void resetItems() throws PIMException {
        this.itemEnumerator = this.contactList.items();
        this.currentContact = null;
        this.limitReached = false;
    }

    /**
     * Counts by draining a fresh enumeration, so afterward itemEnumerator is exhausted and
     * limitReached is false, and the next exportContacts starts from the first contact.
     */
    public final int countItems() throws PIMException {
        this.itemCount = 0;
        resetItems();
        while (this.itemEnumerator.hasMoreElements()) {
            this.itemCount++;
            this.itemEnumerator.nextElement();
        }
        return this.itemCount;
    }

    /**
     * Returns null instead of throwing when the platform raises IllegalArgumentException or
     * UnsupportedFieldException, so callers must accept a null array.
     */
    public final int[] getSupportedFields() {
        int[] result = null;
        try {
            return this.contactList.getSupportedFields();
        } catch (IllegalArgumentException e) {

            return result;
        } catch (UnsupportedFieldException e) {

            return result;
        }
    }

    /**
     * The attributes the list supports for TEL.
     */
    public final int[] getSupportedPhoneAttributes() {
        // Unlike getSupportedFields, exceptions from the platform are not caught here.
        return this.contactList.getSupportedAttributes(Contact.TEL);
    }

    /**
     * Splits a vCard value on ';' (',' for categories), keeping backslash-escaped
     * delimiters; birthday values are split on '-'.
     */
    private Vector splitValues(String data, int type) {
        // pos tracks the next delimiter, index2 the next backslash-delimiter pair, index3 the next
        // double backslash and start the beginning of the current text; after each step all four
        // restart just past the consumed delimiter.
        int pos = 0;
        int index2 = 0;
        int index3 = 0;
        int start = 0;
        Vector values = new Vector();
        String delimiter = ";";

        if (type == -1) {
            delimiter = ",";
        }
        if (type == Contact.BIRTHDAY) {
            delimiter = "-";
            // Birthday parts need no escape handling: every dash ends a part, so "1990-05-17"
            // gives three parts and a value without dashes gives one.
            while (pos != -1) {
                pos = data.indexOf(delimiter, pos);
                if (pos == -1) {
                    values.addElement(data.substring(start));
                } else {
                    values.addElement(data.substring(start, pos));
                    start = pos + 1;
                    pos = start;
                    index2 = start;
                    index3 = start;
                    start = pos;
                }
            }
            return values;
        }
        // Accumulates one value across escaped delimiters until an unescaped delimiter or the end
        // of the text completes it.
        StringBuffer buffer = new StringBuffer();

        String dataPart = new String();

        while (pos != -1) {

            pos = data.indexOf(delimiter, pos);
            index2 = data.indexOf(new StringBuffer().append("\\").append(delimiter).toString(), index2);
            index3 = data.indexOf("\\\\", index3);
            // A delimiter counts as escaped when a backslash sits right before it (pos - index2 ==
            // 1), unless that backslash is the second of a double backslash (pos - index3 == 2).
            // Example with ';': a\;b;c gives "a;b" and "c", while a\\;b gives a\ and b.
            if (index2 != -1 && pos - index2 == 1 && pos - index3 != 2) {
                // The text before the backslash is unescaped and the delimiter is kept literally,
                // without ending the value.
                dataPart = unescapeBackslashes(data.substring(start, index2));
                buffer.append(new StringBuffer().append(dataPart).append(delimiter).toString());

                start = pos + 1;
                index3 = start;
                index2 = start;
                pos = start;
                start = pos;
            } else {
                // No delimiter left: the remainder completes the last value, so an empty input
                // still yields one empty value and "a;" gives "a" and "".
                if (pos == -1) {
                    buffer.append(unescapeBackslashes(data.substring(start)));
                    values.addElement(buffer.toString());
                } else {
                    buffer.append(unescapeBackslashes(data.substring(start, pos)));
                    values.addElement(buffer.toString());

                    // Emptied only after the value is stored, so the next value starts from
                    // nothing.
                    buffer.delete(0, buffer.length());

                    start = pos + 1;
                    pos = start;
                    index3 = start;
                    index2 = start;
                    pos = start;
                    start = pos;
                }
            }
        }
        return values;
    }

    /**
     * Prefixes each occurrence of ch with a backslash; callers escape the backslash first, so the
     * backslashes added for ';' or ',' are not doubled again. Example: escaping the backslash and
     * then the comma turns a,b\c into a\,b\\c.
     */
    private static String escapeChar(char ch, String str) {
        if (str == null) {
            return null;
        }
        char[] originalData = str.toCharArray();
        StringBuffer encodedData = new StringBuffer();
        for (int k = 0; k < originalData.length; k++) {
            if (originalData[k] == ch) {
                encodedData.append('\\');
                encodedData.append(ch);
            } else {
                encodedData.append(originalData[k]);
            }
        }
        return encodedData.toString();
    }

    /**
     * Turns each line break into the two characters backslash and n. CRLF pairs are replaced first
     * so each becomes one escape rather than two, then lone CR, then lone LF; example: a CRLF b CR
     * c LF d becomes a\nb\nc\nd.
     */
    private static String escapeNewlines(String str) {
        if (str == null) {
            return null;
        }
        String target = "\r\n";
        String target2 = "\r";
        String target3 = "\n";
        String replace = "\\n";
        StringBuffer escapedNewLinesBuffer = new StringBuffer();
        StringBuffer escapedCarriageReturnBuffer = new StringBuffer();
        StringBuffer buffer = new StringBuffer();

        String tempData = str;
        int pos;
        while ((pos = tempData.indexOf(target)) != -1) {
            escapedNewLinesBuffer.append(new StringBuffer().append(tempData.substring(0, pos)).append(replace).toString());


            tempData = tempData.substring(pos + target.length());
        }
        escapedNewLinesBuffer.append(tempData);
        String escapedNewLinesData = escapedNewLinesBuffer.toString();
        tempData = escapedNewLinesData;
        while ((pos = tempData.indexOf(target2)) != -1) {
            escapedCarriageReturnBuffer.append(new StringBuffer().append(tempData.substring(0, pos)).append(replace).toString());


            tempData = tempData.substring(pos + target2.length());
        }
        escapedCarriageReturnBuffer.append(tempData);
        String escapedCarriageReturnData = escapedCarriageReturnBuffer.toString();
        tempData = escapedCarriageReturnData;
        while ((pos = tempData.indexOf(target3)) != -1) {
            buffer.append(new StringBuffer().append(tempData.substring(0, pos)).append(replace).toString());


            tempData = tempData.substring(pos + target3.length());
        }
        buffer.append(tempData);
        String resultData = buffer.toString();
        return resultData;
    }

    /**
     * Collapses each pair of backslashes into one, scanning left to right without overlap: two
     * give one, three give two, four give two. Other escapes such as \; are left as they are.
     */
    private static String unescapeBackslashes(String str) {
        if (str == null) {
            return null;
        }
        String target = "\\\\";
        String replace = "\\";
        StringBuffer buffer = new StringBuffer();

        String tempData = str;
        int pos;
        while ((pos = tempData.indexOf(target)) != -1) {
            buffer.append(new StringBuffer().append(tempData.substring(0, pos)).append(replace).toString());


            tempData = tempData.substring(pos + target.length());
        }
        buffer.append(tempData);
        String resultData = buffer.toString();
        return resultData;
    }

    /**
     * Returns {uid, vCard} pairs whose running UTF-8 size stays below maxSize. The contact that
     * reaches or passes the limit is held back with limitReached set, and the next call starts
     * with that contact instead of restarting the list; a first contact that passes it alone is
     * sent alone.
     */
    public final Vector exportContacts(int maxSize) {
        // Budget counter in UTF-8 bytes; it starts at zero on every call, so a held-back contact
        // counts against the new batch.
        int totalSent = 0;
        String itemVCard;
        String uid;
        // A pending size stop keeps the old enumerator so the held-back contact and those after it
        // are exported next.
        if (!this.limitReached) {
            try {
                resetItems();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Vector contacts = new Vector();

        while (true) {
            // The loop ends only when the enumerator is empty and no held-back contact is waiting;
            // with limitReached true the body runs once more even if the enumerator is empty.
            if (!this.limitReached && !this.itemEnumerator.hasMoreElements()) {
                break;
            }

            String[] data = new String[2];
            // After a size stop the current contact is sent again instead of advancing
            if (!this.limitReached) {
                if (this.itemEnumerator.hasMoreElements()) {
                    this.currentContact = (Contact) this.itemEnumerator.nextElement();

                    if (this.contactList.isSupportedField(Contact.UID)) {
                        this.currentContact.getString(Contact.UID, PIMItem.ATTR_NONE);
                    }
                }
            } else {
                this.limitReached = false;
            }

            // Both read currentContact, so they describe the contact just taken from the
            // enumerator or the one held back by the previous call.
            itemVCard = getVCard();
            uid = getUid();
            // Size is measured on the UTF-8 bytes of the vCard; a null result counts as zero
            // bytes.
            byte[] vCardBytes = ListItem.getUtf8Bytes(itemVCard);
            int elementSize = 0;
            if (vCardBytes != null) {
                elementSize = vCardBytes.length;
            }
            totalSent += elementSize;
            // Example with maxSize 1000 and vCards of 400, 500 and 300 bytes: totals 400 and 900
            // are accepted, 1200 stops the batch with two contacts and keeps the third as
            // currentContact, and the next call returns it. The size check lets a first contact
            // over budget go out alone.
            if (totalSent >= maxSize && contacts.size() > 0) {
                this.limitReached = true;
                return contacts;
            }
            data[0] = uid;
            data[1] = itemVCard;
            contacts.addElement(data);
        }
        // Reaching here means the list is exhausted, so the next call rewinds through resetItems.
        this.limitReached = false;
        return contacts;
    }

    /**
     * Returns "0" when the list does not support UID; other exceptions from getString are not
     * caught.
     */
    private String getUid() {
        String uid = "0";
        try {
            return this.currentContact.getString(Contact.UID, PIMItem.ATTR_NONE);
        } catch (UnsupportedFieldException e) {
            return uid;
        }
    }

    /**
     * Prefers the platform serializer with the first supported format in UTF-8, and uses
     * buildVCard when that yields an empty string. Only the platform output gets a CATEGORIES line
     * spliced in, because buildVCard writes its own.
     */
    private String getVCard() {
        String vCardStr = "";
        // If no formats are reported, the array access below throws inside the try and the
        // fallback path runs.
        String[] availableFormats = PIM.getInstance().supportedSerialFormats(PIM.CONTACT_LIST);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            PIM.getInstance().toSerialFormat(this.currentContact, bytes, "UTF-8", availableFormats[0]);
            byte[] vCard = bytes.toByteArray();
            vCardStr = new String(vCard, "UTF-8");
        } catch (PIMException pex) {
        } catch (Throwable e) {
        }
        // An empty string also covers every caught failure, since vCardStr keeps its initial value
        // when the platform call throws; if buildVCard throws too, the empty string is returned.
        if (vCardStr.equals("")) {
            try {
                vCardStr = buildVCard();
            } catch (Throwable e2) {

            }
        } else {

            StringBuffer categoryBuff = new StringBuffer();
            String cats = null;
            int index = 0;
            String[] categories = this.currentContact.getCategories();
            if (categories != null && categories.length > 0) {
                categoryBuff.append("CATEGORIES");
                categoryBuff.append(":");
                for (int i = 0; i < categories.length; i++) {
                    if (!(categories[i] == null)) {
                        // Escaping order is backslash, then comma, then line breaks, the same as
                        // in buildVCard.
                        categories[i] = escapeChar('\\', categories[i]);
                        categories[i] = escapeChar(',', categories[i]);
                        categories[i] = escapeNewlines(categories[i]);
                        categoryBuff.append(categories[i]);
                        if (i < categories.length - 1) {
                            categoryBuff.append(",");
                        }
                    }
                }
                categoryBuff.append("\r\n");
                cats = categoryBuff.toString();
            }
            // The line is inserted right before END:VCARD so it stays inside the card; a card
            // without that marker is returned unchanged.
            if (!(cats == null || cats.equals("")) && (index = vCardStr.indexOf("END:VCARD")) >= 0) {
                vCardStr = new StringBuffer().append(vCardStr.substring(0, index)).append(cats).append(vCardStr.substring(index, vCardStr.length())).toString();
            }
        }
        return vCardStr;
    }

    /**
     * Writes a vCard 2.1 text by hand: one line per value of each mapped field, with type
     * parameters from the attribute bits, then the categories, all ending in CRLF; a null
     * currentContact yields only the BEGIN, VERSION and END lines.
     */
    private String buildVCard() {
        StringBuffer vCardStrBuff = new StringBuffer();
        vCardStrBuff.append("BEGIN:VCARD");
        vCardStrBuff.append("\r\n");
        vCardStrBuff.append("VERSION:2.1");
        vCardStrBuff.append("\r\n");

        if (this.currentContact != null) {
            int count;
            int elementAttrib;
            int[] fields = this.currentContact.getFields();
            if (fields != null) {
                int index = 0;
                for (int i = 0; i < fields.length; i++) {
                    String fieldName = null;

                    // Fields without a case keep a null name and are skipped; PUBLIC_KEY and
                    // PUBLIC_KEY_STRING both become KEY.
                    switch (fields[i]) {

                        case Contact.ADDR: {
                            fieldName = "ADR";
                            break;
                        }

                        case Contact.BIRTHDAY: {
                            fieldName = "BDAY";
                            break;
                        }

                        case Contact.EMAIL: {
                            fieldName = "EMAIL";
                            break;
                        }

                        case Contact.FORMATTED_ADDR: {
                            fieldName = "LABEL";
                            break;
                        }

                        case Contact.FORMATTED_NAME: {
                            fieldName = "FN";
                            break;
                        }

                        case Contact.NAME: {
                            fieldName = "N";
                            break;
                        }

                        case Contact.NICKNAME: {
                            fieldName = "NICKNAME";
                            break;
                        }

                        case Contact.NOTE: {
                            fieldName = "NOTE";
                            break;
                        }

                        case Contact.ORG: {
                            fieldName = "ORG";
                            break;
                        }

                        case Contact.PHOTO: {
                            fieldName = "PHOTO";
                            break;
                        }

                        case Contact.PHOTO_URL: {
                            fieldName = "PHOTO;VALUE=URL";
                            break;
                        }

                        case Contact.PUBLIC_KEY: {
                            fieldName = "KEY";
                            break;
                        }

                        case Contact.PUBLIC_KEY_STRING: {
                            fieldName = "KEY";
                            break;
                        }

                        case Contact.REVISION: {
                            fieldName = "REV";
                            break;
                        }

                        case Contact.TEL: {
                            fieldName = "TEL";
                            break;
                        }

                        case Contact.TITLE: {
                            fieldName = "TITLE";
                            break;
                        }

                        case Contact.UID: {
                            fieldName = "UID";
                            break;
                        }

                        case Contact.URL: {
                            fieldName = "URL";
                            break;
                        }
                    }
                    if (fieldName != null && fieldName.length() != 0) {
                        count = this.currentContact.countValues(fields[i]);
                        for (index = 0; index < count; index++) {
                            vCardStrBuff.append(fieldName);


                            // Each set attribute bit adds one parameter in a fixed order; example:
                            // ATTR_MOBILE with ATTR_HOME gives TEL;CELL;HOME: before the value.
                            elementAttrib = this.currentContact.getAttributes(fields[i], index);
                            StringBuffer attributesBuff = new StringBuffer();

                            if ((elementAttrib & Contact.ATTR_AUTO) != 0) {
                                attributesBuff.append(";");
                                attributesBuff.append("CAR");
                            }

                            if ((elementAttrib & Contact.ATTR_FAX) != 0) {
                                attributesBuff.append(";");
                                attributesBuff.append("FAX");
                            }

                            if ((elementAttrib & Contact.ATTR_MOBILE) != 0) {
                                attributesBuff.append(";");
                                attributesBuff.append("CELL");
                            }

                            if ((elementAttrib & Contact.ATTR_ASST) != 0) {
                                attributesBuff.append(";");
                                attributesBuff.append("X-ASSISTANT");
                            }

                            if ((elementAttrib & Contact.ATTR_OTHER) != 0) {
                                attributesBuff.append(";");
                                attributesBuff.append("OTHER");
                            }

                            if ((elementAttrib & Contact.ATTR_PAGER) != 0) {
                                attributesBuff.append(";");
                                attributesBuff.append("PAGER");
                            }

                            if ((elementAttrib & Contact.ATTR_SMS) != 0) {
                                attributesBuff.append(";");
                                attributesBuff.append("MSG");
                            }

                            if ((elementAttrib & Contact.ATTR_WORK) != 0) {
                                attributesBuff.append(";");
                                attributesBuff.append("WORK");
                            }

                            if ((elementAttrib & Contact.ATTR_HOME) != 0) {
                                attributesBuff.append(";");
                                attributesBuff.append("HOME");
                            }

                            if ((elementAttrib & Contact.ATTR_PREFERRED) != 0) {
                                attributesBuff.append(";");
                                attributesBuff.append("PREF");
                            }
                            vCardStrBuff.append(attributesBuff.toString());
                            // NOTE and PHOTO values are written base64-encoded below.
                            if (fields[i] == Contact.NOTE || fields[i] == Contact.PHOTO) {
                                vCardStrBuff.append(";ENCODING=BASE64");
                            }
                            vCardStrBuff.append(":");

                            switch (fields[i]) {

                                case Contact.NAME:
                                case Contact.ADDR: {
                                    // A separator follows every position except the last even when
                                    // the element is null, so {Doe, John, null, null, null} writes
                                    // Doe;John;;; and keeps component positions for the reader.
                                    String[] data = this.currentContact.getStringArray(fields[i], index);
                                    if (data != null) {
                                        for (int j = 0; j < data.length; j++) {
                                            if (!(data[j] == null)) {
                                                data[j] = escapeChar('\\', data[j]);
                                                data[j] = escapeChar(';', data[j]);
                                                data[j] = escapeNewlines(data[j]);
                                                try {
                                                    vCardStrBuff.append(data[j]);
                                                } catch (Exception e) {

                                                    e.printStackTrace();
                                                }
                                            }
                                            if (j + 1 < data.length) {
                                                vCardStrBuff.append(";");
                                            }
                                        }
                                    }
                                    break;
                                }

                                case Contact.PHOTO: {
                                    // The binary is base64 encoded into text, matching the
                                    // ENCODING=BASE64 parameter written above.
                                    byte[] data = this.currentContact.getBinary(fields[i], index);
                                    try {
                                        vCardStrBuff.append(new String(Base64.convert(data), "UTF-8"));
                                    } catch (UnsupportedEncodingException e4) {
                                    }
                                    vCardStrBuff.append("\r\n");
                                    break;
                                }

                                case Contact.BIRTHDAY:
                                case Contact.REVISION: {
                                    // Written as year-month-day without zero padding in the
                                    // default time zone; example: 7 May 1990 gives 1990-5-7, with
                                    // 1 added because Calendar months start at 0.
                                    Date date = new Date(this.currentContact.getDate(fields[i], index));


                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(date);
                                    vCardStrBuff.append(cal.get(Calendar.YEAR));
                                    vCardStrBuff.append("-");
                                    vCardStrBuff.append(cal.get(Calendar.MONTH) + 1);
                                    vCardStrBuff.append("-");
                                    vCardStrBuff.append(cal.get(Calendar.DAY_OF_MONTH));
                                    break;
                                }

                                case Contact.NOTE: {
                                    // Line breaks are escaped before encoding, so the base64
                                    // payload carries backslash-n sequences rather than raw
                                    // breaks.
                                    String s = this.currentContact.getString(fields[i], index);
                                    try {
                                        s = escapeNewlines(s);
                                        vCardStrBuff.append(new String(Base64.convert(s.getBytes("UTF-8")), "UTF-8"));
                                    } catch (UnsupportedEncodingException e5) {
                                    }
                                    vCardStrBuff.append("\r\n");
                                    break;
                                }

                                case Contact.EMAIL:
                                case Contact.FORMATTED_ADDR:
                                case Contact.FORMATTED_NAME:
                                case Contact.NICKNAME:
                                case Contact.ORG:
                                case Contact.PHOTO_URL:
                                case Contact.PUBLIC_KEY_STRING:
                                case Contact.TEL:
                                case Contact.TITLE:
                                case Contact.UID:
                                case Contact.URL: {
                                    try {
                                        // These strings are only newline-escaped; unlike NAME and
                                        // ADDR, semicolons and backslashes in them are written
                                        // unchanged.
                                        vCardStrBuff.append(escapeNewlines(this.currentContact.getString(fields[i], index)));
                                    } catch (Exception e7) {

                                        e7.printStackTrace();
                                    }
                                    break;
                                }
                            }
                            vCardStrBuff.append("\r\n");
                        }
                    }
                }
            }
            // Categories follow all fields and use the same comma-separated escaping as getVCard.
            String[] categories = this.currentContact.getCategories();
            if (categories != null && categories.length > 0) {
                vCardStrBuff.append("CATEGORIES");
                vCardStrBuff.append(":");
                for (int i2 = 0; i2 < categories.length; i2++) {
                    if (!(categories[i2] == null)) {
                        categories[i2] = escapeChar('\\', categories[i2]);
                        categories[i2] = escapeChar(',', categories[i2]);
                        categories[i2] = escapeNewlines(categories[i2]);
                        vCardStrBuff.append(categories[i2]);
                        if (i2 < categories.length - 1) {
                            vCardStrBuff.append(",");
                        }
                    }
                }
                vCardStrBuff.append("\r\n");
            }
        }
        vCardStrBuff.append("END:VCARD");
        return vCardStrBuff.toString();
    }
}
