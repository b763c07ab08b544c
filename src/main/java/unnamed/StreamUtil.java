package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class StreamUtil {

	/**
	 * Reads the stream to its end. The stream is not closed.
	 */
	public static byte[] readBytes(InputStream in) throws IOException {
		if (in == null) {
			throw new IOException("No stream");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Splits the text on line ends; "\r\n", "\n" and "\r" each end a line. A null encoding reads
	 * the platform default.
	 */
	public static String[] readLines(byte[] data, String enc) {
		String text;
		try {
			text = enc == null ? new String(data) : new String(data, enc);
		} catch (java.io.UnsupportedEncodingException e) {
			text = new String(data);
		}
		Vector lines = new Vector();
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n' || c == '\r') {
				lines.addElement(text.substring(start, i));
				if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
					i++;
				}
				start = i + 1;
			}
		}
		if (start < text.length()) {
			lines.addElement(text.substring(start));
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public static byte[] copyRange(byte[] data, int offset, int length) {
		byte[] result = new byte[length];
		System.arraycopy(data, offset, result, 0, length);
		return result;
	}
}
