package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Painter contains static helpers to draw images, boxes and wrapped text.
 */
public final class Painter {
	
	
	/**
	 * Shared scratch lists, filled and emptied inside each synchronized drawWrappedText call so
	 * concurrent calls never mix lines.
	 */
	private static final Vector textLines = new Vector();
	private static final Vector textPositions = new Vector();
	
	
	/**
	 * Returns the image associated with the item.
	 */
	public static Image getImage(ImageItem item){
		return ImageCache.getInstance().getImage(item.imageName, false);
	}
	
	/**
	 * Draws a image on a GC with a certain position.
	 */
	public static void drawImage(Image img, Rect area, Graphics g){
		try {
			if (img != null)
				g.drawImage(img, area.x, area.y, 0);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Same as drawImage, with the area offset while drawing and restored afterwards.
	 */
	public static void drawImageOffset(Image img, Rect area, int offsetX, int offsetY, Graphics g){
		// The caller's Rect is shifted in place and shifted back in finally, so it is unchanged
		// after return even on an exception.
		try {
			area.x += offsetX;
			area.y += offsetY;
			drawImage(img, area, g);
		} finally {
			area.x -= offsetX;
			area.y -= offsetY;
		}
	}
	
	/**
	 * Draw an image with the name id.
	 */
	private static void drawNamedImage(String name, Rect area, Graphics g) {
		drawImage(ImageCache.getInstance().getImage(name, false), area, g);
	}
	
	public static void drawItem(ImageItem item, Graphics g){
		drawNamedImage(item.imageName, item.bounds, g);
	}
	
	public static synchronized void drawItemOffset(ImageItem item, int offsetX, int offsetY, Graphics g){
		item.bounds.x += offsetX;
		item.bounds.y += offsetY;
		try {
			drawNamedImage(item.imageName, item.bounds, g);
		} finally {
			item.bounds.x -= offsetX;
			item.bounds.y -= offsetY;
		}
	}
	
	/**
	 * Tile an image on the area. 
	 */
	public static void tileItem(ImageItem item, int offsetX, int offsetY, int width, int height, Graphics g) {
			// The offsetX and offsetY arguments are not used; tiles start at the item's bounds.
			int x, y, clipWidth, clipHeight, i, j, x2, y2;
			Image icon = ImageCache.getInstance().getImage(item.imageName, false);
			i = item.bounds.x;
			j = item.bounds.y;
	        if (icon != null) {
	        	clipWidth = icon.getWidth(); 
	        	clipHeight = icon.getHeight();
	        	y = 0;
	        	// Tile vertically if necessary
	        	while (y < height) {
	        		// The last row is cut to the remaining height, e.g. height 50 with a 20 pixel
	        		// icon gives rows of 20, 20 and 10.
	        		clipHeight = Math.min(clipHeight, height - y);
	        		x = 0;
	        		clipWidth = icon.getWidth(); 
	        		// Tile horizontally
	        		while (x < width) {
	        			clipWidth = Math.min(clipWidth, width - x);
	        			x2 = x + i;
	        			y2 = y + j;
	        			if (clipWidth == icon.getWidth() && clipHeight == icon.getHeight()) {
	        				// No clipping
	        				g.drawImage(icon, x2, y2, 0);
	        			} else {
	        				// Partial tiles are drawn under a clip, which is then reset to the
	        				// whole screen.
	        				g.setClip(x2, y2, clipWidth, clipHeight);
	        				g.drawImage(icon, x2, y2, 0);
	        				g.setClip(0, 0, App.screenWidth, App.screenHeight);
	        			}
	        			x += clipWidth;
	        		}
	        		y += clipHeight;
	        	}	        	
	        }
	}
	
	/**
	 * Draw a filled box with a one pixel outline.
	 * The border argument is not used.
	 */
	public static void drawBox(int bgColor, int borderColor, int border, Rect area, Graphics g) {
		g.setColor(bgColor);
		g.fillRect(area.x,area.y,area.width,area.height);
		
		g.setColor(borderColor);
		int i = 0;
		while (i< 1) {
			g.drawRect(area.x,area.y,area.width,area.height);
			i++;
		}
	}	
	
	/**
	 * Draws a label inside the cell's bounds.
	 */
	public static void drawLabel(String str, Label label, Graphics g) {
		// label.maxLines is passed as lineMax.
		drawText(label.font, str, label.index, label.bounds, label.layout, label.maxLines, 0, g);
	}
	
	/**
	 * Same as drawLabel, with the bounds offset while drawing and restored afterwards.
	 */
	public static synchronized void drawLabelOffset(String str, Label label, int offsetX, int offsetY, Graphics g) {
		label.bounds.x += offsetX;
		label.bounds.y += offsetY;
		try {
			drawText(label.font, str, label.index, label.bounds, label.layout, label.maxLines, 0, g);
		} finally {
			label.bounds.x -= offsetX;
			label.bounds.y -= offsetY;
		}
	}
	
	/**
	 * Draws a text on a GC, this text will be wrap by the size of the boundic box.
	 * The index and ellipsize arguments are not used.
	 */
	public static void drawText(TextRenderer textRenderer, String text, int index, Rect area, Layout layout, int lineMax, int ellipsize, Graphics g) {
		drawWrappedText(textRenderer, text, 0, area, layout, lineMax, 0, g, 0);
	}
	
	/**
	 * Draws wrapped text.
	 * skipLines is the number of leading lines to skip, lineSpacing the extra spacing between lines.
	 * g the graphic object on which we draw. n is not used.
	 */
	private static synchronized void drawWrappedText(TextRenderer textRenderer, String text, int skipLines, Rect area, Layout layout, int lineMax, int lineSpacing, Graphics g,
			int n) {

		int i, j, y, w, h, startY, lineNb, lineHeight;

		lineHeight = textRenderer.getHeight();

		// lineMax 1 draws the text as a single unwrapped line.
		if (lineMax == 1) {
			textLines.addElement(text);
		} else {
			TextUtil.wrapText(textRenderer, text, area.width, textLines);
			lineNb = textLines.size();
			// The skipLines leading lines are dropped only when there are more than skipLines lines.
			if (lineNb > skipLines) {
				for (i = 0; i < skipLines; i++) {
					textLines.removeElementAt(0);
				}
			}
		}	

		h = lineHeight + lineSpacing;
		// Block height is lines times (lineHeight + spacing) minus the trailing spacing, e.g. 3
		// lines of 12 with spacing 2 gives 40.
		j = textLines.size() * h - lineSpacing;
		startY = 0;
		// Vertical alignment applies only when the block fits: in a 60 pixel area a 40 pixel block
		// starts at 10 for align 13, at 20 for align 12, otherwise at 0.
		if (area.height > j) {
			if (layout.align == 13) {
				startY = (area.height - j) / 2;
			} else if (layout.align == 12) {
				startY = area.height - j;
			}
		}
		
		for (i = 0; i < textLines.size(); i++) {
			w = textRenderer.stringWidth(textLines.elementAt(i).toString());
			y = area.y + startY + i * h;
			// mode 3 centers each line, 2 right-aligns it, 1 left-aligns it.
			if (layout.mode == 3) {
				textPositions.addElement(new Point(area.x + (area.width - w) / 2, y));
			} else if (layout.mode == 2) {
				textPositions.addElement(new Point(area.x + area.width - w, y));
			} else if (layout.mode == 1) {
				textPositions.addElement(new Point(area.x, y));
			}		
		}
		
		g.setClip(area.x, area.y, area.width, area.height);
		
		// lineMax 0 or less means no limit; otherwise at most lineMax lines are drawn.
		for (i = 0; i < textLines.size() && (lineMax <= 0 || i + 1 <= lineMax); i++) {
			Point p = (Point) textPositions.elementAt(i);
			textRenderer.drawString(g, textLines.elementAt(i).toString(), p.x, p.y, 0);
			if (lineMax > 0 && i == lineMax) {
				break;
			}			
		}

		g.setClip(0, 0, App.screenWidth, App.screenHeight);
		
		// Scratch lists must be empty before the next call appends to them.
		textLines.removeAllElements();
		textPositions.removeAllElements();
	}
	
	
}
