package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class NumberEntryTest {

	private static ChannelSchedule channel(int number, boolean enabled) {
		ChannelSchedule c = new ChannelSchedule();
		c.serviceId = number;
		c.enabled = enabled;
		BundleRegistry.groups.addElement(c);
		return c;
	}

	@Test
	public void findsOnlyAnEnabledChannelWithThatNumber() {
		channel(1, true);
		channel(4, false);
		ChannelSchedule twelve = channel(12, true);
		assertSame(twelve, NumberEntry.findChannel(12));
		assertNull(NumberEntry.findChannel(4));
		assertNull(NumberEntry.findChannel(2));
	}
}
