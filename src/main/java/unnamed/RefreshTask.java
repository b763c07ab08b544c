package unnamed;

import java.util.TimerTask;
import java.util.Vector;

import com.lorvozo.app.MyMidlet;
import com.lorvozo.mat.BaseMidlet;

/**
 * Tells the user of the reminders whose programme has started since the last run.
 */
public final class RefreshTask extends TimerTask {

	private static RefreshTask current;

	private final BaseMidlet midlet;
	private final boolean repeat;
	private long lastRun;

	/**
	 * @param repeat false: the task cancels itself after its first run
	 */
	public RefreshTask(BaseMidlet midlet, boolean repeat) {
		this.midlet = midlet;
		this.repeat = repeat;
		lastRun = System.currentTimeMillis();
		current = this;
	}

	public final void run() {
		long now = System.currentTimeMillis();
		Vector started = Scheduler.fetchRange(lastRun, now);
		lastRun = now;
		if (!repeat) {
			cancel();
		}
		if (started.size() == 0) {
			return;
		}
		// One alert, a line per programme: "<title> <ALERT_REMINDER_START> <channel>".
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < started.size(); i++) {
			TimedText reminder = (TimedText) started.elementAt(i);
			if (i > 0) {
				text.append('|');
			}
			text.append(reminder.label).append(' ').append(StringTable.getString("ALERT_REMINDER_START")).append(' ').append(reminder.text);
		}
		((MyMidlet) midlet).appManager.showAlert(StringTable.getString("ALERT_REMINDER_TITLE"), text.toString());
	}

	public static void stop() {
		if (current != null) {
			current.cancel();
			current = null;
		}
	}
}
