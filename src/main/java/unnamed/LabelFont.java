/*
 * Draws and measures text with one fixed lcdui Font and colour, both given at construction.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws a Label's text in a system font and colour, as the skin gives them.
 */
public final class LabelFont extends TextRenderer {

	private final Font font;
	private final int color;

	public LabelFont(Font font, int color) {
		this.font = font;
		this.color = color;
	}

	public final int getHeight() {
		return font.getHeight();
	}

	public final int stringWidth(String text) {
		return font.stringWidth(text);
	}

	public final void drawString(Graphics g, String text, int x, int y, int anchor) {
		g.setFont(font);
		g.setColor(color);
		// An anchor of 0 is taken as TOP|LEFT. Any other value is passed through unchanged.
		g.drawString(text, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}

	/**
	 * The width argument is not used, so the whole string is drawn as in drawString.
	 */
	public final void drawStringWithWidth(Graphics g, String text, int x, int y, int anchor, int width) {
		drawString(g, text, x, y, anchor);
	}
}
