package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Record-store I/O and integer maths. Each record number n (0 options, 1 saved level, 2/3 saved
 * games) is its own RecordStore "hg"+n holding one record (id 1).
 */
public final class MathUtil {

    private static final Random random = new Random();

    /** Buffer of the output opened by openOutput, written by closeOutput. */
    private static ByteArrayOutputStream buffer;
    private static int outputRecord;

    private static String storeName(int rec) {
        // There is one store per record number, so deleting one save never touches the others.
        return "hg" + rec;
    }

    public static boolean exists(int rec) {
        // listRecordStores returns null when the MIDlet has no stores.
        String[] names = RecordStore.listRecordStores();
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(storeName(rec))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A stream over the record's data; empty when the record does not exist.
     */
    public static DataInputStream openInput(int rec) {
        byte[] data = null;
        try {
            RecordStore store = RecordStore.openRecordStore(storeName(rec), false);
            try {
                // Each store holds a single record, id 1, the first one added.
                data = store.getRecord(1);
            } finally {
                // The store is closed in finally, so a failed read does not leave it open.
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            // missing: read nothing
        }
        // A missing record reads as an empty stream, so the caller's first read throws
        // EOFException instead of this method failing.
        return new DataInputStream(new ByteArrayInputStream(data == null ? new byte[0] : data));
    }

    /**
     * Opens a buffered output for the record; closeOutput writes it.
     */
    public static DataOutputStream openOutput(int rec) {
        buffer = new ByteArrayOutputStream();
        outputRecord = rec;
        return new DataOutputStream(buffer);
    }

    /**
     * Writes the output opened last as the record's data.
     */
    public static void closeOutput() throws IOException {
        if (buffer == null) {
            return;
        }
        byte[] data = buffer.toByteArray();
        // The buffer is dropped before writing, so a second closeOutput without a new openOutput
        // writes nothing, even after a failed write.
        buffer = null;
        try {
            RecordStore store = RecordStore.openRecordStore(storeName(outputRecord), true);
            try {
                // A new store has no record yet: addRecord creates id 1, and later saves overwrite
                // it.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            // Store failures reach callers as an IOException.
            throw new IOException(e.toString());
        }
    }

    public static void deleteRecord(int rec) {
        try {
            RecordStore.deleteRecordStore(storeName(rec));
        } catch (RecordStoreException e) {
            // nothing to delete
        }
    }

    /** 0..n-1; 0 when n is 0. */
    public static int random(int n) {
        if (n <= 0) {
            return 0;
        }
        return random.nextInt(n);
    }

    /** a..b-1. */
    public static int randomRange(int a, int b) {
        // When b <= a the range is empty and the result is a.
        return a + random(b - a);
    }

    public static boolean coinFlip() {
        // The lowest bit of a random int gives even odds.
        return (random.nextInt() & 1) == 0;
    }

    /** Index of a random set bit of mask, or -1 when none is set. */
    public static int pick(int mask) {
        int count = 0;
        for (int bit = 0; bit < 32; bit++) {
            if ((mask >>> bit & 1) != 0) {
                count++;
            }
        }
        if (count == 0) {
            return -1;
        }
        // k counts down over the set bits; e.g. mask 0b1010 with k = 1 gives bit 3.
        int k = random(count);
        for (int bit = 0; bit < 32; bit++) {
            if ((mask >>> bit & 1) != 0 && k-- == 0) {
                return bit;
            }
        }
        return -1;
    }

    /**
     * Sine in 16.16 fixed point: a is the angle (205887 = pi), the result -65536..65536.
     */
    public static int sin(int a) {
        // The cast truncates towards zero.
        return (int) (Math.sin(a / 65536.0) * 65536.0);
    }
}
