/*
 * Drives the button selection of PurchaseHandler, built with a null argument, by key codes: as the
 * assertions show, 6 moves one button on, 5 one back, 2 fires the selected button and 1 cancels.
 * Moves return -1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PurchaseHandlerTest {

	/** Buttons buy, later, info, legal, cancel report 0, 1, 4, 3, 2. */
	@Test
	public void fireReportsTheSelectedButton() {
		PurchaseHandler h = new PurchaseHandler(null);
		assertEquals(-1, h.handleKey(5));
		assertEquals(0, h.handleKey(2));
		int[] events = { 1, 4, 3, 2, 2 };
		// Stepping five times from buy reaches cancel after four, and the fifth step stays on
		// cancel, so the selection does not wrap.
		for (int i = 0; i < events.length; i++) {
			assertEquals(-1, h.handleKey(6));
			assertEquals(events[i], h.handleKey(2));
		}
		// One step back from cancel selects legal.
		assertEquals(-1, h.handleKey(5));
		assertEquals(3, h.handleKey(2));
	}

	@Test
	public void rightSoftKeyCancelsWhateverIsSelected() {
		PurchaseHandler h = new PurchaseHandler(null);
		// Key 1 reports cancel without moving the selection, so a later fire still buys.
		assertEquals(2, h.handleKey(1));
		assertEquals(-1, h.handleKey(0));
		assertEquals(-1, h.handleKey(3));
		assertEquals(0, h.handleKey(2));
	}
}
