/*
 * Walks chapter 7's map: the outer map's position, entry count and cover, cursor wrapping, a
 * confirm blink (sub-mode 30) into a nested map with no cover, a pop back, then leaving so
 * activeMap becomes -1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MapTest {
	private static Stage map(int i) {
		return ((Stage[]) Phone.field("maps"))[i];
	}

	@Test
	public void mapChoiceWithANestedOne() throws Throwable {
		Phone.newGame();
		Phone.chapter(7);
		Phone.waitUntil("the map", () -> Phone.sub() == 29);
		Stage outer = map(0);
		assertEquals("x from globals[30]", 120, outer.x);
		assertEquals(3, outer.entryCount);
		assertNotNull(outer.cover);
		assertTrue("sheet drawn", Phone.shows(0xD0D0A0, 0));
		assertTrue("cursor drawn", Phone.shows(0xFFFF00, 0));
		Phone.press(Phone.UP);
		assertEquals("up wraps", 2, outer.selected);
		Phone.press(Phone.DOWN);
		assertEquals(0, outer.selected);

		Phone.press(Phone.FIRE);
		assertEquals("confirm blink", 30, Phone.sub());
		Phone.waitUntil("the inner map", () -> Phone.sub() == 29 && (Integer) Phone.field("activeMap") == 1);
		assertNull("falls back to the background", map(1).cover);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.pageTo(GameTexts.storyLines[61]);
		assertEquals("popped back", 0, Phone.field("activeMap"));
		Phone.press(Phone.FIRE);
		Phone.waitUntil("the outer map", () -> Phone.sub() == 29);
		Object bar = Phone.field("statusBar");
		// Clearing statusBar for one direct drawMap call exercises its no-bar branch; the bar is
		// put back so the game thread's later frames draw as before.
		Phone.set("statusBar", null);
		Phone.call("drawMap"); // the short cover with no status bar
		Phone.set("statusBar", bar);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.pageTo(GameTexts.storyLines[62]);
		assertEquals(-1, Phone.field("activeMap"));
	}
}
