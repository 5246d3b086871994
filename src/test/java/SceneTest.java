/*
 * Runs chapter 2's backgrounds, sampling while paging: transition kinds 1..3 while register 51 is
 * 3, the four slide sides, a shake and two flashes, and three removal styles ending with no
 * background.
 */
import static org.junit.Assert.*;

import java.util.Set;

import org.junit.Test;

public class SceneTest {
	private static int[] r() {
		return Phone.game.registers;
	}

	@Test
	public void backgroundsComeGoShakeAndFlash() throws Exception {
		Phone.newGame();
		Phone.chapter(2);
		Set<Object> seen = Phone.watch(GameTexts.storyLines[27],
				() -> r()[51] == 3 ? "in" + Phone.field("transitionKind") : "");
		assertTrue("top-down", seen.contains("in1"));
		assertEquals("tall", 120, Phone.game.sceneImages[0].getHeight());
		assertTrue(Phone.watch(GameTexts.storyLines[28], () -> "in" + Phone.field("transitionKind")).contains("in2"));
		seen = Phone.watch(GameTexts.storyLines[30], () -> r()[51] == 3 ? "in" + Phone.field("transitionKind") : "");
		assertTrue("block dissolve", seen.contains("in3"));
		assertEquals("short", 75, Phone.game.sceneImages[0].getHeight());
		// Rows from 98 of the 180x195 buffer are the layout's 130 scaled by 3/4; heights 120 and
		// 75 tell the tall and short backgrounds apart.
		assertTrue("panel strip at 130", Phone.shows(0x604020, 98));

		// Counts only while mode 11 runs; either slide colour from row 121 down means the image
		// was drawn over the text box, which the test rejects.
		seen = Phone.watch(GameTexts.storyLines[31], () -> r()[55] != 11 ? ""
				: Phone.shows(0x406080, 121, 1) || Phone.shows(0x806040, 121, 1) ? "over the text box" : "slide" + r()[127]);
		for (int side = 4; side <= 7; side++)
			assertTrue("slide " + side, seen.contains("slide" + side));
		assertFalse(seen.contains("over the text box"));
		seen = Phone.watch(GameTexts.storyLines[32], () -> r()[51] == 5 ? "shake"
				: r()[55] == 10 ? "flash" + r()[124] + r()[137] : "");
		assertTrue(seen.contains("shake"));
		// The flash sample joins registers 124 and 137, so "flash11" means both read 1.
		assertTrue("second red round", seen.contains("flash11"));

		seen = Phone.watch(GameTexts.storyLines[33], () -> r()[51] == 6 ? "out" + Phone.field("transitionKind") : "");
		for (int style = 1; style <= 3; style++)
			assertTrue("removal " + style, seen.contains("out" + style));
		assertEquals(0, r()[8]);
		assertNull(Phone.game.sceneImages[0]);
	}
}
