package unnamed;

import java.util.Vector;

/**
 * SKELETON (helper D fills it): resume points and the last channel, kept in a RecordStore.
 */
public final class DataManager {

	private static DataManager instance;

	public static DataManager getInstance() {
		if (instance == null) {
			instance = new DataManager();
		}
		return instance;
	}

	public final void saveResume(Program program, int seconds) {
	}

	public final ResumeInfo getResume(Program program) {
		return new ResumeInfo(0);
	}

	public final void setLastChannel(String channelId) {
	}

	public final String getCurrentBundle() {
		return null;
	}

	public final Vector getBundles(Program program) {
		return null;
	}
}
