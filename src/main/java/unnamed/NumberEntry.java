package unnamed;

import java.util.Hashtable;

import com.lorvozo.app.AppManager;

/**
 * SKELETON (helper D fills it): the channel number typed in full screen.
 */
public final class NumberEntry {

	public NumberEntry(Hashtable digitImages, Rect area, int backgroundColor, int textColor, int maxDigits) {
	}

	public final void setListener(AppManager listener) {
	}

	public final void addDigit(int keyCode) {
	}

	public final void dispose() {
	}
}
