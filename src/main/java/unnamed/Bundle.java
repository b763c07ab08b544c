package unnamed;

import java.util.Vector;

/**
 * Represents information about package (bundle of channels)
 */
public final class Bundle {

	/** Unique bundle identifier */
	public String id;
	
	/** Package title */
	public String title;
	
	/** Long package description */
	public String description;
	
	/** Human-readable price string */
	public String priceText;
	
	/** URL to open purchase page */
	public String url;
	
	/** Is package active */
	public boolean enabled;
	
	public boolean locked;
	
	/** Package image */
	public String imageUrl;
	
	/** Channel set in this package */
	public Vector channels = new Vector();

	/**
	 * channels starts as an empty Vector, and ChannelSchedule.getBundle ranks bundles by its size.
	 */
	public Bundle() {
	}
}
