/*
 * Drives a new game to chapter 4 and pages through three story lines, reading SoundPlayer's fields
 * to check that sound 0 starts, that sound 1 loops at volume 100, that the right soft key drops
 * the volume to 0, and that sound 0 plays again and later stops on FIRE.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

import iScreen.SoundPlayer;

public class SoundTest {
	/**
	 * Reads the named SoundPlayer field through the Phone helper.
	 */
	private static Object sound(String name) {
		return Phone.field(SoundPlayer.class, name);
	}

	@Test
	public void effectLoopingMusicReplayAndStop() throws Exception {
		Phone.newGame();
		Phone.chapter(4);
		Phone.pageTo(GameTexts.storyLines[41]);
		Player[] players = (Player[]) sound("players");
		assertNotNull("an MMAPI player for sound01", players[0]);
		assertEquals("sound01 started", (byte) 0, sound("currentIndex"));

		Phone.pageTo(GameTexts.storyLines[42]);
		assertEquals((byte) 1, sound("currentIndex"));
		assertEquals("music loops", Player.STARTED, players[1].getState());
		assertEquals("volume level 3", 100, sound("volume"));
		Phone.press(Phone.SOFT2);
		assertEquals("handed on at level 0", 0, sound("volume"));

		Phone.pageTo(GameTexts.storyLines[43]);
		assertEquals("the pending sound replayed", (byte) 0, sound("currentIndex"));
		Phone.press(Phone.FIRE);
		// The stop comes some time after FIRE, so the test polls until currentIndex is -1 and then
		// expects player 0 to be left PREFETCHED.
		Phone.waitUntil("the stop", () -> (Byte) sound("currentIndex") == -1);
		assertEquals(Player.PREFETCHED, players[0].getState());
	}
}
