/*
 * Abstract MIDlet base that creates the controller and canvas in its constructor, reads JAD
 * properties into shared statics, and moves all other startup work to a background thread. state
 * runs 0 (new), 1 (starting), 2 (running), 3 (paused). startApp chooses between launching that
 * thread and resuming based on it.
 */
package com.lorvozo.mat;

import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.KeyHandler;
import unnamed.SkinManager;
import unnamed.App;
import unnamed.StringTable;
import unnamed.MainController;

public abstract class BaseMidlet extends MIDlet implements Runnable {
	private String skinClassName;
	private String deviceName;
	protected MainController displayManager; 

	private int state = 0;
	public static String version = "1.0";
	public static String appBuild = "0";
	
	/**
	 * Calls the abstract createDisplayManager and getMainScreen before any subclass constructor
	 * body or field initializer has run, so their implementations must not depend on subclass
	 * state.
	 */
	public BaseMidlet(String theDeviceName, String skinClass) {
		skinClassName = skinClass;
		deviceName = theDeviceName;
		displayManager = createDisplayManager();
		displayManager.setInput(getMainScreen());
		KeyHandler.displayManager = displayManager;
		// Each property overrides its default only when present in the descriptor; a missing key
		// leaves the old static value.
		String tmp = getAppProperty("MIDlet-Version");
		if (tmp != null) {
			version = tmp;
		}
		
		tmp = getAppProperty("MAT-App-Build");
		if (tmp != null){
			appBuild = tmp;
		}
		tmp = getAppProperty("MobileTV-Server");
		if (tmp != null) {
			App.serverAddress = tmp;
		}
		tmp = getAppProperty("MobileTV-Client");
		if (tmp != null) {
			App.clientId = tmp;
		}
		App.midlet = this;
	}

	abstract protected void initialize();
	protected abstract MainController createDisplayManager();
	abstract protected GameCanvas getMainScreen();

	/**
	 * Only the first call starts run() on a new thread; every later call, including one made while
	 * startup is still running, sets state 2 and resumes the controller.
	 */
	public final void startApp() {
		if (state == 0) {
			state = 1;
			new Thread(this).start();
		} else {
			state = 2;
			displayManager.resumeApp();
		}
	}

	public final void pauseApp() {
		state = 3;
		displayManager.pauseApp();
	}

	/**
	 * Any Throwable from the controller is ignored, so notifyDestroyed is always reached.
	 */
	public void destroyApp(boolean aStart) {
		try {
			displayManager.destroyApp();
		} catch (Throwable t){
			//swallow
		}
		notifyDestroyed();
	}

	public final void exit() {
		try {
			displayManager.destroyApp();
		} catch (Throwable t){
			t.printStackTrace();
		}
		notifyDestroyed();
	}

	/**
	 * Order matters: strings load before App.init, the canvas shows before skins load, and
	 * App.skinManager is set before initialize, which reads it. A failure in App.init alone is
	 * printed and startup goes on; any other failure skips the remaining steps.
	 */
	public void run() {
		try {
			StringTable.getInstance().load(getStringtablePath());
			try {
				App.init(deviceName);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			Displayable main = getMainScreen();
			displayDisplayable(main);
			SkinManager skinManager = new SkinManager();
			skinManager.loadSkins(getSkinsPath(),skinClassName);
			App.skinManager = skinManager;
			initialize();
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			// Reached even after a failure, so a later startApp resumes instead of starting again.
			state = 2;
		}
	}

	public final void displayDisplayable(Displayable d) {
		Display.getDisplay(this).setCurrent(d);
	}

	/**
	 * Returns false only when platformRequest threw. The app exits when the platform requires it
	 * (call is true) or when aForceExit is set, and in both cases only after a successful request.
	 */
	public final boolean executePlatformRequest(String anURI, boolean aForceExit) {
		System.out.println("BaseMIDLet.executePlatformRequest forceExit = "+aForceExit+" URI:"+anURI);
		boolean success = true;
		boolean call = false;
		try {
			call = platformRequest(anURI);
		} catch (Throwable t) {
			t.printStackTrace();
			success = false;
		}
		if (success && (call || aForceExit)) {
			exit();
		}
		return success;
	}

	public final void executePhoneCall(String aDestination, boolean aForceExit) {
		executePlatformRequest("tel:" + aDestination, aForceExit);
	}
	
	/**
	 * The header value is odpAppName and version joined by "-", for example "ExampleVision-1.0"
	 * with the defaults here; errors are ignored.
	 */
	public void addVersion(HttpConnection theConn) {
		try {
			theConn.setRequestProperty("BWB-ODP", odpAppName+"-"+version);
		} catch (Exception e) {
			//swallow
		}
	}
	
	public static String odpAppName = null;

	protected abstract Vector getSkinsPath();
	
	protected abstract String getStringtablePath();
}
