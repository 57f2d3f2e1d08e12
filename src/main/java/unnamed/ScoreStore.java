/*
 * Keeps one best score in the "score_tetris" record store, as a single record of three ints:
 * score, level and lines. The constructor opens the store and reads that record into best. Callers
 * change best, then call saveScore to write it back. The store is kept open between calls.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ScoreStore {
    private RecordStore store = null;
    public ScoreEntry best = null;

    public ScoreStore() {
        try {
            // Creates the store if it does not exist. If opening fails, both store and best stay
            // null, and saveScore saves nothing.
            this.store = RecordStore.openRecordStore("score_tetris", true);
            this.best = this.loadScore(0);
        } catch (RecordStoreException e) {
            ;
        }
    }

    private ScoreEntry loadScore(int index) {
        try {
            // Reads record 1. On an empty store this call throws a RecordStoreException, so best
            // starts as null.
            ByteArrayInputStream byteStream = new ByteArrayInputStream(this.store.getRecord(1));
            DataInputStream dataStream = new DataInputStream(byteStream);

            try {
                // Reads the fields in the order saveScore writes them. A record shorter than 12
                // bytes throws IOException, so this returns null.
                return new ScoreEntry(dataStream.readInt(), dataStream.readInt(), dataStream.readInt());
            } catch (IOException e) {
                return null;
            }
        } catch (RecordStoreException e) {
            return null;
        }
    }

    public void saveScore() {
        try {
            if(this.store == null) {
                return;
            }
            int numRecords = this.store.getNumRecords();
            ScoreEntry entry = this.best;
            if(entry == null) {
                return;
            }

            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);

            try {
                dataStream.writeInt(entry.score);
                dataStream.writeInt(entry.level);
                dataStream.writeInt(entry.lines);
            } catch (IOException e) {
                return;
            }

            byte[] data = byteStream.toByteArray();
            // The first record added to a new store gets id 1, so later saves overwrite that same
            // record.
            if(numRecords == 0) {
                this.store.addRecord(data, 0, data.length);
            } else {
                this.store.setRecord(1, data, 0, data.length);
            }

            this.store.closeRecordStore();
            // Reopening the store after closing it keeps store usable for the next save.
            this.store = RecordStore.openRecordStore("score_tetris", true);
        } catch (RecordStoreException e) {
            ;
        }
    }
}
