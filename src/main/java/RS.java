/*
 * Wraps MIDP record store calls for string records: delete a store, open or create it, append a
 * string, read one back by id and close. Deleting a missing store does nothing, and reading a
 * missing id yields an empty string.
 */
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class RS {

	public static void delete(String name) throws Exception {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (RecordStoreNotFoundException e) {
		}
	}

	public static RecordStore open(String name) throws Exception {
		return RecordStore.openRecordStore(name, true);
	}

	public static void add(RecordStore rs, String s) throws Exception {
		// Encodes with the platform default charset, which get uses to decode.
		byte[] b = s.getBytes();

		rs.addRecord(b, 0, b.length);
	}

	public static String get(RecordStore rs, int id) throws Exception {
		try {
			return new String(rs.getRecord(id));
		} catch (InvalidRecordIDException e) {
			return "";
		}
	}

	public static void close(RecordStore rs) throws Exception {
		rs.closeRecordStore();
	}
}
