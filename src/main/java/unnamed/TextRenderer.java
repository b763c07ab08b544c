/*
 * Declares text metrics and anchored drawing for subclasses to implement; drawStringWithWidth adds
 * a width argument whose meaning each subclass defines.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Font-like drawing interface.
 */
public abstract class TextRenderer {
    public abstract int getHeight();
    public abstract int stringWidth(String text);
    public abstract void drawString(Graphics g, String text, int x, int y, int anchor);
    public abstract void drawStringWithWidth(Graphics g, String text, int x, int y, int anchor, int width);
}
