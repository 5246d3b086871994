/*
 * Wraps the sound player base class and the MIDP Graphics calls the game uses. Every drawing
 * helper takes coordinates in a larger logical space and scales each position and size by 3/4
 * before drawing. Script sound requests go through playScriptSound, which maps a script code
 * through Loader.soundCodes and keeps the pending and current sound ids in static fields shared by
 * all callers. Volume is a clamped index into a four-step table, and its label comes from the same
 * index.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import iScreen.SoundPlayer;

public class GameHelper extends SoundPlayer {
	public static boolean soundEnabled = true;
	public static boolean musicEnabled = true;
	private static byte pendingSound = -1;
	private static byte currentSound = -1;
	private static Random random = new Random();

	private static int volumeIndex;
	private static final int[] volumeLevels = { 0, 33, 66, 100 };
	private static final String[] volumeNames = { "声音 关", "声音 小", "声音 中",
			"声音 大" };

	public static void initSounds(String[] sounds) {
		setSounds(sounds);
		release();
		createPlayers();
	}

	/**
	 * A code of -1 replays the remembered pending sound; a sound effect (music 0) with loopCount -1
	 * becomes the pending one.
	 */
	public static void playScriptSound(byte music, byte soundCode, int loopCount) {
		byte soundId = Loader.soundCodes[soundCode];
		if (soundId == -1) {
			if (pendingSound == -1)
				return;
			else
				soundId = currentSound = pendingSound;
		} else if (music == 0)
			if (loopCount == -1) {
				pendingSound = soundId;
				currentSound = -1;
			} else {
				pendingSound = -1;
				currentSound = soundId;
			}
		// The pending and current ids are updated before this check, so a sound chosen while sound
		// is off is still remembered for a later replay.
		if (!soundEnabled)
			return;
		playSound(music, soundId, loopCount);
	}

	public static void stopSound() {
		stop();
	}

	public static void playTone(int duration) {
		if (soundEnabled)
			SoundPlayer.vibrate(duration); // SoundPlayer是iScreen的一个类
	}

	public static Image loadImage(String preName) {
		// Names resolve from the jar root, e.g. "title" loads /title.png; any failure is swallowed
		// and leaves null for the caller to handle.
		String name = "/" + preName + ".png";
		Image image = null;
		try {
			image = Image.createImage(name);
		} catch (Throwable t) {
		}
		return image;
	}

	public static void drawText(Graphics g, String text, int x, int y) {
		g.drawString(text, x * 3 / 4, y * 3 / 4, Graphics.LEFT | Graphics.TOP);
	}

	public static void drawImage(Graphics g, Image image, int x, int y) {
		try {
			g.drawImage(image, x * 3 / 4, y * 3 / 4, Graphics.LEFT
					| Graphics.TOP);
		} catch (Throwable t) {
		}
	}

	/**
	 * The destination comes before the source offset; drawScaledRegion takes them the other way
	 * round.
	 */
	public static void drawRegion(Graphics g, Image image, int dstX, int dstY,
			int srcX, int srcY, int width, int height) {
		drawScaledRegion(g, image, srcX, srcY, width, height, 0, dstX, dstY,
				Graphics.LEFT | Graphics.TOP);
	}

	public static void fillRect(Graphics g, int x, int y, int w, int h) {
		// Sizes round up so scaled fills leave no gaps: w = 5 gives 15 / 4 = 3, plus 1 for the
		// remainder of 3, so 4 pixels.
		g.fillRect(x * 3 / 4, y * 3 / 4, w * 3 / 4 + (w * 3 % 4 > 0 ? 1 : 0), h
				* 3 / 4 + (h * 3 % 4 > 0 ? 1 : 0));
	}

	public final static void drawScaledRegion(Graphics g, Image image, int srcX,
			int srcY, int width, int height, int transform, int dstX, int dstY, int anchor) {
		srcX = srcX * 3 / 4;
		srcY = srcY * 3 / 4;
		width = width * 3 / 4;
		height = height * 3 / 4;
		dstX = dstX * 3 / 4;
		dstY = dstY * 3 / 4;
		try {
			SoundPlayer
					.drawRegion(g, image, srcX, srcY, width, height, transform, dstX, dstY, anchor);
		} catch (Throwable t) {
		}
	}

	public final static void setVolumeLevel(int level) {
		// Out-of-range levels are clamped: 7 becomes 3 (volume 100), and -2 becomes 0 (volume 0).
		if (level >= volumeLevels.length)
			level = volumeLevels.length - 1;
		else if (level < 0)
			level = 0;
		volumeIndex = level;
		setVolume(volumeLevels[volumeIndex]);
	}

	public final static String getVolumeName() {
		return volumeNames[volumeIndex];
	}
}
