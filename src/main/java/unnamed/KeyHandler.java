package unnamed;

/**
 * Base of the components that take key events from MainController.
 */
public abstract class KeyHandler {

	/**
	 * The loop controller, set by BaseMidlet before any handler is built.
	 */
	public static MainController displayManager;

	/**
	 * Returns true when the game action was consumed.
	 */
	public boolean handleKey(int gameAction) {
		return false;
	}
}
