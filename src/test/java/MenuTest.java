import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Menu: the highlight moves over the cells whose flags show them, fire runs a cell. */
public class MenuTest {

	@BeforeClass
	public static void toMainMenu() throws Exception {
		Phone.toMainMenu();
	}

	@Test
	public void downSkipsHiddenContinueAndFireOpensSettings() throws Exception {
		assertEquals(0, Phone.selected()); // New game
		Phone.press(Phone.DOWN);
		assertEquals(2, Phone.selected()); // Continue (no saved game) is skipped
		Phone.press(Phone.UP);
		assertEquals(0, Phone.selected());
		Phone.choose(2);
		Phone.await(() -> Phone.section() == 3); // settings
		Phone.press(Phone.RIGHT_SOFT);
		Phone.await(() -> Phone.section() == 0);
	}

	@Test
	public void centredRowsFillTheBoxBetweenOtherMargins() throws Exception {
		int top = GameController2.marginTop[0];
		GameController2.marginTop[0] = 20; // as menu 27 sets it
		try {
			Phone.frame();
			int inside = Platform.getScreenHeight() - GameController2.clipTop - GameController2.padTop[0] - GameController2.clipBottom - GameController2.padBottom[0];
			assertEquals(5 * GameController2.menu.rowHeight, inside, 1); // New game, Settings, Language, Help, About
		} finally {
			GameController2.marginTop[0] = top;
		}
	}
}
