/*
 * Drives the running MIDlet through Harness and reads private fields of AppManager and
 * MediaPlayerManager by reflection. It checks tuning from the guide, action codes, full-screen
 * channel switching, a stream that fails to open, recording playback with seeking, resume offers,
 * pause and resume, and exit. The tests share state: the static app and player manager, the view
 * and channel each test leaves behind, and rec, which e picks and f to z play. So each test
 * depends on the ones named before it. Positions from mTimePos and from the player are in
 * microseconds, and the helpers poll with Harness.waitFor instead of checking once.
 */
package unnamed;

import static unnamed.Harness.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.TimerTask;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.lorvozo.app.AppManager;
import com.lorvozo.app.ui.skins.SkinApp;

/** Live channels, full screen, recordings, pause and exit in the running MIDlet; the tests run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlaybackTest {

	/**
	 * Set from Harness.app once the MIDlet has started; every test and helper reads the same
	 * instance.
	 */
	static AppManager app;
	/**
	 * Singleton; the listener added in test a stays registered for the rest of the class.
	 */
	static MediaPlayerManager mp = MediaPlayerManager.getInstance();
	/** The recording the later tests play. */
	static Program rec;

	/**
	 * Later tests assume channel 101 is already tuned, so startup fails if its tokenised stream is
	 * not playing within 30 s.
	 */
	@BeforeClass
	public static void startApp() throws Exception {
		Harness.start();
		app = Harness.app;
		assertTrue(Harness.waitFor(() -> tuned("101"), 30000));
	}

	/**
	 * The URL handed to the player, read by reflection; for a recording it carries a start query
	 * as well as the token.
	 */
	static String url() {
		return (String) field(mp, MediaPlayerManager.class, "mediaUrl");
	}

	static boolean started() {
		return mp.getPlayerState() == Player.STARTED;
	}

	/**
	 * Play position in microseconds, so 98 s reads as 98000000.
	 */
	static long pos() {
		return (Long) field(app, AppManager.class, "mTimePos");
	}

	/** Media time of the player itself, in seconds. */
	static long playerSeconds() {
		// getMediaTime is in microseconds; integer division drops the fraction, so 95.9 s reads as
		// 95.
		return ((Player) field(mp, MediaPlayerManager.class, "player")).getMediaTime() / 1000000L;
	}

	static boolean full() {
		return (Boolean) field(app, AppManager.class, "full_screen");
	}

	/**
	 * Needs the exact URL, so a stream with an extra query or token does not match.
	 */
	static boolean playing(String url) {
		return Harness.waitFor(() -> started() && url.equals(url()), 10000);
	}

	/** The channel is tuned and its stream, with the link's token, plays. */
	static boolean tuned(String id) {
		// Needs all three: the channel id, a STARTED player, and a URL holding
		// "/stream/<id>?token=", which shows the link was authorised before playing.
		return Harness.waitFor(() -> app.playbackState.getCurrentChannel() != null && id.equals(app.playbackState.getCurrentChannel().channelId)
				&& started() && url().contains("/stream/" + id + "?token="), 15000);
	}

	static String dialog() {
		Object d = Harness.dialog();
		// Joins the dialog's title and its lines as "title:line1 line2", with the list's ", "
		// separators turned into spaces; null when no dialog is open.
		return d == null ? null : field(d, Dialog.class, "title") + ":" + field(d, Dialog.class, "lines").toString().replace(", ", " ");
	}

	static void waitUnpaused() {
		// The 400 ms after the overlay unpauses lets the next key press reach a settled screen.
		assertTrue(Harness.waitFor(() -> !((OnScreenDisplay) field(app, AppManager.class, "onScreenDisplay")).isPaused(), 8000));
		Harness.sleep(400);
	}

	/** Sets the play position, again if a frame overwrote it, until the clock shows the value expected. */
	static void seekTo(long value, long expected) throws Exception {
		// Retries at most five times and stops once pos() shows the expected value; each try
		// writes value and then waits up to 1 s, because a frame can overwrite the field. For
		// example, seekTo(duration - 500000, duration) writes half a second before the end and
		// waits for the seek to clamp it to duration.
		for (int i = 0; i < 5 && pos() != expected; i++) {
			Field f = AppManager.class.getDeclaredField("mTimePos");
			f.setAccessible(true);
			f.set(app, value);
			Harness.waitFor(() -> pos() == expected, 1000);
		}
		// The 300 ms pause checks that the value holds, not just that it appeared once.
		Harness.sleep(300);
		assertEquals(expected, pos());
	}

	/** Moves the guide back to an ended programme with a recording other than skip; the day before loads on demand. */
	static Program playable(ChannelSchedule ch, Program skip) {
		// The deadline only counts while moveBack returns null (the previous day still loading);
		// each successful step back resets nothing and continues at once.
		long end = System.currentTimeMillis() + 15000;
		Program p = ch.getCurrent();
		// Skips a null, unplayable or excluded programme; g passes rec here so it gets a second,
		// different recording.
		while (p == null || !p.isPlayable() || p == skip) {
			Program q = ch.moveBack();
			if (q == null) {
				assertTrue(System.currentTimeMillis() < end);
				Harness.sleep(100);
			} else {
				p = q;
			}
		}
		return p;
	}

	/** Presses the key and waits until it has done what it should. */
	static void press(int key, BooleanSupplier done) {
		// Fails the test if done is not true within 5 s of the key press.
		Harness.press(key);
		assertTrue(Harness.waitFor(done, 5000));
	}

	static boolean seeking(int rewind) {
		// The tests use 8 for seeking forward, 9 for seeking back and 0 for no seek.
		return (Integer) field(app, AppManager.class, "seekMode") == rewind;
	}

	static Program program(long start, String url) {
		Program p = new Program();
		p.startTime = start;
		// Start and end are in seconds, so every programme built here lasts five minutes.
		p.endTime = start + 300;
		p.url = url;
		return p;
	}

	@Test
	public void a_fireOnAnotherChannelTunesItInTheGuide() {
		// The first FIRE from the start view opens the guide; LEFT then moves the guide's
		// selection to 102 without tuning it.
		press(Harness.FIRE, () -> app.currentView == AppManager.VIEW_GUIDE);
		press(Harness.LEFT, () -> "102".equals(Guide.getCurrentChannel().channelId));
		// Captured before the switch so the CLOSED event can be matched against this exact player.
		Player old = (Player) field(mp, MediaPlayerManager.class, "player");
		Vector<Player> closed = new Vector<>();
		mp.addListener((p, event, data) -> {
			if (PlayerListener.CLOSED.equals(event)) {
				closed.add(p);
			}
		});
		Harness.press(Harness.FIRE);
		assertTrue(tuned("102"));
		// The old player's event comes with that player, not the new one.
		assertTrue(Harness.waitFor(() -> closed.contains(old), 5000));
		// After tuning from the guide the video must sit in the skin's skyviewVideo rectangle, not
		// full screen.
		Rect area = ((SkinApp) App.skinManager.getCurrent()).skyviewVideo.bounds;
		assertTrue(Harness.waitFor(() -> {
			RotatableVideoControl v = mp.getVideoSurface();
			Rect r = v == null ? null : v.getDisplayRect();
			return r != null && !v.isFullScreen() && r.x == area.x && r.y == area.y && r.width == area.width && r.height == area.height;
		}, 5000));
		// Tuning stores the channel id as the current bundle.
		assertEquals("102", DataManager.getInstance().getCurrentBundle());
	}

	@Test
	public void b_actionCodes() {
		// Seconds, so future starts ten minutes ahead and recorded and gone ended five minutes
		// ago.
		long now = TimeUtil.getCurrentTime(true);
		Program future = program(now + 600, null), recorded = program(now - 600, "http://r"), gone = program(now - 600, null);
		// After test a, on is channel 102 and other is 101.
		ChannelSchedule on = app.playbackState.getCurrentChannel(), other = BundleRegistry.findGroup("101");
		// The playing channel: its live programme or none goes full screen.
		assertEquals(4, app.resolveActionCode(on, null));
		assertEquals(4, app.resolveActionCode(on, app.playbackState.getCurrentProgram()));
		assertEquals(3, app.resolveActionCode(on, future));
		assertEquals(2, app.resolveActionCode(on, recorded));
		assertEquals(2, app.resolveActionCode(on, gone));
		assertEquals(2, app.resolveActionCode(other, null));
		assertEquals(2, app.resolveActionCode(other, other.getCurrent()));
		assertEquals(2, app.resolveActionCode(other, recorded));
		assertEquals(3, app.resolveActionCode(other, future));
		// One reminder only.
		future.reminder = new TimedText("t", "c", 0, 1);
		assertEquals(0, app.resolveActionCode(on, future));
		assertEquals(0, app.resolveActionCode(other, future));
		// Not enabled: buy its bundle, or nothing to buy.
		assertEquals(1, app.resolveActionCode(BundleRegistry.findGroup("104"), null));
		assertEquals(6, app.resolveActionCode(BundleRegistry.findGroup("106"), null));
	}

	/** The switching banner shows, onFastChannelSwitched hides it 2 s after the switch and saves the channel. */
	static void switchTo(int key, String id) {
		// The condition waits both for the banner to exist and for the channel to change, so the
		// banner is read after the switch began.
		String from = app.playbackState.getCurrentChannel().channelId;
		press(key, () -> field(app, AppManager.class, "channelPreview") != null && !from.equals(app.playbackState.getCurrentChannel().channelId));
		ChannelPreview banner = (ChannelPreview) field(app, AppManager.class, "channelPreview");
		assertTrue(banner.isOverlayVisible());
		// The banner has to be visible before tuning finishes, then hide within 6 s, and the new
		// id is saved as the current bundle.
		assertTrue(tuned(id));
		assertTrue(Harness.waitFor(() -> !banner.isOverlayVisible(), 6000));
		assertEquals(id, DataManager.getInstance().getCurrentBundle());
		assertTrue(full());
	}

	@Test
	public void c_fullScreenSwitchesToTheEnabledChannelsAround() {
		// FIRE on the live channel in the guide (action code 4 in b) goes full screen.
		Harness.press(Harness.FIRE);
		assertTrue(Harness.waitFor(() -> full() && mp.getVideoSurface().isFullScreen(), 3000));
		// Turned keys: RIGHT is up (previous channel), LEFT is down (next); 104-106 are not enabled.
		switchTo(Harness.RIGHT, "101");
		switchTo(Harness.RIGHT, "103");
		switchTo(Harness.LEFT, "101");
		// Leaving full screen with FIRE also drops the switching banner.
		press(Harness.FIRE, () -> !full());
		assertFalse(mp.getVideoSurface().isFullScreen());
		assertNull(field(app, AppManager.class, "channelPreview"));
		press(Harness.FIRE, () -> full());
		// SOFT_LEFT leaves full screen as well; the test then expects view 2.
		press(Harness.SOFT_LEFT, () -> !full());
		assertEquals(2, app.currentView);
	}

	@Test
	public void d_aStreamThatCannotBeOpenedIsToldToTheUser() {
		ChannelSchedule ch = Guide.getCurrentChannel();
		// A token the server refuses, so opening the stream fails.
		app.showChannel("http://127.0.0.1:" + Harness.port + "/stream/" + ch.channelId + "?token=bad", ch);
		String text = StringTable.getString("ALERT_STREAMING_CONNECTION_FAILED_TEXT");
		assertTrue(Harness.waitFor(() -> dialog() != null && dialog().contains(text), 10000));
		// The failed player is left closed, and the dialog has to be dismissed so the next test
		// starts without it.
		assertEquals(Player.CLOSED, mp.getPlayerState());
		press(Harness.SOFT_LEFT, () -> dialog() == null);
	}

	@Test
	public void e_aRecordingPlaysPausesAndSeeksAt16x() {
		ChannelSchedule ch = Guide.getCurrentChannel();
		// Walks the guide back from the current programme to the nearest ended one with a
		// recording; rec is kept for the tests after this one.
		rec = playable(ch, null);
		Harness.press(Harness.FIRE);
		assertTrue(Harness.waitFor(() -> started() && url().startsWith(rec.url + "?token="), 10000));
		assertEquals(4, app.currentView);
		assertTrue(app.playbackState.isVodActive());
		waitUnpaused();

		// FIRE in view 4 pauses the recording; in that state b's action code for it becomes 5.
		press(Harness.FIRE, () -> !mp.isPlaying());
		// The stopped recording that is on: fire resumes it.
		assertEquals(5, app.resolveActionCode(ch, rec));
		press(Harness.FIRE, () -> mp.isPlaying());
		Harness.sleep(400);

		// DOWN is right: seek forward, the player held.
		press(Harness.DOWN, () -> seeking(8));
		// Positions in microseconds and wall time in milliseconds: 16 s of media in 1000 ms gives
		// (16000000 / 1000.0) / 1000 = 16, inside the accepted 12 to 20.
		long p0 = pos(), t0 = System.currentTimeMillis();
		Harness.sleep(1000);
		long p1 = pos(), t1 = System.currentTimeMillis();
		// While seeking only the clock moves; the player stays PREFETCHED and does not play.
		assertEquals(Player.PREFETCHED, mp.getPlayerState());
		double rate = (p1 - p0) / 1000.0 / (t1 - t0);
		assertTrue("rate " + rate, rate > 12 && rate < 20);
		// Pressing DOWN again ends the seek, and the recording restarts from the reached second
		// through a start query.
		press(Harness.DOWN, () -> seeking(0));
		long at = pos() / 1000000L;
		assertTrue(at >= 16);
		assertTrue(playing(rec.url + "?start=" + at));
		assertTrue(playerSeconds() >= at);
	}

	@Test
	public void f_seekingStopsAtTheDurationAndAtZero() throws Exception {
		waitUnpaused();
		// Microseconds, like pos().
		long duration = mp.getDuration();
		press(Harness.DOWN, () -> seeking(8));
		// Writes a value half a second before the end; forward seeking clamps it to exactly
		// duration.
		seekTo(duration - 500000, duration);
		// The playbar text shows the clamped end, formatted from milliseconds.
		assertEquals(TimeUtil.formatMillis(duration / 1000), field(field(app, AppManager.class, "onScreenDisplay"), OnScreenDisplay.class, "playbarTimeText"));
		// UP is left: seek back.
		press(Harness.UP, () -> seeking(9));
		// Writes 1 s; seeking back clamps it to 0, and ending the seek plays from start=0.
		seekTo(1000000, 0);
		press(Harness.UP, () -> seeking(0));
		assertTrue(playing(rec.url + "?start=0"));
		press(Harness.SOFT_RIGHT, () -> app.currentView == AppManager.VIEW_GUIDE);
	}

	@Test
	public void g_aSavedPositionOffersWatchOrResume() {
		ChannelSchedule ch = Guide.getCurrentChannel();
		// Excludes rec so the first resume offer is for a different recording.
		Program other = playable(ch, rec);
		DataManager.getInstance().saveResume(other, 95);
		Harness.press(Harness.FIRE);
		String title = StringTable.getString("ALERT_RESUME_TITLE");
		assertTrue(Harness.waitFor(() -> dialog() != null && dialog().startsWith(title + ":"), 10000));
		// SOFT_LEFT plays from the beginning: the URL has no start query.
		Harness.press(Harness.SOFT_LEFT);
		assertTrue(playing(other.url));

		press(Harness.SOFT_RIGHT, () -> app.currentView == AppManager.VIEW_GUIDE);
		// Moves the guide back to rec for the second offer.
		ch.seek(rec.startTime);
		DataManager.getInstance().saveResume(rec, 95);
		Harness.press(Harness.FIRE);
		assertTrue(Harness.waitFor(() -> dialog() != null && dialog().startsWith(title + ":"), 10000));
		// SOFT_RIGHT resumes: playback starts at the saved 95 s.
		Harness.press(Harness.SOFT_RIGHT);
		assertTrue(playing(rec.url + "?start=95"));
		assertTrue(playerSeconds() >= 95);
	}

	@Test
	public void h_pauseSavesThePositionAndResumePlaysOn() throws Exception {
		// Played on from the 95 s that g saved.
		assertTrue(Harness.waitFor(() -> pos() >= 98000000L, 10000));
		// Called directly on the MIDlet, as the platform would on going to the background.
		Harness.midlet.pauseApp();
		int saved = DataManager.getInstance().getResume(rec).seconds;
		assertTrue(saved >= 98);
		// The saved whole seconds must match the position at pause within 1 s.
		assertEquals(pos() / 1e6, saved, 1.0);
		// The program runs in playback reset mode: the background closes the player, and resuming
		// plays the recording again from the saved point.
		assertTrue(Harness.waitFor(() -> mp.getPlayerState() == Player.CLOSED, 5000));

		// Short pause between closing and restarting, as a real background period would have.
		Harness.sleep(500);
		Harness.midlet.startApp();
		assertTrue(playing(rec.url + "?start=" + saved));
		assertTrue(playerSeconds() >= saved);
	}

	@Test
	public void i_inTheGuideTheResumedRecordingCountsOn() {
		// Pausing from the guide view must still save the position and restart the recording, not
		// only from the player view.
		press(Harness.SOFT_RIGHT, () -> app.currentView == AppManager.VIEW_GUIDE);
		Harness.midlet.pauseApp();
		int saved = DataManager.getInstance().getResume(rec).seconds;
		assertTrue(Harness.waitFor(() -> mp.getPlayerState() == Player.CLOSED, 5000));
		Harness.midlet.startApp();
		assertTrue(playing(rec.url + "?start=" + saved));
		// Two seconds past the saved point shows the restarted recording is advancing.
		assertTrue(Harness.waitFor(() -> pos() >= (saved + 2) * 1000000L, 10000));
	}

	@Test
	public void z_exitSavesThePositionStopsTheRefreshTaskAndEnds() {
		// The static current refresh task, read before exit clears it.
		TimerTask refresh = (TimerTask) field(null, RefreshTask.class, "current");
		// Position saved by i's pause; waiting 3 s past it makes the saved value on exit differ
		// from the old one.
		long paused = DataManager.getInstance().getResume(rec).seconds;
		assertTrue(Harness.waitFor(() -> pos() >= (paused + 3) * 1000000L, 10000));
		Harness.midlet.exit();
		// The exit save must match the position at exit within 1 s.
		assertEquals(pos() / 1e6, DataManager.getInstance().getResume(rec).seconds, 1.0);
		assertNull(field(null, RefreshTask.class, "current"));
		// Cancelled already.
		assertFalse(refresh.cancel());
		assertTrue(Harness.waitFor(() -> mp.getPlayerState() == Player.CLOSED, 5000));
		// Once exit has finished, the emulator's current MIDlet is no longer the one the harness
		// started.
		assertNotSame(Harness.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
