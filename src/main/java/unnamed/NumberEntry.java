package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.lorvozo.app.AppManager;

/**
 * The channel number typed in full screen, drawn with the digit images straight onto the screen
 * over the video. After TIMEOUT ms without a digit, or once maxDigits are typed, the enabled
 * channel with that number is tuned and the entry hides until the next digit.
 */
public final class NumberEntry implements Updater, Drawable {

	private static final int TIMEOUT = 2000;

	private final Hashtable digitImages;
	private final Rect area;
	private final int backgroundColor;
	private final int textColor;
	private final int maxDigits;
	private AppManager listener;
	private final StringBuffer digits = new StringBuffer();
	private int idle;

	public NumberEntry(Hashtable digitImages, Rect area, int backgroundColor, int textColor, int maxDigits) {
		this.digitImages = digitImages;
		this.area = area;
		this.backgroundColor = backgroundColor;
		this.textColor = textColor;
		this.maxDigits = maxDigits;
		MainController.getInstance().addUpdater(this);
		MainController.getInstance().addDrawable(this);
	}

	public final void setListener(AppManager listener) {
		this.listener = listener;
	}

	/**
	 * @param keyCode '0' to '9'
	 */
	public final void addDigit(int keyCode) {
		digits.append((char) keyCode);
		idle = 0;
		listener.refresh();
		if (digits.length() >= maxDigits) {
			commit();
		}
	}

	public final void update(int delta) {
		if (digits.length() > 0) {
			idle += delta;
			if (idle >= TIMEOUT) {
				commit();
			}
		}
	}

	private void commit() {
		ChannelSchedule channel = findChannel(Integer.parseInt(digits.toString()));
		digits.setLength(0);
		if (channel != null) {
			listener.switchChannel(channel);
		}
		listener.refresh();
	}

	/**
	 * The enabled channel whose number (serviceId) is number, or null.
	 */
	private static ChannelSchedule findChannel(int number) {
		for (int i = 0; i < BundleRegistry.groups.size(); i++) {
			ChannelSchedule channel = (ChannelSchedule) BundleRegistry.groups.elementAt(i);
			if (channel.enabled && channel.serviceId == number) {
				return channel;
			}
		}
		return null;
	}

	public final void dispose() {
		MainController.getInstance().removeUpdater(this);
		MainController.getInstance().removeDrawable(this);
	}

	public final boolean isVisible() {
		return false;
	}

	public final void paint(FrameGraphics g) {
	}

	public final boolean isOverlayVisible() {
		return digits.length() > 0;
	}

	/**
	 * Paints on the screen itself, which is turned a quarter: the Drawing "Right" calls place
	 * logical coordinates.
	 */
	public final void paintOverlay(FrameGraphics canvas) {
		Graphics g = canvas.graphics;
		String text = digits.toString();
		int width = 0;
		int height = 0;
		for (int i = 0; i < text.length(); i++) {
			Image digit = (Image) digitImages.get(text.substring(i, i + 1));
			width += digit.getWidth();
			height = Math.max(height, digit.getHeight());
		}
		g.setColor(backgroundColor);
		Drawing.fillRightRect(g, area.x, area.y, area.width, area.height);
		g.setColor(textColor);
		Drawing.drawRightRect(g, area.x, area.y, area.width, area.height);
		FontRenderer.drawText(text, digitImages, new Rect(area.x + (area.width - width) / 2, area.y + (area.height - height) / 2, width, height), g);
	}
}
