package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * ImageStore stores image data in a local RecordStore.
 * You can store somes data for a specific key.
 * Later, you can retrieve it from the same key.
 * This is very usefull to cache data.
 */
public final class ImageStore {

	private static RecordStore recordStore = null;
	private static Hashtable index = null;
	private static boolean enabled = true;

	private static boolean initialized = false;

	/**
	 * Open the record store and load the key index.
	 * @param isWriteData create the record store if it does not exist
	 * @return false if the record store could not be opened
	 */
	private static boolean open(boolean isWriteData) {
		// Already opened, or storage disabled: report success without touching the store.
		if (!enabled || initialized) {
			return true;
		}
		try {

			// Open the record store
			recordStore = RecordStore.openRecordStore("IMAGES", isWriteData);

			// The index is read only once per process. Record 1 holds it as an int count followed
			// by that many key/record-id pairs.
			if (index == null) {
				index = new Hashtable();

				// An empty store gets an empty index written at once, so the index takes record 1
				// before any data record is added.
				if (recordStore.getNumRecords() != 0) {
					byte[] b = recordStore.getRecord(1);
					ByteArrayInputStream bais = new ByteArrayInputStream(b);
					DataInputStream dis = new DataInputStream(bais);
					int size = dis.readInt();
					for (int i = 0; i < size; i++) {
						String key = dis.readUTF();
						int id = dis.readInt();

						index.put(key, new Integer(id));
					}
				} else {
					save();
				}
			}

			initialized = true;
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Put data in RecordStore from a key.
	 */
	public static synchronized void put(String key, byte[] data) {
		if (!enabled) {
			return;
		}
		if (!initialized) {
			open(true);
		}
		try {
			// An existing key overwrites its record in place, so the id kept in the index stays
			// valid.
			if (index.containsKey(key)) {
				int id = ((Integer) index.get(key)).intValue();
				recordStore.setRecord(id, data, 0, data.length);
			} else {
				Integer id = new Integer(recordStore.addRecord(data, 0, data.length));
				index.put(key, id);
			}

			// The index is rewritten after every put, so record 1 keeps matching the keys in
			// memory.
			save();
		} catch (Throwable t) {
			// Failures are only printed; the caller is not told.
			t.printStackTrace();
		}
	}

	/**
	 * Retrieve data from a key in recordStore.
	 * 
	 * @return the stored data, or null if there is none
	 */
	public static synchronized byte[] get(String key) {
		if (!enabled) {
			return null;
		}
		if (!initialized) {
			// Opens without creating the store, since a read needs no new store.
			open(false);
		}

		byte[] b = null;

		try {
			if (!index.containsKey(key)) {
				return null;
			}

			int id = ((Integer) index.get(key)).intValue();
			b = recordStore.getRecord(id);

		} catch (Exception e) {
			// Missing data is not reported
		}

		return b;
	}

	/**
	 * Writes the key index to the first record.
	 */
	private static void save() throws Exception {
		// Saving index
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		// Entries are written in Hashtable enumeration order, not insertion order; the reader does
		// not depend on order.
		Enumeration e = index.keys();
		dos.writeInt(index.size());
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			int id = ((Integer) index.get(key)).intValue();
			dos.writeUTF(key);
			dos.writeInt(id);
		}

		byte[] b = baos.toByteArray();
		// The first save adds record 1; every later save overwrites it.
		if (recordStore.getNumRecords() == 0) {
			recordStore.addRecord(b, 0, b.length);
		} else {
			recordStore.setRecord(1, b, 0, b.length);
		}
	}
}
