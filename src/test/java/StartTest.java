import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Start: intro, loading, then on a first run the language menu, the sound question and the main menu. */
public class StartTest {

	@Test
	public void firstRunGoesFromIntroThroughLanguageAndSoundQuestionToMainMenu() throws Exception {
		Phone.start();
		Phone.await(() -> Phone.state() == 2); // intro animation
		Phone.await(() -> Phone.state() == 3 && Phone.section() == 5); // two languages: the language menu
		assertEquals(2, GameController2.menu.currentSection.cellCount());
		assertEquals("English", GameController2.menu.getText(0));
		assertEquals("Polski", GameController2.menu.getText(1));
		Phone.press(Phone.FIRE);
		Phone.await(() -> Phone.section() == 7); // sound can play: the sound question
		Phone.press(Phone.FIRE);
		Phone.await(() -> Phone.state() == 3 && Phone.section() == 0);
		assertEquals("New game", GameController2.menuTexts.getText(0));
	}
}
