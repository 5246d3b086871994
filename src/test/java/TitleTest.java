/*
 * Goes to the title menu with two entries and checks that the marker wraps both ways, that the
 * right soft key turns sound off and stores 0 in slot 7, and that the left soft key quits.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class TitleTest {
	@Test
	public void markerWrapsVolumeCyclesAndLeftSoftKeyQuits() throws Exception {
		Phone.toTitle();
		assertEquals("continue and new game", 2, Phone.game.registers[116]);
		Phone.press(Phone.UP);
		assertEquals("up from the top wraps", 1, Phone.field("selectedIndex"));
		Phone.press(Phone.DOWN);
		assertEquals("down from the bottom wraps", 0, Phone.field("selectedIndex"));

		assertEquals(GameHelper.getVolumeName(), Phone.label(1));
		Phone.press(Phone.SOFT2);
		assertEquals("声音 关", Phone.label(1));
		assertEquals(0, ((int[]) Phone.field("slots"))[7]);

		Phone.press(Phone.SOFT1);
		// The current MIDlet no longer being the started one shows the quit.
		assertNotSame("the MIDlet quit", Phone.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
