package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.lorvozo.app.AppManager;
import com.lorvozo.app.ui.skins.SkinApp;

/**
 * The bundle purchase window: title, price and description, and a row of buttons (buy, info,
 * legal, later, cancel) moved along with left/right. Fire reports the selected button to
 * AppManager.onPurchaseEvent; the right soft key cancels.
 */
public final class PurchaseHandler {

	/** AppManager.onPurchaseEvent code of each button, in screen order. */
	private static final int[] EVENTS = { 0, 4, 3, 1, 2 };
	private static final int EVENT_CANCEL = 2;

	private final AppManager appManager;
	private Bundle bundle;
	int selected;

	public PurchaseHandler(AppManager appManager) {
		this.appManager = appManager;
	}

	public final void start(Bundle bundle) {
		this.bundle = bundle;
		selected = 0;
		appManager.refresh();
	}

	public final void onKey(int keyAction) {
		int event = handleKey(keyAction);
		if (event >= 0) {
			appManager.onPurchaseEvent(event);
		} else {
			appManager.refresh();
		}
	}

	/**
	 * Moves the selection, or returns the event to report (-1: none).
	 * keyActions: 1 right soft key, 2 fire, 5 left, 6 right.
	 */
	final int handleKey(int keyAction) {
		if (keyAction == 5 && selected > 0) {
			selected--;
		} else if (keyAction == 6 && selected < EVENTS.length - 1) {
			selected++;
		} else if (keyAction == 2) {
			return EVENTS[selected];
		} else if (keyAction == 1) {
			return EVENT_CANCEL;
		}
		return -1;
	}

	public final void draw(Canvas2 g) {
		if (bundle == null) {
			return;
		}
		SkinApp skin = (SkinApp) App.skinManager.getCurrent();
		Graphics graphics = g.graphics;
		Painter.drawItem(skin.purchaseAlertArea, graphics);
		Painter.drawText(skin.purchaseTitleFont.content, bundle.title, 0, skin.purchaseAlertTitleArea.bounds, skin.purchaseTitleFont.layout,
				skin.purchaseTitleFont.state, 0, graphics);
		Painter.drawText(skin.purchaseFont.content, bundle.priceText + "|" + bundle.description, 0, skin.purchaseInfotextArea.bounds, skin.purchaseFont.layout,
				skin.purchaseFont.state, 0, graphics);

		ImageItem[] on = { skin.buttonBuy, skin.buttonInfo, skin.buttonLegal, skin.buttonLater, skin.buttonCancel };
		ImageItem[] off = { skin.buttonBuyOff, skin.buttonInfoOff, skin.buttonLegalOff, skin.buttonLaterOff, skin.buttonCancelOff };
		// The buttons share the buttons area in equal slots, each image centred in its slot.
		Rect area = skin.purchaseButtonsArea.bounds;
		int slot = area.width / on.length;
		for (int i = 0; i < on.length; i++) {
			Image image = Painter.getImage(i == selected ? on[i] : off[i]);
			if (image != null) {
				graphics.drawImage(image, area.x + i * slot + (slot - image.getWidth()) / 2, area.y + (area.height - image.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
