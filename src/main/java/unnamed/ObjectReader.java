package unnamed;

import java.io.IOException;

/**
 * Reads a value of a type that ObjectCodec does not know; null leaves it to ObjectCodec.
 */
public interface ObjectReader {
	public Object read() throws IOException;
}
