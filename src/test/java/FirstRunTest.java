/*
 * A fresh start writes default settings and a 1032-byte "sh" record; after a restart the game
 * reaches the credits (mode 4) without passing mode 2, the first-run setup.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class FirstRunTest {
	@Test
	public void firstRunWritesDefaultsAndTheNextStartSkipsIt() throws Exception {
		Phone.toTitle();
		int[] slots = (int[]) Phone.field("slots");
		assertEquals("volume", 3, slots[7]);
		assertEquals("sound on", 1, slots[6]);
		byte[] save = startup.readRecord("sh");
		assertEquals(1032, save.length);
		assertEquals("save marker", 0x12345678, startup.readInt(save, 8));

		Object game = Phone.restart();
		int[] registers = (int[]) Phone.get(game, "registers");
		boolean[] setup = { false };
		Phone.waitUntil("the credits", () -> {
			setup[0] |= registers[55] == 2;
			return registers[55] == 4;
		});
		assertFalse("first-run setup ran again", setup[0]);
	}
}
