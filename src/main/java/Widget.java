/*
 * Provides the shared geometry, anchoring, background, border and persistence logic that concrete
 * widgets build on. The position and size setters convert layout units, percentages or right- and
 * bottom-relative values into pixels. getAnchorOffsetX/Y turn the anchor flags into the shift
 * applied wherever a top-left corner is computed. draw paints the background from frame cell 0,
 * and drawBorder paints edges from cells 1 to 8 of the frame layer chosen by frameSet. writeFields
 * and readFields store the common fields in one fixed order, and a time accumulator advances
 * frameCounter in 100-unit steps.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for all UI widgets.
 * Contains common rendering state, position fields,
 * border drawing and serialization of the shared fields.
 */
public abstract class Widget {

    /**
     * Background style read by draw: 1 draws one sprite, 2 tiles the sprite over the bounds, and
     * any other value draws nothing.
     */
    public int renderMode = 0;
    /**
     * Border style read by drawBorder: 1 draws the top and bottom edges, 2 the left and right
     * edges, 3 a full frame with corners, and any other value draws nothing.
     */
    public int borderMode = 0;
    /**
     * Graphics anchor flags, as built by makeAnchor, that say which point of the widget posX and
     * posY refer to.
     */
    public int anchor = 0;
    /**
     * Pixel values, set directly or through the setX, setY, setWidth and setHeight conversions.
     */
    public int posX = 0;
    public int posY = 0;
    public int width = 0;
    public int height = 0;
    public int fontIndex = 0;
    public int fontColor = 0;
    public int frameSet = 0;
    public int frameColor = 0;
    public boolean enabled = false;

    public abstract int getType();

    public abstract void paintContent(Graphics g, Screen screen, MapLoader map);

    public abstract boolean handleInput(int delta, Screen screen);

    public abstract void saveState(DataOutputStream ds);

    public abstract void loadState(DataInputStream ds);

    public abstract void reset();

    /**
     * Writes eleven ints and one boolean in a fixed order that readFields must mirror, so adding a
     * field means changing both. Write errors are swallowed, which can leave a truncated record
     * without any signal to the caller.
     */
    public final void writeFields(DataOutputStream ds) {
        try {
            ds.writeInt(renderMode);
            ds.writeInt(borderMode);
            ds.writeInt(anchor);
            ds.writeInt(posX);
            ds.writeInt(posY);
            ds.writeInt(width);
            ds.writeInt(height);
            ds.writeInt(fontIndex);
            ds.writeInt(fontColor);
            ds.writeInt(frameSet);
            ds.writeInt(frameColor);
            ds.writeBoolean(enabled);
        } catch (Exception e) {
        }
    }

    /**
     * Reads in the order writeFields wrote. An exception midway leaves the earlier fields updated
     * and the later ones unchanged.
     */
    public final void readFields(DataInputStream ds) {
        try {
            renderMode = ds.readInt();
            borderMode = ds.readInt();
            anchor = ds.readInt();
            posX = ds.readInt();
            posY = ds.readInt();
            width = ds.readInt();
            height = ds.readInt();
            fontIndex = ds.readInt();
            fontColor = ds.readInt();
            frameSet = ds.readInt();
            frameColor = ds.readInt();
            enabled = ds.readBoolean();
        } catch (Exception e) {
        }
    }

    /**
     * Mode 1 measures from the right screen edge, 4 is a percentage of the screen width, and 0 or
     * any other value multiplies by the unit size. Example: screen width 240, unit size 8 and
     * value 3 in mode 1 give 240 - 24 = 216.
     */
    public final void setX(int value, int mode) {
        switch (mode) {
            case 1:
                posX = Platform.getScreenWidth() - value * Platform.getUnitSize();
                break;
            case 4:
                posX = ResourceUtil.percentOf(value, Platform.getScreenWidth());
                break;
            default:
            case 0:
                posX = value * Platform.getUnitSize();
                break;
        }
    }

    /**
     * Vertical counterpart of setX: mode 3 measures from the bottom, 4 is a percentage, and 2 or
     * any other value uses units. These are the modes toVerticalMode produces.
     */
    public final void setY(int value, int mode) {
        switch (mode) {
            case 3:
                posY = Platform.getScreenHeight() - value * Platform.getUnitSize();
                break;
            case 4:
                posY = ResourceUtil.percentOf(value, Platform.getScreenHeight());
                break;
            default:
            case 2:
                posY = value * Platform.getUnitSize();
                break;
        }
    }

    /**
     * Mode 0 means layout units; every other mode is treated as a percentage of the screen width.
     */
    public final void setWidth(int value, int mode) {
        if (mode == 0) {
            width = value * Platform.getUnitSize();
        } else {
            width = ResourceUtil.percentOf(value, Platform.getScreenWidth());
        }
    }

    public final void setHeight(int value, int mode) {
        if (mode == 0) {
            height = value * Platform.getUnitSize();
        } else {
            height = ResourceUtil.percentOf(value, Platform.getScreenHeight());
        }
    }

    /**
     * RIGHT is checked before HCENTER, so when both flags are set the right-edge rule wins.
     * Example: a centered width of 101 gives -(101 >> 1) = -50.
     */
    public final int getAnchorOffsetX() {
        if ((anchor & Graphics.RIGHT) != 0) {
            return -width;
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            return -(width >> 1);
        }
        return 0;
    }

    public final int getAnchorOffsetY() {
        if ((anchor & Graphics.BOTTOM) != 0) {
            return -height;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            return -(height >> 1);
        }
        return 0;
    }

    /**
     * Maps a unit code to setX modes: 1 to 1 (right-relative), 2 to 4 (percent), and anything else
     * to 0 (units).
     */
    public static int toHorizontalMode(int unit) {
        switch (unit) {
            case 1:
                return 1;
            case 2:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Maps the same unit codes to setY modes: 1 to 3, 2 to 4, and anything else to 2.
     */
    public static int toVerticalMode(int unit) {
        switch (unit) {
            case 1:
                return 3;
            case 2:
                return 4;
            default:
                return 2;
        }
    }

    /**
     * Only exactly 1 yields 1; 0, 2 and negative inputs all yield 0.
     */
    public static int flagFromBool(int b) {
        return b == 1 ? 1 : 0;
    }

    /**
     * An unknown h adds no horizontal flag and an unknown v no vertical flag, so makeAnchor(5, 0)
     * returns just TOP.
     */
    public static int makeAnchor(int h, int v) {
        int result = 0;
        switch (h) {
            case 0:
                result = Graphics.LEFT;
                break;
            case 1:
                result = Graphics.RIGHT;
                break;
            case 2:
                result = Graphics.HCENTER;
                break;
        }
        switch (v) {
            case 0:
                result |= Graphics.TOP;
                break;
            case 1:
                result |= Graphics.BOTTOM;
                break;
            case 2:
                result |= Graphics.VCENTER;
                break;
        }
        return result;
    }

    // Clip saved by setClipToBounds and restored by restoreClip
    private int savedClipX, savedClipY, savedClipWidth, savedClipHeight;

    /**
     * Draws nothing for render modes other than 1 and 2.
     */
    public final void draw(Graphics g, MapLoader map) {
        // Render based on render mode
        if (renderMode == 1) {
            // Single sprite drawn at the widget position
            int x = posX + getAnchorOffsetX();
            int y = posY + getAnchorOffsetY();
            TileMap ts = map.getFrameLayer(frameSet);
            ts.drawCell(g, 0, map.tickCount, frameColor, x, y, 0);
        } else if (renderMode == 2) {
            // Tiled mode: draw image tiled over entire widget area
            int savedClipX = g.getClipX(), savedClipY = g.getClipY(), savedClipWidth = g.getClipWidth(), savedClipHeight = g.getClipHeight();
            int x = posX + getAnchorOffsetX();
            int y = posY + getAnchorOffsetY();
            g.setClip(x, y, width, height);
            int tileW = map.getFrameLayer(frameSet).getTileWidth(0, map.tickCount);
            int tileH = map.getFrameLayer(frameSet).getTileHeight(0, map.tickCount);
            // The loops continue while a tile's start is at or before the far edge, so the tiles
            // cover the whole area and the clip trims the overshoot. Example: height 50 with 16 px
            // tiles draws rows at y, y+16, y+32 and y+48.
            for (int drawY = y; drawY <= y + height; drawY += tileH) {
                for (int drawX = x; drawX <= x + width; drawX += tileW) {
                    map.getFrameLayer(frameSet).drawCell(g, 0, map.tickCount, frameColor, drawX, drawY, 0);
                }
            }
            // Restores the local copy taken above, not the fields used by setClipToBounds and
            // restoreClip, so a clip saved there is not disturbed.
            g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
        }
    }

    /**
     * Saves the current clip into fields and clips to the widget bounds. Each call must be paired
     * with restoreClip, because a second call before restoring overwrites the saved clip.
     */
    public final void setClipToBounds(Graphics g) {
        savedClipX = g.getClipX();
        savedClipY = g.getClipY();
        savedClipWidth = g.getClipWidth();
        savedClipHeight = g.getClipHeight();
        int cx = posX + getAnchorOffsetX();
        int cy = posY + getAnchorOffsetY();
        g.setClip(cx, cy, width, height);
    }

    public final void restoreClip(Graphics g) {
        g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    // -----------------------------------------------------------------------
    //  Shared border drawing
    // -----------------------------------------------------------------------

    public final void drawBorder(Graphics g, MapLoader map) {
        switch (borderMode) {
            case 1:
                drawHorizontalEdges(g, map);
                break;
            case 2:
                drawVerticalEdges(g, map);
                break;
            case 3:
                drawFrame(g, map);
                break;
        }
    }

    /**
     * Corner cells 1, 3, 6 and 8 go at the top-left, top-right, bottom-left and bottom-right
     * corners; the right and bottom ones sit at posX + width and posY + height. The edges are then
     * filled between the corners: cell 2 along the top, 7 along the bottom, 4 down the left and 5
     * down the right.
     */
    private void drawFrame(Graphics g, MapLoader map) {
        TileMap ts;
        int cx, cy;
        ts = map.getFrameLayer(frameSet);
        cx = posX + getAnchorOffsetX();
        cy = posY + getAnchorOffsetY();
        ts.drawCell(g, 1, map.tickCount, frameColor, cx, cy, 0);
        ts = map.getFrameLayer(frameSet);
        cx = posX + width + getAnchorOffsetX();
        cy = posY + getAnchorOffsetY();
        ts.drawCell(g, 3, map.tickCount, frameColor, cx, cy, 0);
        ts = map.getFrameLayer(frameSet);
        cx = posX + getAnchorOffsetX();
        cy = posY + height + getAnchorOffsetY();
        ts.drawCell(g, 6, map.tickCount, frameColor, cx, cy, 0);
        ts = map.getFrameLayer(frameSet);
        cx = posX + width + getAnchorOffsetX();
        cy = posY + height + getAnchorOffsetY();
        ts.drawCell(g, 8, map.tickCount, frameColor, cx, cy, 0);
        int tlW = map.getFrameLayer(frameSet).getTileWidth(1, map.tickCount);
        int trW = map.getFrameLayer(frameSet).getTileWidth(3, map.tickCount);
        int topFillW = map.getFrameLayer(frameSet).getTileWidth(2, map.tickCount);
        // A zero-width fill tile would never advance tx, so the edge is skipped in that case. The
        // loop runs while tx is below endX plus one tile width, so the last tile can extend past
        // endX.
        if (topFillW > 0) {
            int startX = posX + getAnchorOffsetX() + tlW;
            int y = posY + getAnchorOffsetY();
            int endX = posX + width + getAnchorOffsetX() - tlW - trW;
            for (int tx = startX; tx < endX + topFillW; tx += topFillW) {
                ts = map.getFrameLayer(frameSet);
                ts.drawCell(g, 2, map.tickCount, frameColor, tx, y, 0);
            }
        }
        int blW = map.getFrameLayer(frameSet).getTileWidth(6, map.tickCount);
        int brW = map.getFrameLayer(frameSet).getTileWidth(8, map.tickCount);
        int bottomFillW = map.getFrameLayer(frameSet).getTileWidth(7, map.tickCount);
        if (bottomFillW > 0) {
            int startX = posX + getAnchorOffsetX() + blW;
            int y = posY + getAnchorOffsetY() + height;
            int endX = posX + width + getAnchorOffsetX() - blW - brW;
            for (int tx = startX; tx < endX + bottomFillW; tx += bottomFillW) {
                ts = map.getFrameLayer(frameSet);
                ts.drawCell(g, 7, 0, frameColor, tx, y, 0);
            }
        }
        // The vertical edges use the corner tile heights the same way the horizontal edges use the
        // corner widths.
        int tlH = map.getFrameLayer(frameSet).getTileHeight(1, map.tickCount);
        int blH = map.getFrameLayer(frameSet).getTileHeight(6, map.tickCount);
        int leftFillH = map.getFrameLayer(frameSet).getTileHeight(4, map.tickCount);
        if (leftFillH > 0) {
            int x = posX + getAnchorOffsetX();
            int startY = posY + getAnchorOffsetY() + tlH;
            int endY = posY + height + getAnchorOffsetY() - tlH - blH;
            for (int ty = startY; ty < endY + leftFillH; ty += leftFillH) {
                ts = map.getFrameLayer(frameSet);
                ts.drawCell(g, 4, map.tickCount, frameColor, x, ty, 0);
            }
        }
        int trH = map.getFrameLayer(frameSet).getTileHeight(3, map.tickCount);
        int brH = map.getFrameLayer(frameSet).getTileHeight(8, map.tickCount);
        int rightFillH = map.getFrameLayer(frameSet).getTileHeight(5, map.tickCount);
        if (rightFillH > 0) {
            int x = posX + getAnchorOffsetX() + width;
            int startY = posY + getAnchorOffsetY() + trH;
            int endY = posY + height + getAnchorOffsetY() - trH - brH;
            for (int ty = startY; ty < endY + rightFillH; ty += rightFillH) {
                ts = map.getFrameLayer(frameSet);
                ts.drawCell(g, 5, map.tickCount, frameColor, x, ty, 0);
            }
        }
    }

    /**
     * Unlike drawFrame, the top and bottom edges span the full width with no corner offsets.
     */
    private void drawHorizontalEdges(Graphics g, MapLoader map) {
        // Frame 2: top edge
        int w2 = map.getFrameLayer(frameSet).getTileWidth(2, map.tickCount);
        if (w2 > 0) {
            int startX = posX + getAnchorOffsetX();
            int y = posY + getAnchorOffsetY();
            int endX = posX + width + getAnchorOffsetX();
            for (int tx = startX; tx < endX + w2; tx += w2) {
                TileMap ts = map.getFrameLayer(frameSet);
                ts.drawCell(g, 2, map.tickCount, frameColor, tx, y, 0);
            }
        }
        // Frame 7: bottom edge
        int w7 = map.getFrameLayer(frameSet).getTileWidth(7, map.tickCount);
        if (w7 > 0) {
            int startX = posX + getAnchorOffsetX();
            int y = posY + getAnchorOffsetY() + height;
            int endX = posX + width + getAnchorOffsetX();
            for (int tx = startX; tx < endX + w7; tx += w7) {
                TileMap ts = map.getFrameLayer(frameSet);
                ts.drawCell(g, 7, 0, frameColor, tx, y, 0);
            }
        }
    }

    /**
     * The left and right edges run the full height, with the right edge placed at x + width.
     */
    private void drawVerticalEdges(Graphics g, MapLoader map) {
        // Frame 4: left edge
        int h4 = map.getFrameLayer(frameSet).getTileHeight(4, map.tickCount);
        if (h4 > 0) {
            int x = posX + getAnchorOffsetX();
            int startY = posY + getAnchorOffsetY();
            int endY = posY + height + getAnchorOffsetY();
            for (int ty = startY; ty < endY + h4; ty += h4) {
                TileMap ts = map.getFrameLayer(frameSet);
                ts.drawCell(g, 4, map.tickCount, frameColor, x, ty, 0);
            }
        }
        // Frame 5: right edge
        int h5 = map.getFrameLayer(frameSet).getTileHeight(5, map.tickCount);
        if (h5 > 0) {
            int x = posX + getAnchorOffsetX() + width;
            int startY = posY + getAnchorOffsetY();
            int endY = posY + height + getAnchorOffsetY();
            for (int ty = startY; ty < endY + h5; ty += h5) {
                TileMap ts = map.getFrameLayer(frameSet);
                ts.drawCell(g, 5, map.tickCount, frameColor, x, ty, 0);
            }
        }
    }

    // -----------------------------------------------------------------------
    //  Animation timer: the frame counter advances every 100 units of time
    // -----------------------------------------------------------------------
    public int frameCounter = 0;
    /**
     * Time accumulated toward the next frame step.
     */
    private int elapsedTime = 0;

    public final void incrementFrame() {
        frameCounter++;
    }

    /**
     * When the accumulated time reaches 100 it resets to zero, dropping any excess, and
     * frameCounter rises by exactly one whatever the interval. Example: three calls with 40 reach
     * 120, increment once and leave 0; a single call with 250 also increments only once.
     */
    public final void advanceTime(int interval) {
        elapsedTime = elapsedTime + interval;
        if (elapsedTime >= 100) {
            elapsedTime = 0;
            incrementFrame();
        }
    }

    /**
     * Clears only frameCounter; elapsedTime keeps any partial accumulation.
     */
    public final void resetFrame() {
        frameCounter = 0;
    }
}
