package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * A message box painted from the skin's alert items: the area image, the title label and the text
 * label, whose font and width wrap the text ('|' breaks a line). Up and down scroll the text when
 * it is longer than the label holds; arrows show that there is more. BaseManager opens and closes
 * it: a soft key that has a command closes it and hands the command to the listener; a timed
 * dialog closes itself.
 */
public final class Dialog {

	public static final int FLAG_OK_ONLY = 1;

	public static final Command okCommand = new Command("", Command.OK, 1);
	public static final Command cancelCommand = new Command("", Command.CANCEL, 1);
	public static final Command yesCommand = new Command("", Command.OK, 1);
	public static final Command noCommand = new Command("", Command.CANCEL, 1);

	final BaseManager listener;
	final Command left, right;
	private final String title;
	private final Vector lines;
	private int firstLine;
	/** Milliseconds until the dialog closes itself; 0 for a dialog that waits for a key. */
	private int timeLeft;

	/** The soft keys the dialog replaced, put back when it closes. */
	Command savedLeft, savedRight;

	Dialog(BaseManager listener, Command left, Command right, String title, String text, int millis) {
		this.listener = listener;
		this.left = left;
		this.right = right;
		this.title = title;
		this.timeLeft = millis;
		Label cell = App.skinManager.getCurrent().alertText;
		lines = TextUtil.wrapText(cell.font, text, cell.bounds.width);
	}

	/** How many lines the text label holds. */
	private int visibleLines() {
		Label cell = App.skinManager.getCurrent().alertText;
		int n = cell.bounds.height / cell.font.getHeight();
		return n < 1 ? 1 : n;
	}

	final boolean hasPrevious() {
		return firstLine > 0;
	}

	final boolean hasNext() {
		return firstLine + visibleLines() < lines.size();
	}

	/**
	 * Moves the text one line up (-1) or down (1); false when it cannot move that way.
	 */
	final boolean scroll(int direction) {
		if (direction < 0 ? !hasPrevious() : !hasNext()) {
			return false;
		}
		firstLine += direction;
		return true;
	}

	/**
	 * Counts down a timed dialog; true once its time is over.
	 */
	final boolean tick(int millis) {
		if (timeLeft <= 0) {
			return false;
		}
		timeLeft -= millis;
		return timeLeft <= 0;
	}

	final void paint(Graphics g) {
		Skin skin = App.skinManager.getCurrent();
		Painter.drawItem(skin.alertArea, g);
		if (title != null) {
			Painter.drawLabel(title, skin.alertTitle, g);
		}

		Label cell = skin.alertText;
		Rect area = cell.bounds;
		TextRenderer font = cell.font;
		int lineHeight = font.getHeight();
		int count = Math.min(visibleLines(), lines.size() - firstLine);
		int y = area.y;
		// A text that fits is centred vertically when the label asks for it (align 13).
		if (cell.layout.align == 13 && lines.size() <= visibleLines()) {
			y += (area.height - count * lineHeight) / 2;
		}
		g.setClip(area.x, area.y, area.width, area.height);
		for (int i = 0; i < count; i++) {
			String line = (String) lines.elementAt(firstLine + i);
			int x = area.x;
			if (cell.layout.mode == 3) {
				x += (area.width - font.stringWidth(line)) / 2;
			} else if (cell.layout.mode == 2) {
				x += area.width - font.stringWidth(line);
			}
			font.drawString(g, line, x, y + i * lineHeight, 0);
		}
		g.setClip(0, 0, App.screenWidth, App.screenHeight);

		if (hasPrevious()) {
			Painter.drawItem((ImageItem) skin.itemsById.get("alert.arrow.up"), g);
		}
		if (hasNext()) {
			Painter.drawItem((ImageItem) skin.itemsById.get("alert.arrow.dw"), g);
		}
	}
}
