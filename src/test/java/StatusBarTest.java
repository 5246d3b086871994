/*
 * Pages a new game into chapter 5 to raise the status bar, then checks its text, three value steps
 * with their icon frames and bar widths, its green drawing, and its removal on the next page. A
 * last part runs the two script ops directly on a hand-built script.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StatusBarTest {
	@Test
	public void barShowsItsValueTextAndIconsThenGoes() throws Throwable {
		Phone.newGame();
		Phone.chapter(5);
		Phone.pageTo(GameTexts.storyLines[47]);
		VolumeBar bar = (VolumeBar) Phone.field("statusBar");
		assertEquals(GameTexts.storyLines[46], Phone.get(bar, "text"));
		int[] widths = { 35, 95, 120 }; // of 120, for 30, 80 and 100
		int[] icons = { 20, 50, 90 }; // the three icon frames: under 33, under 66, else
		// Each step after the first needs FIRE to move the script on, and both icon and width are
		// polled because they settle after the press.
		for (int i = 0; i < 3; i++) {
			int step = i;
			if (i > 0)
				Phone.press(Phone.FIRE);
			Phone.waitUntil("icon value " + icons[i], () -> GameScreen.globals[21] == icons[step] && Phone.sub() == 2);
			Phone.waitUntil("bar width " + widths[i], () -> (Integer) Phone.get(bar, "barWidth") == widths[step]);
		}
		assertTrue("bar drawn", Phone.shows(0x40C040, 0));
		Phone.pageTo(GameTexts.storyLines[48]);
		assertNull(Phone.field("statusBar"));
		assertFalse("bar gone", Phone.shows(0x40C040, 0));

		// with no bar, a text waits for the next bar: op 23 "!46", then op 235 0 20 21 0 0
		Phone.game.registers[55] = 99;
		Phone.set("script", new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 3, '!', '4', '6', 0, 20, 21, 0, 0 });
		// Position 8 skips the eight leading zero bytes, so the first op reads from the byte 3.
		Phone.set("scriptPos", 8);
		Phone.call("opSetStatusText");
		Phone.call("opCreateStatusBar");
		// The bar created afterwards carries the text that was set while no bar existed.
		assertEquals(GameTexts.storyLines[46], Phone.get(Phone.field("statusBar"), "text"));
	}
}
