package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Harness.dialog;
import static unnamed.GuideScreensTest.dialogText;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.lorvozo.app.AppManager;

/** The update prompt when the server knows a newer version; Update ends the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpdatePromptTest {

	@BeforeClass
	public static void startApp() throws Exception {
		Harness.startServer();
		Harness.server.setLatestVersion("1.1", null, false);
		Harness.startMidlet();
	}

	private static Object app(String name) {
		return Harness.field(Harness.app, AppManager.class, name);
	}

	@Test
	public void a_optionalPromptIsDismissedAndTheProgramGoesOn() {
		String text = StringTable.getString("ALERT_AUTOUPDATE_OPTIONAL");
		assertTrue(Harness.waitFor(() -> text.equals(dialogText()), 15000));
		assertEquals(StringTable.getString("ALERT_AUTOUPDATE_TITLE"), Harness.dialogTitle());
		assertSame(app("cmdDismiss"), Harness.app.softkeys.getLeftCommand());
		assertSame(app("cmdUpdate"), Harness.app.softkeys.getRightCommand());
		assertEquals("http://127.0.0.1:" + Harness.port + "/download/MobileTV.jad", app("updateUrl"));
		// Frames can lag while the start's loads run.
		Harness.press(Harness.SOFT_LEFT);
		assertTrue(Harness.waitFor(() -> dialog() == null, 3000));
		assertSame(app("cmdOptions"), Harness.app.softkeys.getRightCommand());
		assertTrue(Harness.waitFor(() -> Harness.app.playbackState.getCurrentChannel() == BundleRegistry.findGroup("101"), 15000));
	}

	@Test
	public void b_mandatoryPromptOffersExitOrUpdateAndUpdateEndsTheMidlet() {
		Harness.server.setLatestVersion("1.1", null, true);
		Harness.midlet.guide.start();
		String text = StringTable.getString("ALERT_AUTOUPDATE_MANDATORY");
		assertTrue(Harness.waitFor(() -> text.equals(dialogText()), 15000));
		assertSame(app("cmdExit"), Harness.app.softkeys.getLeftCommand());
		assertSame(app("cmdUpdate"), Harness.app.softkeys.getRightCommand());
		// MicroEmulator cannot open the link, so the forced exit ends the MIDlet.
		Harness.press(Harness.SOFT_RIGHT);
		assertTrue(Harness.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Harness.midlet, 5000));
	}
}
