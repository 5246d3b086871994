/*
 * Runs the script-logic chapter and reads the results it leaves in globals 40..64: operator
 * values, a subroutine counter, a random number and the clock.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;

public class LogicTest {
	@Test
	public void operatorsBranchesCallsRandomAndClock() throws Exception {
		Phone.newGame();
		Phone.chapter(8);
		// Values sit in globals 40..60 in the order of storyLines 63..65, then 71..74; integer
		// division gives 7/3=2 and 7>>3=0, and comparisons give 1 or 0.
		Phone.pageTo(GameTexts.storyLines[63]);
		// 7 op 3 for the operators 160..177, then -7, !0 and ~7
		assertArrayEquals(new int[] { 10, 4, 21, 2, 1, 56, 0, 0, 1, 1, 1, 0, 0, 3, 7, 4, 1, 1, -7, 1, -8 },
				Arrays.copyOfRange(GameScreen.globals, 40, 61));
		Phone.pageTo(GameTexts.storyLines[66]);
		Phone.pageTo(GameTexts.storyLines[68]);
		assertEquals("called twice, returned twice", 2, GameScreen.globals[61]);
		assertTrue(GameScreen.globals[62] >= 0 && GameScreen.globals[62] <= 5);
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), GameScreen.globals[63]);
		assertTrue("seconds since start", GameScreen.globals[64] > 0);
		Phone.press(Phone.FIRE);
		Phone.waitUntil("back at the chapter menu", () -> Phone.sub() == 3);
	}
}
