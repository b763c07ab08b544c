package unnamed;

import java.util.TimerTask;

import com.lorvozo.mat.BaseMidlet;

/**
 * SKELETON (helper D fills it): tells the user of reminders whose programme starts.
 */
public final class RefreshTask extends TimerTask {

	public RefreshTask(BaseMidlet midlet, boolean repeat) {
	}

	public final void run() {
	}

	public static void stop() {
	}
}
