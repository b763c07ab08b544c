package unnamed;

import com.lorvozo.app.AppManager;

/**
 * SKELETON (helper C fills it): drives the loaders, fills BundleRegistry and tunes channels.
 */
public final class Guide extends ResponseListener {

	private AppManager appManager;

	public Guide(AppManager appManager) {
		this.appManager = appManager;
		ChannelSchedule.setLoader(this);
	}

	public final void start() {
	}

	public static ChannelSchedule getCurrentChannel() {
		return null;
	}

	public static ChannelSchedule getPreviousChannel() {
		return null;
	}

	public static ChannelSchedule getNextChannel() {
		return null;
	}

	public final ChannelSchedule moveBack() {
		return null;
	}

	public final ChannelSchedule moveNext() {
		return null;
	}

	public final void setChannel(ChannelSchedule channel) {
	}

	public final void setCurrentChannel(ChannelSchedule channel) {
	}

	public final void showChannel(ChannelSchedule channel) {
	}

	public final void setProgram(Program program) {
	}

	public final void loadDay(ChannelSchedule schedule, String date) {
	}

	public final void unlockBundle(String bundleId) {
	}

	public final void onSubscriptionLoaded(SubscriptionResult result) {
	}

	public final void onSubscriptionError(Request request, Exception e) {
	}

	public final void onEpgLoaded(EpgDocument doc) {
	}

	public final void onEpgError(Request request, Exception e) {
	}

	public final void onImageLoaded(ResourceRecord record) {
	}

	public final void onSuccess(Request request) {
	}

	public final void onError(Request request, Exception e) {
	}
}
