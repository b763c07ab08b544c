package unnamed;

import java.io.IOException;

import javax.microedition.io.HttpConnection;

import com.lorvozo.mat.BaseMidlet;
import com.lorvozo.mat.DeviceConfig;

/**
 * Application-wide settings: the device's screen, the skins and the server the loaders call.
 */
public final class App {

	public static SkinManager skinManager;

	/** Logical (wide) screen size that the program draws on. */
	public static int screenWidth = DeviceConfig.displayWidth;
	public static int screenHeight = DeviceConfig.displayHeight;

	/** Host (and port) of the MobileTVServer; the MIDlet property MobileTV-Server overrides it. */
	public static String serverAddress = "203.0.113.10";

	/** Client id sent with the subscription request; the MIDlet property MobileTV-Client overrides it. */
	public static String clientId = "1";

	public static BaseMidlet midlet;

	private static String deviceName;

	/**
	 * Loads the device's settings from /config/<deviceName>.cfg and takes the screen size from
	 * them.
	 */
	public static void init(String theDeviceName) {
		deviceName = theDeviceName;
		DeviceConfig.loadConfig("/config/", deviceName + ".cfg");
		screenWidth = DeviceConfig.displayWidth;
		screenHeight = DeviceConfig.displayHeight;
	}

	public static String getUserAgent() {
		return deviceName == null ? null : BaseMidlet.odpAppName + "/" + BaseMidlet.version + " (" + deviceName + ")";
	}

	/**
	 * Prepares a request to the server: a GET that carries the program's name and version.
	 */
	public static void setupConnection(HttpConnection connection) throws IOException {
		connection.setRequestMethod(HttpConnection.GET);
		if (midlet != null) {
			midlet.addVersion(connection);
		}
	}
}
