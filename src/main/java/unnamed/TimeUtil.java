package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The clock (seconds) and the time formats, in the zone set with setTimeZone.
 */
public final class TimeUtil {

	private static TimeZone zone = TimeZone.getDefault();

	public static void setTimeZone(String id) {
		zone = TimeZone.getTimeZone(id);
	}

	/**
	 * Seconds since the epoch when seconds is true, else milliseconds.
	 */
	public static long getCurrentTime(boolean seconds) {
		long now = System.currentTimeMillis();
		return seconds ? now / 1000L : now;
	}

	private static Calendar calendar(long seconds) {
		Calendar c = Calendar.getInstance(zone);
		c.setTime(new Date(seconds * 1000L));
		return c;
	}

	/** Milliseconds of the start of the day that holds the time (seconds). */
	private static long dayStart(long seconds) {
		Calendar c = calendar(seconds);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime().getTime();
	}

	/** Whole days from the day of now to the day of time (seconds); yesterday is -1. */
	public static int dayOffset(long time, long now) {
		long diff = dayStart(time) - dayStart(now);
		// Rounded, so a day of 23 or 25 hours still counts as one.
		return (int) ((diff + (diff < 0 ? -43200000L : 43200000L)) / 86400000L);
	}

	/** The EPG date parameter for a time in seconds: "YYYY-MM-DD". */
	public static String formatDate(long seconds) {
		Calendar c = calendar(seconds);
		StringBuffer sb = new StringBuffer();
		sb.append(c.get(Calendar.YEAR)).append('-');
		pad(sb, c.get(Calendar.MONTH) + 1).append('-');
		return pad(sb, c.get(Calendar.DAY_OF_MONTH)).toString();
	}

	/** "HH:MM:SS" of a duration in milliseconds. */
	public static String formatMillis(long millis) {
		long s = millis / 1000L;
		StringBuffer sb = new StringBuffer();
		pad(sb, (int) (s / 3600L)).append(':');
		pad(sb, (int) (s / 60L % 60L)).append(':');
		return pad(sb, (int) (s % 60L)).toString();
	}

	/** "HH:MM" of a time in seconds. */
	public static String formatClock(long seconds) {
		Calendar c = calendar(seconds);
		StringBuffer sb = new StringBuffer();
		pad(sb, c.get(Calendar.HOUR_OF_DAY)).append(':');
		return pad(sb, c.get(Calendar.MINUTE)).toString();
	}

	/** The guide clock: "HH:MM" of now, or "HH:MM:SS" when shortForm is false. */
	public static String currentTimeText(boolean shortForm) {
		long now = getCurrentTime(true);
		if (shortForm) {
			return formatClock(now);
		}
		StringBuffer sb = new StringBuffer(formatClock(now)).append(':');
		return pad(sb, calendar(now).get(Calendar.SECOND)).toString();
	}

	private static StringBuffer pad(StringBuffer sb, int n) {
		if (n < 10) {
			sb.append('0');
		}
		return sb.append(n);
	}
}
