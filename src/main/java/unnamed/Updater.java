package unnamed;

/**
 * Called by MainController once per frame with the elapsed milliseconds.
 */
public interface Updater {
	public void update(int delta);
}
