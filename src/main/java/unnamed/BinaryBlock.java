/*
 * Holds a byte payload under an integer id and writes it as a four-byte length followed by those
 * bytes.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class BinaryBlock implements Writable {

	public byte[] data;
	
	private int id;

	public BinaryBlock(int id) {
		this.id = id;
	}

	public final int getId() {
		return id;
	}

	public final void writeTo(DataOutputStream dos) throws IOException {
		dos.writeInt(data.length);
		dos.write(data);
	}
	
}
