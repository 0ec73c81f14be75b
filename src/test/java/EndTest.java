import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Ending the quest, and saving and quitting. */
public class EndTest {

	@BeforeClass
	public static void toMainMenu() throws Exception {
		Phone.toMainMenu();
	}

	/** From the crossroads to the town's last page, through the pages that give coins. */
	private static void toTown() throws Exception {
		while (Phone.page() != 11) {
			Phone.await(() -> Phone.page() == 1 || Phone.page() == 8 || Phone.page() == 9);
			if (Phone.page() == 1) {
				Phone.pick(3); // look around
				Phone.await(() -> Phone.page() == 4);
			}
			int page = Phone.page();
			Phone.press(Phone.FIRE);
			Phone.await(() -> Phone.page() != page);
		}
	}

	@Test
	public void endingTheQuestHidesContinueAndSaveAndQuitEndsTheMidlet() throws Exception {
		Phone.newGame();
		toTown();
		Phone.press(Phone.FIRE); // end the quest
		Phone.await(() -> Phone.state() == 3 && Phone.section() == 0);
		assertFalse(GameController2.menu.isFlag(4));
		assertFalse(GameController.hasSavedGame());
		Phone.newGame();
		toTown();
		Phone.press(Phone.RIGHT); // the second choice: save and quit
		Phone.press(Phone.FIRE);
		Phone.await(() -> !Platform.running);
		assertFalse(Platform.active);
		assertTrue(GameController.hasSavedGame());
	}
}
