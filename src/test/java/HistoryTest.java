/*
 * From the shell's fourth page, UP opens the history (sub-mode 5) at the first page with the back
 * label, a further UP stays put, and DOWN returns to the page and the options label.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HistoryTest {
	@Test
	public void upShowsEarlierPagesAndDownReturns() throws Exception {
		Phone.shell();
		Phone.pageTo(GameTexts.storyLines[3]);
		Phone.press(Phone.UP);
		Phone.waitUntil("the history", () -> Phone.sub() == 5 && Phone.text(0).equals(GameTexts.storyLines[0]));
		assertEquals(GameTexts.menuLabels[0], Phone.label(0));
		Phone.press(Phone.UP);
		assertEquals("no page before the first", 0, Phone.game.registers[66]);
		Phone.press(Phone.DOWN);
		Phone.waitUntil("back to the game", () -> Phone.sub() == 2);
		assertEquals(GameTexts.storyLines[3], Phone.text(0));
		assertEquals(GameTexts.menuLabels[1], Phone.label(0));
	}
}
