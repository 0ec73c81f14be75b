/*
 * A widget that paints either a PNG loaded from the MIDlet's resources or one cell of a background
 * layer bank, with the image taking priority while it is loaded. setTile switches to cell
 * mode and drops the image, loadImage switches to image mode, and unloadImage returns to the cell.
 * saveState writes the base fields and then a fixed sequence of byte, boolean and int values;
 * loadState reads them back in the same order and rebuilds the image from its stored number.
 * handleInput only forwards the elapsed time to the base class.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text widget — draws either a cell of a background layer bank or
 * a PNG image loaded from the resources.
 *
 * Widget type id 5.
 *
 * Binary file serialization is supported
 * via {@link #saveState} and {@link #loadState}.
 */
public final class TextWidget extends Widget {
    /**
     * Background layer bank the cell is drawn from.
     */
    public int bankId;

    /**
     * Colour layer the cell is drawn in.
     */
    public int bankColor;

    /**
     * Cell drawn from the bank; a negative value draws nothing.
     */
    private int tileIndex;

    /**
     * True when the resource image is loaded and is drawn instead of the cell.
     */
    private boolean loaded;

    /**
     * The raw image resource number passed to {@link #loadImage}.
     */
    private int imageNumber;

    /**
     * The anchor used when drawing the resource image.
     */
    private int imageAnchor;

    /**
     * Graphical image resource loaded from a PNG asset.
     * Set to null when {@link #loadImage} is called with a negative image number,
     * cleared by {@link #unloadImage}, and drawn in {@link #paintContent} if non-null.
     */
    private Image image;

    public TextWidget() {
        this.bankId = 0;
        this.bankColor = 0;
        // -1 keeps the widget blank until setTile or loadState supplies a cell.
        this.tileIndex = -1;
        this.loaded = false;
        this.imageNumber = 0;
        this.imageAnchor = 0;
        this.image = null;
    }

    /**
     * Returns the widget type id.
     * @return Returns 5.
     */
    public final int getType() { return 5; }

    /**
     * Nothing to reset.
     */
    public final void reset() {}

    /**
     * Draws the loaded resource image at the widget's position, or else
     * the selected cell of the background layer bank.
     */
    public final void paintContent(Graphics g, Screen screen, MapLoader map) {
        // A loaded image takes priority over the cell and is drawn at posX, posY with imageAnchor as
        // the Graphics anchor.
        if (this.loaded && this.image != null) {
            g.drawImage(this.image, this.posX, this.posY, this.imageAnchor);
            return;
        }
        if (this.tileIndex < 0 || map.getBackgroundLayer(this.bankId) == null)
            return;
        map.getBackgroundLayer(this.bankId).drawCell(g, this.tileIndex, this.frameCounter, this.bankColor, this.posX, this.posY, 0);
    }

    /**
     * Advances the widget's time through the base implementation.
     * @param delta Elapsed time since the last tick.
     * @param screen The current screen state.
     * @return Returns false.
     */
    public final boolean handleInput(int delta, Screen screen) {
        // Only the base time advances; the tick is never reported as consumed.
        super.advanceTime(delta);
        return false;
    }

    /**
     * Sets the cell index for the background layer bank.
     * Resets the frame, stores the new index and clears any loaded resource image.
     * @param index The cell index in the background layer bank.
     */
    public final void setTile(int index) {
        // The frame is reset before the index changes, so the new cell starts from a fresh frame.
        // Dropping the image makes paintContent fall back to the cell.
        this.resetFrame();
        this.tileIndex = index;
        this.image = null;
        this.loaded = false;
    }

    /**
     * Persists the widget's runtime state to binary.
     * Saves cell index, bank, frame, load flag,
     * image number, and anchor after the base fields.
     * @param output The binary stream to write to.
     */
    public final void saveState(DataOutputStream output) {
        super.writeFields(output);
        try {
            // writeByte keeps only the low 8 bits, and loadState reads them back signed, so these
            // values must lie in -128..127: a cell index of 200 comes back as -56.
            output.writeByte(this.tileIndex);
            output.writeByte(this.bankId);
            output.writeByte(this.bankColor);
            output.writeBoolean(this.loaded);
            output.writeByte(this.imageNumber);
            // The anchor is stored as a full int. No pixels are saved, only the number the image
            // is reloaded from.
            output.writeInt(this.imageAnchor);
        } catch (Exception e) {}
    }

    /**
     * Restores the widget's runtime state from binary and, if
     * {@link #loaded} is true, reloads the image resource via
     * {@link #loadImage}. A read error stops without reloading.
     * @param input The binary stream to read from.
     */
    public final void loadState(DataInputStream input) {
        super.readFields(input);
        // Cleared first so that a read failure, which returns early, leaves the widget in cell
        // mode with whatever fields were read.
        this.loaded = false;
        try {
            // Going through setTile also resets the frame and drops any image held before
            // loading.
            this.setTile(input.readByte());
            this.bankId = input.readByte();
            this.bankColor = input.readByte();
            this.loaded = input.readBoolean();
            this.imageNumber = input.readByte();
            this.imageAnchor = input.readInt();
        } catch (Exception e) {
            return;
        }
        // The image is reloaded from its number and anchor; if that fails, loadImage clears loaded
        // again and the cell is drawn instead.
        if (this.loaded)
            this.loadImage(this.imageNumber, this.imageAnchor);
    }

    /**
     * Clears the cached graphic resource.
     * Sets {@link #image} to null and
     * {@link #loaded} to false, so the cell is drawn again.
     */
    public final void unloadImage() {
        this.image = null;
        this.loaded = false;
    }

    /**
     * Loads a graphic resource image named {@code "/"} + number + {@code ".png"}.
     * A negative number clears the image. Any exception while loading sets
     * {@link #image} to null and marks {@link #loaded} false.
     * @param imageNumber The resource number of the image to load.
     * @param anchor The anchor used when drawing the loaded image.
     */
    public final void loadImage(int imageNumber, int anchor) {
        if (imageNumber < 0) {
            this.image = null;
            this.loaded = false;
            return;
        }

        // Number 7 gives the path "/7.png" at the root of the MIDlet's resources.
        String resourcePath = "/" + imageNumber + ".png";
        try {
            // The old image is released before Platform.clearCaches and the new decode, so this
            // widget no longer references it while loading.
            this.image = null;
            Platform.clearCaches();
            // A missing resource yields a null stream and createImage then throws; the catch turns
            // every failure into cell mode.
            InputStream in = Midlet.getMidlet().getClass().getResourceAsStream(resourcePath);
            this.image = Image.createImage(in);
            in.close();
            // Number and anchor are stored only on success, so after a failed load saveState still
            // writes the previous values.
            this.imageNumber = imageNumber;
            this.imageAnchor = anchor;
            this.loaded = true;
        } catch (Exception e) {
            this.image = null;
            this.loaded = false;
        }
    }
}
