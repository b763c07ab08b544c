package unnamed;

import java.util.Vector;

/**
 * One day of programmes of one channel.
 */
public final class EpgDocument extends BaseResource {

	public Vector programs = new Vector();
	/** The date asked for; null for today. */
	public String date;

	/**
	 * Keeps the request and puts the programmes into its schedule, under the date asked for (the
	 * third parameter, as EpgLoader sends it).
	 */
	public final void applyTo(Request request) {
		setRequest(request);
		Object[] params = request.getParams();
		date = params.length != 3 ? null : params[2].toString();
		((ChannelSchedule) request.getSchedule()).addPrograms(programs, date);
	}
}
