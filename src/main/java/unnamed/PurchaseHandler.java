package unnamed;

import javax.microedition.lcdui.Graphics;

import com.lorvozo.app.AppManager;
import com.lorvozo.app.ui.skins.SkinApp;

/**
 * The bundle purchase window: title, price and description, and a row of buttons (buy, later,
 * info, legal, cancel, as the skin places them) moved along with left/right. Fire reports the selected button to
 * AppManager.onPurchaseEvent; the right soft key cancels.
 */
public final class PurchaseHandler {

	/** AppManager.onPurchaseEvent code of each button, left to right. */
	private static final int[] EVENTS = { 0, 1, 4, 3, 2 };
	private static final int EVENT_CANCEL = 2;
	private static final Layout CENTRED = new Layout();

	static {
		CENTRED.mode = 3;
	}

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

	public final void draw(FrameGraphics g) {
		if (bundle == null) {
			return;
		}
		SkinApp skin = (SkinApp) App.skinManager.getCurrent();
		Graphics graphics = g.graphics;
		Painter.drawItem(skin.purchaseAlertArea, graphics);
		Painter.drawText(skin.purchaseTitleFont.font, bundle.title, 0, skin.purchaseAlertTitleArea.bounds, skin.purchaseTitleFont.layout,
				skin.purchaseTitleFont.maxLines, 0, graphics);
		Painter.drawText(skin.purchaseFont.font, bundle.priceText + "|" + bundle.description, 0, skin.purchaseInfotextArea.bounds, skin.purchaseFont.layout,
				skin.purchaseFont.maxLines, 0, graphics);

		ImageItem[] on = { skin.buttonBuy, skin.buttonLater, skin.buttonInfo, skin.buttonLegal, skin.buttonCancel };
		ImageItem[] off = { skin.buttonBuyOff, skin.buttonLaterOff, skin.buttonInfoOff, skin.buttonLegalOff, skin.buttonCancelOff };
		for (int i = 0; i < on.length; i++) {
			ImageItem button = i == selected ? on[i] : off[i];
			Painter.drawItem(button, graphics);
			// The button's label (a string key) is its caption, centred on it.
			Painter.drawText(skin.purchaseFont.font, skin.getText(button.label), 0, button.bounds, CENTRED, 1, 0, graphics);
		}
	}
}
