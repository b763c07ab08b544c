/*
 * A thread carrying a task type, an optional payload and a string for its Runnable. The setters
 * must run before start so that run can read them through Thread.currentThread.
 */
package unnamed;

public final class WorkerThread extends Thread {

	private int taskType;
	private Object payload;
	private String data;

	public WorkerThread(Runnable runnable) {
		super(runnable);
	}

	public final void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	public final int getTaskType() {
		return taskType;
	}

	public final Object getPayload() {
		return payload;
	}

	public final void setPayload(Object payload) {
		this.payload = payload;
	}

	public final String getData() {
		return data;
	}

	public final void setData(String data) {
		this.data = data;
	}


}
