import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The branches the script jobs rest on, called on a game parked in a mode that does nothing. */
public class ScriptRulesTest {
	private static int[] r;

	@BeforeClass
	public static void park() throws Exception {
		Phone.toTitle();
		r = Phone.game.registers;
		r[55] = 99;
	}

	private static int framesOf(int kind, String step) throws Throwable {
		int frames = 0;
		// r[63] starts at 0 for each run; 100 frames caps a kind that never ends.
		for (r[51] = kind, r[63] = 0; r[51] != 0 && frames < 100; frames++)
			Phone.call(step);
		return frames;
	}

	@Test
	public void transitionsEndAfterTheirFrameCount() throws Throwable {
		Image next = GameScreen.loadImage(2);
		// Slot 8 holds the incoming background; ending kind 3 moves it into slot 0.
		Phone.game.sceneImages[8] = next;
		assertEquals("new background: 5 frames, done on the 6th", 6, framesOf(3, "updateTransition"));
		assertSame(next, Phone.game.sceneImages[0]);
		// Kind 5, the shake, takes 21 calls; kind 6, the removal, 6, after which slot 0 and r[8]
		// are cleared.
		assertEquals(21, framesOf(5, "updateTransition"));
		assertEquals(6, framesOf(6, "updateTransition"));
		assertNull("removed", Phone.game.sceneImages[0]);
		assertEquals(0, r[8]);
	}

	/** Steps a mode's handler here, not on the game thread, until it hands back to play (7). */
	private static void step(String handler) throws Throwable {
		// Each run starts at the handler's first sub-mode, 0.
		r[57] = 0;
		for (int frames = 0; r[55] != 7 && frames < 100; frames++)
			Phone.call(handler);
		// Parked again, so the game thread does not go on running the mode the handler left.
		r[55] = 99;
	}

	@Test
	public void slidesStopAtTheImageEdge() throws Throwable {
		Phone.call("clearTextBox");
		// Per side, the register that moves and its end: 4 and 5 drive r[141] to 160 and -160, 6
		// and 7 drive r[140] to 240 and -240.
		int[][] ends = { { 141, 160 }, { 141, -160 }, { 140, 240 }, { 140, -240 } };
		for (int side = 4; side <= 7; side++) {
			Phone.game.sceneImages[0] = GameScreen.loadImage(1);
			r[125] = 2;
			r[126] = 20;
			r[127] = side;
			r[56] = 0;
			step("updateSlide");
			assertEquals("side " + side, ends[side - 4][1], r[ends[side - 4][0]]);
		}
		r[142] = 1; // a portrait sliding in from the right stops flush right
		r[143] = 20;
		r[144] = 6;
		r[145] = 2;
		r[56] = 0;
		step("updatePortraitEffect");
		// Flush right is x = 240 - 80 = 160.
		assertEquals(240 - 80, r[146]);
	}

	/**
	 * Digit d is sent as the bit 1 << d: key 0 is 1, key 2 is 4, key 3 is 8.
	 */
	private static void key(int bit) throws Throwable {
		r[57] = 3;
		r[61] = bit;
		Phone.call("updateChapterMenu");
	}

	@Test
	public void pageSizesAndDigitKeys() throws Throwable {
		Phone.call("initChoiceList");
		// Two prompt lines and seven items; the 0 in the fifth place leaves that item unnumbered.
		setEntries(2, 7, new int[] { 1, 2, 3, 4, 0, 5, 6 });
		Phone.call("opFinishChoices");
		assertEquals(3, Phone.field("pageCount"));
		// Three items a page, so 7 items split 3, 3, 1.
		assertArrayEquals("5 - 2 prompt lines a page", new int[] { 3, 3, 1 },
				Arrays.copyOf((int[]) Phone.field("pageSizes"), 3));

		setPage(1);
		// Digit d picks row d - 1 of the shown page, and sub-mode 4 follows the pick.
		key(8); // key 3: the third item of page 1
		assertEquals(4, r[57]);
		assertEquals(2, Phone.field("selectedIndex"));
		setPage(1);
		key(4); // key 2 names an unnumbered item
		// That row is unnumbered, so the menu stays in sub-mode 3.
		assertEquals(3, r[57]);
		setPage(2);
		key(4); // past the short last page
		assertEquals(3, r[57]);
		// Key 0 jumps to the first unnumbered item, entry 4: page 1, row 1.
		key(1); // key 0: the first unnumbered item
		assertEquals(1, Phone.field("pageIndex"));
		assertEquals(1, Phone.field("selectedIndex"));
	}

	private static void setPage(int page) throws Exception {
		Phone.set("pageIndex", page);
		Phone.set("selectedIndex", 0);
	}

	private static void setEntries(int prompt, int items, int[] flags) throws Exception {
		Phone.set("lineCount", prompt);
		Phone.set("itemTotal", items);
		System.arraycopy(flags, 0, (int[]) Phone.field("itemNumbers"), 0, flags.length);
	}

	@Test
	public void divisionByZeroEndsOnlyTheFrame() throws Throwable {
		IntStack stack = (IntStack) Phone.field("operandStack");
		stack.push(1);
		stack.push(0);
		try {
			// 163 is division, the fourth operator from 160 (+, -, *, /).
			Phone.call("applyBinaryOp", 163);
			fail("divided by zero");
		} catch (ArithmeticException e) {
			// run() ends the frame on it
		}
		// in the running script: 1 / 0, then globals[9] = 5, then a long wait
		byte[] script = { 0, 0, 0, 0, 0, 0, 0, 0, (byte) 128, 1, 0, 0, 0, (byte) 128, 0, 0, 0, 0, (byte) 163,
				(byte) 128, 5, 0, 0, 0, 1, 0, 9, 65, (byte) 255, 0 };
		Phone.set("script", script);
		Phone.set("scriptPos", 8);
		r[57] = 1;
		// Play mode with sub-mode 1 runs the script from scriptPos on the game thread.
		r[55] = 7;
		// Reaching the wait means the frame after the exception ran on to the store into
		// globals[9].
		Phone.waitUntil("the script after the failed frame, up to its wait", () -> r[57] == 16);
		assertEquals(5, GameScreen.globals[9]);
		r[55] = 99;
	}
}
