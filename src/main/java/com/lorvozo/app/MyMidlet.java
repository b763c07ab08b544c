/*
 * Concrete entry point: it gives BaseMidlet its device name, skin class, string table, skin
 * folders, canvas and controller, then builds the application objects when the startup thread
 * calls initialize.
 */
package com.lorvozo.app;

import com.lorvozo.mat.BaseMidlet;

import java.util.Vector;

import unnamed.MediaPlayerManager;
import unnamed.MainController;

public class MyMidlet
	extends BaseMidlet {
	private unnamed.GameCanvas mainScreen;
	public unnamed.Guide guide = null;
	public AppManager appManager = null;
	public static String debugMsg = "";

	public MyMidlet() {
		super("SEW910i_wide", "com.lorvozo.app.ui.skins.SkinApp");
		odpAppName = "ExampleVision";

		MediaPlayerManager.setStartDelay(2000L, true, false);

	}

	
	/**
	 * Runs on the startup thread after App.skinManager is set, which the skin cast relies on;
	 * appManager must exist before it is registered as listener and passed to Guide, and it is
	 * initialized before guide.start.
	 */
	protected final void initialize() {
		unnamed.TimeUtil.setTimeZone("GMT+00:00");

		appManager = new AppManager(this);
		displayManager.setAppListener(appManager);
		displayManager.enableInputBuffering(true);

		com.lorvozo.app.ui.skins.SkinApp skin = (com.lorvozo.app.ui.skins.SkinApp) unnamed.App.skinManager
				.getCurrent();
		skin.loadPlaybarFonts();


		guide = new unnamed.Guide(appManager);
		appManager.initialize();
		guide.start();

	}
	
	public String getStringtablePath() {
		return "/com/lorvozo/app/ui/stringtable/StringTable.xml";
	}
	
	public Vector getSkinsPath() {
		Vector result = new Vector();
		result.addElement("/com/beeweeb/app/ui/skins/SEW910/");
		return result;
	}

	/**
	 * First called from the BaseMidlet constructor; mainScreen has no initializer, so the canvas
	 * made then is kept.
	 */
	protected final unnamed.GameCanvas getMainScreen() {
		if (mainScreen == null) {
			mainScreen = new unnamed.GameCanvas();
		}
		return mainScreen;
	}
	/**
	 * Inside the base constructor displayManager is still null, so a new controller is returned.
	 */
	protected final unnamed.MainController createDisplayManager() {
		if (displayManager == null)
			return new MainController(this);
		return displayManager;
	}
}
