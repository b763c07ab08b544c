/*
 * Keeps reminders in the REMINDERS record store and finds those due in a time window. schedule
 * writes each reminder as one record of two UTF strings followed by two longs, and fetchRange
 * decodes every record in that same order, so the two must change together. Both methods are
 * synchronized on the class and hand the store to DataManager.close after each call.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Reminders kept in a RecordStore, one record each: label, text, start and end (milliseconds).
 */
public final class Scheduler {

	private static final String STORE_NAME = "REMINDERS";

	/**
	 * The stored reminders whose start lies in [fromMillis, toMillis).
	 */
	public static synchronized Vector fetchRange(long fromMillis, long toMillis) {
		Vector result = new Vector();
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(STORE_NAME, true);
			RecordEnumeration records = store.enumerateRecords(null, null, false);
			while (records.hasNextElement()) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(records.nextRecord()));
				TimedText reminder = new TimedText();
				reminder.label = in.readUTF();
				reminder.text = in.readUTF();
				reminder.startTime = in.readLong();
				reminder.endTime = in.readLong();
				// Half-open window: with 1000 to 2000, a start of 1000 matches and 2000 does not,
				// so back-to-back windows report a reminder only once.
				if (reminder.startTime >= fromMillis && reminder.startTime < toMillis) {
					result.addElement(reminder);
				}
			}
			records.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DataManager.close(store);
		}
		return result;
	}

	public static synchronized void schedule(TimedText reminder) {
		RecordStore store = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(reminder.label);
			out.writeUTF(reminder.text);
			out.writeLong(reminder.startTime);
			out.writeLong(reminder.endTime);
			byte[] record = bytes.toByteArray();
			store = RecordStore.openRecordStore(STORE_NAME, true);
			store.addRecord(record, 0, record.length);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DataManager.close(store);
		}
	}
}
