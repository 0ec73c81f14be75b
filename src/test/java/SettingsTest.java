/*
 * Sets language, volume and vibration through the main menu, then reads the Settings record
 * straight from the store to check what was kept. The record holds a volume byte, a vibration
 * boolean and a language byte, read in that order. Before each test, the setup waits for the main
 * menu and moves the cursor to its first cell, so every choose index counts from the top. The
 * second test also reloads the record through the private readSettings, as a new start does.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Language and settings, and the Settings record they are kept in. */
public class SettingsTest {

	@BeforeClass
	public static void toMainMenu() throws Exception {
		Phone.toMainMenu();
	}

	@Before
	public void backAtMainMenu() throws Exception {
		Phone.await(() -> Phone.section() == 0);
		// The previous test may leave the cursor on another cell, and choose indexes would then be
		// off.
		GameController2.menu.currentSection.setSelection(0);
	}

	@Test
	public void languageFromMainMenuChangesMenuAndQuestTextsAndIsKept() throws Exception {
		Phone.choose(3); // Language
		Phone.await(() -> Phone.section() == 6);
		assertEquals("Polski", GameController2.menu.getText(1));
		Phone.choose(1);
		Phone.await(() -> Phone.section() == 0);
		assertEquals("Nowa gra", GameController2.menuTexts.getText(0));
		// Language index 1 is the second entry of the language menu, "Polski".
		assertEquals(1, settings()[2]); // the next start reads this language
		Phone.choose(0); // new game: the quest texts follow
		Phone.await(() -> Phone.state() == 4);
		assertTrue(GameController2.maps.statusStore.getText(0).startsWith("Budzisz się na rozstaju dróg."));
		Phone.press(Phone.RIGHT_SOFT); // pause menu, then back to the main menu
		Phone.choose(1);
	}

	@Test
	public void volumeStepsStopAtTheirBoundsAndTheSwitchFlipsAndBothAreReadBack() throws Exception {
		Phone.choose(2);
		Phone.await(() -> Phone.section() == 3);
		int start = Platform.getVolume();
		Phone.press(Phone.RIGHT);
		assertEquals(start + 20, Platform.getVolume());
		for (int i = 0; i < 6; i++) {
			Phone.press(Phone.RIGHT);
		}
		// Each RIGHT adds 20. Seven presses from any start of 100 or less end clamped at 100. Six
		// LEFT presses from 100 end at 0, because the 120 they would take away is clamped there.
		assertEquals(100, Platform.getVolume());
		assertEquals(GameController2.menuTexts.getText(9) + ": " + GameController2.menuTexts.getText(12), GameController2.menu.getText(11));
		for (int i = 0; i < 6; i++) {
			Phone.press(Phone.LEFT);
		}
		assertEquals(0, Platform.getVolume());
		assertEquals(GameController2.menuTexts.getText(9) + ": " + GameController2.menuTexts.getText(11), GameController2.menu.getText(11));
		Phone.press(Phone.RIGHT);
		// Between its ends the label shows a number: one RIGHT from 0 gives volume 20, and the
		// label reads 1.
		assertEquals(GameController2.menuTexts.getText(9) + ": 1", GameController2.menu.getText(11));
		boolean vibration = Platform.isVibrationOn();
		Phone.choose(1); // the vibration switch, outlined: this phone cannot vibrate
		assertEquals(!vibration, Platform.isVibrationOn());
		Phone.choose(3); // Back saves the settings
		Phone.await(() -> Phone.section() == 0);
		int[] kept = settings();
		assertEquals(20, kept[0]);
		assertEquals(vibration ? 0 : 1, kept[1]);
		// Overwrites the live values so that only readSettings can bring back 20 and the flipped
		// switch.
		Platform.setVolume(80);
		Platform.setVibrationOn(vibration);
		Method read = GameController2.class.getDeclaredMethod("readSettings");
		read.setAccessible(true);
		read.invoke(null); // as the next start does
		assertEquals(20, Platform.getVolume());
		assertEquals(!vibration, Platform.isVibrationOn());
	}

	/** The Settings record: volume, vibration switch (0/1), language. */
	private static int[] settings() throws Exception {
		DataInputStream in = Platform.openRecord("Settings");
		// The field order must match the order the record was written in: volume byte, vibration
		// boolean, language byte.
		int[] values = { in.readByte(), in.readBoolean() ? 1 : 0, in.readByte() };
		Platform.closeStore();
		return values;
	}
}
