/*
 * Reads the sound mode once in the constructor and writes it back with save. Each of the two opens
 * and closes its own store.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The settings kept between runs: the Screen's sound mode, in the "settings" record store.
 */
public final class Settings {
    public int soundMode;

    public Settings() {
        try {
            RecordStore store = RecordStore.openRecordStore("settings", true);
            if (store.getNumRecords() > 0) {
                // The mode is the first byte of record 1, sign-extended, so a saved 200 loads as
                // -56. With no record, the mode stays 0.
                soundMode = store.getRecord(1)[0];
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            Log.warn("Settings not loaded", e);
        }
    }

    /**
     * On a store failure this logs a warning and writes nothing.
     */
    public final void save() {
        try {
            RecordStore store = RecordStore.openRecordStore("settings", true);
            // Only the low 8 bits of soundMode are kept.
            byte[] data = {(byte) soundMode};
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, 1);
            } else {
                store.setRecord(1, data, 0, 1);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            Log.warn("Settings not saved", e);
        }
    }
}
