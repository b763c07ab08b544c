package unnamed;

import java.net.InetSocketAddress;
import org.junit.Test;
import com.sun.net.httpserver.HttpServer;

public class ScratchExitTest {
	@Test
	public void t() throws Exception {
		HttpServer hang = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		hang.createContext("/", ex -> Harness.sleep(60000));
		hang.start();
		Harness.port = hang.getAddress().getPort();
		Harness.startMidlet();
		System.out.println("XX view " + Harness.app.currentView + " cur " + org.microemu.MIDletBridge.getCurrentMIDlet() + " ctx " + org.microemu.MIDletBridge.getMIDletContext());
		Harness.press(Harness.SOFT_LEFT);
		Harness.sleep(1000);
		System.out.println("XX after cur " + org.microemu.MIDletBridge.getCurrentMIDlet() + " ctx " + org.microemu.MIDletBridge.getMIDletContext());
		hang.stop(0);
	}
}
