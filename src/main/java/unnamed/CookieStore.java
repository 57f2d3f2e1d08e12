/*
 * Keeps cookies as a name to value table: take and put fill it from answers, header builds the
 * Cookie request header, and loadPersisted and store move the table to and from one record of a
 * named record store. A later cookie of the same name replaces the earlier one.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The cookies the web client was given: each Set-Cookie answer keeps its name=value pair, and
 * every request carries them all back. They are kept between runs in a record store.
 */
public final class CookieStore {
    private Hashtable cookies = new Hashtable();

    /**
     * Keeps the cookies of every Set-Cookie header of the answer.
     */
    public final void take(HttpConnection connection) throws IOException {
        String value;
        // Header indexes run from 0 until the connection has no field at that index.
        for (int i = 0; (value = connection.getHeaderField(i)) != null; i++) {
            // Header names are compared without case, so Set-Cookie and set-cookie both count.
            if ("set-cookie".equalsIgnoreCase(connection.getHeaderFieldKey(i))) {
                put(value);
            }
        }
    }

    /**
     * Keeps the name=value pair that a Set-Cookie value starts with; its attributes are dropped.
     */
    public final void put(String setCookie) {
        int end = setCookie.indexOf(';');
        String pair = end < 0 ? setCookie : setCookie.substring(0, end);
        int equals = pair.indexOf('=');
        // A pair with no '=' or with nothing before it, such as "=x", is dropped.
        if (equals > 0) {
            // Both parts are trimmed: " sid = 42 " is kept as name "sid", value "42".
            cookies.put(pair.substring(0, equals).trim(), pair.substring(equals + 1).trim());
        }
    }

    /**
     * The value of the Cookie header, or null when there are no cookies.
     */
    public final String header() {
        StringBuffer header = new StringBuffer();
        for (Enumeration names = cookies.keys(); names.hasMoreElements();) {
            String name = (String) names.nextElement();
            // Pairs are joined by "; ", giving for example "a=1; b=2"; the order is that of the
            // Hashtable enumeration.
            header.append(header.length() == 0 ? "" : "; ").append(name).append('=').append(cookies.get(name));
        }
        return header.length() == 0 ? null : header.toString();
    }

    public final void loadPersisted(String key) {
        try {
            // Passing true creates an empty store on first use, so a missing store just loads
            // nothing.
            RecordStore store = RecordStore.openRecordStore(key, true);
            if (store.getNumRecords() > 0) {
                // Record 1 holds an int count followed by that many name and value UTF strings,
                // the layout store writes.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int count = in.readInt(); count > 0; count--) {
                    cookies.put(in.readUTF(), in.readUTF());
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            Log.warn("Cookies not loaded", e);
        }
    }

    public final void store(String key) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(cookies.size());
        for (Enumeration names = cookies.keys(); names.hasMoreElements();) {
            String name = (String) names.nextElement();
            out.writeUTF(name);
            out.writeUTF((String) cookies.get(name));
        }
        byte[] data = bytes.toByteArray();
        try {
            RecordStore store = RecordStore.openRecordStore(key, true);
            // An empty store gets its first record; later saves overwrite record 1, the one
            // loadPersisted reads.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            // Store failures reach the caller as IOException, with the cause kept only as text.
            throw new IOException(e.toString());
        }
    }
}
