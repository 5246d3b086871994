/*
 * Static sound manager: setSounds records names, all tagged type 1. createPlayers then builds one
 * Player per name from the class-path resource "/" + name + extension, loaded through mainClass,
 * which the MIDlet sets. play stops the current sound, rewinds, starts the chosen player with a
 * loop count and applies any stored volume. currentIndex tracks what is playing so stop and
 * setVolume act on it. Failures are swallowed throughout, so a missing resource leaves a null
 * player that play skips.
 */
package iScreen;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public abstract class SoundPlayer {
	public static Class mainClass = null;
	public static Display display = null;

	// every sound is loaded as a MIDI resource
	protected final static void setSounds(String[] soundNames) {
		SoundPlayer.soundNames = new String[soundNames.length];
		soundTypes = new byte[soundNames.length];
		for (int i = 0; i < soundNames.length; i++) {

			SoundPlayer.soundNames[i] = soundNames[i];
			soundTypes[i] = 1;
		}
	}

	protected final static void createPlayers() {
		if (soundNames == null) {
			return;
		}
		players = new Player[soundNames.length];
		try {
			for (int i = 0; i < soundNames.length; i++) {
				// createPlayer catches its own errors, so a failed sound gives a null slot rather
				// than ending the loop.
				players[i] = createPlayer((byte) i);
			}
		} catch (Throwable e) {
		}
	}

	protected final static void play(byte index, int loopCount) {
		if (players == null) {
			return;
		}
		if (players[index] == null) {
			return;
		}
		stop();
		try {
			try {
				// Rewinding is optional; if the player cannot seek, start is still attempted.
				players[index].setMediaTime(0l);
			} catch (Throwable e2) {
			}
			players[index].setLoopCount(loopCount);
			players[index].start();
			// A volume of -1 means unset, so the player keeps its own level.
			if (volume > -1) {
				try {
					VolumeControl vc = (VolumeControl) players[index]
							.getControl("VolumeControl");
					if (vc != null) {
						vc.setLevel(volume);
					}
				} catch (Throwable e3) {
				}
			}
			// Set only after start succeeds, so stop never targets a sound that failed to start.
			currentIndex = index;
		} catch (Throwable e) {
		}
	}

	// the first argument (music or sound effect) is ignored; the second selects the sound
	protected final static void playSound(byte music, byte index, int loopCount) {
		play(index, loopCount);
	}

	protected final static void stop() {
		try {
			if (currentIndex == -1) {
				return;
			}
			if (players[currentIndex] == null) {
				return;
			}
			players[currentIndex].stop();
			currentIndex = -1;
		} catch (Throwable e) {
		}
	}

	private final static Player createPlayer(byte index) {
		Player p = null;
		try {
			if (mainClass != null) {
				// Type 1 turns a name such as intro into /intro.mid with audio/midi; a missing
				// resource or unsupported type leaves p null.
				p = Manager.createPlayer(mainClass
						.getResourceAsStream(
								new StringBuffer().append("/")
										.append(soundNames[index]).append(
												extensions[soundTypes[index]])
										.toString()),
						mimeTypes[soundTypes[index]]);
			}
		} catch (Throwable e) {
		}
		return p;
	}

	protected final static void vibrate(int time) {
		if (display != null) {
			display.vibrate(time);
		}
	}

	public static void release() {
	}

	/**
	 * drawRegion - draws the selected rectangular region of the specified
	 * Image, anchored at the specified point
	 */
	public final static void drawRegion(Graphics g, Image src, int x_src, int y_src,
			int width, int height, int transform, int x_dest, int y_dest,
			int anchor) {
		g.drawRegion(src, x_src, y_src, width, height, transform, x_dest,
				y_dest, anchor);
	}

	protected final static void setVolume(int volume) {
		SoundPlayer.volume = volume;
		// The value is stored even when nothing is playing, so the next play applies it; values of
		// -1 or less are kept but never applied.
		if (SoundPlayer.volume <= -1) {
			return;
		}
		if (currentIndex == -1) {
			return;
		}
		if (players[currentIndex] == null) {
			return;
		}
		try {
			VolumeControl vc = (VolumeControl) players[currentIndex]
					.getControl("VolumeControl");
			if (vc != null) {
				vc.setLevel(SoundPlayer.volume);
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Indexed by a sound's type byte; index 0 is an empty placeholder, and mimeTypes follows the
	 * same order.
	 */
	private static final String[] extensions = { "", ".mid", ".amr", ".wav",
			".spf", ".mmf", ".txt" };

	private static final String[] mimeTypes = { "", "audio/midi", "audio/amr",
			"audio/wav", "", "", "" };

	private static byte[] soundTypes = null;

	public static String[] soundNames = null;

	public static boolean ready = false;

	private static Player[] players = null;

	/**
	 * -1 means no sound is playing.
	 */
	private static byte currentIndex = -1;

	private static int volume = -1;
}
