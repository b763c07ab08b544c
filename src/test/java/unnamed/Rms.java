/*
 * Makes RecordStore work in memory by installing a proxy as MIDletBridge's MicroEmulator. The
 * proxy answers getRecordStoreManager with one shared MemoryRecordStoreManager and every other
 * method with null.
 */
package unnamed;

import java.lang.reflect.Proxy;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

/** Gives RecordStore an in-memory store, without starting the emulator. */
final class Rms {

	static void inMemory() {
		// A single manager captured by the lambda, so every record store opened afterwards sees
		// the same data.
		final MemoryRecordStoreManager manager = new MemoryRecordStoreManager();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Rms.class.getClassLoader(), new Class[] { MicroEmulator.class },
				(proxy, method, args) -> method.getName().equals("getRecordStoreManager") ? manager : null));
	}
}
