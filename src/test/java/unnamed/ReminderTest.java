/*
 * Tests the Scheduler's reminder store on an in-memory record store, and how
 * ChannelSchedule.addPrograms attaches stored reminders to programmes. Records saved by the first
 * test stay in the store, but they lie far in the past, outside the range the second test fetches.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class ReminderTest {

	/**
	 * Milliseconds; TimedText times are kept in milliseconds.
	 */
	private static final long HOUR = 3600000L;

	@BeforeClass
	public static void store() {
		// Gives RecordStore a memory store before any Scheduler call.
		Rms.inMemory();
	}

	@Test
	public void fetchRangeKeepsStartsFromInclusiveToExclusive() {
		long t = 1000 * HOUR;
		Scheduler.schedule(new TimedText("a", "c", t - 1, t + HOUR));
		Scheduler.schedule(new TimedText("b", "c", t, t + HOUR));
		Scheduler.schedule(new TimedText("d", "c", t + HOUR - 1, t + 2 * HOUR));
		Scheduler.schedule(new TimedText("e", "c", t + HOUR, t + 2 * HOUR));
		// Only starts in [t, t + HOUR) count: a (t - 1) and e (t + HOUR) are left out, and b (t)
		// and d (t + HOUR - 1) are kept.
		Vector v = Scheduler.fetchRange(t, t + HOUR);
		assertEquals(2, v.size());
		TimedText first = (TimedText) v.elementAt(0), second = (TimedText) v.elementAt(1);
		TimedText d = first.label.equals("d") ? first : second;
		// The store enumerates in no set order.
		assertEquals("bd", d == first ? second.label + first.label : first.label + second.label);
		// The end time and text are stored with the record, not just its start.
		assertEquals(t + 2 * HOUR, d.endTime);
		assertEquals("c", d.text);
	}

	private static Program program(String title, long start, long end) {
		Program p = new Program();
		p.title = title;
		p.startTime = start;
		p.endTime = end;
		return p;
	}

	/** Reminders stored as AppManager.setReminder does, matched by ChannelSchedule.addPrograms. */
	@Test
	public void storedReminderMatchesItsProgrammeWithinTwoMinutes() {
		// Programme times are in seconds and reminder times in milliseconds, hence the * 1000L
		// below.
		long start = TimeUtil.getCurrentTime(true) + 7200;
		// Moved 2 minutes earlier: still matches. 121 s earlier: not the same programme.
		Scheduler.schedule(new TimedText("News", "One", (start - 120) * 1000L, (start + 1800) * 1000L));
		// The second text must match the channel's name, so the "Two" record can never match
		// channel One.
		Scheduler.schedule(new TimedText("Film", "One", (start + 1800 - 121) * 1000L, (start + 3600) * 1000L));
		Scheduler.schedule(new TimedText("Film", "Two", (start + 1800) * 1000L, (start + 3600) * 1000L));
		long now = System.currentTimeMillis();
		// Loads the records starting within the next day, milliseconds from now, as the reminders
		// addPrograms matches against.
		ChannelSchedule.setRecords(Scheduler.fetchRange(now, now + 86400000L));

		ChannelSchedule one = new ChannelSchedule();
		one.name = "One";
		Vector programs = new Vector();
		programs.addElement(program("News", start, start + 1800));
		programs.addElement(program("Film", start + 1800, start + 3600));
		one.addPrograms(programs, null);

		Program news = (Program) programs.elementAt(0);
		assertEquals((start - 120) * 1000L, news.reminder.startTime);
		// Film's record starts 121 s early, one second past the allowed shift, so it gets no
		// reminder.
		assertNull(((Program) programs.elementAt(1)).reminder);

		// The matched record is consumed; a second copy of the programme finds none.
		Vector again = new Vector();
		again.addElement(program("News", start, start + 1800));
		one.addPrograms(again, null);
		assertNull(((Program) again.elementAt(0)).reminder);
		// addPrograms also links each programme to its channel.
		assertSame(one, news.channel);
	}
}
