package unnamed;

/**
 * Saved play position of a recording, in whole seconds; 0 when none is saved.
 */
public final class ResumeInfo {

	public int seconds;

	public ResumeInfo(int seconds) {
		this.seconds = seconds;
	}
}
