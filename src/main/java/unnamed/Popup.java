package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * SKELETON (helper B fills it): the programme description shown over the brick.
 */
public final class Popup {

	public Popup(TextRenderer renderer, String text, int index, Rect bounds, Layout layout, int delay, int step, int lines) {
	}

	public final void setListener(LayoutManager listener) {
	}

	public final void start() {
	}

	public final void stop() {
	}

	public final void update(int delta) {
	}

	public final boolean isRunning() {
		return false;
	}

	public final void paint(Graphics g) {
	}
}
