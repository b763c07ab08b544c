/*
 * Drives the running MIDlet through Harness key presses, with the tests in name order on one
 * shared app. Each test starts where the one before left off: after a_, 103 plays. The checks read
 * private fields by reflection and cover number entry, the banner, the purchase window's buttons
 * and a scheduled reminder's alert.
 */
package unnamed;

import static unnamed.Harness.dialog;
import static unnamed.Harness.dialogTitle;
import static unnamed.Harness.field;
import static unnamed.Harness.tunedId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Number entry, channel banner, purchase window and reminder alert in the running MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FullScreenAndPurchaseTest {

	@BeforeClass
	public static void startApp() throws Exception {
		// Waits up to 15 s until startup has tuned 101, the first enabled channel.
		Harness.start();
		assertTrue(Harness.waitFor(() -> "101".equals(tunedId()), 15000));
	}

	/** Startup plays in full screen; channels 1-3 are enabled for client 1, 4 is not. */
	@Test
	public void a_typedNumberTunesTheEnabledChannelWithThatNumber() {
		// 4 is locked, so the entry overlay shows and then closes without retuning.
		Harness.press('4');
		NumberEntry entry = Harness.app.channelNumberEntry;
		assertTrue(entry.isOverlayVisible());
		assertTrue(Harness.waitFor(() -> !entry.isOverlayVisible(), 3000));
		assertEquals("101", tunedId());

		Harness.press('2');
		// A single digit tunes once the entry times out, and the channel banner then shows.
		assertTrue(Harness.waitFor(() -> "102".equals(tunedId()) && !entry.isOverlayVisible(), 5000));
		ChannelPreview banner = (ChannelPreview) field(Harness.app, Harness.app.getClass(), "channelPreview");
		assertTrue(banner.isOverlayVisible());
		assertTrue(Harness.waitFor(() -> !banner.isOverlayVisible(), 8000));

		// The third digit switches at once, without the 2 s wait.
		Harness.press('0', '0', '3');
		assertEquals("103", tunedId());
		assertFalse(entry.isOverlayVisible());
		// The new channel is also kept as the last channel, which is written on its own thread and
		// so is polled.
		assertTrue(Harness.waitFor(() -> "103".equals(DataManager.getInstance().getCurrentBundle()), 5000));
	}

	@Test
	public void b_purchaseButtonsReportTheirEvents() {
		Harness.press(Harness.SOFT_RIGHT);
		Harness.app.showPurchase(BundleRegistry.findBundle("B2"));
		// DOWN is "right" on the turned screen: buy, later, info.
		Harness.press(Harness.DOWN, Harness.DOWN, Harness.FIRE);
		assertEquals(StringTable.getString("ALERT_PURCHASE_GENERALTERMS_TITLE"), dialogTitle());
		// The soft key closes the first dialog before DOWN and FIRE open the legal terms.
		Harness.press(Harness.SOFT_LEFT, Harness.DOWN, Harness.FIRE);
		assertEquals(StringTable.getString("ALERT_PURCHASE_LEGALTERMS_TITLE"), dialogTitle());
		Harness.press(Harness.SOFT_LEFT);
		assertNull(dialogTitle());
		// Closing the dialogs leaves the purchase pending, and SOFT_RIGHT drops it.
		assertNotNull(field(Harness.app, Harness.app.getClass(), "pendingPurchase"));
		Harness.press(Harness.SOFT_RIGHT);
		assertNull(field(Harness.app, Harness.app.getClass(), "pendingPurchase"));
	}

	@Test
	public void c_aStartingReminderIsToldToTheUser() {
		long now = System.currentTimeMillis();
		// The reminder starts 500 ms from now and ends an hour later, so the scheduler fires it
		// almost at once.
		Scheduler.schedule(new TimedText("Late Film", "Kids Three", now + 500, now + 3600000));
		assertTrue(Harness.waitFor(() -> StringTable.getString("ALERT_REMINDER_TITLE").equals(dialogTitle()), 15000));
		Object lines = field(dialog(), Dialog.class, "lines");
		// Vector.toString joins the wrapped lines with ", ", so removing that separator joins the
		// sentence again across line breaks.
		assertTrue(lines.toString(), lines.toString().replace(", ", " ").contains("Late Film starts now on Kids Three"));
	}
}
