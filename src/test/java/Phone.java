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
				throw new AssertionError("the game did not get there");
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
