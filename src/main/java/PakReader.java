import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

/**
 * A record store read as a pak: each record is an entry, numbered from 1 to size().
 */
public class PakReader {
	private RecordStore store;

	/**
	 * A store that doesn't exist is not created; it reads as empty.
	 */
	public void open(String name) {
		try {
			store = RecordStore.openRecordStore(name, false);
		} catch (Exception e) {
			store = null;
		}
	}

	public int size() {
		try {
			return store.getNumRecords();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Null for an id the store lacks.
	 */
	public byte[] entry(int id) {
		try {
			return store.getRecord(id);
		} catch (Exception e) {
			return null;
		}
	}

	public void close() {
		try {
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * An entry starts with the target store's name (UTF); the rest becomes record 1 of that store,
	 * which is created when missing. An earlier record 1 is replaced.
	 */
	public static void writeEntry(byte[] entry) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(
					entry));
			String name = in.readUTF();
			byte[] data = new byte[in.available()];
			in.readFully(data);

			RecordStore rs = RecordStore.openRecordStore(name, true);
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}
}
