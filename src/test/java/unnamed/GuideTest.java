/*
 * Checks the guide's rules without a running MIDlet. Navigation tests set BundleRegistry's static
 * groups and selectedIndex directly. The loadDay test points App.serverAddress at a local HTTP
 * server that counts requests and always fails.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The guide's rules that need no running MIDlet. */
public class GuideTest {

	private static ChannelSchedule channel(String id) {
		ChannelSchedule c = new ChannelSchedule();
		c.channelId = id;
		return c;
	}

	@Test
	public void neighboursAndMovesStopAtTheEnds() {
		Guide guide = new Guide(null);
		ChannelSchedule a = channel("a"), b = channel("b"), c = channel("c");
		BundleRegistry.groups = new Vector();
		BundleRegistry.groups.addElement(a);
		BundleRegistry.groups.addElement(b);
		BundleRegistry.groups.addElement(c);
		// An index of -1 means no channel is selected, so there is no current or next channel.
		BundleRegistry.selectedIndex = -1;
		assertNull(Guide.getCurrentChannel());
		assertNull(Guide.getNextChannel());

		guide.setChannel(a);
		assertNull(Guide.getPreviousChannel());
		// At the first channel, moveBack returns null and the selection stays on a.
		assertNull(guide.moveBack());
		assertSame(a, Guide.getCurrentChannel());
		assertSame(b, guide.moveNext());
		assertSame(a, Guide.getPreviousChannel());
		assertSame(c, Guide.getNextChannel());
		assertSame(c, guide.moveNext());
		assertNull(guide.moveNext());
		assertSame(c, Guide.getCurrentChannel());
		assertSame(b, guide.moveBack());
		// selectedIndex follows the moves: c is at 2, so moving back to b gives 1.
		assertEquals(1, BundleRegistry.selectedIndex);
	}

	@Test
	public void loadDayAsksOnceAndNotForALoadedDay() throws Exception {
		final AtomicInteger asked = new AtomicInteger();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			asked.incrementAndGet();
			// Every request gets 500, so the day never finishes loading and stays marked as
			// loading.
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		http.start();
		try {
			App.serverAddress = "127.0.0.1:" + http.getAddress().getPort();
			BundleRegistry.clientId = "1";
			Guide guide = new Guide(null);
			// The in-memory store is set up before the first load.
			Rms.inMemory();
			ChannelSchedule ch = channel("101");
			// Adding an empty list under the first day's key marks it loaded, so loadDay asks
			// nothing for it.
			ch.addPrograms(new Vector(), "2024-05-09");
			guide.loadDay(ch, "2024-05-09");
			guide.loadDay(ch, "2024-05-10");
			// The second day is already loading, so a repeat call sends no new request.
			guide.loadDay(ch, "2024-05-10");
			long end = System.currentTimeMillis() + 5000;
			while (asked.get() == 0 && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			// The extra 500 ms gives a duplicate request time to show up in the count.
			Thread.sleep(500);
			assertEquals(1, asked.get());
			assertTrue(ch.isLoadingKey("2024-05-10"));
		} finally {
			http.stop(0);
		}
	}
}
