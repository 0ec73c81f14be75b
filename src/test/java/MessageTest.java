/*
 * Sends SMS from the quest's post office pages and checks each message in a temporary outbox file
 * named by the sms.outbox property. Then it reaches the error page three ways: a missing message
 * property, a refused address, and a failed session set into the controller by reflection.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** SMS through the SMS network stand-in, and its error paths. */
public class MessageTest {

	/**
	 * MIDP key code of '2'; pressed three times with RIGHT between, it types the name AAA seen in
	 * the second message.
	 */
	private static final int KEY_2 = 50;
	private static File outbox;

	@BeforeClass
	public static void startPhone() throws Exception {
		outbox = File.createTempFile("outbox", ".txt");
		// Only the unique path is kept, so the file holds nothing but what sends write to it.
		outbox.delete();
		System.setProperty("sms.outbox", outbox.getPath());
		Phone.toMainMenu();
	}

	private static String outbox() throws Exception {
		return new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8);
	}

	private static void set(Class<?> type, Object owner, String name, Object value) throws Exception {
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}

	@Test
	public void postcardGoesToItsNumberAndAnswersToTheScoresNumber() throws Exception {
		Phone.toPostOffice();
		Phone.pick(1); // Q_WMA_TXT_0 to Q_WMA_NO_0
		Phone.await(() -> Phone.page() == 20);
		// One line per message: the number, a tab, then the text.
		assertEquals("+15550100\tQUEST START\n", outbox());
		Phone.press(Phone.FIRE);
		Phone.await(() -> Phone.page() == 19);
		Phone.pick(0); // a name first
		Phone.await(() -> Phone.page() == 13);
		for (int key : new int[] { KEY_2, Phone.RIGHT, KEY_2, Phone.RIGHT, KEY_2 }) {
			Phone.press(key);
		}
		Phone.press(Phone.LEFT_SOFT);
		Phone.await(() -> Phone.page() == 14);
		Phone.pick(1);
		Phone.await(() -> Phone.page() == 19);
		Phone.pick(2); // the answers to Q_WMA_HS
		Phone.await(() -> Phone.page() == 20);
		// The second message is appended after the first, with its fields separated by '|'.
		assertEquals("+15550100\tQUEST START\n+15550199\tCrossroads quest|AAA|10|0|5|0|\n", outbox());
	}

	@Test
	public void missingPropertiesAndRefusedAddressesGoToTheErrorPage() throws Exception {
		Phone.toPostOffice();
		Phone.pick(2); // answers without a name typed in this game
		Phone.await(() -> Phone.page() == 21);
		Phone.press(Phone.FIRE);
		Phone.await(() -> Phone.page() == 19);
		// Paused so that no frame runs while sendWmaMessage is called from the test thread; the
		// jump to page 21 shows after startApp.
		MIDletBridge.getMIDletAccess().pauseApp();
		Phone.invoke(GameController2.level, "sendWmaMessage", 5, 20, 21); // no Q_WMA_NO_5
		MIDletBridge.getMIDletAccess().startApp();
		Phone.await(() -> Phone.page() == 21);
		// Kept for the last step, where its settled illegal-argument status stands in the
		// controller for the session being waited on.
		SmsSession refused = SmsSession.sendSms("not-a-number", 0, "x");
		Phone.await(() -> refused.getStatus() != SmsSession.STATUS_STARTING);
		assertEquals(SmsSession.STATUS_ILLEGAL_ARGUMENT, refused.getStatus());
		Phone.press(Phone.FIRE);
		Phone.await(() -> Phone.page() == 19);
		MIDletBridge.getMIDletAccess().pauseApp(); // the quest waits for a send that failed this way
		set(GameController.class, null, "smsSession", refused);
		set(GameController.class, GameController2.level, "errorPage", 21);
		set(GameController.class, GameController2.level, "state", 4);
		MIDletBridge.getMIDletAccess().startApp();
		Phone.await(() -> Phone.page() == 21);
	}
}
