/*
 * Runs the app's loaders and parsers against a StandInServer started on a free port, with
 * App.serverAddress pointing at it. Loaders take the shared Capture, which keeps only the last
 * result or exception, so each test reads got.last straight after the loader's run. The
 * subscription test also fills the static BundleRegistry, and tests set BundleRegistry.clientId
 * before requesting auth links. The redirect test changes App.serverAddress and restores it in a
 * finally block.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import mobiletv.server.StandInServer;

/** The app's loaders and parsers on the stand-in server's answers. */
public class ServerAnswersTest {

	static StandInServer server;
	/**
	 * Shared by all tests; each reads last immediately after the loader it ran.
	 */
	static final Capture got = new Capture();

	/** Keeps the last thing a loader handed over. */
	static final class Capture extends ResponseListener {
		Object last;

		public void onSubscriptionLoaded(SubscriptionResult r) { last = r; }
		public void onSubscriptionError(Request r, Exception e) { last = e; }
		public void onEpgLoaded(EpgDocument d) { last = d; }
		public void onEpgError(Request r, Exception e) { last = e; }
		public void onImageLoaded(ResourceRecord r) { last = r; }
		public void onSuccess(Request r) { last = r; }
		public void onError(Request r, Exception e) { last = e; }
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system choose a free port.
		server = StandInServer.start(0);
		App.serverAddress = "127.0.0.1:" + server.getPort();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	static String day(long seconds) {
		// A fresh formatter per call because SimpleDateFormat is not thread-safe; GMT keeps the
		// day boundaries in line with the whole-day arithmetic in seconds below.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(seconds * 1000L));
	}

	static HttpURLConnection open(String path, String odp) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + App.serverAddress + path).openConnection();
		if (odp != null) {
			// The header carries the app version the server compares, as "App-1.9".
			c.setRequestProperty("BWB-ODP", odp);
		}
		return c;
	}

	static byte[] get(String path, String odp) throws Exception {
		return StreamUtil.readBytes(open(path, odp).getInputStream());
	}

	static int authStatus(String url, String clientId) throws Exception {
		// The URL is encoded so its own query cannot merge with this request's query.
		return open("/MobileTVServer/getAuthLink?url=" + UrlEncoder.encode(url) + "&clientId=" + clientId, null).getResponseCode();
	}

	@Test
	public void subscriptionOfClientOneFillsTheRegistry() throws Exception {
		new SubscriptionLoader(got, new Request(Request.TYPE_SUBSCRIPTION, new Object[] { "1" }, null)).run();
		SubscriptionResult r = (SubscriptionResult) got.last;
		assertEquals("1", r.clientId);
		assertEquals("B1", r.selectedBundleId);
		assertEquals("Basic", r.selectedBundleTitle);
		assertTrue(r.selectedMessage.indexOf("Basic") >= 0);
		assertEquals("[B1]", r.enabledIds.toString());
		assertEquals(3, r.alternatives.size());
		assertTrue(((BundleInfo) r.alternatives.elementAt(0)).isSelected());
		assertFalse(((BundleInfo) r.alternatives.elementAt(1)).isSelected());
		assertNull(r.updateUrl);
		Bundle b1 = (Bundle) r.bundles.elementAt(0);
		// Bundle B1 holds channels 101 to 103.
		assertEquals("[101, 102, 103]", b1.channels.toString());
		assertTrue(b1.url.endsWith("/billing/purchase?bundleId=B1&clientId=1"));
		assertNotNull(b1.description);

		BundleRegistry.groups = r.channels;
		BundleRegistry.bundles = r.bundles;
		BundleRegistry.enabledIds = r.enabledIds;
		// refreshGroups uses groups, bundles and enabledIds, so all three are set first.
		BundleRegistry.refreshGroups();
		StringBuffer enabled = new StringBuffer();
		for (int i = 0; i < r.channels.size(); i++) {
			ChannelSchedule c = (ChannelSchedule) r.channels.elementAt(i);
			// Service ids run from 1 in channel order.
			assertEquals(i + 1, c.serviceId);
			if (c.enabled) {
				enabled.append(c.channelId).append(' ');
			}
		}
		assertEquals("101 102 103 ", enabled.toString());
		// Channel 106 belongs to no bundle.
		assertEquals(0, BundleRegistry.findGroup("106").bundles.size());
		assertSame(b1, BundleRegistry.findBundle(r.selectedBundleId));
	}

	@Test
	public void updateIsOfferedOnlyToAnOlderVersion() throws Exception {
		// "1.10" sorts before "1.9" as text, so the two requests check that versions are compared
		// by number: 1.9 gets the update and 1.10 does not.
		server.setLatestVersion("1.10", null, true);
		try {
			SubscriptionResult r = SubscriptionParser.parseAlternatives(get("/MobileTVServer/getSubscriptionAlternatives?clientId=2", "App-1.9"));
			assertNotNull(r.updateUrl);
			assertTrue(r.updateMandatory);
			assertEquals("[B1, B2]", r.enabledIds.toString());
			assertNull(SubscriptionParser.parseAlternatives(get("/MobileTVServer/getSubscriptionAlternatives?clientId=2", "App-1.10")).updateUrl);
		} finally {
			// Restores the server's version so the other tests see no update offered.
			server.setLatestVersion("1.0", null, false);
		}
	}

	@Test
	public void epgOfAnotherDayHasItsRecordingsAndTodayNoneAhead() throws Exception {
		long now = TimeUtil.getCurrentTime(true);
		String yesterday = day(now - 86400L);
		ChannelSchedule ch = new ChannelSchedule();
		ch.channelId = "102";
		new EpgLoader(got, new Request(Request.TYPE_EPG, new Object[] { "102", "1", yesterday }, ch)).run();
		EpgDocument doc = (EpgDocument) got.last;
		assertEquals(yesterday, doc.date);
		// Whole-day arithmetic in seconds gives midnight GMT of yesterday, where the first
		// programme has to begin.
		long t = (now - 86400L) / 86400L * 86400L;
		int recorded = 0;
		for (int i = 0; i < doc.programs.size(); i++) {
			Program p = (Program) doc.programs.elementAt(i);
			assertEquals(t, p.startTime);
			assertEquals("102", p.channelId);
			assertEquals(yesterday, p.date);
			assertEquals(TimeUtil.formatClock(p.startTime), p.startText);
			assertNotNull(p.description);
			assertTrue(p.url == null || p.url.startsWith("http://" + App.serverAddress + "/vod/102-"));
			recorded += p.url != null && p.isPlayable() ? 1 : 0;
			// Each programme has to start where the previous one ended, and the last one has to
			// end at the next midnight.
			t = p.endTime;
		}
		assertEquals((now - 86400L) / 86400L * 86400L + 86400L, t);
		// The day must mix programmes with and without a playable recording.
		assertTrue(recorded > 0 && recorded < doc.programs.size());
		// Loading also fills the channel passed in the request: 3700 s after midnight falls in the
		// second programme.
		assertSame(doc.programs.elementAt(1), ch.findAt((now - 86400L) / 86400L * 86400L + 3700L));

		ChannelSchedule today = new ChannelSchedule();
		today.channelId = "102";
		new EpgLoader(got, new Request(Request.TYPE_EPG, new Object[] { "102", "1" }, today)).run();
		doc = (EpgDocument) got.last;
		// Without a date parameter the document has no date, yet its programmes carry today's.
		assertNull(doc.date);
		assertEquals(day(now), ((Program) doc.programs.elementAt(0)).date);
		assertSame(today.findAt(now), today.getCurrent());
		for (int i = 0; i < doc.programs.size(); i++) {
			Program p = (Program) doc.programs.elementAt(i);
			// Today only programmes that have ended may have a recording.
			assertTrue(p.url == null || p.endTime <= now);
		}
	}

	@Test
	public void logosReadBackByImageFetcher() throws Exception {
		ChannelSchedule ch = new ChannelSchedule();
		ch.channelId = "103";
		new ImageFetcher(got, new Request(Request.TYPE_IMAGE, new Object[] { "103", "1" }, ch)).run();
		ResourceRecord r = (ResourceRecord) got.last;
		String[] names = { "logo-big", "logo-small", "now-showing-enabled", "now-showing-disabled" };
		byte[][] parts = { r.getImageData(), r.getThumbnailData(), r.getNowShowingEnabledData(), r.getNowShowingDisabledData() };
		for (int i = 0; i < 4; i++) {
			// Each part has to equal, byte for byte, the matching PNG the server serves from its
			// resources.
			assertArrayEquals(names[i], StreamUtil.readBytes(StandInServer.class.getResourceAsStream("data/" + names[i] + ".png")), parts[i]);
		}
	}

	@Test
	public void authLinkOnlyForAHeldChannelAndWholeWithAQuery() throws Exception {
		BundleRegistry.clientId = "1";
		String stream = "http://" + App.serverAddress + "/stream/101";
		Request ok = new Request(Request.TYPE_PLAY_CHANNEL, new Object[] { stream }, null);
		new TaskGetValidateLink(got, ok).run();
		assertSame(ok, got.last);
		// The token is appended to the request's own parameter, starting "1." for client 1.
		assertTrue(((String) ok.getParams()[0]).startsWith(stream + "?token=1."));

		String vod = "http://" + App.serverAddress + "/vod/101-" + day(TimeUtil.getCurrentTime(true) - 86400L).replace("-", "") + "-0000?start=5";
		Request rec = new Request(Request.TYPE_PLAY_PROGRAM, new Object[] { vod }, null);
		new TaskGetValidateLink(got, rec).run();
		// When the URL already has a query, the token joins it with & instead of ?.
		assertTrue(((String) rec.getParams()[0]).startsWith(vod + "&token=1."));

		// Client 1 holds no bundle with 104, and 106 is in none; client 3 holds nothing.
		assertEquals(403, authStatus(stream.replace("101", "104"), "1"));
		assertEquals(403, authStatus(stream.replace("101", "106"), "2"));
		assertEquals(403, authStatus(stream, "3"));
		// Client 2 holds a bundle with 104, so the same channel that 403s for client 1 is allowed.
		assertEquals(200, authStatus(stream.replace("101", "104"), "2"));
	}

	@Test
	public void loadersFollowARedirectGiveUpOnARedirectLoopAndRefuseAPlainImageAnswer() throws Exception {
		String standIn = App.serverAddress;
		// Redirects every request to to[0] with the same path and query; with to[0] null it answers plain text.
		String[] to = { "http://" + standIn };
		HttpServer detour = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		detour.createContext("/", x -> {
			if (to[0] == null) {
				x.getResponseHeaders().add("Content-Type", "text/plain");
				x.sendResponseHeaders(200, 0);
				x.getResponseBody().write("no image".getBytes());
			} else {
				x.getResponseHeaders().add("Location", to[0] + x.getRequestURI());
				// -1 sends the redirect with no body.
				x.sendResponseHeaders(302, -1);
			}
			x.close();
		});
		detour.start();
		// Every loader builds its URL from App.serverAddress, so all of them now go through the
		// redirecting server first.
		App.serverAddress = "127.0.0.1:" + detour.getAddress().getPort();
		try {
			BundleRegistry.clientId = "1";
			ChannelSchedule ch = new ChannelSchedule();
			ch.channelId = "103";
			Runnable[] loaders = { new SubscriptionLoader(got, new Request(Request.TYPE_SUBSCRIPTION, new Object[] { "1" }, null)),
					new EpgLoader(got, new Request(Request.TYPE_EPG, new Object[] { "103", "1" }, ch)),
					new ImageFetcher(got, new Request(Request.TYPE_IMAGE, new Object[] { "103", "1" }, ch)),
					new TaskGetValidateLink(got, new Request(Request.TYPE_PLAY_CHANNEL, new Object[] { "http://" + standIn + "/stream/103" }, null)) };
			Class<?>[] answers = { SubscriptionResult.class, EpgDocument.class, ResourceRecord.class, Request.class };
			for (int i = 0; i < loaders.length; i++) {
				Class<?> answer = answers[i];
				got.last = null;
				loaders[i].run();
				// Polled for up to 10 s instead of checked once after run.
				assertTrue(answer.getName(), Harness.waitFor(() -> answer.isInstance(got.last), 10000));
			}

			// A redirect to the same address ends in the error callback once the attempts are spent.
			to[0] = "http://" + App.serverAddress;
			for (int i = 0; i < loaders.length; i++) {
				got.last = null;
				loaders[i].run();
				assertTrue(answers[i].getName(), Harness.waitFor(() -> got.last instanceof Exception, 10000));
			}

			// A plain answer is no image: the fetcher tries again later instead of handing it over.
			to[0] = null;
			Capture plain = new Capture();
			new ImageFetcher(plain, new Request(Request.TYPE_IMAGE, new Object[] { "103", "1" }, ch)).run();
			// Checked at once: the fetcher must not pass the plain answer or an error to the
			// listener.
			assertNull(plain.last);
		} finally {
			App.serverAddress = standIn;
			detour.stop(0);
		}
	}
}
