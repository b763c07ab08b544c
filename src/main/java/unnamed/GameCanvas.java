package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.lorvozo.mat.DeviceConfig;

/**
 * Full-screen canvas that copies an off-screen buffer to the screen and forwards key and
 * visibility events to the game.
 */
public final class GameCanvas extends Canvas {

	private MainController game;
	private Image buffer;
	private Graphics bufferG;
	private boolean synchronousRepaint;
	private boolean postRepaint;
	private boolean sizeChanged;

	public GameCanvas() {
		setFullScreenMode(true);
	}

	/**
	 * Update (if necessary) the dirty regions and paints the game
	 */
	public final void paint(Graphics g) {

		try {
			// there is a synchronous repaint request
			if(synchronousRepaint || postRepaint) {

				// there is the buffer and now is the time for an asynch repaint
				if(!synchronousRepaint && buffer != null && postRepaint) {

					Rect r;

					Rect[] dirtyRegions = game.getDirtyRegions();

					// use dirty regions array for an optimized repaint
					if(dirtyRegions != null && !sizeChanged) {
						int dirtyCount = game.getDirtyCount();
						for(int i = 0; i < dirtyCount; i++) {
							r = dirtyRegions[i];
							if(r != null) {
								try {
									Drawing.drawRightImage(g, buffer, r.x, r.y, r.width, r.height);
								} catch (Throwable t) {
									t.printStackTrace();
								}
							}
						}
					} else {
						// everything
						Drawing.drawRightImage(g, buffer, 0, 0, DeviceConfig.displayWidth, DeviceConfig.displayHeight);
					}

					// Clear sizeChanged only after a buffered copy, so the full copy still happens
					// if the first paint was synchronous.
					sizeChanged = false;

				}

				//remove the request
				postRepaint = false;

				// ask the game to paint if it needs to
				if(game.needsRepaint()) {
					game.paint(g);
				}
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Requests a synchronous repaint producing udpates on buffer if any
	 * this is done in serial
	 */
	public final void repaintNow() {
		// The flag must stay set until serviceRepaints returns, because paint reads it during that
		// forced paint.
		synchronousRepaint = true;
		repaint();
		serviceRepaints();
		synchronousRepaint = false;
	}

	/**
	 * Provides access to the buffer graphics (same as game graphics)
	 * @return Graphics
	 */
	public final Graphics getBufferGraphics() {
		// The buffer is created once, on first use, at the canvas size read then; sizeChanged
		// makes the next buffered paint copy the whole screen.
		if(buffer == null) {
			sizeChanged = true;
			DeviceConfig.setDisplaySize(getWidth(), getHeight());
			buffer = Image.createImage(DeviceConfig.displayWidth, DeviceConfig.displayHeight);
			bufferG = buffer.getGraphics();
		}
		return bufferG;
	}

	public final void requestRepaint() {
		postRepaint = true;
		repaint();
		// Blocks until the pending paint has run, so the caller can update the buffer again
		// afterwards.
		serviceRepaints(); // flush pending repaints
	}

	public final void setGame(MainController game) {
		this.game = game;
	}

	public final int getGameAction(int keyCode) {
		int gameAction = super.getGameAction(keyCode);
		// The four directions are turned a quarter with the picture; every other action is returned
		// unchanged.
		switch (gameAction) {
			case Canvas.DOWN:
				gameAction = Canvas.RIGHT;
				break;
			case Canvas.LEFT:
				gameAction = Canvas.DOWN;
				break;
			case Canvas.RIGHT:
				gameAction = Canvas.UP;
				break;
			case Canvas.UP:
				gameAction = Canvas.LEFT;
				break;
		}
		return gameAction;
	}

	protected final void keyPressed(int keyCode) {
		// Key and visibility handlers catch everything so a game error never reaches the event
		// thread.
		try {
			game.onKeyPressed(keyCode);
		} catch (Throwable t) {
			System.out.println("CANVAS KEY PRESSED ERROR");
			t.printStackTrace();
		}
	}

	protected final void keyReleased(int keyCode) {
		try {
			game.onKeyReleased(keyCode);
		} catch (Throwable t) {
			System.out.println("CANVAS KEY RELEASED ERROR");
			t.printStackTrace();
		}
	}

	protected final void keyRepeated(int keyCode) {
		try {
			game.onKeyRepeated(keyCode);
		} catch (Throwable t) {
			System.out.println("CANVAS KEY REPEATED ERROR");
			t.printStackTrace();
		}
	}

	protected final void showNotify() {
		try {
			game.resumeApp();
		} catch (Throwable t) {
			System.out.println("CANVAS SHOW NOTIFY ERROR");
			t.printStackTrace();
		}
	}

	protected final void hideNotify() {
		try {
			game.pauseApp();
		} catch (Throwable t) {
			System.out.println("CANVAS HIDE NOTIFY ERROR");
			t.printStackTrace();
		}
	}
}
