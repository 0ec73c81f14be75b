import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Help: a caption page that scrolls between its bounds, a scroll bar that is switched, the about text. */
public class HelpTest {

	@BeforeClass
	public static void toMainMenu() throws Exception {
		Phone.toMainMenu();
	}

	@Test
	public void helpScrollsBetweenItsBoundsAndAboutExpandsNameVendorVersion() throws Exception {
		Phone.choose(4); // Help
		Phone.await(() -> Phone.section() == 1);
		Caption help = GameController2.menu.caption;
		assertEquals(1, GameController2.menu.currentSection.kind);
		assertTrue(help.canScrollDown()); // the down arrow shows
		assertFalse(help.canScrollUp());
		Phone.hold(Phone.DOWN, 3000);
		assertFalse(help.canScrollDown()); // the last line stands at the bottom
		assertTrue(help.canScrollUp());
		String text = GameController2.menuTexts.getText(18);
		help.setText(text.substring(0, text.length() * 3 / 4)); // shorter, still too long for the box
		assertEquals(help.height - help.contentHeight, Phone.field(help, "scrollOffset")); // its own last line at the bottom
		Phone.hold(Phone.UP, 3000);
		assertFalse(help.canScrollUp());
		Phone.press(Phone.RIGHT);
		assertTrue(help.showScrollBar);
		assertEquals(help.originX + help.width, Phone.field(Phone.field(help, "scrollBar"), "x")); // beside the text
		Phone.press(Phone.LEFT);
		assertFalse(help.showScrollBar);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.await(() -> Phone.section() == 0);
		Phone.choose(5); // About
		Phone.await(() -> Phone.section() == 2);
		assertEquals("Text Quest by Quest Makers, version 1.0.0", GameController2.menu.getText(10));
	}
}
