/*
 * Process-wide static registry of bundles and channel groups, with the ids of enabled bundles and
 * the current selection. Callers fill bundles, groups and enabledIds and then call refreshGroups,
 * which derives each bundle's locked flag and each group's bundle list and enabled flag. The find
 * methods look entries up by id with linear scans.
 */
package unnamed;

import java.util.Vector;

public final class BundleRegistry {
	
	public static Vector groups = new Vector();
	public static Vector enabledIds = new Vector();

	public static Vector bundles = new Vector();
	
	public static int selectedIndex = -1;
	public static String clientId = null;
	public static String selectedBundleId = null;
	public static String selectedMessage = null;
	public static String selectedBundleTitle = null;
	
	public static void refreshGroups() {
		int i;
		for (i = 0; i < bundles.size(); i++) {
			Bundle bundle = (Bundle) bundles.elementAt(i);
			// Vector.contains compares with equals, so a bundle is locked exactly when its id
			// string is in enabledIds.
			bundle.locked = enabledIds.contains(bundle.id);
		}
		
		for (i = 0; i < groups.size(); i++) {
			ChannelSchedule group = (ChannelSchedule) groups.elementAt(i);
			int j;
			// The list is cleared before it is rebuilt, so repeated refreshes never duplicate
			// bundles.
			group.bundles.removeAllElements();
			for (j = 0; j < bundles.size(); j++) {
				Bundle bundle = (Bundle)bundles.elementAt(j);
				if (bundle.channels.contains(group.channelId)) group.bundles.addElement(bundle);
			}
			boolean enabled = false;
			// The loop stops at the first locked bundle. With bundle A on channels c1 and bundle B
			// on c1 and c2, and only B enabled, group c1 gets [A, B] and group c2 gets [B], and
			// both are enabled.
			for (j = 0; !enabled && j < group.bundles.size(); j++) {
				enabled = ((Bundle)group.bundles.elementAt(j)).locked;
			}
			group.enabled = enabled;
		}
		
	}
	
	public static Bundle findBundle(String bundleId) {
		for (int i = 0; i < bundles.size(); i++) {
			Bundle bundle = (Bundle) bundles.elementAt(i);
			if (bundle.id.equals(bundleId))
				return bundle;
		}
		// A miss is logged and returns null, so callers must check the result.
		System.out.println("No bundle found with ID:" + bundleId);
		return null;
	}
	
	/**
	 * Groups are matched by channelId; a miss returns null without logging.
	 */
	public static ChannelSchedule findGroup(String groupId) {
		for (int i = 0; i < groups.size(); i++) {
			ChannelSchedule group = (ChannelSchedule) groups.elementAt(i);
			if (group.channelId.equals(groupId))
				return group;
		}
		return null;
	}
	
}
