package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Test;

import mobiletv.server.StandInServer;

/** The player stand-in on the stand-in server's streams. */
public class StandInPlayerTest {

	/** Events as they arrive, and the thread they arrive on. */
	static final class Events implements PlayerListener {
		final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();
		volatile Thread thread;

		public void playerUpdate(Player player, String event, Object data) {
			thread = Thread.currentThread();
			queue.add(event);
		}

		String next() throws InterruptedException {
			String e = queue.poll(5, TimeUnit.SECONDS);
			return e == null ? "none" : e;
		}
	}

	static void refused(String url) throws Exception {
		Player p = Manager.createPlayer(url);
		try {
			p.realize();
			fail(url);
		} catch (MediaException expected) {
			assertEquals(Player.UNREALIZED, p.getState());
		}
	}

	@Test
	public void recordingGoesThroughItsStatesAndEndsAtItsDuration() throws Exception {
		StandInServer server = StandInServer.start(0);
		try {
			String day = ServerAnswersTest.day(TimeUtil.getCurrentTime(true) - 86400L).replace("-", "");
			Player p = Manager.createPlayer("http://127.0.0.1:" + server.getPort() + "/vod/104-" + day + "-1930?start=60");
			Events ev = new Events();
			p.addPlayerListener(ev);
			assertEquals(Player.UNREALIZED, p.getState());
			p.realize();
			assertEquals(Player.REALIZED, p.getState());
			assertEquals(30 * 60 * 1000000L, p.getDuration());
			assertEquals(60000000L, p.getMediaTime());
			assertNotNull(p.getControl("VideoControl"));
			p.prefetch();
			assertEquals(Player.PREFETCHED, p.getState());

			p.start();
			assertEquals(Player.STARTED, p.getState());
			assertEquals(PlayerListener.STARTED, ev.next());
			assertNotSame(Thread.currentThread(), ev.thread);
			Thread.sleep(300);
			p.stop();
			assertEquals(PlayerListener.STOPPED, ev.next());
			long t = p.getMediaTime();
			assertTrue("media time " + t, t >= 60250000L && t < 61000000L);
			Thread.sleep(100);
			assertEquals(t, p.getMediaTime());

			p.setMediaTime(p.getDuration() - 200000L);
			p.start();
			assertEquals(PlayerListener.STARTED, ev.next());
			assertEquals(PlayerListener.END_OF_MEDIA, ev.next());
			assertEquals(Player.PREFETCHED, p.getState());
			assertEquals(p.getDuration(), p.getMediaTime());
			// Started at the end, it plays from the beginning.
			p.start();
			assertTrue(p.getMediaTime() < 1000000L);
			assertEquals(PlayerListener.STARTED, ev.next());

			p.close();
			assertEquals(PlayerListener.CLOSED, ev.next());
			assertEquals(Player.CLOSED, p.getState());
		} finally {
			server.stop();
		}
	}

	@Test
	public void urlThatCannotBeOpenedFailsOnRealize() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int dead = s.getLocalPort();
		s.close();
		refused("http://127.0.0.1:" + dead + "/stream/101");
		StandInServer server = StandInServer.start(0);
		try {
			String base = "http://127.0.0.1:" + server.getPort();
			refused(base + "/stream/999");
			refused(base + "/stream/101?token=1.0");
			refused(base + "/vod/101-20000101-0100");
		} finally {
			server.stop();
		}
	}

	@Test
	public void liveStreamHasNoDuration() throws Exception {
		StandInServer server = StandInServer.start(0);
		Player p = Manager.createPlayer("http://127.0.0.1:" + server.getPort() + "/stream/106");
		Events ev = new Events();
		p.addPlayerListener(ev);
		p.start();
		assertEquals(PlayerListener.STARTED, ev.next());
		assertEquals(Player.TIME_UNKNOWN, p.getDuration());
		try {
			p.setMediaTime(0);
			fail();
		} catch (MediaException expected) {
		}
		p.close();
		server.stop();
	}
}
