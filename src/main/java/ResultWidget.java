/*
 * A keypad text-entry widget. While active, it paints a bordered Caption with the title, a blank
 * line, the typed text and a trailing underscore, and it forwards each tick to a Scene2 that edits
 * the text. The expected order is layout, which builds the caption from bounds and margins, then
 * createInput, which builds the Scene2 from inputText, mode and maxLength, then show; after that
 * come handleInput and paintContent. The Scene2 is held in a static field, so every ResultWidget
 * and getInputText share the most recently created input. finished and accepted report the outcome
 * for callers to read after each tick.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * ResultWidget — shows a prompt and reads text typed with the
 * phone keypad.
 *
 * Input modes:
 *   - 1: letters
 *   - 2: digits
 *   - other: any character
 */
public final class ResultWidget extends Widget {
    /**
     * Text content presentation to the player.
     */
    private Caption textBox;

    /**
     * Whether the widget is shown and takes input.
     */
    public boolean active;

    /**
     * Page shown when the confirmed text is long enough.
     */
    public int successPage;

    /**
     * Page shown on a cancel; when negative, a cancelled input does not end the widget.
     */
    public int cancelPage;

    /**
     * Page shown when the confirmed text is too short.
     */
    public int failPage;

    /**
     * Horizontal margin from the widget's left edge to the text.
     */
    public int marginLeft;

    /**
     * Horizontal margin from the widget's right edge to the text.
     */
    public int marginRight;

    /**
     * Vertical margin from the widget's top edge to the text.
     */
    public int marginTop;

    /**
     * Vertical margin from the widget's bottom edge to the text.
     */
    public int marginBottom;

    /**
     * Text alignment flags.
     */
    public int align;

    /**
     * Input mode: 1 = letters, 2 = digits, other = any character.
     */
    public int inputMode;

    /**
     * Maximum number of input characters.
     */
    public int maxLength;

    /**
     * Length the confirmed text needs for the success page.
     */
    public int minLength;

    /**
     * The prompt shown above the typed text.
     */
    public String title;

    /**
     * Shared keypad input of the widget.
     */
    private static Scene2 inputField;

    /**
     * Initial text of a new input.
     */
    private String inputText;

    /**
     * True once the input has ended.
     */
    public boolean finished;

    /**
     * True when the input was confirmed,
     * false when it was cancelled.
     */
    public boolean accepted;

    /**
     * cancelPage starts at 0, so a cancel ends the widget unless a negative value is set later.
     * inputText is never changed in this class, so every input starts blank.
     */
    public ResultWidget() {
        this.active = false;
        this.successPage = 0;
        this.cancelPage = 0;
        this.failPage = 0;
        this.inputText = "";
    }

    /**
     * Returns the widget type id of ResultWidget.
     */
    public final int getType() { return 6; }

    /**
     * Configures the caption from the widget's bounds.
     */
    public final void layout() {
        textBox = new Caption();
        textBox.originX = posX + getAnchorOffsetX() + this.marginLeft;
        textBox.originY = posY + getAnchorOffsetY() + this.marginTop;
        textBox.width = width - this.marginLeft - this.marginRight;
        textBox.height = height - this.marginTop - this.marginBottom;
        textBox.alignFlags = this.align;
        // Resolving key codes here means the shared table exists even before createInput builds a
        // Scene2.
        Scene2.initKeyCodes();
    }

    /**
     * Creates the input for the current mode and maximum length.
     */
    public final void createInput(MapLoader map) {
        // Any mode other than 1 or 2, for example 0 or 7, becomes Scene2 mode 0 (any character).
        switch(inputMode) {
            case 1: 
                // The new Scene2 replaces the static field, so every ResultWidget and getInputText
                // now see this input.
                inputField = new Scene2(inputText, map.statusStore, maxLength, 1); 
                break;
            case 2: 
                inputField = new Scene2(inputText, map.statusStore, maxLength, 2); 
                break;
            default: 
                inputField = new Scene2(inputText, map.statusStore, maxLength, 0); 
                break;
        }
    }

    /**
     * Nothing to reset.
     */
    public final void reset() { return; }

    /**
     * Paints the prompt and the typed text while the widget is active.
     */
    public final void paintContent(Graphics g, Screen screen, MapLoader map) {
        String text;

        // Needs layout and createInput before the first active paint, since textBox and inputField
        // are dereferenced below.
        if (!this.active)
            return;

        draw(g, map);
        map.setFont(this.fontIndex, this.fontColor);

        // Assign the caption's StatusFile for rendering the input.
        textBox.renderer = map.statusStore;

        // The prompt text, then an empty line and the player's input.
        text = this.title + "\n\n";

        if ((inputField.text).length() > 0)
            text += inputField.text;

        // The cursor is always appended here, not blinked as in Scene2.paint: title "Name" and
        // typed "AB" give "Name", a blank line, then "AB_".
        text += '_';

        // setText runs every frame after the renderer is set; it rewraps the growing text and
        // keeps the scroll offset while the text overflows.
        textBox.setText(text);
        // Sets the colour on the font of the shared map.statusStore, not on this caption alone.
        textBox.setTextColor(this.fontColor);
        // The border is painted first and the caption last, so the text lies on top.
        super.drawBorder(g, map);

        textBox.paint(g);
    }

    /**
     * Shows the widget.
     */
    public final void show() {
        active = true;
    }

    /**
     * Hides the widget.
     */
    public final void hide() {
        active = false;
    }

    /**
     * Returns the typed text.
     */
    public static String getInputText() {
        return inputField.text;
    }

    /**
     * Passes the tick to the input while the widget is active.
     */
    public final boolean handleInput(int delta, Screen screen) {
        if (!this.active)
            return false;

        // finished is overwritten on every active tick, so it is true only for the tick on which
        // the input ended; accepted keeps its value until the next end.
        finished = inputField.handleKeys(delta);
        if (finished) {
            accepted = inputField.finished;
            if (accepted == false && cancelPage < 0)
                finished = false; // a cancel is ignored while cancelPage is negative
        }
        // Any active tick reports true, whether or not a key was handled; inactive ticks report
        // false.
        return true;
    }

    /**
     * Persists the widget's runtime state to binary.
     */
    public final void saveState(DataOutputStream output) {
        super.writeFields(output);
        try {
            // The base fields come first, then these twelve values, and loadState must read them
            // in exactly this order. The typed text, title and outcome flags are not written.
            output.writeInt(this.marginLeft);
            output.writeInt(this.marginRight);
            output.writeInt(this.marginTop);
            output.writeInt(this.marginBottom);
            output.writeInt(this.align);
            output.writeBoolean(this.active);
            output.writeInt(this.successPage);
            output.writeInt(this.cancelPage);
            output.writeInt(this.failPage);
            output.writeInt(this.inputMode);
            output.writeInt(this.maxLength);
            output.writeInt(this.minLength);
        } catch (Exception e) {}
    }

    /**
     * Restores the widget's runtime state from binary.
     */
    public final void loadState(DataInputStream input) {
        super.readFields(input);
        try {
            this.marginLeft = input.readInt();
            this.marginRight = input.readInt();
            this.marginTop = input.readInt();
            this.marginBottom = input.readInt();
            this.align = input.readInt();
            this.active = input.readBoolean();
            this.successPage = input.readInt();
            this.cancelPage = input.readInt();
            this.failPage = input.readInt();
            this.inputMode = input.readInt();
            this.maxLength = input.readInt();
            this.minLength = input.readInt();
        } catch (Exception e) {
            // On a read error, fields read before it keep their new values; only mode and length
            // fall back to 0 and 10.
            this.inputMode = 0;
            this.maxLength = 10;
        }
    }
}
