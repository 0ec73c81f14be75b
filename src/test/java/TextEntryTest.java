import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

/** Text entry and results, with the results server stand-in; Scene2's multi-tap rules. */
public class TextEntryTest {

	private static final int KEY_1 = 49, KEY_2 = 50, KEY_6 = 54;
	private static HttpServer server;
	private static File store;

	@BeforeClass
	public static void startServerAndPhone() throws Exception {
		store = File.createTempFile("results", ".txt");
		store.delete();
		server = ResultsServer.start(0, store);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		Phone.toMainMenu();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	/** The sign-your-name page, with the prompt shown. */
	private static ResultWidget prompt() throws Exception {
		Phone.toPostOffice();
		Phone.pick(0);
		Phone.await(() -> Phone.page() == 13);
		ResultWidget widget = (ResultWidget) ((java.util.Vector) Phone.field(GameController2.level, "widgets")).elementAt(5);
		assertTrue(widget.active);
		assertEquals("Your name?", widget.title);
		return widget;
	}

	@Test
	public void typedNameIsTakenAndSentWithTheFlaggedAnswers() throws Exception {
		ResultWidget widget = prompt();
		Phone.press(KEY_2); // letters only: the group's first letter
		Phone.press(Phone.RIGHT); // closes the multi-tap window
		Phone.press(KEY_6); // M
		Phone.press(KEY_6); // N
		Phone.press(Phone.RIGHT);
		Phone.press(KEY_2);
		assertEquals("ANA", ResultWidget.getInputText());
		Phone.press(Phone.LEFT_SOFT); // confirm: at least 3 letters
		Phone.await(() -> Phone.page() == 14);
		assertFalse(widget.active);
		Phone.press(Phone.FIRE); // send them to the results server
		Phone.await(() -> Phone.page() == 17);
		assertEquals("ANA\tCrossroads quest\t10,0\n", new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void shortNameGoesToTheFailPageAndClearOnEmptyCancels() throws Exception {
		prompt();
		Phone.press(KEY_2);
		Phone.press(Phone.LEFT_SOFT);
		Phone.await(() -> Phone.page() == 16);
		Phone.press(Phone.FIRE); // try again
		Phone.await(() -> Phone.page() == 13);
		assertEquals("A", ResultWidget.getInputText()); // the text typed before stays
		Phone.press(Phone.CLEAR); // deletes the letter
		assertEquals("", ResultWidget.getInputText());
		Phone.press(Phone.CLEAR); // on an empty text: cancel
		Phone.await(() -> Phone.page() == 15);
	}

	@Test
	public void resultsGoToTheFailPageWhenTheServerIsAbsentOrRefuses() throws Exception {
		String url = "http://results.example:7878/gamesresults/";
		ResultsRequest refused = new ResultsRequest(url, "ANN", "Crossroads quest", new String[0]); // no answers: 400
		Phone.await(() -> refused.status != 0);
		assertEquals(1, refused.status);
		server.stop(0); // no server at all
		ResultsRequest absent = new ResultsRequest(url, "ANN", "Crossroads quest", new String[] { "1" });
		Phone.await(() -> absent.status != 0);
		assertEquals(1, absent.status);
		prompt();
		for (int key : new int[] { KEY_2, Phone.RIGHT, KEY_2, Phone.RIGHT, KEY_2 }) {
			Phone.press(key);
		}
		Phone.press(Phone.LEFT_SOFT);
		Phone.await(() -> Phone.page() == 14);
		Phone.press(Phone.FIRE);
		Phone.await(() -> Phone.page() == 18);
		server = ResultsServer.start(0, store);
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@Test
	public void multiTapCyclesFiltersByModeAndStopsAtMaxLength() throws Exception {
		MIDletBridge.getMIDletAccess().pauseApp(); // the game's own input stays still
		try {
			Scene2 any = new Scene2("", null, 3, 0);
			type(any, KEY_2, KEY_2, KEY_2, KEY_2, KEY_2); // A B C 2 A
			assertEquals("A", any.text);
			Scene2 letters = new Scene2("", null, 3, 1);
			type(letters, KEY_2, KEY_2, KEY_2, KEY_2); // A B C A: the digit is skipped
			assertEquals("A", letters.text);
			type(letters, KEY_1); // ".1" has no letter: its first char stays
			assertEquals("A.", letters.text);
			Scene2 digits = new Scene2("", null, 3, 2);
			type(digits, KEY_2, KEY_2, KEY_6, KEY_6); // digits never cycle
			assertEquals("226", digits.text);
			type(digits, KEY_1); // at the maximum length
			assertEquals("226", digits.text);
			Scene2 edited = new Scene2("", null, 3, 0);
			type(edited, KEY_2, Phone.CLEAR, KEY_2); // a delete ends the multi-tap window
			assertEquals("A", edited.text);
		} finally {
			Platform.clearKeys();
			MIDletBridge.getMIDletAccess().startApp();
		}
	}

	private static void type(Scene2 input, int... keys) throws Exception {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		for (int key : keys) {
			display.keyPressed(key);
			Phone.await(Platform::hasKeyEvent);
			display.keyReleased(key);
			input.handleKeys(100);
		}
	}
}
