/*
 * Multi-tap keypad text entry. Each of twelve keys maps to a group of characters. A first press
 * appends the group's first allowed character and opens a 500-tick window, during which pressing
 * the same key again replaces that character with the next one in the group. handleKeys is called
 * each frame with the elapsed time; it reads Platform's key state to confirm, delete or cancel, or
 * maps the pending key through keyCodes to a group index and hands it to appendKey or
 * replaceLastKey. Mode 1 filters characters through nextLetter, and mode 2 through nextDigit,
 * which never opens the window. keyCodes is static and filled once by initKeyCodes, and paint
 * draws the text with a blinking underscore cursor.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Keypad text input with multi-tap character cycling.
 */
public final class Scene2 {
    /**
     * Characters of each keypad key, in cycling order
     * ({@code .1}, {@code ABC2}, ..., {@code WXYZ9}, {@code " 0"},
     * {@code "*@"}, {@code "#_-"}).
     */
    private static final String[] keyChars =
    {
      ".1",
      "ABC2",
      "DEF3",
      "GHI4",
      "JKL5",
      "MNO6",
      "PQRS7",
      "TUV8",
      "WXYZ9",
      " 0",
      "*@",
      "#_-"
    };

    /**
     * The platform key codes corresponding to each entry in
     * {@link #keyChars}, resolved via {@link Platform#getKeyCodeFor(int)}.
     * Filled on the first {@link #initKeyCodes()} call.
     */
    private static int[] keyCodes;

    /**
     * The in-progress text buffer.
     */
    public String text;

    /**
     * Maximum allowed text length.
     */
    private int maxLength;

    /**
     * Time left in which pressing the same key again cycles the
     * last character instead of adding a new one.
     */
    private int repeatTimer;

    /**
     * Index of the last key that added or changed a character.
     */
    private int lastKey;

    /**
     * The font used for rendering the text.
     */
    private StatusFile font;

    /**
     * Accumulated time, used for the cursor blink in {@link #paint}.
     */
    private int tick;

    /**
     * Set {@code true} when the input is confirmed and {@code false}
     * when it is cancelled by deleting on an empty buffer.
     */
    public boolean finished;

    /**
     * Input mode: 0 = any character, 1 = letters, 2 = digits.
     */
    private int mode;

    /**
     * The X coordinate where the text is drawn.
     */
    private int posX;

    /**
     * The Y coordinate where the text is drawn.
     */
    private int posY;

    /**
     * The text alignment mode.
     */
    private int align;

    /**
     * Constructs a text input.
     *
     * @param text      initial text buffer.
     * @param sf        the {@link StatusFile} used for text rendering.
     * @param maxLen    maximum allowed text length.
     * @param inputMode 0 = any character, 1 = letters, 2 = digits.
     */
    public Scene2(String text, StatusFile sf, int maxLen, int inputMode) {
        this.font = sf;
        this.maxLength = maxLen;
        this.text = text;
        this.finished = false;
        this.mode = inputMode;

        // The table is static, so only the first caller, whether an instance or
        // ResultWidget.layout, actually resolves the key codes.
        Scene2.initKeyCodes();
    }

    /**
     * Per-frame update. Returns {@code true} when the input has ended,
     * either confirmed (key 64, {@link #finished} true) or cancelled by
     * a delete key (128 or 256) on an empty buffer ({@link #finished}
     * false). Other delete presses remove the last character; keypad
     * keys add or cycle characters.
     */
    public final boolean handleKeys(int delta) {
        // tick only drives the cursor blink in paint.
        tick += delta;
        // The window shrinks by the elapsed time and is clamped at 0: starting at 500 with steps
        // of 60, it reaches 0 on the ninth frame.
        repeatTimer -= delta;
        if (repeatTimer < 0)
            repeatTimer = 0;
        // Without a key event nothing else happens, but the timers above still advance.
        if (!Platform.hasKeyEvent())
            return false;
        // Key codes 128 and 256 go to the delete branch below. Every other event is consumed by
        // clearKey at the end of this branch unless the branch returns first.
        if (Platform.getKeyCode() != 128
            && Platform.getKeyCode() != 256) {
            if (Platform.getKeyCode() == 64) {
                // Confirm the input and signal completion.
                Platform.clearKey();
                finished = true;
                return true;
            }
            // With key code 8 the multi-tap window is closed instead. The exception is a pending
            // key equal to the code initKeyCodes stores for group 5 ("MNO6"), which is typed as
            // usual.
            if (Platform.getKeyCode() == 8
                && Platform.getPendingKey() != Platform.getKeyCodeFor(11)) {
                // Ends the multi-tap cycle, so the next key press starts a new character.
                repeatTimer = 0;
            } else {
                // With no pending key this returns without calling clearKey.
                if (Platform.getPendingKey() == 0)
                    return false;
                int keyIndex;
                // Keys outside the twelve groups are ignored but still cleared below.
                if ((keyIndex = Scene2.indexOfKeyCode(Platform.getPendingKey())) >= 0) {
                    // Inside the window the key cycles the last character; replaceLastKey appends
                    // instead when the key differs from the last one.
                    if (repeatTimer > 0)
                        this.replaceLastKey(keyIndex);
                    else
                        this.appendKey(keyIndex);
                }
            }
            Platform.clearKey();
        } else if (!this.deleteLastChar()) {
            // Deleting on an empty buffer cancels the input.
            finished = false;
            return true;
        }
        return false;
    }

    /**
     * Draws the text, with a '_' cursor that blinks every 500 ticks.
     */
    public final void paint(Graphics g) {
        // Division binds tighter than &, so the cursor shows for ticks 0..499, hides for 500..999,
        // and so on.
        if ((tick / 500 & 1) == 0) {
            int w;
            // When the cursor is shown, the draw point shifts by half the '_' width for align bit
            // 1 or by its full width for bit 8, so a 6-pixel underscore moves it by 3 or 6.
            if ((align & Graphics.HCENTER) != 0)
                w = font.charWidth('_') >> 1;
            else if ((align & Graphics.RIGHT) != 0)
                w = font.charWidth('_');
            else
                w = 0;
            font.drawText(g, text + '_', posX + w, posY, align);
        } else
            font.drawText(g, text, posX, posY, align);
    }

    /**
     * Resolves and caches the keyCodes table. No-op on subsequent
     * calls.
     */
    public static void initKeyCodes() {
    	// The null check makes later calls return at once; the table is static and shared by all
    	// instances.
    	if (Scene2.keyCodes != null)
    		return;

    	// Entry i must match keyChars[i]: groups 0..9 take getKeyCodeFor(6..15), group 10 takes 19
    	// and group 11 takes 18.
    	Scene2.keyCodes = new int[keyChars.length];
    	Scene2.keyCodes[0] = Platform.getKeyCodeFor(6);
    	Scene2.keyCodes[1] = Platform.getKeyCodeFor(7);
    	Scene2.keyCodes[2] = Platform.getKeyCodeFor(8);
    	Scene2.keyCodes[3] = Platform.getKeyCodeFor(9);
    	Scene2.keyCodes[4] = Platform.getKeyCodeFor(10);
    	Scene2.keyCodes[5] = Platform.getKeyCodeFor(11);
    	Scene2.keyCodes[6] = Platform.getKeyCodeFor(12);
    	Scene2.keyCodes[7] = Platform.getKeyCodeFor(13);
    	Scene2.keyCodes[8] = Platform.getKeyCodeFor(14);
    	Scene2.keyCodes[9] = Platform.getKeyCodeFor(15);
    	Scene2.keyCodes[10] = Platform.getKeyCodeFor(19);
    	Scene2.keyCodes[11] = Platform.getKeyCodeFor(18);
    }

    /**
     * Removes the last character of {@link #text}. Returns
     * {@code true} if a character was removed or {@code false}
     * if the buffer was empty.
     */
    private boolean deleteLastChar() {
        // Returning false on an empty buffer is what lets handleKeys treat that delete as a
        // cancel.
        if (text.length() > 0) {
            text = text.substring(0, text.length() - 1);
            // The next key starts a new character instead of cycling the one before.
            repeatTimer = 0;
            return true;
        }
        return false;
    }

    /**
     * Appends the first character of the key allowed by {@link #mode},
     * if the text is shorter than {@link #maxLength}.
     */
    private void appendKey(int keyIndex) {
        // At maxLength the key is ignored entirely, including the lastKey update.
        if (text.length() < maxLength) {
            char c = '\0';
            switch (mode) {
                case 0:
                    // Any-character mode starts from the group's first character, for example 'A'
                    // for "ABC2".
                    c = keyChars[keyIndex].charAt(0);
                    // Open the multi-tap window.
                    repeatTimer = 500;
                    break;

                case 1:
                    // Letter mode takes the group's first letter; a group that starts with none
                    // steps on to its next letter, or keeps its first character when it has none.
                    c = keyChars[keyIndex].charAt(0);
                    if (c < 'A' || c > 'Z')
                        c = Scene2.nextLetter(keyIndex, c);
                    // Open the multi-tap window.
                    repeatTimer = 500;
                    break;

                case 2:
                    // Digit mode searches from the first character, so "ABC2" gives '2' and ".1"
                    // gives '1'; "*@" and "#_-" contain no digit and give the zero character.
                    c = Scene2.nextDigit(keyIndex, keyChars[keyIndex].charAt(0));
                    // Digits don't cycle, so the window stays closed.
                    repeatTimer = 0;
                    break;

                default:
                    break;
            }
            // A zero character means the group has nothing allowed in this mode, so nothing is
            // appended, though lastKey is still updated below.
            if (c != '\0')
            	text += c;
            lastKey = keyIndex;
        }
    }

    /**
     * Multi-tap cycle: replaces the last character with the key's next
     * one. Delegates to {@link #appendKey} if the key is different from
     * the last one pressed.
     */
    private void replaceLastKey(int keyIndex) {
        // A different key within the window starts a new character instead of cycling.
        if (keyIndex != lastKey) {
            this.appendKey(keyIndex);
            return;
        }
        char c = '\0';
        switch (mode) {
            case 0:
                // Pressing "ABC2" repeatedly within the window turns 'A' into 'B', then 'C', then
                // '2', and back to 'A'.
                c = Scene2.nextChar(keyIndex, text.charAt(text.length() - 1));
                // Keep the multi-tap window open.
                repeatTimer = 500;
                break;

            case 1:
                c = Scene2.nextLetter(keyIndex, text.charAt(text.length() - 1));
                // Keep the multi-tap window open.
                repeatTimer = 500;
                break;

            case 2:
                // The same digit is found again after a full cycle, so the character stays as it
                // is: "ABC2" from '2' returns '2'.
                c = Scene2.nextDigit(keyIndex, text.charAt(text.length() - 1));
                // Digits don't cycle, so the window is closed.
                repeatTimer = 0;
                break;

            default:
                break;
        }
        // Only the last character is replaced, so the length is unchanged.
        if (c != '\0')
        	text = text.substring(0, text.length() - 1) + c;
        lastKey = keyIndex;
    }

    /**
     * Returns the character after {@code current} in the key's group,
     * wrapping around to the first one.
     */
    private static char nextChar(int keyIndex, char current) {
        // A character not in the group gives -1, which the increment turns into 0, the group's
        // first character.
        int idx = keyChars[keyIndex].indexOf(current);
        // For "PQRS7" from '7', index 4 becomes 5, equal to the length, so it wraps to 'P'.
        if (++idx >= keyChars[keyIndex].length())
            idx = 0;  // Wrap around.
        return keyChars[keyIndex].charAt(idx);
    }

    /**
     * Returns the next upper-case letter (A–Z) in the key's group after
     * {@code current}, or {@code current} itself when the group has
     * no other letter.
     */
    private static char nextLetter(int keyIndex, char current) {
        char previous = current;
        // Steps until an upper-case letter appears or the walk returns to the start: "WXYZ9" from
        // 'Z' skips '9' and gives 'W'.
        do {
            current = Scene2.nextChar(keyIndex, current);
        } while (previous != current && (current < 'A' || current > 'Z'));
        return current;
    }

    /**
     * Returns the next digit (0–9) in the key's group after
     * {@code current}, or {@code '\0'} when the group has none.
     */
    private static char nextDigit(int keyIndex, char current) {
        char previous = current;
        do
        {
            // The digit test runs before the loop condition, so a digit equal to the start is
            // still returned after a full cycle; "DEF3" from 'D' gives '3'.
            if ( (current = Scene2.nextChar(keyIndex, current)) >= '0' && current <= '9')
                return current;
        }
        while( previous != current );
        return '\0';
    }

    /**
     * Linear scan of {@link #keyCodes} returning the index where it matches, or
     * {@code -1} if no match is found.
     */
    private static int indexOfKeyCode(int keyCode) {
        // The first match wins if two groups resolve to the same code; initKeyCodes must have run,
        // which the constructor ensures.
        for (int i = 0; i < keyCodes.length; i++) {
            if (keyCode == keyCodes[i])
                return i;
        }
        return -1;
    }
}
