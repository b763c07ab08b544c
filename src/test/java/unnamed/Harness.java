package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import com.lorvozo.app.AppManager;
import com.lorvozo.app.MyMidlet;

import mobiletv.server.StandInServer;

/**
 * Starts the stand-in server and the MIDlet in MicroEmulator (headless, in this JVM) the way the
 * README's start command does, and presses keys on its canvas. One MIDlet per JVM: surefire forks
 * a JVM for every test class.
 */
public final class Harness {

	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	public static StandInServer server;
	public static int port;
	public static MyMidlet midlet;
	public static AppManager app;

	/**
	 * Starts both and waits until the startup channel plays in full screen, as a user sees it before
	 * pressing a key: a key pressed while the player sets up its display can leave it full screen.
	 */
	public static void start() throws Exception {
		startServer();
		startMidlet();
		if (!waitFor(() -> app.currentView == AppManager.VIEW_STARTUP && MediaPlayerManager.getInstance().isVideoReady(), 30000)) {
			throw new IllegalStateException("Startup channel did not play");
		}
	}

	public static void startServer() throws Exception {
		ServerSocket s = new ServerSocket(0);
		port = s.getLocalPort();
		s.close();
		server = new StandInServer(port);
		server.start();
	}

	/**
	 * Starts the MIDlet through MicroEmulator and waits until the guide has the channel list.
	 */
	public static void startMidlet() throws Exception {
		File jad = File.createTempFile("MobileTV", ".jad");
		jad.deleteOnExit();
		FileWriter w = new FileWriter(jad);
		w.write("MIDlet-Name: MobileTV\nMIDlet-Version: 1.0\nMIDlet-Vendor: Lorvozo\n"
				+ "MIDlet-1: MobileTV,,com.lorvozo.app.MyMidlet\nMicroEdition-Profile: MIDP-2.0\n"
				+ "MicroEdition-Configuration: CLDC-1.1\nMobileTV-Server: 127.0.0.1:" + port + "\nMobileTV-Client: 1\n");
		w.close();
		org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"--resizableDevice", "240", "320", "com.lorvozo.app.MyMidlet", "--propertiesjad", jad.getPath() });
		if (!waitFor(() -> App.midlet != null && ((MyMidlet) App.midlet).guide != null, 20000)) {
			throw new IllegalStateException("MIDlet did not start");
		}
		midlet = (MyMidlet) App.midlet;
		app = midlet.appManager;
	}

	/**
	 * Presses each key as the canvas would and lets a few frames pass.
	 */
	public static void press(int... keys) {
		for (int key : keys) {
			MainController.getInstance().onKeyPressed(key);
			sleep(300);
		}
	}

	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (condition.getAsBoolean()) {
				return true;
			}
			sleep(50);
		}
		return condition.getAsBoolean();
	}

	/** A field of o as declared in c, private ones too. */
	public static Object field(Object o, Class<?> c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The id of the channel that plays, or null. */
	public static String tunedId() {
		ChannelSchedule ch = app.playbackState.getCurrentChannel();
		return ch == null ? null : ch.channelId;
	}

	/** The open dialog, or null. */
	public static Object dialog() {
		return field(app, BaseManager.class, "dialog");
	}

	public static String dialogTitle() {
		Object d = dialog();
		return d == null ? null : (String) field(d, Dialog.class, "title");
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
