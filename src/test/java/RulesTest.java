/*
 * Checks helpers with the game parked on its title menu: string decoding into storyLines, the %
 * text codes, loading a hand-built save with its call stack, record helpers, volume names,
 * vibration lengths and key mapping.
 */
import static org.junit.Assert.*;

import java.util.EmptyStackException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, run against the game at rest on its title menu. */
public class RulesTest {
	@BeforeClass
	public static void title() throws Exception {
		Phone.toTitle();
	}

	/**
	 * Builds a length-prefixed buffer, one length byte then the ASCII text, so "!3" becomes 2,
	 * '!', '3', and decodes it from offset 0.
	 */
	private static String decode(String text) throws Throwable {
		byte[] buf = new byte[text.length() + 1];
		buf[0] = (byte) text.length();
		System.arraycopy(text.getBytes("US-ASCII"), 0, buf, 1, text.length());
		return (String) Phone.call("decodeStringAt", buf, 0);
	}

	@Test
	public void stringsIndexTheStoryLinesOrSayError() throws Throwable {
		assertEquals(GameTexts.storyLines[3], decode("!3"));
		assertEquals("Tom:" + GameTexts.storyLines[2], decode("Tom:!2"));
		assertEquals("no '!' reads the whole text", GameTexts.storyLines[5], decode("5"));
		assertEquals("", decode(""));
		assertEquals("base 2023 is past the table", "Error:!a1", decode("!a1"));
		assertEquals("Error:!x", decode("!x"));
	}

	@Test
	public void formatTextCodes() throws Throwable {
		// With globals[3] = 42, %F3 yields 42; %C1 colours A, 4, 2 and % with 1, %% yields one %,
		// %C before b resets the colour to 0 and keeps b, %W5 gives c and d delay 5, and %Z is
		// dropped.
		GameScreen.globals[3] = 42;
		Phone.call("formatText", 0, "%C1A%F3%%%Cb%W5c%Zd");
		char[][] glyphs = (char[][]) Phone.field("glyphBuffer");
		int[][] colors = (int[][]) Phone.field("glyphColors");
		int[][] delays = (int[][]) Phone.field("glyphDelays");
		assertEquals("A42%bcd", new String(glyphs[0], 0, ((int[]) Phone.field("glyphCounts"))[0]));
		assertArrayEquals(new int[] { 1, 1, 1, 1, 0, 0, 0 }, java.util.Arrays.copyOf(colors[0], 7));
		assertArrayEquals(new int[] { 0, 0, 0, 0, 0, 5, 5 }, java.util.Arrays.copyOf(delays[0], 7));
		Phone.call("formatText", 1, "a%C");
		Phone.call("formatText", 2, "b%");
		int[] counts = (int[]) Phone.field("glyphCounts");
		assertEquals("%C at the end", "a", new String(glyphs[1], 0, counts[1]));
		assertEquals("a lone % at the end is kept", "b%", new String(glyphs[2], 0, counts[2]));
	}

	@Test
	public void loadSaveDataReadsTheLayoutWithTheCallStack() throws Throwable {
		// Save offsets: registers from byte 8, so registers[24] at 104; globals from 108; the
		// volume level at 620 + 7*4; historyOffsets from 652 as rows of 4 ints; the call stack at
		// 972.
		byte[] data = new byte[1032];
		startup.writeInt(data, 8 + 24 * 4, 124);
		startup.writeInt(data, 108 + 127 * 4, 127);
		startup.writeInt(data, 620 + 7 * 4, 1);
		startup.writeInt(data, 652 + (19 * 4 + 3) * 4, 1903);
		IntStack stack = new IntStack(12);
		stack.push(5);
		stack.push(7);
		stack.writeTo(data, 972);
		assertTrue(startup.writeRecord("sh", data));
		Phone.call("loadSaveData");

		assertEquals(124, Phone.game.registers[24]);
		assertEquals(127, GameScreen.globals[127]);
		assertEquals("the saved volume applies", "声音 小", GameHelper.getVolumeName());
		assertEquals(1903, ((int[][]) Phone.field("historyOffsets"))[19][3]);
		IntStack calls = (IntStack) Phone.field("callStack");
		assertEquals(7, calls.pop());
		assertEquals(5, calls.pop());
		try {
			calls.pop();
			fail("popped an empty stack");
		} catch (EmptyStackException e) {
			// the stack held only what was saved
		}
	}

	@Test
	public void recordHelpers() throws Exception {
		assertEquals("a missing store reads empty", 0, startup.readRecord("none").length);
		startup.writeRecord("t", new byte[] { 1, 2 });
		startup.writeRecord("t", new byte[] { 3 });
		assertArrayEquals(new byte[] { 3 }, startup.readRecord("t"));
		assertEquals("overwritten, not added", 1, RecordStore.openRecordStore("t", false).getNumRecords());
		// Big-endian: bytes 0,0,1,2 read as 1*256+2 = 258, and -2 writes as FF FF FF FE.
		assertEquals(258, startup.readInt(new byte[] { 0, 0, 1, 2 }, 0));
		byte[] b = new byte[4];
		startup.writeInt(b, 0, -2);
		assertArrayEquals(new byte[] { -1, -1, -1, -2 }, b);
	}

	@Test
	public void volumeLevelsClampAndName() {
		GameHelper.setVolumeLevel(9);
		assertEquals("声音 大", GameHelper.getVolumeName());
		GameHelper.setVolumeLevel(-1);
		assertEquals("声音 关", GameHelper.getVolumeName());
		GameHelper.setVolumeLevel(2);
		assertEquals("声音 中", GameHelper.getVolumeName());
	}

	/**
	 * Stops at 1000 calls so a pattern that never reaches phase -1 fails the count instead of
	 * hanging.
	 */
	private static int updatesUntilStop(Vibrator vibrator, int pattern) {
		vibrator.play(pattern);
		int n = 0;
		while ((Integer) Phone.get(vibrator, "phase") != -1 && n < 1000) {
			vibrator.update();
			n++;
		}
		return n;
	}

	@Test
	public void vibratorPatternsRunTwoTicksAUnitAndStopWhenDisabled() {
		Vibrator vibrator = new Vibrator();
		// Two updates per unit: pattern 0 takes 3 units, pattern 1 sums to 22 units, 44 calls;
		// once disabled the phase reads -1 at once.
		assertEquals(6, updatesUntilStop(vibrator, 0));
		assertEquals("4+3+1+1+1+1+1+10 units", 44, updatesUntilStop(vibrator, 1));
		vibrator.disable();
		assertEquals(0, updatesUntilStop(vibrator, 1));
	}

	@Test
	public void keyMapping() {
		// Keys 2 and 8 convert to -1 and -2, the codes Phone sends for UP and DOWN.
		assertEquals(-1, startup.minisoyoKeyConvert('2'));
		assertEquals(-2, startup.minisoyoKeyConvert('8'));
		assertEquals('5', startup.minisoyoKeyConvert('5'));
		assertEquals(Canvas.FIRE, startup.minisoyoGameAction('5'));
		assertEquals(Canvas.LEFT, startup.minisoyoGameAction('4'));
		assertEquals("soft keys carry no action", 0, startup.minisoyoGameAction(-6));
		assertEquals(Canvas.KEY_NUM7, startup.minisoyoKeyCode(Canvas.LEFT));
	}
}
