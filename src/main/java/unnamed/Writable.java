package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Interface to manage object writing
 */
public abstract interface Writable {
	
	/**
	 * Implementations write their content to the stream and expose an int id.
	 */
	void writeTo(final DataOutputStream dos) throws IOException;

	int getId();
	
}
