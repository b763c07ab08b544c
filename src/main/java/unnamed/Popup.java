package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The programme description shown over the brick once the guide has been idle: a filled box with
 * the wrapped text, a page of at most maxLines lines at a time. Its time runs in steps of step ms;
 * each page stays for delay ms, and after the last one the popup stops and tells its listener.
 */
public final class Popup {

	private static final int BOX_COLOR = 0x000000;
	private static final int BORDER_COLOR = 0xFFFFFF;

	private final TextRenderer renderer;
	private final Rect bounds;
	private final Layout layout;
	private final int delay, step;
	private final int pageLines;
	private final Vector lines;

	private OnScreenDisplay listener;
	private boolean running;
	private int firstLine;
	private int pageTime;
	private int stepTime;

	public Popup(TextRenderer renderer, String text, int index, Rect bounds, Layout layout, int delay, int step, int maxLines) {
		this.renderer = renderer;
		this.bounds = bounds;
		this.layout = layout;
		this.delay = delay;
		this.step = step;
		lines = TextUtil.wrapText(renderer, text, bounds.width - 4);
		int fit = bounds.height / renderer.getHeight();
		pageLines = Math.max(1, Math.min(maxLines, fit));
	}

	public final void setListener(OnScreenDisplay listener) {
		this.listener = listener;
	}

	/** A popup with no text does not show. */
	public final void start() {
		running = lines.size() > 0;
		firstLine = 0;
		pageTime = 0;
		stepTime = 0;
		repaint();
	}

	public final void stop() {
		running = false;
		repaint();
	}

	public final void update(int delta) {
		if (!running) {
			return;
		}
		stepTime += delta;
		while (running && stepTime >= step) {
			stepTime -= step;
			pageTime += step;
			if (pageTime >= delay) {
				pageTime = 0;
				firstLine += pageLines;
				if (firstLine >= lines.size()) {
					stop();
					if (listener != null) {
						listener.tick();
					}
				} else {
					repaint();
				}
			}
		}
	}

	public final boolean isRunning() {
		return running;
	}

	public final void paint(Graphics g) {
		if (!running) {
			return;
		}
		g.setColor(BOX_COLOR);
		g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		g.setColor(BORDER_COLOR);
		g.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
		g.setClip(bounds.x + 1, bounds.y + 1, bounds.width - 2, bounds.height - 2);
		int y = bounds.y;
		for (int i = firstLine; i < lines.size() && i < firstLine + pageLines; i++) {
			String line = (String) lines.elementAt(i);
			int x = bounds.x + 2;
			if (layout.mode == 3) {
				x = bounds.x + (bounds.width - renderer.stringWidth(line)) / 2;
			} else if (layout.mode == 2) {
				x = bounds.x + bounds.width - 2 - renderer.stringWidth(line);
			}
			renderer.drawString(g, line, x, y, 0);
			y += renderer.getHeight();
		}
		g.setClip(0, 0, App.screenWidth, App.screenHeight);
	}

	private void repaint() {
		MainController.getInstance().addDirtyRegion(bounds);
	}
}
