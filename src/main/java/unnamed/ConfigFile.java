/*
 * Loads key=value settings from a classpath resource into a table and looks them up by trimmed
 * key. Lines that begin with '#' are skipped when the resource is parsed.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class ConfigFile {

	private Hashtable values = new Hashtable();

	public ConfigFile() {
		// default constructor
	}

	/**
	 * The path is resolved relative to this class through getResourceAsStream, and the file is
	 * read completely before it is parsed.
	 */
	public ConfigFile(String file) throws IOException {
		InputStream in = ConfigFile.class.getResourceAsStream(file);
		byte[] data = StreamUtil.readBytes(in);
		parse(data);
	}

	private void parse(byte[] data) {

		String[] lines = StreamUtil.readLines(data, null);
		String line;
		String[] tokens;
		for(int i = 0; i < lines.length; i++) {
			line = lines[i];
			// lines starting with '#' are comments
			if(line != null && !line.startsWith("#")) {
				tokens = TextUtil.split(line, "=");
				// When the split gives more than two pieces, only the first two are kept. A single
				// piece is stored with an empty value.
				if(tokens.length > 1) {
					store(tokens[0], tokens[1]);
				} else if(tokens.length == 1) {
					store(tokens[0], "");
				}
			}

		}


	}

	public final String getValue(String key) {
		// Only the lookup key is trimmed here. When a key appears twice in the file, the later
		// line wins because Hashtable.put replaces the earlier value.
		if(values.containsKey(key.trim())) {
			return (String) values.get(key.trim());
		}
		return null;
	}

	private void store(String key, String value) {
		values.put(key, value);
	}
}
