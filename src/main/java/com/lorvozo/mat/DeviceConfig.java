/*
 * Static device settings filled from a key-value config file. loadConfig reads display size,
 * per-profile y offsets and heights, and media folders into static fields. setDisplaySize uses the
 * runtime screen size only when the file gave no size, and getYOffset and getHeight read the
 * per-profile tables with defaults.
 */
package com.lorvozo.mat;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.media.Manager;

import unnamed.ConfigFile;

public final class DeviceConfig {

	public static String audioFolder = null;

	public static String videoFolder = null;
	
	public static String mcAudioFolder = null;

	public static String mcVideoFolder = null;
	
	/**
	 * Defaults of 240 by 320 stay until the config or setDisplaySize changes them.
	 */
	public static int displayWidth = 240;

	public static int displayHeight = 320;
	
	/**
	 * Set by either display key, so a file with only display_height keeps the default width and
	 * still blocks setDisplaySize.
	 */
	private static boolean displaySizeKnown = false;

	public static boolean enabled = false;

	/**
	 * An IOException is printed and yields null, and the parsing steps are skipped. A non-numeric
	 * value for any key that is parsed as an integer throws NumberFormatException out of this
	 * method, which skips every later key.
	 */
	public static ConfigFile loadConfig(String rootPath, String fileName) {
		ConfigFile configFile = null;
		try {
			configFile = new ConfigFile(rootPath + fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (configFile != null) {
			// key codes are only validated as numbers here
			String tmpKeyChar = configFile.getValue("SK_SX");
			if (tmpKeyChar != null) {
				Integer.parseInt(tmpKeyChar);
			}
			tmpKeyChar = configFile.getValue("SK_DX");
			if (tmpKeyChar != null) {
				Integer.parseInt(tmpKeyChar);
			}
			tmpKeyChar = configFile.getValue("BACK");
			if (tmpKeyChar != null) {
				Integer.parseInt(tmpKeyChar);
			}
			tmpKeyChar = configFile.getValue("CANCEL");
			if (tmpKeyChar != null) {
				Integer.parseInt(tmpKeyChar);
			}
			tmpKeyChar = configFile.getValue("CLOSE");
			if (tmpKeyChar != null) {
				Integer.parseInt(tmpKeyChar);
			}
			tmpKeyChar = configFile.getValue("VOLUME_UP");
			if (tmpKeyChar != null) {
				Integer.parseInt(tmpKeyChar);
			}
			tmpKeyChar = configFile.getValue("VOLUME_DOWN");
			if (tmpKeyChar != null) {
				Integer.parseInt(tmpKeyChar);
			}
			String tmp = configFile.getValue("display_height");
			if (tmp != null) {
				displaySizeKnown = true;
				displayHeight = Integer.parseInt(tmp);
			}
			tmp = configFile.getValue("display_width");
			if (tmp != null) {
				displaySizeKnown = true;
				displayWidth = Integer.parseInt(tmp);
			}
			// Looks up keys such as "SPS_y_offset" and "SPS_height" for each code; codes without
			// entries stay absent and fall back to the getter defaults.
			for (int i = 0; i < profileCodes.length; i++) {
				tmp = configFile.getValue(profileCodes[i] + "_y_offset");
				if (tmp != null) {
					yOffsets.put(profileCodes[i], new Integer(Integer
							.parseInt(tmp)));
				}
				tmp = configFile.getValue(profileCodes[i] + "_height");
				if (tmp != null) {
					heights.put(profileCodes[i], new Integer(Integer
							.parseInt(tmp)));
				}
			}
			tmp = configFile.getValue("fs_audio_folder");
			if (tmp != null) {
				audioFolder = tmp;
			}
			tmp = configFile.getValue("fs_video_folder");
			if (tmp != null) {
				videoFolder = tmp;
			}
			tmp = configFile.getValue("fs_mc_audio_folder");
			if (tmp != null) {
				mcAudioFolder = tmp;
			}
			tmp = configFile.getValue("fs_mc_video_folder");
			if (tmp != null) {
				mcVideoFolder = tmp;
			}
			tmp = configFile.getValue("create_rgb_image");
			if (tmp != null) {
				// The comparison ignores case, so "true" and "True" both give true.
				boolean enable = tmp.toUpperCase().equals("TRUE");
			}
			tmp = configFile.getValue("streaming_supported");
			if (tmp != null) {
				boolean enable = tmp.toUpperCase().equals("TRUE");
			} else {
				// check Manager.getSupportedContentTypes
				String[] contentTypes = Manager.getSupportedContentTypes("rtsp");
				if (contentTypes != null && contentTypes.length != 0) {
				}
			}
			tmp = configFile.getValue("jpeg_supported");
			if (tmp != null) {
				boolean enable = tmp.toUpperCase().equals("TRUE");
			}
		} 
		return configFile;
	}
	
	/**
	 * Does nothing once the config has set a size. Otherwise the width is taken as given, and some
	 * small heights are rounded up: 176x176 becomes 176x208, 240x262 becomes 240x320, and 240x300
	 * also becomes 240x320, while 240x400 and 320x240 keep their given height.
	 */
	public static void setDisplaySize(int aWidth, int aHeight) {
		System.out.println("setDisplaySize "+aWidth+" "+aHeight+" screen size loaded?"+displaySizeKnown+(displaySizeKnown?(" w: "+displayWidth+" h "+displayHeight):""));
		if (!displaySizeKnown) {
			displayWidth = aWidth;
			if (displayWidth==176 && aHeight<=176) {
				displayHeight = 208;
			}else if (displayWidth==240 && aHeight<=262) {
				displayHeight = 320;
			} else {
				displayHeight = aHeight;
			}
		} 
	}
	
	/**
	 * Each code is the prefix of the config keys read in loadConfig's loop.
	 */
	private static final String[] profileCodes = new String[] { "SPS", "SPM",
		"SPL", "SBS", "SBM", "SBL", "SIS", "SIM", "SIL", "PPS", "PPM", "PPL",
		"PBS", "PBM", "PBL", "PIS", "PIM", "PIL", "MPS", "MPM", "MPL", "MBS",
		"MBM", "MBL", "MIS", "MIM", "MIL" };

	private static Hashtable yOffsets = new Hashtable();

	private static Hashtable heights = new Hashtable();

	static {
		// device name prefixes and their device family; built but not used further
		String[][] devicePrefixes = {{"NOKIAN95", "nokiaN95"}, {"NOKIAN73", "nokiaN73"}, {"NOKIAN70", "nokiaN70"},
				{"NOKIAN", "nokiaSerieN"}, {"S60/", "nokiaS60"}, {"NOKIA6234", "nokiaS40"}, {"NOKIA6233", "nokiaS40"},
				{"NOKIA", "nokia"}, {"LG/U900", "lgU900"}, {"LG/U830", "lgU830U970"}, {"LG/U970", "lgU830U970"},
				{"LG/U400", "lgU400"}, {"LG", "lg"}, {"SONYERICSSON", "sonye"}, {"MOTOROLA", "moto"}, {"MOT-", "moto"},
				{"SAMSUNG-SGH-U700", "SamsungU700"}, {"SAMSUNG", "sams"}};
	}

	/**
	 * Returns 0 for a code with no configured offset, including an unknown code.
	 */
	public static int getYOffset(String profileCode) {
		Integer tmp = (Integer) yOffsets.get(profileCode);
		if (tmp != null) {
			return tmp.intValue();
		}
		return 0;
	}

	/**
	 * Returns -1 when no height was configured, which callers can tell apart from a real height.
	 */
	public static int getHeight(String profileCode) {
		Integer tmp = (Integer) heights.get(profileCode);
		if (tmp != null) {
			return tmp.intValue();
		}
		return -1;
	}
}
