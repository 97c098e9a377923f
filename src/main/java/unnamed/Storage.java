/*
 * Storage keeps int-keyed byte values in one RMS record store, each record laid out as a 4-byte
 * big-endian key followed by the value. load fills the values table once and records each key's
 * record id in recordIds, so writeBytes can replace that key's record with setRecord rather than
 * add a second one. Every write updates the table first, then opens, writes and closes the store.
 * The typed getters and setters pack numbers big-endian and strings as UTF-8 over readBytes and
 * writeBytes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * Settings and log store over RMS. Each record holds an int key followed by its value bytes; the
 * records are read once into a table and every write goes straight back to the record store.
 */
public final class Storage
{
    private static final String STORE_NAME = "settings";

    // key (Integer) -> value bytes
    private static Hashtable values = null;

    // key (Integer) -> record id (Integer)
    private static Hashtable recordIds = new Hashtable();

    private Storage()
    {
    }

    private static synchronized Hashtable load()
    {
        // The table is built once; if reading fails partway, the partial table is kept and reading
        // is never retried.
        if (values == null) {
            values = new Hashtable();
            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore(STORE_NAME, true);
                // Record ids start at 1; ids of deleted records make getRecord throw and are
                // skipped.
                for (int id = 1; id < store.getNextRecordID(); id++) {
                    byte[] record;
                    try {
                        record = store.getRecord(id);
                    } catch (Exception e) {
                        continue;
                    }
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                    Integer key = new Integer(in.readInt());
                    // A value written as an empty array gives a 4-byte record and reads back as an
                    // empty array.
                    byte[] value = new byte[record.length - 4];
                    in.readFully(value);
                    values.put(key, value);
                    // A key found in two records keeps the value and id of the later record, which
                    // is the one later writes replace.
                    recordIds.put(key, new Integer(id));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closed in finally so the store is released even when a read fails.
                close(store);
            }
        }
        return values;
    }

    private static void close(RecordStore store)
    {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    public static boolean contains(int key)
    {
        return load().containsKey(new Integer(key));
    }

    /**
     * Returns null when the key was never written.
     */
    public static byte[] readBytes(int key)
    {
        return (byte[]) load().get(new Integer(key));
    }

    /**
     * Stores the bytes under the key; flush is accepted for the callers' sake, every write is
     * saved at once.
     */
    public static synchronized void writeBytes(int key, byte[] value, boolean flush)
    {
        Integer k = new Integer(key);
        // The table changes before the store, so a failed store write still leaves the new value
        // readable until the next start.
        load().put(k, value);
        RecordStore store = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(key);
            out.write(value);
            byte[] record = bytes.toByteArray();
            store = RecordStore.openRecordStore(STORE_NAME, true);
            Integer id = (Integer) recordIds.get(k);
            if (id != null) {
                store.setRecord(id.intValue(), record, 0, record.length);
            } else {
                // The new record's id is kept so the next write of this key replaces the record
                // instead of adding one.
                recordIds.put(k, new Integer(store.addRecord(record, 0, record.length)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(store);
        }
    }

    private static long readNumber(int key)
    {
        byte[] value = readBytes(key);
        long n = 0;
        if (value != null) {
            for (int i = 0; i < value.length; i++) {
                // Big-endian: bytes {0x01, 0x02} give 0x0102 = 258; with more than 8 bytes only
                // the last 8 remain.
                n = (n << 8) | (value[i] & 0xFF);
            }
        }
        return n;
    }

    private static void writeNumber(int key, long n, int size)
    {
        byte[] value = new byte[size];
        // The lowest byte goes last: 258 with size 4 is stored as 00 00 01 02.
        for (int i = size - 1; i >= 0; i--) {
            value[i] = (byte) n;
            n >>= 8;
        }
        writeBytes(key, value, true);
    }

    /**
     * Big-endian int, as HttpCommunicator saves the network mode; 0 when absent.
     */
    public static int getInt(int key)
    {
        // Only the low 32 bits are kept, so a long stored by setLong can come back truncated.
        return (int) readNumber(key);
    }

    public static long getLong(int key)
    {
        return readNumber(key);
    }

    public static void setLong(int key, long value)
    {
        writeNumber(key, value, 8);
    }

    public static boolean getBoolean(int key)
    {
        return readNumber(key) != 0;
    }

    public static void setBoolean(int key, boolean value)
    {
        writeNumber(key, value ? 1 : 0, 1);
    }

    /**
     * Returns null when the key was never written.
     */
    public static String getString(int key)
    {
        byte[] value = readBytes(key);
        if (value == null) {
            return null;
        }
        try {
            return new String(value, "UTF-8");
        } catch (Exception e) {
            // Falls back to the platform's default encoding if UTF-8 is not supported.
            return new String(value);
        }
    }

    public static void setString(int key, String value)
    {
        byte[] bytes = ListItem.getUtf8Bytes(value);
        // When getUtf8Bytes returns null, an empty value is stored, so getString later returns an
        // empty string rather than null.
        writeBytes(key, bytes == null ? new byte[0] : bytes, true);
    }
}
