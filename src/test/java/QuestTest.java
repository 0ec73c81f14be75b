import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** New game, quest pages and widgets, quest logic, timers, and the rules they rest on. */
public class QuestTest {

	@BeforeClass
	public static void toMainMenu() throws Exception {
		Phone.toMainMenu();
	}

	private static Widget widget(int index) throws Exception {
		return (Widget) ((Vector) Phone.field(GameController2.level, "widgets")).elementAt(index);
	}

	private static int screenIndex() throws Exception {
		return ((Screen) Phone.field(GameController2.level, "screen")).index;
	}

	@Test
	public void newGameCreatesEveryWidgetAndRunsTheFirstPage() throws Exception {
		Phone.newGame();
		int[] types = { 5, 1, 2, 3, 4, 6 };
		for (int i = 0; i < types.length; i++) {
			assertEquals(types[i], widget(i).getType());
		}
		assertEquals(10, Phone.value(0)); // page 0 made the values, then went to page 1
		assertEquals(0, Phone.value(1));
		assertEquals(0, screenIndex());
	}

	@Test
	public void choicesSlideScrollAndPagesShowTheirTextsAndPictures() throws Exception {
		Phone.newGame();
		assertEquals(0, (int) (Integer) Phone.field(widget(1), "tileIndex")); // prop tile 0 (quest 7)
		Phone.press(Phone.RIGHT); // the switch slides to the next choice (quest 2)
		Phone.await(() -> Phone.questCell() == 1);
		Phone.press(Phone.LEFT); // and back (quest 3)
		Phone.await(() -> Phone.questCell() == 0);
		Phone.pick(1); // the list scrolls down to the second choice: the right road
		Phone.await(() -> Phone.page() == 3);
		assertEquals(9, screenIndex());
		assertTrue((Boolean) Phone.field(widget(0), "loaded")); // a PNG behind the page (quest 26)
		Phone.pick(1); // back (quest 44)
		Phone.await(() -> Phone.page() == 1);
		assertFalse((Boolean) Phone.field(widget(0), "loaded")); // the tile again (quest 5)
		Phone.pick(0);
		Phone.await(() -> Phone.page() == 2);
		assertTrue((Boolean) Phone.field(widget(1), "hasImage")); // a PNG picture (quest 25)
		assertEquals(1, Phone.value(1)); // a coin found (quest 10)
		Phone.press(Phone.FIRE);
		Phone.await(() -> Phone.page() == 1);
		assertFalse((Boolean) Phone.field(widget(1), "hasImage")); // the prop tile again (quest 25 with no image)
		Phone.pick(4); // wait here: own text index and a moved widget
		Phone.await(() -> Phone.page() == 10);
		assertEquals(7, ((MediaWidget) widget(2)).textIndex);
		assertEquals(100, widget(1).posY);
		assertEquals(Platform.getScreenHeight() - 100 - Platform.getScreenHeight() * 20 / 100, widget(1).height); // 20 % kept below
		assertTrue(GameController2.level.hasBackground);
		Phone.press(Phone.FIRE);
		Phone.await(() -> Phone.page() == 1);
		assertEquals(-1, ((MediaWidget) widget(2)).textIndex);
		assertEquals(74, widget(1).posY);
	}

	@Test
	public void aPictureWithNoTileOrFromAPropSetThatIsNotShippedIsLeftOut() throws Exception {
		Phone.newGame();
		Graphics g = Image.createImage(Platform.getScreenWidth(), Platform.getScreenHeight()).getGraphics();
		MIDletBridge.getMIDletAccess().pauseApp(); // the loop stays still while the page is painted here
		try {
			Phone.invoke(GameController2.level, "applySceneCommand", Phone.field(GameController2.level, "scene"), new int[] { 7, 0, 0, 1, 0 }); // prop set 1: only qp0 is shipped
			GameController2.level.paint(g);
			Phone.invoke(GameController2.level, "applySceneCommand", Phone.field(GameController2.level, "scene"), new int[] { 7, 0, -1, 0, 0 }); // no tile: no picture
			GameController2.level.paint(g);
			assertEquals(Platform.getScreenHeight(), g.getClipHeight()); // the widgets after it were drawn on the whole screen
		} finally {
			MIDletBridge.getMIDletAccess().startApp();
		}
	}

	@Test
	public void valuesComparisonsRandomPagesAndBackGoWhereTheRulesSay() throws Exception {
		Phone.newGame();
		Phone.pick(1); // the town gate asks for 3 coins; there are none
		Phone.await(() -> Phone.page() == 3);
		Phone.press(Phone.FIRE);
		Phone.await(() -> Phone.page() == 12);
		Phone.press(Phone.FIRE); // back to the gate (quest 44)
		Phone.await(() -> Phone.page() == 3);
		Phone.pick(1);
		Phone.await(() -> Phone.page() == 1);
		Phone.pick(2); // the well: a random page of 5 and 6 (quest 18)
		Phone.await(() -> Phone.page() == 5 || Phone.page() == 6);
		Phone.press(Phone.FIRE);
		Phone.await(() -> Phone.page() == 1);
		Phone.pick(3); // look around, then a page of 8 and 9 not yet visited (quest 22)
		Phone.await(() -> Phone.page() == 4);
		Phone.press(Phone.FIRE);
		Phone.await(() -> Phone.page() == 8 || Phone.page() == 9);
		int first = Phone.page();
		toCrossroads();
		Phone.pick(3);
		Phone.await(() -> Phone.page() == 4);
		Phone.press(Phone.FIRE);
		Phone.await(() -> Phone.page() == 17 - first); // the only page not visited
		toCrossroads();
		Phone.pick(3); // both seen: look around no longer leads to quest 22
		Phone.await(() -> Phone.page() == 23);
		Phone.press(Phone.FIRE);
		Phone.await(() -> Phone.page() == 1);
		MIDletBridge.getMIDletAccess().pauseApp(); // quest 22 with both seen: one of them all the same
		Object scene = Phone.field(GameController2.level, "scene");
		Executors.newSingleThreadExecutor().submit(() -> Phone.invoke(GameController2.level, "applySceneCommand", scene, new int[] { 22, 8, 9 })).get(5, TimeUnit.SECONDS);
		MIDletBridge.getMIDletAccess().startApp();
		assertTrue(Phone.page() == 8 || Phone.page() == 9);
	}

	/** From the old man, or from the fox through the town's end and the night timer, back to page 1. */
	private static void toCrossroads() throws Exception {
		if (Phone.page() == 9) { // the old man gives 3 * (level 5 + 15) coins (quest 35)
			assertEquals(60, Phone.value(1));
		} else {
			assertEquals(100 + 24 * (5 - 11) / 3, Phone.value(0)); // quest 41 on page 8
			Phone.press(Phone.FIRE);
			Phone.await(() -> Phone.page() == 11);
			Phone.call(GameController.class, "setTimerDelay", 0, 300);
			Phone.await(() -> Phone.page() == 7);
		}
		Phone.press(Phone.FIRE);
		Phone.await(() -> Phone.page() == 1);
	}

	@Test
	public void timerJumpsToItsPageWhenItRunsOutAndShowsMinutesAndSeconds() throws Exception {
		Phone.newGame();
		assertTrue(GameController.expandTemplate("/t0").matches("01:[23][0-9]"));
		Phone.call(GameController.class, "setTimerDelay", 0, 300);
		Phone.await(() -> Phone.page() == 7);
		assertTrue(GameController.expandTemplate("/t0").matches("02:00|01:5[0-9]")); // set again to two minutes
		Phone.press(Phone.FIRE);
		Phone.await(() -> Phone.page() == 1);
	}

	@Test
	public void rulesOfComparisonsTimersAndTemplates() throws Exception {
		Phone.newGame();
		MIDletBridge.getMIDletAccess().pauseApp(); // the loop stays still while the rules are read
		try {
			assertTrue((Boolean) Phone.call(GameController.class, "compareIntValue", 0, 11, 0));
			assertFalse((Boolean) Phone.call(GameController.class, "compareIntValue", 0, 10, 0));
			assertTrue((Boolean) Phone.call(GameController.class, "compareIntValue", 0, 10, 1));
			assertTrue((Boolean) Phone.call(GameController.class, "compareIntValue", 0, 9, 2));
			assertFalse((Boolean) Phone.call(GameController.class, "compareIntValue", 0, 10, 2));
			assertFalse((Boolean) Phone.call(GameController.class, "compareIntValue", 0, 10, 3));
			assertTrue((Boolean) Phone.call(GameController.class, "compareIntValue", 9, 0, 0)); // no value 9: -1

			Phone.call(GameController.class, "addTimer", 1000, 4);
			Phone.call(GameController.class, "addTimer", 500, 5);
			Phone.call(GameController.class, "addTimer", 100, 6); // never enabled
			Phone.call(GameController.class, "enableTimer", 1);
			Phone.call(GameController.class, "enableTimer", 2);
			assertEquals(-1, Phone.call(GameController.class, "fireExpiredTimer", 400));
			assertEquals(4, Phone.call(GameController.class, "fireExpiredTimer", 600)); // both run out: the first wins
			assertEquals(-1, Phone.call(GameController.class, "fireExpiredTimer", 600)); // and both are off now
			assertEquals("00:00", GameController.expandTemplate("/t1"));

			assertEquals("10 0 5 ? x", GameController.expandTemplate("/s0 /s1 /s2 /s9? x"));
			assertEquals("at http://wap.example/more-games.", GameController.expandTemplate("at /w0."));
			assertEquals("a/b", GameController.expandTemplate("a/b"));
		} finally {
			MIDletBridge.getMIDletAccess().startApp();
		}
	}
}
