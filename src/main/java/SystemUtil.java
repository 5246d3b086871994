import java.io.InputStream;

/**
 * Clock, MIDlet state and resource tables shared by the game screen.
 */
final class SystemUtil {
	static boolean suspended; // set by pauseApp, cleared by startApp
	static boolean stopRequested; // set by destroyApp

	/** Lines centred on the loading screen. */
	static final String[] itemLabels = { "冒险", "", "请稍候" };

	/**
	 * Resource name of each image id, without ".jpg"/".png": 94 + n are portraits, 179 the panel
	 * strip, 180 the chapter-menu panel, 181 the title, 182 the text backdrop, 183/184/187 the
	 * status bar, 185/186 the map cursor. Id 226 is the script, loaded as name + ".Adv".
	 */
	static final String[] imageNames = new String[227];

	static {
		// Every id defaults to "img" plus its number; the length 227 makes 226 the last id.
		for (int i = 0; i < imageNames.length; i++)
			imageNames[i] = "img" + i;
		// Set after the loop, which would otherwise have named it "img226".
		imageNames[226] = "script";
	}

	/**
	 * Portrait animations, row v for animation v (row 0 is never used): the base image id, the
	 * overlay image id, then 254 to loop or 255 to stop. animDelays[v] is frames per step.
	 */
	static final int[][] animFrames = { {}, { 1, 6, 254 }, { 3, 7, 255 } };
	/**
	 * Parallel to animFrames: entry v is the delay of row v, so a new animation needs a row in
	 * both, and index 0 stays unused.
	 */
	static final int[] animDelays = { 0, 6, 10 };

	static long currentMillis() {
		return System.currentTimeMillis();
	}

	static boolean isSuspended() {
		return suspended;
	}

	static boolean isStopRequested() {
		return stopRequested;
	}

	static InputStream openStream(Class owner, String name) {
		return owner.getResourceAsStream(name);
	}
}
