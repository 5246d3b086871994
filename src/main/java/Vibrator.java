/**
 * Plays vibration patterns as a state machine that advances by one update call per tick: play arms
 * phase 0, update loads each pulse, and every pulse unit lasts two calls before the next pulse
 * starts; phase -1 means idle. Vibration goes through GameHelper.playTone, so it stays silent
 * whenever sound is off.
 */
final class Vibrator {
	// first byte: repeat count; then pulse lengths, positive = on, negative = off
	private final byte[][] patterns = { { 1, 3 },
			{ 1, 4, -3, 1, -1, 1, -1, 1, -10 }
	};

	private int phase;
	private int pulse;
	private int repeats;
	private int index;
	private byte[] pattern;
	private boolean enabled;

	Vibrator() {
		phase = -1;
		pulse = 0;
		repeats = 0;
		index = 0;
		pattern = null;
		enabled = true;
	}

	/**
	 * patternIndex indexes patterns, so it must be 0 or 1.
	 */
	public synchronized void play(int patternIndex) {
		stop();
		if (enabled) {
			phase = 0;
			pattern = patterns[patternIndex];
		}
	}

	public synchronized void stop() {
		GameHelper.playTone(0);
		phase = -1;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
		stop();
	}

	public void update() {
		// cases fall through on purpose
		switch (phase) {
		case 0:
			phase = 1;
			repeats = pattern[0];
			index = 1;
		case 1:
			pulse = pattern[index++];
			if (pulse > 0)
				GameHelper.playTone(50);
			else {
				GameHelper.playTone(0);
				pulse = -pulse;
			}
			// Pattern {1, 3}: pulse becomes 6, and the fall-through decrements it at once, so the
			// buzz spans six update calls before stop.
			pulse *= 2;
			phase = 2;
		case 2:
			if (--pulse <= 0) {
				phase = 1;
				if (index >= pattern.length)
					if (--repeats <= 0)
						stop();
					else
						index = 1;
			}
			break;
		}
	}
}
