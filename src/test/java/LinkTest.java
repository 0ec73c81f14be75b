import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** A missing link goes to the fallback page, a link is handed to the phone and the MIDlet ends. */
public class LinkTest {

	@Test
	public void missingLinkFallsBackAndALinkIsOpenedAndQuits() throws Exception {
		StringBuffer reported = new StringBuffer();
		Message.addListener((level, title, text, error) -> reported.append(text));
		Phone.toMainMenu();
		Phone.toPostOffice();
		Phone.pick(4); // Q_WAP_5 does not exist
		Phone.await(() -> Phone.page() == 22);
		assertEquals("The notice board is bare. More games: http://wap.example/more-games",
			GameController.expandTemplate(GameController2.maps.statusStore.getText(42)));
		Phone.press(Phone.FIRE);
		Phone.await(() -> Phone.page() == 19);
		Phone.pick(3); // Q_WAP_0
		Phone.await(() -> !Platform.running);
		assertFalse(Platform.active);
		Phone.await(() -> reported.indexOf("http://wap.example/more-games") >= 0);
		assertTrue(reported.toString().startsWith("MIDlet requests that the device handle"));
	}
}
