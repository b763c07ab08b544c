package unnamed;

/**
 * SKELETON (helper A fills it): reads the getSubscriptionAlternatives answer.
 */
public final class SubscriptionParser {

	public static SubscriptionResult parseAlternatives(byte[] data) throws Exception {
		return new SubscriptionResult();
	}
}
