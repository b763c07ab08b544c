package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Wraps the Graphics that a frame is painted on.
 */
public final class FrameGraphics {

	public final Graphics graphics;

	public FrameGraphics(Graphics graphics) {
		this.graphics = graphics;
	}

	/**
	 * An image that failed to load is null and is skipped.
	 */
	public final void drawImage(Image img, int x, int y, int anchor) {
		if (img != null) {
			graphics.drawImage(img, x, y, anchor);
		}
	}
}
