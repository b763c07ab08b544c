package unnamed;

import java.util.Vector;

/**
 * SKELETON (helper D fills it): reminders kept in a RecordStore.
 */
public final class Scheduler {

	public static Vector fetchRange(long fromMillis, long toMillis) {
		return new Vector();
	}

	public static void schedule(TimedText reminder) {
	}
}
