/**
 * Utility for checking user-input enable state.
 *
 * Input is always reported as enabled.
 */
public final class Input {
    /**
     * Has no inputs or state; the result is the constant true.
     */
    public static boolean isEnabled() { return true; }

    /**
     * True, and the event consumed, when a key event is pending.
     */
    public static boolean consumeEvent() {
        if (!Platform.hasKeyEvent()) {
            return false;
        }
        Platform.clearKey();
        return true;
    }
}
