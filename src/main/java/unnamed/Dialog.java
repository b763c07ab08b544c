package unnamed;

import javax.microedition.lcdui.Command;

/**
 * SKELETON (helper B fills it): a message box painted from the skin.
 */
public final class Dialog {

	public static final int FLAG_OK_ONLY = 1;

	public static final Command okCommand = new Command("", Command.OK, 1);
	public static final Command cancelCommand = new Command("", Command.CANCEL, 1);
	public static final Command yesCommand = new Command("", Command.OK, 1);
	public static final Command noCommand = new Command("", Command.CANCEL, 1);
}
