/*
 * Drives the game through the Phone helper to check pausing and the save-and-continue path. Each
 * test starts with Phone.newGame after the class has once reached the main menu. The second test
 * leaves a quest through the pause menu's second choice, then restores it through Continue and
 * checks the page, values, visited sections and timer text it comes back with.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Save and continue, pause. */
public class SaveTest {

	@BeforeClass
	public static void toMainMenu() throws Exception {
		Phone.toMainMenu();
	}

	@Test
	public void rightSoftKeyPausesOverTheQuestAndResumeGoesOn() throws Exception {
		Phone.newGame();
		Phone.press(Phone.RIGHT_SOFT);
		// Section 8 is the pause menu built in m.smi. Both conditions must hold before choose
		// runs, because choose picks a cell of the current section.
		Phone.await(() -> GameController2.isPaused() && Phone.section() == 8);
		Phone.choose(0); // resume
		Phone.await(() -> !GameController2.isPaused());
		assertEquals(1, Phone.page());
		Phone.pick(0);
		Phone.await(() -> Phone.page() == 2); // the quest takes keys again
	}

	@Test
	public void leavingWithASaveShowsContinueWhichRestoresTheGame() throws Exception {
		Phone.newGame();
		Phone.pick(0); // the river: a coin and a picture
		Phone.await(() -> Phone.page() == 2);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.choose(1); // main menu, with a save
		Phone.await(() -> Phone.state() == 3 && Phone.section() == 0);
		// Flag 4 is the flag the Continue cell of m.smi is tied to, so the save has to turn it on
		// for Continue to be listed.
		assertTrue(GameController2.menu.isFlag(4));
		assertTrue(GameController.hasSavedGame());
		Phone.choose(1); // Continue
		Phone.await(() -> Phone.state() == 4);
		assertEquals(2, Phone.page());
		assertEquals(1, Phone.value(1));
		assertEquals(10, Phone.value(0));
		Scene quest = (Scene) Phone.field(GameController2.level, "scene");
		assertTrue(quest.getSection(1).visited);
		assertFalse(quest.getSection(3).visited);
		assertTrue(GameController.expandTemplate("/t0").matches("01:[0-9][0-9]"));
		Phone.press(Phone.FIRE); // back works from the restored page
		Phone.await(() -> Phone.page() == 1);
	}
}
