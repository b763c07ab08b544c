package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import com.lorvozo.app.AppManager;

/**
 * Drives the loaders, fills BundleRegistry and tunes channels. The loaders call back on their own
 * threads.
 */
public final class Guide extends ResponseListener {

	private AppManager appManager;

	/** Channel to tune at startup once its today's EPG has been applied or has failed. */
	private ChannelSchedule pendingTune;

	public Guide(AppManager appManager) {
		this.appManager = appManager;
		ChannelSchedule.setLoader(this);
	}

	public final void start() {
		submit(new SubscriptionLoader(this, new Request(Request.TYPE_SUBSCRIPTION, new Object[] { App.clientId }, null)));
	}

	/** The channel at BundleRegistry.selectedIndex, or null. */
	public static ChannelSchedule getCurrentChannel() {
		int i = BundleRegistry.selectedIndex;
		return i >= 0 && i < BundleRegistry.groups.size() ? (ChannelSchedule) BundleRegistry.groups.elementAt(i) : null;
	}

	public static ChannelSchedule getPreviousChannel() {
		int i = BundleRegistry.selectedIndex;
		return getCurrentChannel() != null && i > 0 ? (ChannelSchedule) BundleRegistry.groups.elementAt(i - 1) : null;
	}

	public static ChannelSchedule getNextChannel() {
		int i = BundleRegistry.selectedIndex;
		return i >= 0 && i + 1 < BundleRegistry.groups.size() ? (ChannelSchedule) BundleRegistry.groups.elementAt(i + 1) : null;
	}

	/** Selects the previous channel; null (and no move) at the first one. */
	public final ChannelSchedule moveBack() {
		ChannelSchedule channel = getPreviousChannel();
		setChannel(channel);
		return channel;
	}

	/** Selects the next channel; null (and no move) at the last one. */
	public final ChannelSchedule moveNext() {
		ChannelSchedule channel = getNextChannel();
		setChannel(channel);
		return channel;
	}

	/** Selects the channel in the guide without tuning it. */
	public final void setChannel(ChannelSchedule channel) {
		// resumeApp may ask for the last channel before the list has arrived.
		if (channel != null) {
			BundleRegistry.selectedIndex = BundleRegistry.groups.indexOf(channel);
		}
	}

	/** Selects and tunes the channel. */
	public final void setCurrentChannel(ChannelSchedule channel) {
		if (channel == null) {
			return;
		}
		setChannel(channel);
		requestLink(Request.TYPE_PLAY_CHANNEL, streamUrl(channel), channel, null);
	}

	/** Switches to the channel while another one plays. */
	public final void showChannel(ChannelSchedule channel) {
		setChannel(channel);
		requestLink(Request.TYPE_SWITCH_CHANNEL, streamUrl(channel), channel, null);
	}

	/** Plays the recording of a programme. */
	public final void setProgram(Program program) {
		requestLink(Request.TYPE_PLAY_PROGRAM, program.url, program.channel, program);
	}

	private static String streamUrl(ChannelSchedule channel) {
		return "http://" + App.serverAddress + "/stream/" + channel.channelId;
	}

	private void requestLink(int type, String url, ChannelSchedule channel, Program program) {
		Request request = new Request(type, new Object[] { url }, channel);
		request.program = program;
		submit(new TaskGetValidateLink(this, request));
	}

	/** Loads one more day of the channel's programmes, unless it is loaded or loading. */
	public final void loadDay(ChannelSchedule schedule, String date) {
		if (schedule.isLoading(date) || schedule.isLoadingKey(date)) {
			return;
		}
		schedule.markLoading(date);
		submit(new EpgLoader(this, new Request(Request.TYPE_EPG, new Object[] { schedule.channelId, BundleRegistry.clientId, date }, schedule)));
	}

	/**
	 * Asks the billing service for the bundle, on a thread of its own. Only an answer 200 unlocks
	 * it.
	 */
	public final void unlockBundle(final String bundleId) {
		submit(new Runnable() {
			public void run() {
				int code = -1;
				HttpConnection connection = null;
				try {
					connection = (HttpConnection) Connector.open(BundleRegistry.findBundle(bundleId).url);
					App.setupConnection(connection);
					code = connection.getResponseCode();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (connection != null) {
						try {
							connection.close();
						} catch (Exception e) {
						}
					}
				}
				System.out.println("unlockBundle " + bundleId + " answer " + code);
				if (code == HttpConnection.HTTP_OK) {
					BundleRegistry.enabledIds.addElement(bundleId);
					BundleRegistry.refreshGroups();
					appManager.showBundleAlert(bundleId);
				} else {
					appManager.dismissAlert();
					appManager.onPurchaseEvent(1);
					appManager.showAlert(StringTable.getString("ALERT_PURCHASE_TITLE"), StringTable.getString("ALERT_PURCHASE_FAILED"));
				}
			}
		});
	}

	public final void onSubscriptionLoaded(SubscriptionResult result) {
		BundleRegistry.groups = result.channels;
		BundleRegistry.bundles = result.bundles;
		BundleRegistry.enabledIds = result.enabledIds;
		BundleRegistry.selectedIndex = -1;
		BundleRegistry.clientId = result.clientId;
		BundleRegistry.selectedBundleId = result.selectedBundleId;
		BundleRegistry.selectedMessage = result.selectedMessage;
		BundleRegistry.selectedBundleTitle = result.selectedBundleTitle;
		BundleRegistry.refreshGroups();

		SplashScreen splash = appManager.menuView;
		if (splash != null) {
			splash.loadSorImages();
		}

		// The last channel if it can still be watched, else the first one that can.
		ChannelSchedule tune = BundleRegistry.findGroup(DataManager.getInstance().getCurrentBundle());
		int i;
		if (tune != null && !tune.enabled) {
			tune = null;
		}
		for (i = 0; tune == null && i < BundleRegistry.groups.size(); i++) {
			ChannelSchedule channel = (ChannelSchedule) BundleRegistry.groups.elementAt(i);
			if (channel.enabled) {
				tune = channel;
			}
		}
		ChannelSchedule first = BundleRegistry.groups.isEmpty() ? null : (ChannelSchedule) BundleRegistry.groups.elementAt(0);
		boolean mandatory = result.updateUrl != null && result.updateMandatory;
		setChannel(tune != null ? tune : first);
		synchronized (this) {
			pendingTune = mandatory ? null : tune;
		}

		if (result.updateUrl != null) {
			appManager.showUpdatePrompt(result.updateUrl, result.updateMandatory);
		}

		for (i = 0; i < BundleRegistry.groups.size(); i++) {
			ChannelSchedule channel = (ChannelSchedule) BundleRegistry.groups.elementAt(i);
			Object[] params = new Object[] { channel.channelId, BundleRegistry.clientId };
			channel.markLoading(null);
			submit(new EpgLoader(this, new Request(Request.TYPE_EPG, params, channel)));
			if (ImageStore.get("LogoBig" + channel.channelId) == null) {
				submit(new ImageFetcher(this, new Request(Request.TYPE_IMAGE, params, channel)));
			}
		}

		if (tune == null && !mandatory) {
			// Nothing can be watched: offer the first channel's bundle. With no bundle to buy there
			// is nothing the program can show, so the user is told and can only leave.
			Bundle bundle = first != null ? first.getBundle() : null;
			if (bundle != null) {
				appManager.showPurchase(bundle);
			} else {
				appManager.showFatalError(null, StringTable.getString("ALERT_NO_BUNDLES_AVAILABLE"));
			}
		}
	}

	public final void onSubscriptionError(Request request, Exception e) {
		appManager.showFatalError(null, StringTable.getString("ALERT_CONNECTION_FAILED_TEXT"));
	}

	/** The loader has already put the programmes into the schedule. */
	public final void onEpgLoaded(EpgDocument doc) {
		ChannelSchedule channel = (ChannelSchedule) doc.getRequest().getSchedule();
		PlaybackState state = appManager.playbackState;
		if (state.getCurrentChannel() == channel && state.getCurrentProgram() == null) {
			state.setChannelProgram(channel, channel.getCurrent());
		}
		// On the first programme of the list (the first hour of the day) the guide cannot move
		// back, and only moving back loads the day before: load it now.
		Program first = channel.getCurrent();
		if (first != null && channel.getPrevious() == null) {
			loadDay(channel, TimeUtil.formatDate(first.startTime - 86400L));
		}
		appManager.refresh();
		tunePending(channel);
	}

	public final void onEpgError(Request request, Exception e) {
		ChannelSchedule channel = (ChannelSchedule) request.getSchedule();
		Object[] params = request.getParams();
		channel.clearLoading(params.length == 3 ? (String) params[2] : null);
		tunePending(channel);
	}

	private void tunePending(ChannelSchedule channel) {
		synchronized (this) {
			if (pendingTune != channel) {
				return;
			}
			pendingTune = null;
		}
		setCurrentChannel(channel);
	}

	public final void onImageLoaded(ResourceRecord record) {
		String id = record.getChannel().channelId;
		String[] keys = { "LogoBig" + id, "LogoSmall" + id, "LogoNowShowingEnabled" + id, "LogoNowShowingDisabled" + id };
		byte[][] data = { record.getImageData(), record.getThumbnailData(), record.getNowShowingEnabledData(), record.getNowShowingDisabledData() };
		for (int i = 0; i < keys.length; i++) {
			if (data[i] != null) {
				ImageStore.put(keys[i], data[i]);
			}
			ImageCache.getInstance().remove(keys[i]);
		}
		appManager.refresh();
	}

	public final void onSuccess(Request request) {
		String link = request.getParams()[0].toString();
		ChannelSchedule channel = (ChannelSchedule) request.getSchedule();
		if (request.type == Request.TYPE_PLAY_CHANNEL) {
			appManager.showChannel(link, channel);
		} else if (request.type == Request.TYPE_SWITCH_CHANNEL) {
			appManager.showChannel(link, channel);
			appManager.onFastChannelSwitched();
		} else if (request.type == Request.TYPE_PLAY_PROGRAM) {
			appManager.showProgram(link, request.program);
		}
	}

	public final void onError(Request request, Exception e) {
		if (request.type == Request.TYPE_IMAGE) {
			System.out.println("Logos of channel " + request.getParams()[0] + " not loaded: " + e);
		} else {
			appManager.showAlert(null, StringTable.getString("ALERT_STREAMING_CONNECTION_FAILED_TEXT"));
		}
	}
}
