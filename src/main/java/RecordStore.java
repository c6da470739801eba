/*
 * Keeps string key/value pairs in an in-memory Hashtable backed by one record of an MIDP record
 * store. The first read or write opens the store and loads record 1 into the table. Writes only
 * change the table until close serializes it back and closes the store. Integers are kept as their
 * decimal strings.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

// the game's own key/value store, kept as one record of the phone's record store
public final class RecordStore {
    private static final String storeName = "Hugo";
    private static javax.microedition.rms.RecordStore store = null;
    private static Hashtable values = new Hashtable();

    public static boolean exists() {
        String[] names = javax.microedition.rms.RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(storeName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOpen() {
        return store != null;
    }

    private static void open() {
        if (store != null) {
            return;
        }
        // Reopening after a close reloads the table from the record instead of keeping the earlier
        // entries in memory.
        values = new Hashtable();
        try {
            store = javax.microedition.rms.RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                // The record holds an int count followed by that many UTF key and value pairs,
                // which is the layout close writes.
                for (int count = in.readInt(); count > 0; count--) {
                    values.put(in.readUTF(), in.readUTF());
                }
            }
        } catch (Exception ex) {
        }
    }

    // writes what was written into the phone's record store and closes it
    public static void close() {
        if (store == null) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(values.size());
            for (Enumeration keys = values.keys(); keys.hasMoreElements(); ) {
                String key = (String) keys.nextElement();
                out.writeUTF(key);
                out.writeUTF((String) values.get(key));
            }
            byte[] data = bytes.toByteArray();
            // In a fresh store the first added record gets id 1, which is the record that open
            // reads and that later closes overwrite.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } catch (Exception ex) {
        }
        try {
            store.closeRecordStore();
        } catch (Exception ex) {
        }
        // Cleared even when saving failed, so isOpen reports false and the next access reopens the
        // store and reloads the table.
        store = null;
    }

    public static void writeString(String key, String value) {
        open();
        values.put(key, value);
    }

    public static void writeInt(String key, int value) {
        writeString(key, String.valueOf(value));
    }

    public static String readString(String key) {
        open();
        return (String) values.get(key);
    }

    public static int readInt(String key) {
        String value = readString(key);
        // A missing key reads as 0. A stored value that is not a decimal number makes parseInt
        // throw NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value);
    }
}
