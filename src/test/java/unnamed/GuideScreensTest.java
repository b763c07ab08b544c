/*
 * Walks the running MIDlet through startup, the guide, the channel list, the options menu and
 * reminders, with the tests in name order. Each test starts from the screen and channel the one
 * before left. Keys go in through Harness.press, which waits 300 ms after each key. Results are
 * read from public state and, by reflection, from private fields of AppManager, BaseManager,
 * Dialog and SplashScreen. The helpers turn the open dialog and the options menu into strings so
 * that the checks can compare plain text.
 */
package unnamed;

import static unnamed.Harness.dialog;
import static unnamed.Harness.dialogTitle;
import static unnamed.Harness.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.lorvozo.app.AppManager;

/** Startup, guide, channel list, options menu and reminders in the running MIDlet, in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuideScreensTest {

	// The directions turn with the picture (see Harness).
	static final int CH_PREV = Harness.RIGHT, CH_NEXT = Harness.LEFT, PROG_PREV = Harness.UP, PROG_NEXT = Harness.DOWN;

	@BeforeClass
	public static void startApp() throws Exception {
		// The whole class shares one MIDlet, started once here.
		Harness.start();
	}

	/** The dialog's wrapped lines joined with spaces. */
	static String dialogText() {
		Object d = dialog();
		if (d == null) {
			return null;
		}
		String s = "";
		// lines is a Vector of the dialog's wrapped lines, so each one is prefixed with a space.
		for (Object line : (Vector) field(d, Dialog.class, "lines")) {
			s += " " + line;
		}
		// Whitespace runs collapse to one space. For example, lines "Name:" and "Film " give "
		// Name: Film " and then "Name: Film".
		return s.replaceAll("\\s+", " ").trim();
	}

	private static boolean fullScreen() {
		// full_screen is declared on AppManager, so it is looked up there and not in the runtime
		// subclass.
		return (Boolean) field(Harness.app, AppManager.class, "full_screen");
	}

	private static OnScreenDisplay osd() {
		return (OnScreenDisplay) field(Harness.app, AppManager.class, "onScreenDisplay");
	}

	private static String menuCodes() {
		// Each item is a NamedCode, and only its code is kept. A null list gives "".
		Vector items = ((BaseManager) Harness.app).getMenuItems();
		String s = "";
		for (int i = 0; items != null && i < items.size(); i++) {
			s += ((NamedCode) items.elementAt(i)).code + " ";
		}
		return s.trim();
	}

	@Test
	public void a_startupViewShowsTheSplashWithTheChannelListArrived() {
		assertTrue(Harness.waitFor(() -> Harness.app.currentView == AppManager.VIEW_STARTUP, 15000));
		assertEquals(3, field(Harness.app.menuView, SplashScreen.class, "state"));

		// Every channel's four logos, fetched at once on their own threads, read back as sent.
		byte[][] sent = (byte[][]) field(Harness.server, mobiletv.server.StandInServer.class, "logos");
		assertEquals(6, BundleRegistry.groups.size());
		String[] names = { "LogoBig", "LogoSmall", "LogoNowShowingEnabled", "LogoNowShowingDisabled" };
		for (Object group : BundleRegistry.groups) {
			String id = ((ChannelSchedule) group).channelId;
			for (int i = 0; i < names.length; i++) {
				// The image key is the logo name followed by the channel id, e.g. "LogoBig101".
				String key = names[i] + id;
				assertTrue(key, Harness.waitFor(() -> ImageStore.get(key) != null, 10000));
				assertArrayEquals(key, sent[i], ImageStore.get(key));
				// The image must also decode through the cache, not just arrive as bytes.
				assertNotNull(key, ImageCache.getInstance().getImage(key, true));
			}
		}
	}

	@Test
	public void b_guideSlidesChannelsAndProgrammesAndLoadsTheDayBefore() {
		// FIRE leaves the startup screen for the guide, which is not full screen.
		Harness.press(Harness.FIRE);
		assertTrue(Harness.waitFor(() -> Harness.app.currentView == AppManager.VIEW_GUIDE, 3000));
		assertFalse(fullScreen());
		ChannelSchedule c = Guide.getCurrentChannel();
		assertEquals("101", c.channelId);
		Harness.press(CH_NEXT);
		assertEquals("102", Guide.getCurrentChannel().channelId);
		Harness.press(CH_PREV);
		// Moving back returns the very same ChannelSchedule object, not a copy.
		assertSame(c, Guide.getCurrentChannel());

		// 01:00 GMT is today's second programme; the first one back from it asks for yesterday.
		long now = TimeUtil.getCurrentTime(true), day = now - now % 86400;
		c.seek(day + 3660);
		Program second = c.getCurrent(), third = c.getNext();
		Harness.press(PROG_NEXT);
		assertSame(third, c.getCurrent());
		// Yesterday's formatted date is the key the channel marks while loading.
		String yesterday = TimeUtil.formatDate(day - 86400);
		Harness.press(PROG_PREV);
		assertSame(second, c.getCurrent());
		// Stepping back to the day's first programme starts yesterday's load and does not move the
		// cursor.
		assertTrue(Harness.waitFor(() -> c.isLoading(yesterday), 5000));
		assertSame(second, c.getCurrent());
		Harness.press(PROG_PREV, PROG_PREV);
		// Two more steps back land on a programme from yesterday, so its day offset from now is
		// -1.
		assertEquals(-1, TimeUtil.dayOffset(c.getCurrent().startTime, now));

		// The on-screen clock must catch up with the current time within 25 s.
		assertTrue(Harness.waitFor(() -> TimeUtil.currentTimeText(true).equals(osd().clockText), 25000));
	}

	@Test
	public void c_idleGuideShowsTheDescriptionThenReturnsToThePlayingChannel() {
		Harness.press(CH_NEXT);
		// press() sleeps 300 ms after the key, so this subtracts that to get roughly when the key
		// went in.
		long pressed = System.currentTimeMillis() - 300;
		ChannelSchedule playing = Harness.app.playbackState.getCurrentChannel();
		assertEquals("102", Guide.getCurrentChannel().channelId);
		assertNull(osd().popup);
		assertTrue(Harness.waitFor(() -> osd().popup != null && osd().popup.isRunning(), 5000));
		// The description popup opens only after about 2 s of idling.
		assertTrue(System.currentTimeMillis() - pressed >= 1900);

		assertTrue(Harness.waitFor(() -> Guide.getCurrentChannel() == playing, 25000));
		// The guide returns to the playing channel only after at least 10 s idle and shows the
		// programme on air.
		assertTrue(System.currentTimeMillis() - pressed >= 10000);
		assertSame(playing.findAt(TimeUtil.getCurrentTime(true)), playing.getCurrent());
	}

	@Test
	public void d_channelListMovesAndTunesTheSelectedChannel() {
		Harness.press(Harness.SOFT_RIGHT);
		// SOFT_RIGHT opens view 3, the channel list.
		assertEquals(3, Harness.app.currentView);
		// From index 0 (101), next, next and back give 0 + 1 + 1 - 1 = 1, which is 102.
		Harness.press(CH_NEXT, CH_NEXT, CH_PREV);
		assertEquals(1, BundleRegistry.selectedIndex);
		Harness.press(Harness.FIRE);
		// FIRE tunes the selected channel and returns to the guide.
		assertTrue(Harness.waitFor(() -> Harness.app.playbackState.getCurrentChannel() == BundleRegistry.findGroup("102")
				&& Harness.app.currentView == AppManager.VIEW_GUIDE, 10000));

		Harness.press(Harness.SOFT_RIGHT);
		assertEquals(3, Harness.app.currentView);
		Harness.press(Harness.SOFT_RIGHT);
		assertEquals(2, Harness.app.currentView);
	}

	/** Opens the options menu and picks its entry at index. */
	private static void pick(int index) {
		// The menu opens with SOFT_LEFT, and CH_NEXT moves down its entries.
		Harness.press(Harness.SOFT_LEFT);
		for (int i = 0; i < index; i++) {
			Harness.press(CH_NEXT);
		}
		Harness.press(Harness.FIRE);
	}

	@Test
	public void e_optionsMenuEntriesOpenTheirDialogsAndViews() {
		Harness.press(Harness.SOFT_LEFT);
		assertEquals(SoftkeyBar.OVERLAY, Harness.app.softkeys.getViewMode());
		// On the playing channel's live programme: no watch and no reminder entry.
		assertEquals("1 3 4 20 21 30", menuCodes());
		assertEquals("Full screen Movie Two", Harness.app.optionsMenu.getItems().elementAt(0).toString());
		Harness.press(Harness.SOFT_RIGHT);

		Program p = Guide.getCurrentChannel().getCurrent();
		pick(1);
		assertEquals(StringTable.getString("ALERT_PROGRAM_INFO_TITLE"), dialogTitle());
		// The info text is built from the programme's own fields, so this follows whatever the
		// current programme is.
		assertEquals(("Name:" + p.title + " Date: " + p.date + " Time:" + p.startText + " " + p.endText + " Description:"
				+ p.description).replaceAll("\\s+", " "), dialogText());
		// The soft key closes it and its command shows the video again.
		Harness.press(Harness.SOFT_LEFT);
		assertNull(dialog());
		assertTrue((Boolean) field(Harness.app, AppManager.class, "videoVisible"));

		pick(2);
		// 102's bundle with the most channels is B3.
		assertEquals("9.99 EUR a month", dialogText());
		Harness.press(Harness.SOFT_LEFT);
		String[][] texts = { { "SYS_HELP_TITLE", "SYS_HELP" }, { "SYS_TERMS_CONDITIONS_TITLE", "SYS_TERMS_CONDITIONS" } };
		for (int i = 0; i < 2; i++) {
			// Entries 3 and 5 open help and terms. Their texts use '|' as a line break, so these
			// become spaces in the joined text.
			pick(3 + 2 * i);
			assertEquals(StringTable.getString(texts[i][0]), dialogTitle());
			assertEquals(StringTable.getString(texts[i][1]).replace('|', ' '), dialogText());
			Harness.press(Harness.SOFT_LEFT);
		}
		pick(4);
		// Entry 4 opens view 5, and FIRE returns to the guide, view 2.
		assertEquals(5, Harness.app.currentView);
		Harness.press(Harness.FIRE);
		assertEquals(2, Harness.app.currentView);

		// Full screen offers no menu: the soft key only leaves it.
		pick(0);
		assertTrue(fullScreen());
		assertEquals("", menuCodes());
		Harness.press(Harness.SOFT_LEFT);
		assertEquals(SoftkeyBar.NORMAL, Harness.app.softkeys.getViewMode());
		assertFalse(fullScreen());
	}

	@Test
	public void f_fireOnAFutureProgrammeSetsOneReminder() {
		ChannelSchedule c = Guide.getCurrentChannel();
		Harness.press(PROG_NEXT);
		Program p = c.getCurrent();
		// The next programme may already have started near the end of the GMT day. A programme is
		// then added an hour from now, lasting 30 min, and the guide seeks to it.
		if (!p.isFuture()) {
			// 23:00-24:00 GMT: today's plan has nothing later, so one programme is added.
			p = new Program();
			p.title = "Late Show";
			p.startTime = TimeUtil.getCurrentTime(true) + 3600;
			p.endTime = p.startTime + 1800;
			Vector v = new Vector();
			v.addElement(p);
			c.addPrograms(v, null);
			c.seek(p.startTime);
		}
		// Code 11, the reminder entry, is offered for a future programme.
		assertTrue(menuCodes().contains("11"));
		Harness.press(Harness.FIRE);
		assertTrue(Harness.waitFor(() -> StringTable.getString("ALERT_REMINDER_TITLE").equals(dialogTitle()), 3000));
		assertEquals(StringTable.getString("ALERT_REMINDER_SET"), dialogText());
		// Scheduler times are in milliseconds, so the start second times 1000 plus a 1 ms range
		// finds exactly the reminder at that start.
		Vector stored = Scheduler.fetchRange(p.startTime * 1000, p.startTime * 1000 + 1);
		assertEquals(1, stored.size());
		TimedText t = (TimedText) stored.elementAt(0);
		// The reminder stores the title as label, the channel name as text and the end in
		// milliseconds.
		assertEquals(p.title + "/" + c.name + "/" + p.endTime * 1000, t.label + "/" + t.text + "/" + t.endTime);

		// The brick and the menu offer no second reminder.
		Harness.press(Harness.SOFT_LEFT, Harness.FIRE);
		Harness.sleep(500);
		assertNull(dialog());
		assertEquals(1, Scheduler.fetchRange(0, Long.MAX_VALUE).size());
		assertFalse(menuCodes().contains("11"));
	}

	@Test
	public void g_menuEntriesFollowTheActionCode() {
		// Another enabled channel's live programme can be watched; a locked channel offers neither.
		String[][] cases = { { "101", "1 3 4 10 20 21 30" }, { "104", "1 3 4 20 21 30" } };
		for (String[] c : cases) {
			Harness.app.guide.setChannel(BundleRegistry.findGroup(c[0]));
			assertEquals(c[0], c[1], menuCodes());
		}

		// 106 is in no bundle: its price entry says it cannot be bought.
		Harness.app.guide.setChannel(BundleRegistry.findGroup("106"));
		pick(2);
		assertEquals(StringTable.getString("SYS_PRICE_TITLE"), dialogTitle());
		assertEquals(StringTable.getString("BRICK_CANNOT_BUY"), dialogText());
		Harness.press(Harness.SOFT_LEFT);
	}
}
