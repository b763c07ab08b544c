/*
 * Runs the guide's startup and purchase flow in the running MIDlet against the local test server,
 * with the tests in name order. State carries from test to test: the last channel, the enabled
 * bundles and the client id. Restarting the guide with guide.start() repeats the startup decision
 * with that state. Purchases go through the purchase window's event handler and are judged by the
 * alert it leaves and by the registry's enabled ids and groups.
 */
package unnamed;

import com.lorvozo.app.AppManager;

import static unnamed.Harness.tunedId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

/** The guide against the stand-in server, in the running MIDlet. The tests run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuideFlowTest {

	@BeforeClass
	public static void startApp() throws Exception {
		Harness.start();
	}

	/**
	 * All three must agree within 15 s: the tuned id, playbackState holding the registry's own
	 * group object, and the stored last channel.
	 */
	private static void waitTuned(final String id) {
		assertTrue("tuned " + tunedId(), Harness.waitFor(() -> id.equals(tunedId())
				&& Harness.app.playbackState.getCurrentChannel() == BundleRegistry.findGroup(id)
				&& id.equals(DataManager.getInstance().getCurrentBundle()), 15000));
	}

	@Test
	public void a_startupFillsTheRegistryAndTunesTheFirstEnabledChannelWithItsProgramme() {
		waitTuned("101");
		String ids = "", enabled = "";
		for (int i = 0; i < BundleRegistry.groups.size(); i++) {
			ChannelSchedule ch = (ChannelSchedule) BundleRegistry.groups.elementAt(i);
			ids += ch.channelId + " ";
			enabled += ch.enabled ? "y" : "n";
		}
		// There are six channels, and only the first three are enabled for client 1.
		assertEquals("101 102 103 104 105 106 ", ids);
		assertEquals("yyynnn", enabled);
		assertEquals("1", BundleRegistry.clientId);
		assertEquals("B1", BundleRegistry.findBundle(BundleRegistry.selectedBundleId).id);
		assertSame(Guide.getCurrentChannel(), Harness.app.playbackState.getCurrentChannel());
		// Tuned after today's EPG was applied, so the startup shows the programme on air.
		assertNotNull(Harness.app.playbackState.getCurrentProgram());
		assertTrue(Harness.waitFor(() -> "101".equals(DataManager.getInstance().getCurrentBundle()), 5000));
	}

	@Test
	public void b_theLastChannelIsTunedOnlyWhileItCanBeWatched() {
		// 105 is locked, so startup falls back to the first enabled channel, 101. With 103, which
		// is enabled, the stored channel is kept.
		DataManager.getInstance().setLastChannel("105");
		Harness.midlet.guide.start();
		waitTuned("101");
		DataManager.getInstance().setLastChannel("103");
		Harness.midlet.guide.start();
		waitTuned("103");
	}

	private static void buy(String bundleId) {
		Harness.app.showPurchase(BundleRegistry.findBundle(bundleId));
		// Event 0 is the buy button, which sends the purchase to the bundle's URL.
		Harness.app.onPurchaseEvent(0);
		// The wait dialog clears the soft keys; the answer's alert puts one back.
		assertTrue(Harness.waitFor(() -> Harness.app.softkeys.getLeftCommand() != null, 10000));
	}

	@Test
	public void c_aRefusedPurchaseKeepsTheChannelLocked() {
		assertFalse(BundleRegistry.findGroup("104").enabled);
		buy("B2");
		// A refused purchase leaves an alert whose left command is not Dialog.okCommand.
		assertNotSame(Dialog.okCommand, Harness.app.softkeys.getLeftCommand());
		assertFalse(BundleRegistry.enabledIds.contains("B2"));
		assertFalse(BundleRegistry.findGroup("104").enabled);
	}

	@Test
	public void d_aPaidPurchaseUnlocksTheChannel() throws Exception {
		// Test-only billing that answers paid.
		HttpServer billing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		billing.createContext("/pay", ex -> {
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		billing.start();
		try {
			// Closes the refusal alert that c_ left open before buying again.
			Harness.app.dismissAlert();
			// Points B2 at the local billing server so that the same buy() gets a paid answer.
			BundleRegistry.findBundle("B2").url = "http://127.0.0.1:" + billing.getAddress().getPort() + "/pay";
			buy("B2");
			// Success shows the OK alert, adds B2 to the enabled ids and unlocks 104, the channel
			// in B2.
			assertSame(Dialog.okCommand, Harness.app.softkeys.getLeftCommand());
			assertTrue(BundleRegistry.enabledIds.contains("B2"));
			assertTrue(BundleRegistry.findGroup("104").enabled);
		} finally {
			billing.stop(0);
		}
	}

	@Test
	public void e_withNothingEnabledTheFirstChannelsBundleIsOffered() {
		// Client 3 has nothing enabled, so the restarted guide shows VIEW_SKYVIEW with the first
		// channel, index 0, selected.
		App.clientId = "3";
		Harness.midlet.guide.start();
		assertTrue(Harness.waitFor(() -> Harness.app.currentView == AppManager.VIEW_SKYVIEW && "3".equals(BundleRegistry.clientId), 10000));
		assertEquals(0, BundleRegistry.selectedIndex);
		assertTrue(BundleRegistry.enabledIds.isEmpty());
	}
}
