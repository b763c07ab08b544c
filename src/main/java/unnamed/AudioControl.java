package unnamed;

import javax.microedition.media.control.VolumeControl;

/**
 * The volume control of the current player.
 */
public final class AudioControl {

	private VolumeControl control;

	public AudioControl(VolumeControl control) {
		this.control = control;
	}
}
