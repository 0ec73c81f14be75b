/**
 * Screen state.
 *
 * Screen is a lightweight wrapper holding the current screen index
 * and the Section being viewed. Used as a parameter to
 * all Widget.handleInput/paintContent calls.
 */
public final class Screen {
    public int index;

    /**
     * SwitchWidget reads the section's cells and selection from here, and its paintContent returns
     * early while this is null.
     */
    public Section section;

    /**
     * Resets screen to initial state (no screen selected, no item).
     */
    public final void reset() {
        index = -1;
        section = null;
    }

    /**
     * True on a screen at least twice the 176-pixel design width.
     */
    public static boolean isHighRes() {
        return Platform.getScreenWidth() >= 352;
    }
}
