/*
 * Checks that resume points and the last channel are written to record 1 of the "DATA" record
 * store and read back by a new DataManager, and that the codec drops whole any entry it cannot
 * write. reopen() clears the singleton by reflection, so the next getInstance() knows only what
 * the store holds. stored() reads the raw table for direct checks. The in-memory store is shared
 * by every test in the class, so each test uses its own URLs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class DataManagerTest {

	@BeforeClass
	public static void store() {
		// Set up once for the class, so data written by one test stays visible to the next.
		Rms.inMemory();
	}

	/** A new DataManager, as after a restart: it reads only what the store holds. */
	private static DataManager reopen() throws Exception {
		Field f = DataManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		// A static field is set with a null target; clearing it makes getInstance() build a new
		// instance that loads from the store.
		f.set(null, null);
		return DataManager.getInstance();
	}

	private static Hashtable stored() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("DATA", false);
		try {
			// The whole table lives in record 1 and is keyed by programme URL.
			return ObjectCodec.deserialize(rs.getRecord(1), null);
		} finally {
			rs.closeRecordStore();
		}
	}

	private static Program recording(String url) {
		Program p = new Program();
		p.url = url;
		return p;
	}

	@Test
	public void resumePointAndLastChannelSurviveARestart() throws Exception {
		DataManager dm = reopen();
		assertNull(dm.getCurrentBundle());
		dm.saveResume(recording("http://h/vod/1"), 95);
		dm.setLastChannel("ch2");

		dm = reopen();
		assertEquals(95, dm.getResume(recording("http://h/vod/1")).seconds);
		assertEquals(0, dm.getResume(recording("http://h/vod/2")).seconds);
		// A recording with a null URL gets 0 seconds, the same as one that was never saved.
		assertEquals(0, dm.getResume(recording(null)).seconds);
		assertEquals("ch2", dm.getCurrentBundle());
		// Each point is stored as a NamedCount with version 1 and the seconds in count.
		NamedCount point = (NamedCount) stored().get("http://h/vod/1");
		assertEquals(1, point.version);
		assertEquals(95, point.count);
	}

	@Test
	public void zeroSecondsClearsOnlyThatPoint() throws Exception {
		DataManager dm = reopen();
		dm.setLastChannel("ch5");
		dm.saveResume(recording("http://h/vod/3"), 40);
		dm.saveResume(recording("http://h/vod/4"), 70);
		// Saving 0 seconds removes the key instead of storing a zero.
		dm.saveResume(recording("http://h/vod/3"), 0);
		assertFalse(stored().containsKey("http://h/vod/3"));

		dm = reopen();
		assertEquals(0, dm.getResume(recording("http://h/vod/3")).seconds);
		assertEquals(70, dm.getResume(recording("http://h/vod/4")).seconds);
		assertEquals("ch5", dm.getCurrentBundle());
	}

	@Test
	public void entriesTheCodecCannotWriteAreLeftOutWholeAndTheRestReadBack() {
		Hashtable t = new Hashtable();
		// A count of 0 is written as tag 0, with no payload.
		NamedCount empty = new NamedCount();
		empty.name = "e";
		t.put("empty", empty);
		// A Vector is no type the codec writes.
		t.put("vector", new Vector());
		for (int i = 0; i < 8; i++) {
			t.put("k" + i, "v" + i);
		}
		Hashtable back = ObjectCodec.deserialize(ObjectCodec.serialize(t), null);
		// Ten entries go in and only the eight string pairs come back, so the empty NamedCount and
		// the Vector leave no trace.
		assertEquals(8, back.size());
		for (int i = 0; i < 8; i++) {
			assertEquals("v" + i, back.get("k" + i));
		}
	}
}
