/*
 * Holds a name, a version and a count. It compares equal to a NamedCount or a String with the same
 * name, and writes name, version and count in that order.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class NamedCount implements Writable {
	String name;
	int version;
	int count;

	/**
	 * Any other type fails the cast, and the caught exception makes the result false.
	 */
	public final boolean equals(final Object obj) {
		if(obj == null) {
			return false;
		}
		try {
			String string;
			if(obj instanceof String) {
				string = (String) obj;
			} else {
				string = ((NamedCount) obj).name;
			}
			if(name == string || name.equals(string)) {
				return true;
			}
		} catch (Exception e) {
			;
		}
		return false;
	}

	public final int hashCode() {
		return name.hashCode();
	}

	public final String toString() {
		return name;
	}

	/**
	 * Example: a count of 3 gives 1, and a count of 0 or below gives 0.
	 */
	public final int getId() {
		return count > 0 ? 1 : 0;
	}

	public final void writeTo(final DataOutputStream out) throws IOException {
		out.writeUTF(name);
		out.writeInt(version);
		out.writeInt(count);
	}
}
