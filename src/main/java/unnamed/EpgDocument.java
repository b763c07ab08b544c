package unnamed;

import java.util.Vector;

/**
 * SKELETON (helper A fills it): one day of programmes of one channel.
 */
public final class EpgDocument extends BaseResource {

	public Vector programs = new Vector();
	/** The date asked for; null for today. */
	public String date;

	public final void applyTo(Request request) {
		setRequest(request);
	}
}
