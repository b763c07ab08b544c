package unnamed;

/**
 * One call to the server: its parameters and the schedule it is for. type tells the guide what to
 * do with the answer.
 */
public final class Request {

	public static final int TYPE_SUBSCRIPTION = 0;
	public static final int TYPE_EPG = 1;
	public static final int TYPE_IMAGE = 2;
	public static final int TYPE_PLAY_CHANNEL = 3;
	public static final int TYPE_SWITCH_CHANNEL = 4;
	public static final int TYPE_PLAY_PROGRAM = 5;

	public final int type;
	private Object[] params;
	private Object schedule;
	public Program program;

	public Request(int type, Object[] params, Object schedule) {
		this.type = type;
		this.params = params;
		this.schedule = schedule;
	}

	public final Object[] getParams() {
		return params;
	}

	public final void setParams(Object[] params) {
		this.params = params;
	}

	public final Object getSchedule() {
		return schedule;
	}
}
