/*
 * Saves at storyLines[12], plays to the end, where a third title entry appears, plays that entry,
 * continues back to the saved page, then repeats the continue after a restart that keeps only the
 * record stores.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SaveTest {
	@Test
	public void continueResumesAtTheSavedPageAlsoAfterARestart() throws Exception {
		Phone.shell();
		Phone.pageTo(GameTexts.storyLines[12]);
		Phone.press(Phone.FIRE);
		Phone.waitUntil("the page after the save", () -> Phone.text(0).equals(GameTexts.storyLines[13]));
		byte[] save = startup.readRecord("sh");
		// The script position is register 7, stored at byte 8 + 7*4 = 36 of the "sh" record.
		assertEquals("saved script position", Phone.game.registers[7], startup.readInt(save, 8 + 7 * 4));
		Phone.pageTo(GameTexts.storyLines[14]);
		Phone.press(Phone.FIRE);
		Phone.waitUntil("the title", () -> Phone.mode() == 6 && Phone.game.registers[56] == 1);
		assertEquals("third entry", 3, Phone.game.registers[116]);

		// UP from the first title entry wraps to the third, the special chapter, which ends back
		// at the title.
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.pageTo(GameTexts.storyLines[15]);
		Phone.press(Phone.FIRE);
		Phone.waitUntil("the title", () -> Phone.mode() == 6 && Phone.game.registers[56] == 1);
		Phone.press(Phone.FIRE);
		Phone.waitUntil("the saved page", () -> Phone.sub() == 2);
		assertEquals(GameTexts.storyLines[13], Phone.text(0));

		Object game = Phone.restart();
		int[] registers = (int[]) Phone.get(game, "registers");
		Phone.waitUntil("the credits", () -> registers[55] == 4);
		Phone.press(Phone.FIRE);
		Phone.waitUntil("the title", () -> registers[55] == 6 && registers[56] == 1);
		Phone.press(Phone.FIRE);
		Phone.waitUntil("the saved page", () -> registers[57] == 2);
		assertEquals(GameTexts.storyLines[13], ((String[]) Phone.get(game, "lineTexts"))[0]);
	}
}
