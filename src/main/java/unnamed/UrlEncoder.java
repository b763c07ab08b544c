/*
 * Percent-encodes text for URLs, byte by byte over its UTF-8 form.
 */
package unnamed;

public final class UrlEncoder {

	/**
	 * Percent-encodes every byte of the UTF-8 form except letters, digits and "-_.~".
	 */
	public static String encode(String s) {
		byte[] bytes;
		try {
			bytes = s.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			bytes = s.getBytes();
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF turns a negative byte into 0..255, so é's bytes become %C3%A9.
			int b = bytes[i] & 0xFF;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
					|| b == '-' || b == '_' || b == '.' || b == '~') {
				sb.append((char) b);
			} else {
				sb.append('%');
				// High nibble, then low nibble, in upper case: a space, 32, gives %20.
				sb.append("0123456789ABCDEF".charAt(b >> 4));
				sb.append("0123456789ABCDEF".charAt(b & 15));
			}
		}
		return sb.toString();
	}
}
