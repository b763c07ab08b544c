/*
 * Turns a Hashtable of String keys into a tagged binary buffer and back, using DataOutputStream
 * and DataInputStream. serialize writes each entry through writeValue, which picks an int tag from
 * the value's class and writes its fields. deserialize reads the tag and hands it to readValue,
 * which rebuilds the object. Tags must match on both sides: 10 String, 20 String[], 11 Integer, 12
 * Boolean, 13 Long, 3001 Point, 3002 Rect. On reading, tag 1 becomes a NamedCount, and any other
 * tag falls to the default branch.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class ObjectCodec {
  /**
   * Reads the payload for a tag the caller has already read, so the stream must sit just after
   * that tag. A null result means the entry has no value, and deserialize drops it.
   */
  private static Object readValue(final int type, final DataInputStream din, final ObjectReader reader) throws IOException {
    Object object = null;
    
    switch (type) {
    case 0:
      object = null;
      break;
    
    case 1:
      NamedCount namedCount = new NamedCount();
      namedCount.name = din.readUTF();
      namedCount.version = din.readInt();
      namedCount.count = din.readInt();
      object = namedCount;
      break;

    case 10:
      object = din.readUTF();
      break;
    
    case 20:
      // The int count comes first. A negative count throws NegativeArraySizeException, which
      // deserialize catches, and that ends the read.
      String[] values = new String[din.readInt()];
      for (int x = 0; x < values.length; x++)
        values[x] = din.readUTF();
      
      object = values;
      break;
    
    case 11:
      object = new Integer(din.readInt());
      break;
    
    case 12:
      object = new Boolean(din.readBoolean());
      break;
    
    case 13:
      object = new Long(din.readLong());
      break;
    
    case 3001:
      // Java evaluates arguments left to right, so the ints are read in the order writeValue wrote
      // them: x then y here, and x, y, width, height for a Rect.
      object = new Point(din.readInt(), din.readInt());
      break;
    
    case 3002:
      object = new Rect(din.readInt(), din.readInt(), din.readInt(), din.readInt());
      break;
    
    default:
      // An unknown tag goes first to the reader, if there is one. When the reader yields nothing,
      // the payload is taken as an int length followed by that many raw bytes, which are kept with
      // the tag in a BinaryBlock.
      if (reader != null)
        object = reader.read();
      
      if (object == null) {
        BinaryBlock block = new BinaryBlock(type);
        block.data = new byte[din.readInt()];
        din.readFully(block.data);
        object = block;
      }
      break;
    }

    return object;
  }

  /**
   * Writes a type tag, then the payload. A Writable supplies its own tag through getId; tag 0 has
   * no payload, as readValue reads none. A value of any other type throws.
   */
  private static void writeValue(final Object value, final DataOutputStream dout) throws IOException {
    if (value instanceof String) {
      dout.writeInt(10);
      dout.writeUTF((String)value);
    } else if (value instanceof String[]) {
      String[] values = (String[])value;
      dout.writeInt(20);
      dout.writeInt(values.length);
      for (int x = 0; x < values.length; x++)
        dout.writeUTF(values[x]);
    } else if (value instanceof Integer) {
      dout.writeInt(11);
      dout.writeInt(((Integer)value).intValue());
    } else if (value instanceof Long) {
      dout.writeInt(13);
      dout.writeLong(((Long)value).longValue());
    } else if (value instanceof Boolean) {
      dout.writeInt(12);
      dout.writeBoolean(((Boolean)value).booleanValue());
    } else if (value instanceof Point) {
      dout.writeInt(3001);
      Point point = (Point)value;
      dout.writeInt(point.x);
      dout.writeInt(point.y);
    } else if (value instanceof Rect) {
      dout.writeInt(3002);
      Rect rect = (Rect)value;
      dout.writeInt(rect.x);
      dout.writeInt(rect.y);
      dout.writeInt(rect.width);
      dout.writeInt(rect.height);
    } else if (value instanceof Writable) {
      Writable writable = (Writable)value;
      dout.writeInt(writable.getId());
      // When read back, tag 0 yields null and deserialize drops the entry, so such a value does
      // not survive a round trip.
      if (writable.getId() != 0)
        writable.writeTo(dout);
    } else {
      throw new IOException("Cannot write " + value);
    }
  }

  /**
   * Layout: an int entry count, then for each entry a writeUTF key, an int tag and the payload.
   * Keys must be Strings. An entry that fails to write is left out whole, and not counted.
   * Returns null if building the buffer fails.
   */
  public static final byte[] serialize(final Hashtable dictionary) {
    byte[] data = null;
    ByteArrayOutputStream bos = null;
    DataOutputStream dout = null;
    
    try {
      bos = new ByteArrayOutputStream();
      dout = new DataOutputStream(bos);
      
      final Enumeration enumeration = dictionary.keys();
      final ByteArrayOutputStream entries = new ByteArrayOutputStream();
      int count = 0;
      
      while (enumeration.hasMoreElements()) {
        // A key that is not a String throws ClassCastException here, outside the per-entry try, so
        // the whole call returns null.
        final String key = (String)enumeration.nextElement();
        
        try {
          // Each entry is built apart, so one that fails leaves no bytes behind.
          final ByteArrayOutputStream entry = new ByteArrayOutputStream();
          final DataOutputStream eout = new DataOutputStream(entry);
          // writeUTF throws UTFDataFormatException for a key over 65535 encoded bytes, and the
          // inner catch then skips that entry.
          eout.writeUTF(key);
          writeValue(dictionary.get(key), eout);
          eout.flush();
          entries.write(entry.toByteArray());
          count++;
        } catch (Exception e) {
          // entries that fail to write are skipped
        }
      }
      // The count is written after the loop because only then is it known how many entries wrote
      // cleanly. Example: {"a" -> Integer 5} gives 15 bytes: count 1 (4 bytes), the key as a
      // 2-byte length plus 'a' (3), tag 11 (4), value 5 (4).
      dout.writeInt(count);
      dout.write(entries.toByteArray());
      
      dout.flush();
      data = bos.toByteArray();
    } catch (final Exception e) {
      e.printStackTrace();
    } finally {
      // Closing a ByteArrayOutputStream has no effect, so the close order here does not matter.
      if (bos != null) {
        try {
          bos.close();
        } catch (final IOException e) {
          e.printStackTrace();
        }
      }
      
      if (dout != null) {
        try {
          dout.close();
        } catch (final IOException e) {
          e.printStackTrace();
        }
      }
    }
    
    return data;
  }

  /**
   * Reads entries until the count written by serialize is reached. Any exception ends the loop,
   * such as a truncated buffer or null data (which throws in the ByteArrayInputStream
   * constructor). The entries read so far are then returned, so the result is never null.
   */
  public static final Hashtable deserialize(final byte[] data, final ObjectReader reader) {
    ByteArrayInputStream bis = null;
    DataInputStream din = null;
    final Hashtable dictionary = new Hashtable();

    try {
      bis = new ByteArrayInputStream(data);
      din = new DataInputStream(bis);
      final int size = din.readInt();
      
      for (int x = 0; x < size; x++) {
        final String key = din.readUTF();
        final int type = din.readInt();
        // readValue gets no reader here, so a tag it does not know becomes a BinaryBlock.
        final Object object = readValue(type, din, null);
        // Hashtable rejects null values, and tag 0 yields null, hence the check.
        if (object != null)
          dictionary.put(key, object);
      }
    } catch (final Exception e) {
      e.printStackTrace();
    } finally {
      if (bis != null) {
        try {
          bis.close();
        } catch (final IOException e) {
          e.printStackTrace();
        }
      }
      
      if (din != null) {
        try {
          din.close();
        } catch (final IOException e) {
          e.printStackTrace();
        }
      }
    }

    return dictionary;
  }
}
