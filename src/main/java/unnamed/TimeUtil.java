package unnamed;

/**
 * SKELETON (helper C fills it): the clock (seconds) and the time formats.
 */
public final class TimeUtil {

	public static void setTimeZone(String id) {
	}

	/**
	 * Seconds since the epoch when seconds is true, else milliseconds.
	 */
	public static long getCurrentTime(boolean seconds) {
		long now = System.currentTimeMillis();
		return seconds ? now / 1000L : now;
	}

	/** Whole days from the day of now to the day of time (seconds); yesterday is -1. */
	public static int dayOffset(long time, long now) {
		return 0;
	}

	/** The EPG date parameter for a time in seconds. */
	public static String formatDate(long seconds) {
		return "";
	}

	/** "HH:MM:SS" of a duration in milliseconds. */
	public static String formatMillis(long millis) {
		return "";
	}

	/** "HH:MM" of a time in seconds. */
	public static String formatClock(long seconds) {
		return "";
	}

	/** The guide clock. */
	public static String currentTimeText(boolean seconds) {
		return "";
	}
}
