import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Menu music, quest sounds once or looped, background music that comes back, music off. */
public class SoundTest {

	private static String loaded() throws Exception {
		String[] files = (String[]) Phone.field(Platform.class, "soundFiles");
		return files == null ? null : files[0];
	}

	@Test
	public void soundsAreLoadedAsTheCommandsSayAndBackgroundMusicComesBack() throws Exception {
		Phone.toMainMenu();
		assertEquals("3.wav", loaded()); // menu 32: the menu music
		Phone.toPostOffice();
		Phone.pick(7); // quest 24: background music
		Phone.await(() -> "2.mid".equals(loaded()));
		assertTrue((Boolean) Phone.field(GameController2.level, "soundPending"));
		Phone.pick(5); // quest 13: the bell once; when it stops the music is started again
		Phone.await(() -> "2.mid".equals(loaded()));
		Phone.pick(8); // quest 24 with no file: the music stops and stays off
		Phone.await(() -> !(Boolean) Phone.field(GameController2.level, "soundPending"));
		Phone.pick(6); // quest 13 looped
		Phone.await(() -> "1.wav".equals(loaded()));
		Thread.sleep(300);
		assertEquals("1.wav", loaded());
		Phone.pick(9); // quest 23: vibration, with the switch on
		assertTrue(Platform.isVibrationOn());
		assertEquals(19, Phone.page());
		Phone.press(Phone.RIGHT_SOFT); // to the main menu, then settings: music off (menu 24)
		Phone.choose(1);
		Phone.await(() -> Phone.state() == 3 && Phone.section() == 0);
		Phone.choose(2);
		Phone.await(() -> Phone.section() == 3);
		Phone.choose(2);
		assertFalse(Platform.musicOn);
		assertTrue(Platform.isMuted());
		assertFalse(Platform.isSoundPlaying());
	}
}
