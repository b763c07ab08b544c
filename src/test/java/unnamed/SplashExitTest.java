/*
 * Checks that the exit soft key ends the MIDlet while it is still on the splash screen. The MIDlet
 * is started against a local server whose handler sleeps a minute, so start-up cannot pass view 0
 * during the test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.lorvozo.app.AppManager;
import com.sun.net.httpserver.HttpServer;

public class SplashExitTest {

	@Test
	public void exitSoftKeyOnTheSplashEndsTheMidlet() throws Exception {
		// A server that never answers keeps the splash up.
		HttpServer silent = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		silent.createContext("/", ex -> Harness.sleep(60000));
		silent.start();
		// Set before startMidlet so the app connects to the silent server.
		Harness.port = silent.getAddress().getPort();
		Harness.startMidlet();
		assertEquals(0, Harness.app.currentView);
		// On the splash the left soft key has to hold AppManager's cmdExit command.
		assertSame(Harness.field(Harness.app, AppManager.class, "cmdExit"), Harness.app.softkeys.getLeftCommand());
		Harness.press(Harness.SOFT_LEFT);
		// Exit counts as done once the emulator's current MIDlet is no longer the one started.
		assertTrue(Harness.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Harness.midlet, 5000));
	}
}
