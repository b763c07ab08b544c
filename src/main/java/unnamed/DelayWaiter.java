package unnamed;

import java.util.Date;

public final class DelayWaiter implements Runnable {
	
	private long startTime;
	private Thread thread;

	/**
	 * startTime is the wall clock time, in milliseconds, that run waits for.
	 */
	public DelayWaiter(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * Sleeps until the wall clock reaches startTime; a short or interrupted sleep just loops and
	 * sleeps the remainder.
	 */
	public final void run() {
		// sleep until the start time is reached
		long currentTime;
		while (true) {
			currentTime = new Date().getTime();
			long delta = currentTime - startTime;
			if (delta < 0)
				try {
					Thread.sleep(0 - delta);
				} catch (Exception e) {
				}
			else
				break;
		}
		thread = null;
	}
	
}
