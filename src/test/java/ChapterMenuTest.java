/*
 * Drives a new game's chapter menu: it checks the prompt and item layout, arrow-key wrapping on
 * rows and pages, the 0 key, and a numbered pick whose item blinks red before its chapter's first
 * page.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class ChapterMenuTest {
	@Test
	public void pagesDigitsWrapBlinkAndJump() throws Exception {
		Phone.newGame();
		assertEquals("one prompt line", 1, Phone.field("lineCount"));
		assertEquals(GameTexts.storyLines[16], Phone.text(0));
		assertEquals("a false condition leaves an item out", 9, Phone.field("itemTotal"));
		// Nine items in pages of four split as 4, 4 and the single leftover.
		assertArrayEquals(new int[] { 4, 4, 1 }, Arrays.copyOf((int[]) Phone.field("pageSizes"), 3));
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 0 }, Arrays.copyOf((int[]) Phone.field("itemNumbers"), 9));

		Phone.press(Phone.UP);
		assertEquals("up wraps", 3, Phone.field("selectedIndex"));
		Phone.press(Phone.DOWN);
		assertEquals(0, Phone.field("selectedIndex"));
		Phone.press(Phone.LEFT);
		assertEquals("pages wrap", 2, Phone.field("pageIndex"));
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		assertEquals(1, Phone.field("pageIndex"));

		// itemNumbers gives the ninth item the number 0, so key 0 selects it and sub-mode 4 runs
		// its blink.
		Phone.press('0');
		assertEquals("key 0 picks the unnumbered item", 4, Phone.sub());
		Phone.waitUntil("the menu again, from offset 8", () -> Phone.sub() == 3 && (Integer) Phone.field("pageIndex") == 0);

		Phone.press('3');
		boolean red = false;
		while (Phone.sub() == 4)
			red |= Phone.shows(0xFF0000, 0);
		assertTrue("the chosen item blinks red", red);
		Phone.pageTo(GameTexts.storyLines[34]);
	}
}
