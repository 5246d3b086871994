/*
 * Follows chapter 3's portraits: three placed at once, a run of enter and leave effects per slot,
 * overlays and panel images that survive going to the title and continuing, then a looping
 * animation on the left and a stopping one.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Set;

import org.junit.Test;

public class PortraitTest {
	@Test
	public void portraitsEnterLeaveCarryOverlaysAndAnimate() throws Exception {
		Phone.newGame();
		int[] r = Phone.game.registers;
		Phone.chapter(3);
		Phone.pageTo(GameTexts.storyLines[34]);
		assertArrayEquals(new int[] { 1, 2, 3 }, Arrays.copyOfRange(r, 9, 12));
		assertTrue("left portrait drawn", Phone.shows(0xC08080, 0));

		// Sampling every 4 ms catches each effect@slot pair that mode 12 runs through, read from
		// registers 144 and 145.
		Set<Object> seen = Phone.watch(GameTexts.storyLines[37], () -> r[55] == 12 ? r[144] + "@" + r[145] : "");
		for (String effect : new String[] { "3@0", "4@1", "5@2", "-3@0", "-4@1", "-5@2", "6@0", "7@2", "8@1", "-6@0",
				"-7@2" })
			assertTrue(effect, seen.contains(effect));
		assertArrayEquals("all gone", new int[3], Arrays.copyOfRange(r, 9, 12));

		Phone.pageTo(GameTexts.storyLines[38]);
		assertArrayEquals("overlays", new int[] { 4, 5, 4 }, Arrays.copyOfRange(r, 13, 16));
		assertNotNull(Phone.game.sceneImages[6]);
		assertArrayEquals("panel images", new int[] { 10, 11 }, Arrays.copyOfRange(r, 19, 21));
		Phone.press(Phone.SOFT1); // options, back to the title, continue the save made before this page
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.waitUntil("the title", () -> Phone.mode() == 6 && r[56] == 1);
		Phone.press(Phone.FIRE);
		Phone.pageTo(GameTexts.storyLines[38]);
		assertNotNull("overlays loaded again", Phone.game.sceneImages[5]);
		assertNotNull(Phone.game.sceneImages[6]);

		Phone.pageTo(GameTexts.storyLines[39]);
		assertTrue("the new strip under the short background", Phone.shows(0xA04040, 97, 1));
		boolean base = false, overlay = false;
		// About three seconds of samples of register 109 must see both frame 0 and frame 1 of the
		// left animation.
		for (int i = 0; i < 60; i++, Thread.sleep(50)) {
			base |= r[109] == 0;
			overlay |= r[109] == 1;
		}
		// Register 103 stays off -1 while the left animation loops; -1 marks a stopped animation,
		// as register 105 shows for the right one.
		assertTrue("left loops", base && overlay && r[103] != -1);
		assertEquals("right stopped on its base frame", -1, r[105]);
		assertEquals(0, r[111]);

		Phone.pageTo(GameTexts.storyLines[40]);
		Phone.waitUntil("the stop frame", () -> r[103] == -1);
		assertEquals("stopped on the second frame", 1, r[109]);
	}
}
