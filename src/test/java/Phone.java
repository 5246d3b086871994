import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Runs the MIDlet in MicroEmulator's headless launcher, with the system class loader so the tests
 * see the game's own classes, and file RMS under a fresh home folder. Keys are sent as the device
 * sends them and held over a few 50 ms frames, as a player would.
 */
class Phone {
	/**
	 * Soft keys and arrows arrive as these negative codes; digits are sent as their characters, as
	 * in press('0').
	 */
	static final int SOFT1 = -6, SOFT2 = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	static File home;
	static startup midlet;
	static GameScreen game;
	static Object screen; // the game screen that takes the keys, and its registers
	/**
	 * The game's own registers array: keys[61] is the pending key (-1 for none), keys[68] the
	 * frame count, keys[70] the input hold.
	 */
	static int[] keys;

	static void start() throws Exception {
		home = Files.createTempDirectory("phone").toFile();
		// Set before launch so file RMS writes under the new folder; every start() thus begins
		// with no record stores and runs the first-run setup.
		System.setProperty("user.home", home.getPath());
		// The system class loader makes the game's classes the ones the tests compile against, so
		// statics such as GameScreen.globals are shared.
		Headless.main(new String[] { "--appclassloader", "system", "--rms", "file", "startup" });
		midlet = (startup) MIDletBridge.getCurrentMIDlet();
		waitUntil("the game screen", () -> midlet.gameView != null);
		game = midlet.gameView;
		screen = game;
		keys = game.registers;
	}

	/**
	 * Quits the MIDlet and starts it again in the emulator's own class loader, so nothing but the
	 * record stores is carried over, as in a new run of the emulator. Returns the new game screen.
	 */
	static Object restart() throws Exception {
		midlet.quit();
		// Without --appclassloader the game's classes load again and statics start fresh;
		// user.home is unchanged, so the record stores carry over.
		Headless.main(new String[] { "--rms", "file", "startup" });
		Object next = MIDletBridge.getCurrentMIDlet();
		waitUntil("the new game screen", () -> get(next, "gameView") != null);
		// Only screen and keys move to the new game; game still names the old one, so sub(),
		// mode(), field() and label() read the old game after a restart.
		screen = get(next, "gameView");
		keys = (int[]) get(screen, "registers");
		return screen;
	}

	/** A field of an object of the restarted game, whose classes the tests cannot name. */
	static Object get(Object owner, String name) {
		for (Class c = owner.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		throw new AssertionError(name);
	}

	/** Starts the game and leaves it at the title menu. */
	static void toTitle() throws Exception {
		start();
		waitUntil("the credits", () -> mode() == 4);
		press(FIRE);
		waitUntil("the title menu", () -> mode() == 6 && game.registers[56] == 1);
	}

	/** Picks "new game" at the title and waits for the chapter menu. */
	static void newGame() throws Exception {
		toTitle();
		press(DOWN);
		press(FIRE);
		waitUntil("the chapter menu", () -> sub() == 3);
	}

	/** Opens chapter n (1..9 in the menu's order) with the arrow keys. */
	static void chapter(int n) throws Exception {
		// Four items a page: chapter 7 is (7 - 1) / 4 = 1 RIGHT, then (7 - 1) % 4 = 2 DOWN.
		for (int i = 0; i < (n - 1) / 4; i++)
			press(RIGHT);
		for (int i = 0; i < (n - 1) % 4; i++)
			press(DOWN);
		press(FIRE);
		waitUntil("chapter " + n, () -> sub() != 3 && sub() != 4);
	}

	/** A new game's first chapter, the shell's pages, at its first page. */
	static void shell() throws Exception {
		newGame();
		chapter(1);
		waitUntil("the first page", () -> sub() == 2);
	}

	static int mode() {
		return game.registers[55];
	}

	static int sub() {
		return game.registers[57];
	}

	/**
	 * Presses a key on the game screen once the game takes keys, and lets it go once the game
	 * took it: a frame clears what it saw, so a key that lands late in a frame with another value
	 * pending is lost. A release leaves a stray value that the next frame clears.
	 */
	static void press(int key) throws Exception {
		// Settling first keeps the key from landing in a frame that already has a value pending.
		settle();
		send("keyPressed", key);
		// Gives the game up to 40 * 25 ms = 1 s to take the key, which sets keys[61] back to -1.
		for (int i = 0; i < 40 && keys[61] != -1; i++)
			Thread.sleep(25);
		send("keyReleased", key);
		settle();
	}

	/** Calls the canvas's key handler as the phone's event thread would. */
	private static void send(String handler, int key) throws Exception {
		Method m = screen.getClass().getDeclaredMethod(handler, int.class);
		m.setAccessible(true);
		m.invoke(screen, key);
	}

	/**
	 * Waits for the frame under way to end, since its script may still clear the key (opcodes
	 * 114, 120, 249), then for no key pending and the end of the input hold (registers[70]).
	 */
	private static void settle() throws InterruptedException {
		int frame = keys[68];
		for (int i = 0; i < 10 && keys[68] == frame; i++)
			Thread.sleep(20);
		for (int i = 0; i < 40 && (keys[61] != -1 || keys[70] != 0); i++)
			Thread.sleep(25);
	}

	/** Turns pages with FIRE, and cuts timed waits, until a page starts with the line. */
	static void pageTo(String line) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!(sub() == 2 && text(0).equals(line))) {
			if (System.currentTimeMillis() > end)
				fail("no page " + line + " but " + text(0) + " in mode " + keys[55] + "/" + keys[57]);
			// Sub-mode 2 is a page waiting for a key and 16 a timed wait; FIRE ends either, and
			// other sub-modes are waited out.
			if (sub() == 2 || sub() == 16)
				press(FIRE);
			else
				Thread.sleep(20);
		}
	}

	/** pageTo, recording every few ms meanwhile what the probe reports. */
	static Set<Object> watch(String line, Supplier<Object> probe) throws Exception {
		Set<Object> seen = Collections.synchronizedSet(new HashSet<Object>());
		Thread sampler = new Thread(() -> {
			try {
				while (true) {
					seen.add(probe.get());
					Thread.sleep(4);
				}
			} catch (InterruptedException e) {
				// the page is there
			}
		});
		sampler.start();
		try {
			pageTo(line);
		} finally {
			// The interrupt ends the sampler at its next sleep; join ensures it adds nothing after
			// the return.
			sampler.interrupt();
			sampler.join();
		}
		return seen;
	}

	/**
	 * Whether the 180x195 frame buffer holds a pixel of about this colour (text is anti-aliased)
	 * in the rows from top down.
	 */
	static boolean shows(int rgb, int top) {
		return shows(rgb, top, 64);
	}

	/** The same within a tolerance per channel: 1 for the flat fills of the placeholder art. */
	static boolean shows(int rgb, int top, int tolerance) {
		Image image = (Image) field("screenImage");
		int[] pixels = new int[180 * 195];
		image.getRGB(pixels, 0, 180, 0, 0, 180, 195);
		for (int i = top * 180; i < pixels.length; i++)
			if (Math.abs((pixels[i] >> 16 & 255) - (rgb >> 16 & 255)) < tolerance
					&& Math.abs((pixels[i] >> 8 & 255) - (rgb >> 8 & 255)) < tolerance
					&& Math.abs((pixels[i] & 255) - (rgb & 255)) < tolerance)
				return true;
		return false;
	}

	/** Line i of the text box as the game decoded it. */
	static String text(int i) {
		return ((String[]) field("lineTexts"))[i];
	}

	/** The soft-key label on the left (0) or right (1), as the host draws it. */
	static String label(int i) {
		return ((String[]) field(iScreen.SoftKey.SoftKeyMidlet.class, "labels"))[i];
	}

	/** Calls a private method of the running game screen. */
	static Object call(String name, Object... args) throws Throwable {
		for (Method m : GameScreen.class.getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				try {
					m.setAccessible(true);
					return m.invoke(game, args);
				} catch (InvocationTargetException e) {
					// Rethrows the cause so a test can catch the game's own exception, as the
					// division test does with ArithmeticException.
					throw e.getCause();
				}
		throw new AssertionError(name);
	}

	static Object field(String name) {
		return field(GameScreen.class, name);
	}

	static Object field(Class owner, String name) {
		try {
			Field f = owner.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner == GameScreen.class ? game : null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static void set(String name, Object value) throws Exception {
		Field f = GameScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(game, value);
	}

	static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what + " in mode " + keys[55] + "/" + keys[57] + ", key " + keys[61]);
			Thread.sleep(20);
		}
	}
}
