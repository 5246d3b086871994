/*
 * Starts the MIDlet and follows it to the credits screen, mode 4, where register 93 keeps changing
 * and only FIRE leads on to the title, mode 6.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void introLoadingCreditsThenFireToTitle() throws Exception {
		Phone.start();
		Phone.waitUntil("the credits", () -> Phone.mode() == 4);
		assertNotNull("script loaded", Phone.field("script"));
		int shade = Phone.game.registers[93];
		Thread.sleep(300);
		assertNotEquals("credits fade", shade, Phone.game.registers[93]);
		Phone.press(Phone.UP);
		assertEquals("only FIRE leaves the credits", 4, Phone.mode());
		Phone.press(Phone.FIRE);
		// Register 56 must also reach 1 before the first menu label is read.
		Phone.waitUntil("the title", () -> Phone.mode() == 6 && Phone.game.registers[56] == 1);
		assertEquals(GameTexts.menuLabels[3], Phone.label(0));
	}
}
