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

	/** Holds a key down for a while, as a user scrolling does. */
	static void hold(int keyCode, long milliseconds) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(keyCode);
		Thread.sleep(milliseconds);
		display.keyReleased(keyCode);
		Thread.sleep(200);
	}

	/** Presses and releases a key as a user does, then lets the game run a few frames. */
	static void press(int keyCode) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(keyCode);
		Thread.sleep(100);
		display.keyReleased(keyCode);
		Thread.sleep(200);
	}

	static void await(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the game did not get there: state " + state() + ", section " + section() + ", cell " + selected() + ", frame " + GameController2.animFrame + ", running " + Platform.running);
			}
			Thread.sleep(20);
		}
	}

	/** GameController2's state: 1 loading, 2 intro, 3 menu, 4 quest. */
	static int state() throws Exception {
		Field field = GameController2.class.getDeclaredField("state");
		field.setAccessible(true);
		return field.getInt(null);
	}

	static int section() {
		return GameController2.actor.currentIndex();
	}

	static int selected() {
		return GameController2.actor.currentSection.selected;
	}
}
