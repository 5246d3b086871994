/*
 * Wraps the emulator's Device in a proxy that records each vibrate argument, then plays chapter 4
 * pages that run vibration patterns 0 and 1. It checks the pulses, a stop in the middle of a
 * pattern, and that after the options switch is changed no 50 pulse appears.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

public class VibrationTest {
	@Test
	public void bothPatternsReachTheDisplayAndTheSwitchSilencesThem() throws Exception {
		Phone.newGame();
		List<Integer> pulses = new Vector<Integer>();
		Device device = DeviceFactory.getDevice();
		// The proxy passes every call on to the real device, so the emulator behaves as before
		// while vibrate calls are recorded.
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
				new Class[] { Device.class }, (proxy, method, args) -> {
					if (method.getName().equals("vibrate"))
						pulses.add((Integer) args[0]);
					return method.invoke(device, args);
				}));
		Phone.chapter(4);
		Phone.pageTo(GameTexts.storyLines[44]);
		// Pattern 0 counts as done once a 0 pulse, which stops vibration, is the last one
		// recorded.
		Phone.waitUntil("pattern 0 done", () -> pulses.contains(50) && pulses.get(pulses.size() - 1) == 0);

		Phone.pageTo(GameTexts.storyLines[45]);
		assertNotEquals("pattern 1 runs", -1, Phone.get(GameScreen.vibrator, "phase"));
		Phone.press(Phone.FIRE);
		Phone.waitUntil("the script's stop", () -> (Integer) Phone.get(GameScreen.vibrator, "phase") == -1);
		// An index below 9 shows the script stopped pattern 1 before it ran through.
		assertTrue("stopped mid-pattern", (Integer) Phone.get(GameScreen.vibrator, "index") < 9);

		Phone.waitUntil("the chapter menu", () -> Phone.sub() == 3);
		// These presses change the options switch that the last assertion relies on.
		Phone.press(Phone.SOFT1);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.press('0');
		Phone.chapter(4);
		pulses.clear();
		Phone.pageTo(GameTexts.storyLines[45]);
		// Half a second gives pattern 1 time to send pulses if it were still enabled.
		Thread.sleep(500);
		assertFalse("the options switch silences them", pulses.contains(50));
	}
}
