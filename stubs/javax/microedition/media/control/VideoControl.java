package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * STAND-IN for the phone's MMAPI VideoControl (MicroEmulator has none): only the members that
 * the program calls, written from its callers.
 */
public interface VideoControl extends Control {

	Object initDisplayMode(int mode, Object arg);

	void setDisplayLocation(int x, int y);

	int getDisplayX();

	int getDisplayY();

	void setVisible(boolean visible);

	void setDisplaySize(int width, int height) throws MediaException;

	void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

	int getSourceWidth();

	int getSourceHeight();

	int getDisplayWidth();

	int getDisplayHeight();

	byte[] getSnapshot(String imageType) throws MediaException;
}
