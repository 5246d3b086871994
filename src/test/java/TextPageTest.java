/*
 * Opens the shell page and checks the typed lines, a kept speaker prefix, red and cyan from the
 * %C1 and %C3 codes, and a blinking white prompt. FIRE then starts typing, and a second FIRE shows
 * the whole page at once.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TextPageTest {
	@Test
	public void linesAreTypedColouredAndFireShowsThePage() throws Exception {
		Phone.shell();
		assertEquals(GameTexts.storyLines[0], Phone.text(0));
		assertEquals("prefix kept", "Tom:" + GameTexts.storyLines[2], Phone.text(2));
		assertTrue("%C1 red drawn", Phone.shows(0xFF0000, 120));
		assertTrue("%C3 cyan drawn", Phone.shows(0x00FFFF, 120));
		boolean on = false, off = false;
		// Thirty samples 40 ms apart, about 1.2 s, must catch the prompt both shown and hidden.
		for (int i = 0; i < 30; i++, Thread.sleep(40)) {
			boolean white = Phone.shows(0xFFFFFF, 183) && !Phone.shows(0xFFFFFF, 187);
			on |= white;
			off |= !white;
		}
		assertTrue("the prompt blinks", on && off);

		Phone.press(Phone.FIRE);
		Phone.waitUntil("typing", () -> Phone.sub() == 14 && Phone.game.registers[132] == 1
				&& Phone.game.registers[133] > 0);
		assertEquals("set by the script", 42, GameScreen.globals[5]);
		long pressed = System.currentTimeMillis();
		Phone.press(Phone.FIRE);
		Phone.waitUntil("the page wait", () -> Phone.sub() == 2);
		assertTrue("FIRE shows the page at once", System.currentTimeMillis() - pressed < 800);
		assertEquals(2, Phone.game.registers[132]);
	}
}
