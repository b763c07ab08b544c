package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Font-like drawing interface. The meaning of the int parameters is left to each subclass.
 */
public abstract class TextRenderer {
    public abstract int getHeight();
    public abstract int stringWidth(String text);
    public abstract void drawString(Graphics g, String text, int p1, int p2, int p3);
    public abstract void drawStringWithWidth(Graphics g, String text, int p1, int p2, int p3, int p4);
}
