package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import com.lorvozo.mat.BaseMidlet;

/**
 * The screen controller that MainController drives: it runs the subclass's clock, paints its view
 * with the options menu and the open dialog on top, and routes each pressed key to the dialog, the
 * menu, the soft-key commands or the subclass.
 * <p>
 * Key actions: 0 left soft key, 1 right soft key, 2 fire, 3 up, 4 down, 5 left, 6 right, -1 any
 * other key (digits arrive as their key codes 48-57). The directions are GameCanvas's, which turns
 * them with the picture.
 */
public abstract class BaseManager implements Controller {

	private static final int KEY_SOFT_LEFT = -6;
	private static final int KEY_SOFT_RIGHT = -7;
	private static final int KEY_FIRE = -5;

	public final BaseMidlet midlet;
	protected final MenuList optionsMenu = new MenuList();
	protected final SoftkeyBar softkeys = new SoftkeyBar();
	protected final MainController surface;
	protected final Command selectCommand = new Command("", Command.ITEM, 1);
	protected static MediaPlayerManager player;

	/** The open dialog, or null. */
	private Dialog dialog;
	/** True while the options menu is open. */
	private boolean menuOpen;
	/** The soft keys the options menu replaced. */
	private Command menuLeft, menuRight;

	public BaseManager(BaseMidlet midlet) {
		this.midlet = midlet;
		this.surface = KeyHandler.displayManager;
		player = MediaPlayerManager.getInstance();
	}

	public abstract void initialize();
	public abstract void pauseApp();
	public abstract void resumeApp();
	public abstract void destroyApp();
	public abstract boolean draw(FrameGraphics g);
	public abstract boolean advanceTime(int elapsedTime);
	public abstract boolean isOverlayClear();
	protected abstract void onKeyPressed(int keyAction);
	protected abstract void handleKeyAction(int keyCode, int keyAction);
	protected abstract void handleCommand(Command command);
	protected abstract void handleMenuItem(int id);
	protected abstract Vector getMenuItems();

	/** Repaints every part of the screen that the video leaves free. */
	public void refresh() {
		surface.refreshRegions();
	}

	public void showRect(Rect rect) {
		surface.addDirtyRegion(rect);
	}

	/** Repaints the whole screen, also the parts drawn straight over the video. */
	public void refreshLayout() {
		surface.requestFullRepaint();
		surface.refreshRegions();
	}

	/** False lets every key go to handleKeyAction, past the soft keys and the menu. */
	protected boolean shouldHandleKey(int keyCode) {
		return true;
	}

	/**
	 * Opens a message box with the soft keys (left, right) in place of the current ones; a soft
	 * key with a command closes it and hands the command to listener.handleCommand. An open
	 * dialog is replaced.
	 */
	public Dialog showDialog(BaseManager listener, Command left, Command right, String title, String text, int flags) {
		return open(new Dialog(listener, left, right, title, text, 0));
	}

	/** Opens a box with no soft keys that closes itself after millis. */
	public Dialog showWaitDialog(String text, int millis) {
		return open(new Dialog(null, null, null, null, text, millis));
	}

	public Dialog showMessageDialog(BaseManager listener, String title, String text, String buttonLabel) {
		return open(new Dialog(listener, Dialog.okCommand, null, title, text, 0));
	}

	/** Closes d if it is the open dialog, putting back the soft keys it replaced. */
	public synchronized void dismissDialog(Dialog d) {
		if (d != null && d == dialog) {
			softkeys.setCommands(d.savedLeft, d.savedRight);
			dialog = null;
			refresh();
		}
	}

	private synchronized Dialog open(Dialog d) {
		if (dialog != null) {
			// The new dialog puts back what the one it replaces had replaced.
			d.savedLeft = dialog.savedLeft;
			d.savedRight = dialog.savedRight;
		} else {
			d.savedLeft = softkeys.getLeftCommand();
			d.savedRight = softkeys.getRightCommand();
		}
		softkeys.setCommands(d.left, d.right);
		dialog = d;
		refresh();
		return d;
	}

	private void openMenu() {
		Vector items = getMenuItems();
		if (items == null || items.size() == 0) {
			return;
		}
		optionsMenu.setItems(items);
		menuLeft = softkeys.getLeftCommand();
		menuRight = softkeys.getRightCommand();
		softkeys.setViewMode(SoftkeyBar.OVERLAY);
		softkeys.setCommands(selectCommand, softkeys.cancelCommand);
		menuOpen = true;
		refresh();
	}

	private void closeMenu() {
		menuOpen = false;
		softkeys.setViewMode(SoftkeyBar.NORMAL);
		softkeys.setCommands(menuLeft, menuRight);
		refresh();
	}

	public void appPaused() {
		pauseApp();
	}

	public void appResumed() {
		resumeApp();
	}

	public void appDestroyed() {
		destroyApp();
	}

	/** Paints the view, then the options menu when open, then the open dialog. */
	public boolean paint(FrameGraphics canvas) {
		draw(canvas);
		if (menuOpen) {
			optionsMenu.paint(canvas.graphics, true);
		}
		Dialog d = dialog;
		if (d != null) {
			d.paint(canvas.graphics);
		}
		return true;
	}

	/** False while an overlay (channel number, switch banner) is up, so MainController paints it. */
	public boolean isActive() {
		return isOverlayClear();
	}

	/** Called every frame with the elapsed time: runs the clock and closes a timed-out dialog. */
	public boolean tick(int elapsedMillis) {
		boolean result = advanceTime(elapsedMillis);
		Dialog d = dialog;
		if (d != null && d.tick(elapsedMillis)) {
			dismissDialog(d);
		}
		return result;
	}

	/**
	 * The key action of a raw key code: soft keys and fire by their codes, the rest by the
	 * canvas's game action.
	 */
	final int getKeyAction(int keyCode) {
		switch (keyCode) {
			case KEY_SOFT_LEFT:
				return 0;
			case KEY_SOFT_RIGHT:
				return 1;
			case KEY_FIRE:
				return 2;
		}
		switch (surface.getInput().getGameAction(keyCode)) {
			case Canvas.FIRE:
				return 2;
			case Canvas.UP:
				return 3;
			case Canvas.DOWN:
				return 4;
			case Canvas.LEFT:
				return 5;
			case Canvas.RIGHT:
				return 6;
		}
		return -1;
	}

	/**
	 * MainController calls this for every key press; the key goes to the open dialog, else to the
	 * options menu or the soft-key commands, else to onKeyPressed and handleKeyAction.
	 */
	public boolean keyPressed(int keyCode) {
		int keyAction = getKeyAction(keyCode);
		Dialog d = dialog;
		if (d != null) {
			Command command = keyAction == 0 ? d.left : keyAction == 1 ? d.right : null;
			// A soft key with no command leaves the dialog open: the listener undoes what it did
			// before opening it (the hidden video) only for a command.
			if (command != null) {
				dismissDialog(d);
				if (d.listener != null) {
					d.listener.handleCommand(command);
				}
			} else if ((keyAction == 3 || keyAction == 4) && d.scroll(keyAction == 3 ? -1 : 1)) {
				refresh();
			}
			return true;
		}
		if (shouldHandleKey(keyCode)) {
			if (menuOpen) {
				if (keyAction == 3 || keyAction == 4) {
					if (keyAction == 3) {
						optionsMenu.moveUp();
					} else {
						optionsMenu.moveDown();
					}
					refresh();
				} else if (keyAction == 2 || keyAction == 0) {
					int id = optionsMenu.getSelectedId();
					closeMenu();
					handleMenuItem(id);
				} else if (keyAction == 1) {
					closeMenu();
				}
				return true;
			}
			if (keyAction == 0 || keyAction == 1) {
				Command command = keyAction == 0 ? softkeys.getLeftCommand() : softkeys.getRightCommand();
				if (command == softkeys.okCommand) {
					openMenu();
					return true;
				}
				if (command != null) {
					handleCommand(command);
					return true;
				}
			}
		}
		onKeyPressed(keyAction);
		handleKeyAction(keyCode, keyAction);
		return true;
	}

	/** Held keys are not repeated. */
	public boolean keyRepeated(int keyCode) {
		return false;
	}
}
