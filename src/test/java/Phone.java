/*
 * Test helper: starts the MIDlet from game.jad in MicroEmulator's Headless host inside the test JVM
 * (one JVM a test class), presses its keys through the emulator's display and waits for the game.
 */
import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

final class Phone {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;

	interface Condition {
		boolean holds() throws Exception;
	}

	static void start() throws Exception {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--propertiesjad", "game.jad", "Midlet" });
		await(() -> Platform.running);
	}

	/** Starts the game and answers the first run's language menu and sound question. */
	static void toMainMenu() throws Exception {
		start();
		await(() -> state() == 3 && section() == 5);
		press(FIRE);
		await(() -> section() == 7);
		press(FIRE);
		await(() -> state() == 3 && section() == 0);
	}

	/** Moves the highlight down to a cell and runs it with fire. */
	static void choose(int cell) throws Exception {
		for (int i = 0; i < 10 && selected() != cell; i++) {
			press(DOWN);
		}
		press(FIRE);
	}

	/** Goes from the crossroads to the post office, where the message pages start. */
	static void toPostOffice() throws Exception {
		newGame();
		pick(5);
		await(() -> page() == 19);
	}

	/** Holds a key down for a while, as a user scrolling does. */
	static void hold(int keyCode, long milliseconds) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(keyCode);
		Thread.sleep(milliseconds);
		frame(); // the game saw the key down, however slow its last frame was
		display.keyReleased(keyCode);
		frame();
		Thread.sleep(200);
	}

	/** Presses and releases a key as a user does, then lets the game run a few frames. */
	static void press(int keyCode) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(keyCode);
		Thread.sleep(100);
		frame(); // the game saw the key down, however slow its last frame was
		display.keyReleased(keyCode);
		frame();
		Thread.sleep(200);
	}

	/**
	 * Waits (up to two seconds: a halted or ended loop runs none) until the game loop has run a
	 * whole frame: a bit no key uses is marked released, and each frame's end clears those marks.
	 */
	static void frame() throws Exception {
		Field released = Platform.class.getDeclaredField("releasedKeys");
		released.setAccessible(true);
		long end = System.currentTimeMillis() + 2000;
		for (int i = 0; i < 2; i++) {
			synchronized (Platform.class) {
				released.setInt(null, released.getInt(null) | 4096);
			}
			while ((released.getInt(null) & 4096) != 0 && System.currentTimeMillis() < end) {
				Thread.sleep(5);
			}
		}
	}

	static void await(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the game did not get there: state " + state() + ", section " + section() + ", cell " + selected() + ", quest page " + (state() == 4 ? page() + " cell " + questCell() : "-"));
			}
			Thread.sleep(20);
		}
		Thread.sleep(100); // a frame or two before the next key, as a user's hand gives
	}

	/** GameController2's state: 1 loading, 2 intro, 3 menu, 4 quest. */
	static int state() throws Exception {
		Field field = GameController2.class.getDeclaredField("state");
		field.setAccessible(true);
		return field.getInt(null);
	}

	/** A private field of the game's code, read back. */
	static Object field(Object owner, String name) throws Exception {
		Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner instanceof Class ? null : owner);
	}

	/** Calls a private static method of the game's code. */
	static Object call(Class<?> type, String name, Object... args) throws Exception {
		for (java.lang.reflect.Method method : type.getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				return method.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Calls a private method of an object of the game's code. */
	static Object invoke(Object target, String name, Object... args) throws Exception {
		for (java.lang.reflect.Method method : target.getClass().getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				return method.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Starts a new game from the main menu, or from the quest through the pause menu. */
	static void newGame() throws Exception {
		if (state() == 4) {
			press(RIGHT_SOFT);
			choose(1);
		}
		await(() -> state() == 3 && section() == 0);
		GameController2.menu.currentSection.setSelection(0);
		press(FIRE);
		await(() -> state() == 4 && page() == 1);
	}

	/** The selected cell of the quest page. */
	static int questCell() throws Exception {
		return ((Scene) field(GameController2.level, "scene")).currentSection.selected;
	}

	/** Moves along the list of choices to a cell and runs it with fire. */
	static void pick(int cell) throws Exception {
		for (int i = 0; i < 30 && questCell() != cell; i++) {
			hold(questCell() < cell ? DOWN : UP, 150);
		}
		press(FIRE);
	}

	/** The quest page shown. */
	static int page() throws Exception {
		return ((Scene) field(GameController2.level, "scene")).currentIndex();
	}

	/** A value of the quest (commands 8 to 11). */
	static int value(int index) throws Exception {
		return ((Integer) call(GameController.class, "getIntValue", index)).intValue();
	}

	static int section() {
		return GameController2.menu.currentIndex();
	}

	static int selected() {
		return GameController2.menu.currentSection.selected;
	}
}
