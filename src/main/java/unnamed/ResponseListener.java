package unnamed;

import java.util.Timer;

/**
 * Receives the loaders' answers and runs their follow-up attempts.
 */
public abstract class ResponseListener {

	private static final Timer timer = new Timer();

	/**
	 * The listener runs its own tasks.
	 */
	public static ResponseListener getDispatcher(ResponseListener owner) {
		return owner;
	}

	/**
	 * Runs the task on a thread of its own.
	 */
	public void dispatch(Runnable task) {
		new Thread(task).start();
	}

	public final void submit(Runnable task) {
		getDispatcher(this).dispatch(task);
	}

	public final void submit(Runnable task, long delayMs) {
		timer.schedule(new PostTask(this, task), delayMs);
	}

	public abstract void onSubscriptionLoaded(SubscriptionResult result);

	public abstract void onSubscriptionError(Request request, Exception e);

	public abstract void onEpgLoaded(EpgDocument doc);

	public abstract void onEpgError(Request request, Exception e);

	public abstract void onImageLoaded(ResourceRecord record);

	public abstract void onSuccess(Request request);

	public abstract void onError(Request request, Exception e);
}
