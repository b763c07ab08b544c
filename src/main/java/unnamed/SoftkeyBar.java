/*
 * Holds the commands bound to the left and right soft keys and a view mode flag; callers swap the
 * pair with setCommands and read it back through the getters.
 */
package unnamed;

import javax.microedition.lcdui.Command;

/**
 * The two soft-key commands and the bar's view mode (OVERLAY while the options menu is open).
 */
public final class SoftkeyBar {

	public static final int NORMAL = 0;
	public static final int OVERLAY = 1;

	public final Command okCommand = new Command("", Command.OK, 1);
	public final Command cancelCommand = new Command("", Command.CANCEL, 1);
	/**
	 * These commands differ only by identity: yes has ok's type and priority, and no has cancel's.
	 */
	public final Command yesCommand = new Command("", Command.OK, 1);
	public final Command noCommand = new Command("", Command.CANCEL, 1);

	private Command left, right;
	private int viewMode = NORMAL;

	public final void setCommands(Command left, Command right) {
		this.left = left;
		this.right = right;
	}

	public final Command getLeftCommand() {
		return left;
	}

	public final Command getRightCommand() {
		return right;
	}

	public final int getViewMode() {
		return viewMode;
	}

	public final void setViewMode(int viewMode) {
		this.viewMode = viewMode;
	}
}
