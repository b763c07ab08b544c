package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

/**
 * STAND-IN for the phone's media player (a device): replaces MicroEmulator 2.0.4's Manager, whose
 * createPlayer(String) returns null. Same public members; an http(s) locator gives a
 * StandInPlayer that opens the URL (the stand-in server serves the streams). The other members do
 * what MicroEmulator's Manager does.
 */
public final class Manager {

	public static final String TONE_DEVICE_LOCATOR = "device://tone";

	private static PCTone pcTone;

	public Manager() {
	}

	/** The content types of the protocol; the stand-in plays video over http only. */
	public static String[] getSupportedContentTypes(String protocol) {
		if (protocol == null || protocol.equals("http") || protocol.equals("https")) {
			return new String[] { StandInPlayer.VIDEO_TYPE };
		}
		return new String[0];
	}

	public static String[] getSupportedProtocols(String contentType) {
		if (contentType == null || contentType.equals(StandInPlayer.VIDEO_TYPE)) {
			return new String[] { "http", "https" };
		}
		return new String[0];
	}

	/** A player for an http(s) URL; it connects on realize(). */
	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator == null) {
			throw new IllegalArgumentException("locator is null");
		}
		if (!locator.startsWith("http://") && !locator.startsWith("https://")) {
			throw new MediaException("Unsupported locator: " + locator);
		}
		return new StandInPlayer(locator);
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
			SampledAudioPlayer player = new SampledAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		if (type.equals("audio/midi")) {
			MidiAudioPlayer player = new MidiAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		return null;
	}

	public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
		if (pcTone == null) {
			pcTone = new PCTone();
		}
		pcTone.play(note, duration, volume);
	}
}
