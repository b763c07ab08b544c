package unnamed;

import java.util.Vector;

/**
 * One programme of a channel. Times are in seconds.
 */
public final class Program {

	public String title;
	public String channelId;
	public String description;
	/** Recording URL; null when the programme has no recording. */
	public String url;
	/** Day of the programme as the server gives it. */
	public String date;
	public long startTime;
	public long endTime;
	/** Start and end as clock text, for example "20:30". */
	public String startText;
	public String endText;
	public ChannelSchedule channel;
	public TimedText reminder;
	public Vector bundles;
	public boolean loaded;

	public final boolean isFuture() {
		return startTime > TimeUtil.getCurrentTime(true);
	}

	/**
	 * A programme that has ended and has a recording can be watched on demand.
	 */
	public final boolean isPlayable() {
		return url != null && endTime <= TimeUtil.getCurrentTime(true);
	}

	/**
	 * A programme that has begun and cannot be watched on demand: confirming it tunes the channel.
	 */
	public final boolean isExpired() {
		return !isFuture() && !isPlayable();
	}

	public final String getDateLabel() {
		int offset = TimeUtil.dayOffset(startTime, TimeUtil.getCurrentTime(true));
		if (offset == 0) {
			return StringTable.getString("BRICK_TODAY");
		}
		if (offset == -1) {
			return StringTable.getString("BRICK_YESTERDAY");
		}
		return date;
	}
}
