/**
 * Builds the game off the thread that called startApp: initGame creates the game screen and the
 * sound players.
 */
final class Loader extends Thread {
	/**
	 * Index of "soundNN" in initGame's list for each sound number NN the script writes; -1 where
	 * there is no such sound, which playScriptSound reads as "replay the pending sound".
	 */
	static final byte[] soundCodes = {
		-1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, // 0..10
		-1, -1, -1, -1, 10, -1, -1, -1, -1, -1, // 11..20
		11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, // 21..32
		-1, -1, 23, 24 // 33..36
	};

	private startup host;

	Loader(startup host) {
		this.host = host;
	}

	public void run() {
		// Runs on this thread, so startApp returns before the game screen exists; Phone waits for
		// gameView to become non-null.
		host.initGame();
	}
}
