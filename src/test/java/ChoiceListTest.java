/*
 * Scrolls chapter 6's five-item choice list, checking that the visible window follows the
 * selection and wraps at both ends, then confirms the second item.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ChoiceListTest {
	private static void at(int selected, int first) {
		assertEquals(selected, Phone.field("selectedIndex"));
		assertEquals("first row shown", first, Phone.field("pageIndex"));
	}

	@Test
	public void listScrollsWrapsAndJumps() throws Exception {
		Phone.newGame();
		Phone.chapter(6);
		Phone.waitUntil("the list", () -> Phone.sub() == 17);
		for (int i = 0; i < 3; i++)
			Phone.press(Phone.DOWN);
		// Three rows show at once, so selecting row 3 puts row 1 at the top.
		at(3, 1);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		at(0, 0);
		Phone.press(Phone.UP);
		at(4, 2);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		at(1, 1);
		Phone.press(Phone.FIRE);
		Phone.pageTo(GameTexts.storyLines[55]);
		assertEquals("jumped to the second item's code", 2, GameScreen.globals[65]);
	}
}
