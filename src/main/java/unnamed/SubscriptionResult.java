package unnamed;

import java.util.Vector;

/**
 * The client's subscription alternatives, bundles and channels, as SubscriptionParser reads them.
 */
public final class SubscriptionResult extends BaseResource {

	/** BundleInfo per alternative; the selected one is the client's. */
	public Vector alternatives = new Vector();
	/** Bundle objects. */
	public Vector bundles = new Vector();
	/** ChannelSchedule objects, in channel number order. */
	public Vector channels = new Vector();
	/** Ids of the bundles the client holds. */
	public Vector enabledIds = new Vector();
	public String clientId;
	public String selectedBundleId;
	public String selectedMessage;
	public String selectedBundleTitle;
	/** Link of a newer version; null when the program is up to date. */
	public String updateUrl;
	public boolean updateMandatory;

	public final void applyTo(Request request) {
		setRequest(request);
	}
}
