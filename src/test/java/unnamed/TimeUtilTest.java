/*
 * Checks that TimeUtil formats times and counts day offsets in the zone given to setTimeZone, not
 * the JVM's; the zone is shared static state, so each test sets it before calling.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class TimeUtilTest {

	/**
	 * Seconds since the epoch for a wall-clock time in the given zone; clear() zeroes the
	 * milliseconds, and the month is 1-based.
	 */
	private static long at(String zone, int y, int mo, int d, int h, int mi) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone(zone));
		c.clear();
		c.set(y, mo - 1, d, h, mi, 0);
		return c.getTimeInMillis() / 1000L;
	}

	@Test
	public void formatsInTheZoneSet() {
		TimeUtil.setTimeZone("GMT+02:00");
		long t = at("GMT", 2024, 12, 31, 22, 5);
		assertEquals("00:05", TimeUtil.formatClock(t));
		assertEquals("2025-01-01", TimeUtil.formatDate(t));
		// 3723999 ms truncates to 3723 s, which is 1 h, 2 min, 3 s; the 999 ms are dropped.
		assertEquals("01:02:03", TimeUtil.formatMillis(3723999L));
		assertEquals("00:00:00", TimeUtil.formatMillis(0L));
	}

	@Test
	public void dayOffsetCountsCalendarDaysOfTheZone() {
		TimeUtil.setTimeZone("GMT+02:00");
		long now = at("GMT", 2024, 5, 10, 22, 30); // 00:30 on the 11th there
		// 23:00 GMT on the 10th is 01:00 on the 11th in GMT+2, the same day as now, so 0.
		assertEquals(0, TimeUtil.dayOffset(at("GMT", 2024, 5, 10, 23, 0), now));
		assertEquals(-1, TimeUtil.dayOffset(at("GMT", 2024, 5, 10, 21, 59), now));
		assertEquals(-2, TimeUtil.dayOffset(at("GMT", 2024, 5, 9, 0, 0), now));
		assertEquals(1, TimeUtil.dayOffset(at("GMT", 2024, 5, 11, 22, 0), now));
		// The day the clocks go forward has 23 hours: still one day.
		TimeUtil.setTimeZone("Europe/Rome");
		assertEquals(-1, TimeUtil.dayOffset(at("Europe/Rome", 2024, 3, 31, 12, 0), at("Europe/Rome", 2024, 4, 1, 0, 30)));
		assertEquals(1, TimeUtil.dayOffset(at("Europe/Rome", 2024, 4, 1, 0, 10), at("Europe/Rome", 2024, 3, 31, 23, 0)));
	}
}
