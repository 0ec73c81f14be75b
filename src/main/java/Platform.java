/*
 * The game's full-screen canvas. Its thread calls GameController2.update with the time since the
 * last frame and paints GameController2 while running; pause and resume halt and restart the loop,
 * and clearing active ends the MIDlet. It keeps the key state (UP 1, DOWN 2, LEFT 4, RIGHT 8,
 * FIRE 16, left soft 64, right soft 128, clear 256) and one pending key event, and wraps sound
 * (MMAPI), vibration, record stores and platformRequest for the rest of the game.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class Platform extends Canvas implements Runnable {

	public static boolean running = false; //the loop runs
	public static boolean active = true; //false ends the MIDlet
	public static boolean musicOn = true; //false stops the sound and keeps it off

	private static Platform canvas;
	private static MIDlet midlet;
	private static Display display;
	private static boolean halted = false; //paused by the phone

	private static int keyState = 0; //bits of the keys down
	private static int releasedKeys = 0; //released since the last frame
	private static boolean keyEvent = false; //one pending key press
	private static int keyEventBit = 0;
	private static int keyEventCode = 0;

	private static String[] soundFiles;
	private static int[] soundTypes;
	private static Player player;
	private static int volume = 0;
	private static boolean vibrationOn = true; //the second switch: vibration

	private static RecordStore store;
	private static boolean network = false; //a connection is in use

	private static final String[] MIME_TYPES = { "", "audio/midi", "audio/mpeg", "audio/x-wav", "audio/amr" };

	public Platform(MIDlet midlet) {
		Platform.midlet = midlet;
		canvas = this;
		setFullScreenMode(true);
	}

	public final void start(Display display) {
		Platform.display = display;
		running = true;
		halted = false;
		GameController2.getInstance(midlet);
		new Thread(this).start();
	}

	public static void pause() { halted = true; }

	public static void resume() { halted = false; }

	public final void run() {
		long last = System.currentTimeMillis();
		while (running && active) {
			long now = System.currentTimeMillis();
			if (!halted) {
				GameController2.update((int)(now - last));
				if (!musicOn) {
					stopSound();
				}
				synchronized (Platform.class) { //keys come on the phone's own thread
					keyState &= ~releasedKeys; //a key released before this frame counted once
					releasedKeys = 0;
				}
				repaint();
				serviceRepaints();
			}
			last = now;
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
			}
		}
		stopSound();
		if (!active) { //save-and-quit or a link: the game ends itself
			running = false;
			midlet.notifyDestroyed();
		}
	}

	protected final void paint(Graphics g) {
		g.setClip(0, 0, getWidth(), getHeight());
		GameController2.paint(g);
	}

	/** Ends an intro animation: keys pressed to skip it are dropped and its images freed. */
	public static void endIntro() {
		clearKeys();
		clearCaches();
	}

	// ---- screen ----

	public static int getScreenWidth() { return canvas.getWidth(); }

	public static int getScreenHeight() { return canvas.getHeight(); }

	public static int getUnitSize() { return Screen.isHighRes() ? 2 : 1; }

	// ---- keys ----

	private static int bitOf(int keyCode) {
		switch (keyCode) {
		case -6: return 64;
		case -7: return 128;
		case -8: return 256;
		}
		try {
			switch (canvas.getGameAction(keyCode)) {
			case UP: return 1;
			case DOWN: return 2;
			case LEFT: return 4;
			case RIGHT: return 8;
			case FIRE: return 16;
			}
		} catch (IllegalArgumentException e) {
		}
		return 0;
	}

	protected final void keyPressed(int keyCode) {
		int bit = bitOf(keyCode);
		synchronized (Platform.class) {
			releasedKeys &= ~bit;
			keyState |= bit;
			keyEventBit = bit;
			keyEventCode = keyCode;
			keyEvent = true;
		}
	}

	protected final void keyReleased(int keyCode) {
		int bit = bitOf(keyCode);
		synchronized (Platform.class) {
			releasedKeys |= bit;
		}
	}

	public static int getKeyState() { return keyState; }

	public static boolean isKeyDown(int bits) { return (keyState & bits) != 0; }

	public static boolean isAnyKeyHeld() { return (keyState & ~releasedKeys) != 0; }

	public static synchronized void clearKeys() {
		keyState = 0;
		releasedKeys = 0;
		clearKey();
	}

	public static boolean hasKeyEvent() { return keyEvent; }

	public static int getKeyCode() { return keyEvent ? keyEventBit : 0; }

	public static int getPendingKey() { return keyEvent ? keyEventCode : 0; }

	public static synchronized void clearKey() {
		keyEvent = false;
		keyEventBit = 0;
		keyEventCode = 0;
	}

	/** Raw codes of the keypad: 6..14 are '1'..'9', 15 is '0', 18 is '#' and 19 is '*'. */
	public static int getKeyCodeFor(int key) {
		if (key >= 6 && key <= 14) {
			return KEY_NUM1 + key - 6;
		}
		switch (key) {
		case 15: return KEY_NUM0;
		case 18: return KEY_POUND;
		case 19: return KEY_STAR;
		}
		return 0;
	}

	// ---- sound ----

	/** Sound can play: the device has the media API. */
	public static boolean canPlaySound() {
		try {
			Class.forName("javax.microedition.media.Manager");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/** The device can vibrate. */
	public static boolean canVibrate() { return display != null && display.vibrate(0); }

	/** Files are resources; types are 1 mid, 2 mp3, 3 wav, 4 amr. */
	public static void loadSounds(String[] files, int[] types) {
		stopSound();
		soundFiles = files;
		soundTypes = types;
	}

	public static void playSound(int index, boolean loop) {
		stopSound();
		if (!musicOn || network || volume <= getMinVolume() || soundFiles == null || index >= soundFiles.length) {
			return;
		}
		try {
			player = Manager.createPlayer(midlet.getClass().getResourceAsStream("/" + soundFiles[index]), MIME_TYPES[soundTypes[index]]);
			player.realize();
			player.setLoopCount(loop ? -1 : 1);
			applyVolume();
			player.start();
		} catch (Exception e) {
			stopSound();
		}
	}

	public static void stopSound() {
		if (player != null) {
			try {
				player.stop();
				player.close();
			} catch (Exception e) {
			}
			player = null;
		}
	}

	public static boolean isSoundPlaying() { return player != null && player.getState() == Player.STARTED; }

	public static boolean isMuted() { return !musicOn; }

	public static int getMinVolume() { return 0; }

	public static int getMaxVolume() { return 100; }

	public static int getVolumeSteps() { return 5; }

	public static int getVolume() { return volume; }

	public static void setVolume(int value) {
		volume = Math.max(getMinVolume(), Math.min(getMaxVolume(), value));
		applyVolume();
	}

	/** One step up. */
	public static void volumeUp() { setVolume(volume + getMaxVolume() / getVolumeSteps()); }

	/** One step down. */
	public static void volumeDown() { setVolume(volume - getMaxVolume() / getVolumeSteps()); }

	private static void applyVolume() {
		if (player != null) {
			VolumeControl control = (VolumeControl)player.getControl("VolumeControl");
			if (control != null) {
				control.setLevel(volume);
			}
		}
	}

	// ---- vibration (the second switch) ----

	public static boolean isVibrationOn() { return vibrationOn; }

	public static void setVibrationOn(boolean enabled) { vibrationOn = enabled; }

	/** Applies the switch: a running vibration stops when it is turned off. */
	public static void applyVibrationSetting() {
		if (!vibrationOn) {
			stopVibrate();
		}
	}

	public static void vibrate(int milliseconds) {
		if (vibrationOn && display != null) {
			display.vibrate(milliseconds);
		}
	}

	public static void stopVibrate() {
		if (display != null) {
			display.vibrate(0);
		}
	}

	// ---- records ----

	/** The first record of a store, or null when there is none; closeStore closes the store. */
	public static DataInputStream openRecord(String name) {
		try {
			store = RecordStore.openRecordStore(name, false);
			return new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		} catch (Exception e) {
			closeStore();
			return null;
		}
	}

	public static void saveRecord(String name, ByteArrayOutputStream data) {
		RecordStore records = null;
		try {
			records = RecordStore.openRecordStore(name, true);
			byte[] bytes = data.toByteArray();
			if (records.getNumRecords() == 0) {
				records.addRecord(bytes, 0, bytes.length);
			} else {
				records.setRecord(1, bytes, 0, bytes.length);
			}
		} catch (Exception e) {
		} finally {
			try {
				records.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	public static void closeStore() {
		try {
			store.closeRecordStore();
		} catch (Exception e) {
		}
		store = null;
	}

	// ---- platform services ----

	public static void openUrl(String url) {
		try {
			midlet.platformRequest(url);
		} catch (Exception e) {
		}
	}

	/** Brackets the use of the network; no sound plays while a connection is open. */
	public static void beginNetwork() {
		network = true;
		stopSound();
	}

	public static void endNetwork() {
		network = false;
	}

	/** Frees memory before a large image is decoded. */
	public static void clearCaches() { System.gc(); }

	public static String getMidletName() { return midlet.getAppProperty("MIDlet-Name"); }

	public static String getMidletVendor() { return midlet.getAppProperty("MIDlet-Vendor"); }

	public static String getMidletVersion() { return midlet.getAppProperty("MIDlet-Version"); }
}
