package unnamed;

import javax.microedition.lcdui.Image;

import com.lorvozo.app.ui.skins.SkinApp;

/**
 * The banner shown while switching channel in full screen: the switching image and the channel's
 * logo, painted straight onto the screen over the video. Shown from creation until HIDE_DELAY ms
 * after refresh() (the switch is done).
 */
public final class ChannelPreview implements Updater, Drawable {

	private static final int HIDE_DELAY = 2000;

	private final ChannelSchedule channel;
	private boolean shown = true;
	/** Time left before hiding; -1 until refresh(). */
	private int remaining = -1;

	public ChannelPreview(ChannelSchedule channel) {
		this.channel = channel;
		MainController.getInstance().addUpdater(this);
		MainController.getInstance().addDrawable(this);
		MainController.getInstance().refreshRegions();
	}

	public final void refresh() {
		remaining = HIDE_DELAY;
	}

	public final void release() {
		MainController.getInstance().removeUpdater(this);
		MainController.getInstance().removeDrawable(this);
		MainController.getInstance().refreshRegions();
	}

	public final void update(int delta) {
		if (shown && remaining >= 0) {
			remaining -= delta;
			if (remaining <= 0) {
				shown = false;
				MainController.getInstance().refreshRegions();
			}
		}
	}

	public final boolean isVisible() {
		return false;
	}

	public final void paint(FrameGraphics g) {
	}

	public final boolean isOverlayVisible() {
		return shown;
	}

	/**
	 * Paints on the screen itself, turned a quarter like the off-screen buffer (see Drawing).
	 */
	public final void paintOverlay(FrameGraphics canvas) {
		SkinApp skin = (SkinApp) App.skinManager.getCurrent();
		Image banner = Painter.getImage(skin.fullscreenSwitchingChannel);
		if (banner != null) {
			Drawing.drawRightImageFull(canvas.graphics, banner, skin.fullscreenSwitchingChannel.bounds.x, skin.fullscreenSwitchingChannel.bounds.y);
		}
		Image logo = ImageCache.getInstance().getImage("LogoNowShowingEnabled" + channel.channelId, true);
		if (logo != null) {
			Drawing.drawRightImageFull(canvas.graphics, logo, skin.fullscreenChannelIcon.bounds.x, skin.fullscreenChannelIcon.bounds.y);
		}
	}
}
