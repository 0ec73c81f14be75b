/*
 * Drives the phone's pause, start and destroy calls through MicroEmulator and uses
 * GameController2.animFrame to check that the game loop halts, runs again at the same menu
 * section, and stops for good after destroy.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The phone pauses, resumes and ends the MIDlet. */
public class LifecycleTest {

	@Test
	public void pauseStopsTheLoopStartResumesItDestroyEndsIt() throws Exception {
		Phone.toMainMenu();
		MIDletAccess phone = MIDletBridge.getMIDletAccess();
		phone.pauseApp();
		Thread.sleep(200);
		// Read only after a 200 ms wait, so that a frame already under way at the pause does not
		// count as movement.
		int frame = GameController2.animFrame;
		Thread.sleep(500);
		assertEquals(frame, GameController2.animFrame);
		phone.startApp();
		Phone.await(() -> GameController2.animFrame > frame + 2);
		assertEquals(0, Phone.section()); // where it was
		phone.destroyApp(true);
		Thread.sleep(200);
		assertFalse(Platform.running);
		int last = GameController2.animFrame;
		Thread.sleep(500);
		assertEquals(last, GameController2.animFrame);
		// Platform.run calls notifyDestroyed only when active is false, so a destroy from the
		// phone must leave it set.
		assertTrue(Platform.active);
	}
}
