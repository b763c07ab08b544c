package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Resume points and the last channel, kept as one ObjectCodec table in one record. Every change is
 * written at once, as the program may be killed at any time.
 */
public final class DataManager {

	private static final String STORE_NAME = "DATA";
	private static final String KEY_LAST_CHANNEL = "lastChannel";

	private static DataManager instance;

	private Hashtable data;

	public static DataManager getInstance() {
		if (instance == null) {
			instance = new DataManager();
		}
		return instance;
	}

	private DataManager() {
		data = new Hashtable();
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(STORE_NAME, true);
			if (store.getNumRecords() > 0) {
				data = ObjectCodec.deserialize(store.getRecord(1), null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(store);
		}
	}

	/**
	 * Keyed by the recording's url. A point of 0 seconds clears it: it is taken out of the table.
	 */
	public final synchronized void saveResume(Program program, int seconds) {
		if (seconds > 0) {
			NamedCount point = new NamedCount();
			point.name = program.url;
			point.version = 1;
			point.count = seconds;
			data.put(point.name, point);
		} else {
			data.remove(program.url);
		}
		save();
	}

	public final synchronized ResumeInfo getResume(Program program) {
		// A programme with no recording has no url and no resume point.
		NamedCount point = program.url != null ? (NamedCount) data.get(program.url) : null;
		return new ResumeInfo(point != null ? point.count : 0);
	}

	public final synchronized void setLastChannel(String channelId) {
		data.put(KEY_LAST_CHANNEL, channelId);
		save();
	}

	/**
	 * The id of the last channel tuned, or null when none was stored.
	 */
	public final synchronized String getCurrentBundle() {
		return (String) data.get(KEY_LAST_CHANNEL);
	}

	/**
	 * The bundles of the programme's channel (program.channel is set by the caller).
	 */
	public final Vector getBundles(Program program) {
		return program.channel.bundles;
	}

	private void save() {
		RecordStore store = null;
		try {
			byte[] bytes = ObjectCodec.serialize(data);
			store = RecordStore.openRecordStore(STORE_NAME, true);
			if (store.getNumRecords() > 0) {
				store.setRecord(1, bytes, 0, bytes.length);
			} else {
				store.addRecord(bytes, 0, bytes.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(store);
		}
	}

	static void close(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}
}
