package unnamed;

import com.lorvozo.app.AppManager;

/**
 * SKELETON (helper D fills it): the bundle purchase window.
 */
public final class PurchaseHandler {

	public PurchaseHandler(AppManager appManager) {
	}

	public final void start(Bundle bundle) {
	}

	public final void draw(Canvas2 g) {
	}

	public final void onKey(int keyAction) {
	}
}
