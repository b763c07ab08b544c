/*
 * Drawing helpers for a display used in a rotated orientation, plus an alpha filter. The "Right"
 * methods take a rectangle in logical coordinates and draw it at device x = displayHeight - y - h,
 * device y = x, with width and height swapped. Images are also turned with Sprite.TRANS_ROT90.
 * Image failures are printed and the draw is skipped.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.lorvozo.mat.DeviceConfig;

public final class Drawing {
	
	private static final Hashtable cache = new Hashtable();
	
	public final static Image applyAlpha(Image img, int alpha) {
		int width = img.getWidth();
		int height = img.getHeight();
		int[] rgb = new int[width * height];
		
		img.getRGB(rgb, 0, width, 0, 0, width, height);
		int[] pixels = rgb;
		int pixelsLength = pixels.length;
		int pixel, opacity;
		for (int i = 0; i < pixelsLength; i++) {
			pixel =  pixels[i];
			opacity = pixel & 0xFF000000;
			pixel = pixel & 0x00FFFFFF;
			if (opacity == 255) {
				pixels[i] = (pixel | alpha);
			} else if (opacity != 0) { 				// 0
				// The target alpha is read from the top byte of alpha and scaled by the pixel's
				// own alpha. With alpha 0x80000000, an opaque pixel gets 255*128/255 = 128 and a
				// half-transparent one gets 128*128/255 = 64. Fully transparent pixels are left as
				// they are.
				opacity = (opacity >>> 24) * (alpha >>> 24) / 255;
				pixels[i] = (pixel | ((opacity & 0xFF) << 24));
			} 
		}
		return Image.createRGBImage(pixels, width, height, true);
	}

	public final static void drawRightRect(Graphics gc, int x, int y, int width, int height) {
		// With displayHeight 320, x=10, y=20, width=100 and height=30, this draws at (270, 10)
		// with size 30 by 100.
		gc.drawRect(DeviceConfig.displayHeight - y - height, x, height, width); 
	}
	
	public final static void fillRightRect(Graphics g, int x, int y, int width, int height) { 
		g.fillRect(DeviceConfig.displayHeight - y - height, x, height, width);
	}

	public final static void drawRightImage(Graphics gc, Image image, int x, int y, int width, int height) {
		// The source region inside the image starts at the same (x, y) as the logical destination.
		drawRightImageRegion(gc, x, y, image, x, y, width, height);
	}
	
	public final static void drawRightImageRegion(Graphics gc, int x, int y, Image image, int x1, int y1, int w, int h) {
		try {
			gc.drawRegion(image, x1, y1, w, h, Sprite.TRANS_ROT90, DeviceConfig.displayHeight - y - h, x, Graphics.TOP | Graphics.LEFT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final static void drawRightImageFull(Graphics gc, Image image, int x, int y) {
		try {
			int w = image.getWidth();
			int h = image.getHeight();
			gc.drawRegion(image, 0, 0, w, h, Sprite.TRANS_ROT90, DeviceConfig.displayHeight - y - h, x, Graphics.TOP | Graphics.LEFT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
