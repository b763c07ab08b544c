package unnamed;

/**
 * SKELETON (helper A fills it): reads the getChannelEPG answer.
 */
public final class EpgParser {

	public static EpgDocument parse(byte[] data, ChannelSchedule schedule) throws Exception {
		return new EpgDocument();
	}
}
