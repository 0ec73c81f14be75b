import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Widget that draws a sprite tile from a PropLayer or an externally loaded PNG.
 * When hasImage is true, draws the loaded image instead of the tile sprite.
 */
public final class ImageElement extends Widget
{
    /** Tile index within the tile atlas */
    private int tileIndex = -1;

    /** Atlas ID */
    public int atlasId = 0;

    /** Sub-tile index within the atlas */
    public int atlasColor = 0;

    private boolean hasImage = false;
    private int imageNumber = 0;
    private int imageAnchor = 0;

    private Image image = null;

    public final int getType()
    {
        return 1;
    }

    public final void reset()
    {
        // nothing to reset
    }

    public final void paintContent(Graphics g, Screen screen, MapLoader map)
    {
        if (enabled)
        {
            setClipToBounds(g);
        }

        int x = posX;
        int y = posY;
        if ((this.anchor & Graphics.LEFT) != 0)
        {
            x += getAnchorOffsetX();
        }
        else if ((this.anchor & Graphics.RIGHT) != 0)
        {
            x += getAnchorOffsetX() + width;
        }
        if ((this.anchor & Graphics.TOP) != 0)
        {
            y += getAnchorOffsetY();
        }
        else if ((this.anchor & Graphics.BOTTOM) != 0)
        {
            y += getAnchorOffsetY() + height;
        }

        if (hasImage && image != null)
        {
            g.drawImage(image, x, y, imageAnchor);
        }
        else
        {
            if (tileIndex < 0)
            {
                if (enabled)
                {
                    restoreClip(g);
                }
                return;
            }
            TileMap propLayer = map.getPropLayer(atlasId);
            if (propLayer != null)
            {
                propLayer.drawCell(g, tileIndex, frameCounter,
                                   atlasColor, x, y, 0);
            }
        }

        if (enabled)
        {
            restoreClip(g);
        }
    }

    public final boolean handleInput(int delta, Screen screen)
    {
        this.advanceTime(delta);
        return false;
    }

    /** Sets new tile index and resets animation frame. */
    public final void setTile(int i)
    {
        tileIndex = i;
        resetFrame();
    }

    public final void saveState(DataOutputStream out)
    {
        writeFields(out);
        try
        {
            out.writeByte(tileIndex);
            out.writeByte(atlasId);
            out.writeByte(atlasColor);
            out.writeBoolean(hasImage);
            out.writeByte(imageNumber);
            out.writeInt(imageAnchor);
        }
        catch (Exception e)
        {
            // ignore
        }
    }

    public final void loadState(DataInputStream in)
    {
        readFields(in);
        hasImage = false;
        try
        {
            setTile(in.readByte());
            atlasId = in.readByte();
            atlasColor = in.readByte();
            hasImage = in.readBoolean();
            imageNumber = in.readByte();
            imageAnchor = in.readInt();
        }
        catch (Exception e)
        {
            return;
        }

        if (hasImage)
        {
            loadImage(imageNumber, imageAnchor);
        }
    }

    /** Clears the loaded PNG image — switches to sprite rendering. */
    public final void clearImage()
    {
        image = null;
        hasImage = false;
    }

    /**
     * Loads an external PNG image by number.
     * Looks for "/number.png" in the JAR resources.
     * On failure hasImage is cleared and the tile sprite is drawn as fallback.
     */
    public final void loadImage(int imageNumber, int anchor)
    {
        if (imageNumber < 0)
        {
            image = null;
            hasImage = false;
            return;
        }
        String path = "/" + imageNumber + ".png";
        try
        {
            image = null;
            Platform.clearCaches();
            InputStream in = Midlet.getMidlet().getClass().getResourceAsStream(path);
            image = Image.createImage(in);
            in.close();
            this.imageNumber = imageNumber;
            imageAnchor = anchor;
            hasImage = true;
        }
        catch (Exception e)
        {
            image = null;
            hasImage = false;
        }
    }
}
