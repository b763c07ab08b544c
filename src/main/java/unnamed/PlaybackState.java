/*
 * Records the channel and programme now playing, plus a mode telling whether setChannelProgram
 * (LIVE) or setVodProgram (VOD) stored them. Both setters replace channel and programme together.
 */
package unnamed;

/**
 * What is playing: the tuned channel and its live programme, or a recording.
 */
public final class PlaybackState {

	public static final int LIVE = 1;
	public static final int VOD = 2;
	public static final int LOCKED = 3;

	/** 0 when nothing plays. */
	public int mode;

	private ChannelSchedule channel;
	private Program program;

	public final void setChannelProgram(ChannelSchedule channel, Program program) {
		this.channel = channel;
		this.program = program;
		// A LOCKED mode is kept. Only a direct write to the public mode field leaves it.
		if (mode != LOCKED) {
			mode = LIVE;
		}
	}

	public final void setVodProgram(ChannelSchedule channel, Program program) {
		this.channel = channel;
		this.program = program;
		if (mode != LOCKED) {
			mode = VOD;
		}
	}

	/**
	 * Returns false while LOCKED, even after setVodProgram has stored a recording.
	 */
	public final boolean isVodActive() {
		return mode == VOD;
	}

	public final ChannelSchedule getCurrentChannel() {
		return channel;
	}

	public final Program getCurrentProgram() {
		return program;
	}
}
