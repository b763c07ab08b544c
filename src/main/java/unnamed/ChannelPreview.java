package unnamed;

/**
 * SKELETON (helper D fills it): the banner shown while switching channel in full screen.
 */
public final class ChannelPreview {

	public ChannelPreview(ChannelSchedule channel) {
	}

	public final void refresh() {
	}

	public final void release() {
	}
}
