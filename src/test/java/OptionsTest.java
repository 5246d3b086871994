/*
 * Opens the options with the left soft key and tests wrapping, the vibration toggle, volume
 * cycling, closing with key 0 or the soft key, and the back-to-title entry.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class OptionsTest {
	@Test
	public void leftSoftKeyOpensVolumeVibrationAndBackToTitle() throws Exception {
		Phone.shell();
		Phone.press(Phone.SOFT1);
		assertEquals(13, Phone.sub());
		assertEquals(GameTexts.menuLabels[2], Phone.label(0));
		Phone.press(Phone.UP);
		assertEquals("up wraps", 2, Phone.field("optionIndex"));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		// UP wrapped the index to 2, so the two DOWNs land on entry 1, vibration, which also
		// writes slots[6].
		Phone.press(Phone.FIRE);
		assertFalse("vibration off", GameScreen.vibrator.isEnabled());
		assertEquals(0, ((int[]) Phone.field("slots"))[6]);
		Phone.press(Phone.UP);
		// Entry 0 is the volume; one press from the first-run level 3 gives the off name.
		Phone.press(Phone.FIRE);
		assertEquals("volume cycled", "声音 关", Phone.label(1));

		Phone.press('0');
		Phone.waitUntil("the page again", () -> Phone.sub() == 2);
		assertEquals(GameTexts.menuLabels[1], Phone.label(0));
		assertEquals(GameTexts.storyLines[0], Phone.text(0));

		Phone.press(Phone.SOFT1);
		Phone.press(Phone.SOFT1);
		Phone.waitUntil("the left soft key closes it", () -> Phone.sub() == 2);
		Phone.press(Phone.SOFT1);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.waitUntil("the title", () -> Phone.mode() == 6);
	}
}
