package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontRenderer {
	public static void drawText(String text, Hashtable fontGlyphMap, Rect bounds, Graphics g) {

		if(text == null) {
			return;
		}

		// Glyphs are laid left to right from the top-left of bounds; only x and y of bounds are
		// used.
		int offsetX = bounds.x;
		int offsetY = bounds.y;
		Image glyph;

		for(int i = 0; i < text.length(); i++) {
			// Each character must have a glyph in the map, or glyph is null and getWidth
			// throws.
			glyph = (Image) fontGlyphMap.get(text.substring(i, i + 1));
			Drawing.drawRightImageFull(g, glyph, offsetX, offsetY);
			offsetX += glyph.getWidth();
		}
	}
}
