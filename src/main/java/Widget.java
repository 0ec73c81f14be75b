import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for all UI widgets.
 * Contains common rendering state, position fields,
 * border drawing and serialization of the shared fields.
 */
public abstract class Widget {

    public int renderMode = 0;
    public int borderMode = 0;
    public int anchor = 0;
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

    public abstract void paintContent(Graphics g, Screen sec, MapLoader m);

    public abstract boolean handleInput(int delta, Screen sec);

    public abstract void saveState(DataOutputStream ds);

    public abstract void loadState(DataInputStream ds);

    public abstract void reset();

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

    public static int flagFromBool(int b) {
        return b == 1 ? 1 : 0;
    }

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

    public final void draw(Graphics g, MapLoader m) {
        // Render based on render mode
        if (renderMode == 1) {
            // Single sprite drawn at the widget position
            int x = posX + getAnchorOffsetX();
            int y = posY + getAnchorOffsetY();
            TileMap ts = m.getFrameLayer(frameSet);
            ts.drawCell(g, 0, m.tickCount, frameColor, x, y, 0);
        } else if (renderMode == 2) {
            // Tiled mode: draw image tiled over entire widget area
            int savedClipX = g.getClipX(), savedClipY = g.getClipY(), savedClipWidth = g.getClipWidth(), savedClipHeight = g.getClipHeight();
            int x = posX + getAnchorOffsetX();
            int y = posY + getAnchorOffsetY();
            g.setClip(x, y, width, height);
            int tileW = m.getFrameLayer(frameSet).getTileWidth(0, m.tickCount);
            int tileH = m.getFrameLayer(frameSet).getTileHeight(0, m.tickCount);
            for (int drawY = y; drawY <= y + height; drawY += tileH) {
                for (int drawX = x; drawX <= x + width; drawX += tileW) {
                    m.getFrameLayer(frameSet).drawCell(g, 0, m.tickCount, frameColor, drawX, drawY, 0);
                }
            }
            g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
        }
    }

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

    public final void drawBorder(Graphics g, MapLoader m) {
        switch (borderMode) {
            case 1:
                drawHorizontalEdges(g, m);
                break;
            case 2:
                drawVerticalEdges(g, m);
                break;
            case 3:
                drawFrame(g, m);
                break;
        }
    }

    private void drawFrame(Graphics g, MapLoader m) {
        TileMap ts;
        int cx, cy;
        ts = m.getFrameLayer(frameSet);
        cx = posX + getAnchorOffsetX();
        cy = posY + getAnchorOffsetY();
        ts.drawCell(g, 1, m.tickCount, frameColor, cx, cy, 0);
        ts = m.getFrameLayer(frameSet);
        cx = posX + width + getAnchorOffsetX();
        cy = posY + getAnchorOffsetY();
        ts.drawCell(g, 3, m.tickCount, frameColor, cx, cy, 0);
        ts = m.getFrameLayer(frameSet);
        cx = posX + getAnchorOffsetX();
        cy = posY + height + getAnchorOffsetY();
        ts.drawCell(g, 6, m.tickCount, frameColor, cx, cy, 0);
        ts = m.getFrameLayer(frameSet);
        cx = posX + width + getAnchorOffsetX();
        cy = posY + height + getAnchorOffsetY();
        ts.drawCell(g, 8, m.tickCount, frameColor, cx, cy, 0);
        int tlW = m.getFrameLayer(frameSet).getTileWidth(1, m.tickCount);
        int trW = m.getFrameLayer(frameSet).getTileWidth(3, m.tickCount);
        int topFillW = m.getFrameLayer(frameSet).getTileWidth(2, m.tickCount);
        if (topFillW > 0) {
            int startX = posX + getAnchorOffsetX() + tlW;
            int y = posY + getAnchorOffsetY();
            int endX = posX + width + getAnchorOffsetX() - tlW - trW;
            for (int tx = startX; tx < endX + topFillW; tx += topFillW) {
                ts = m.getFrameLayer(frameSet);
                ts.drawCell(g, 2, m.tickCount, frameColor, tx, y, 0);
            }
        }
        int blW = m.getFrameLayer(frameSet).getTileWidth(6, m.tickCount);
        int brW = m.getFrameLayer(frameSet).getTileWidth(8, m.tickCount);
        int bottomFillW = m.getFrameLayer(frameSet).getTileWidth(7, m.tickCount);
        if (bottomFillW > 0) {
            int startX = posX + getAnchorOffsetX() + blW;
            int y = posY + getAnchorOffsetY() + height;
            int endX = posX + width + getAnchorOffsetX() - blW - brW;
            for (int tx = startX; tx < endX + bottomFillW; tx += bottomFillW) {
                ts = m.getFrameLayer(frameSet);
                ts.drawCell(g, 7, 0, frameColor, tx, y, 0);
            }
        }
        int tlH = m.getFrameLayer(frameSet).getTileHeight(1, m.tickCount);
        int blH = m.getFrameLayer(frameSet).getTileHeight(6, m.tickCount);
        int leftFillH = m.getFrameLayer(frameSet).getTileHeight(4, m.tickCount);
        if (leftFillH > 0) {
            int x = posX + getAnchorOffsetX();
            int startY = posY + getAnchorOffsetY() + tlH;
            int endY = posY + height + getAnchorOffsetY() - tlH - blH;
            for (int ty = startY; ty < endY + leftFillH; ty += leftFillH) {
                ts = m.getFrameLayer(frameSet);
                ts.drawCell(g, 4, m.tickCount, frameColor, x, ty, 0);
            }
        }
        int trH = m.getFrameLayer(frameSet).getTileHeight(3, m.tickCount);
        int brH = m.getFrameLayer(frameSet).getTileHeight(8, m.tickCount);
        int rightFillH = m.getFrameLayer(frameSet).getTileHeight(5, m.tickCount);
        if (rightFillH > 0) {
            int x = posX + getAnchorOffsetX() + width;
            int startY = posY + getAnchorOffsetY() + trH;
            int endY = posY + height + getAnchorOffsetY() - trH - brH;
            for (int ty = startY; ty < endY + rightFillH; ty += rightFillH) {
                ts = m.getFrameLayer(frameSet);
                ts.drawCell(g, 5, m.tickCount, frameColor, x, ty, 0);
            }
        }
    }

    private void drawHorizontalEdges(Graphics g, MapLoader m) {
        // Frame 2: top edge
        int w2 = m.getFrameLayer(frameSet).getTileWidth(2, m.tickCount);
        if (w2 > 0) {
            int startX = posX + getAnchorOffsetX();
            int y = posY + getAnchorOffsetY();
            int endX = posX + width + getAnchorOffsetX();
            for (int tx = startX; tx < endX + w2; tx += w2) {
                TileMap ts = m.getFrameLayer(frameSet);
                ts.drawCell(g, 2, m.tickCount, frameColor, tx, y, 0);
            }
        }
        // Frame 7: bottom edge
        int w7 = m.getFrameLayer(frameSet).getTileWidth(7, m.tickCount);
        if (w7 > 0) {
            int startX = posX + getAnchorOffsetX();
            int y = posY + getAnchorOffsetY() + height;
            int endX = posX + width + getAnchorOffsetX();
            for (int tx = startX; tx < endX + w7; tx += w7) {
                TileMap ts = m.getFrameLayer(frameSet);
                ts.drawCell(g, 7, 0, frameColor, tx, y, 0);
            }
        }
    }

    private void drawVerticalEdges(Graphics g, MapLoader m) {
        // Frame 4: left edge
        int h4 = m.getFrameLayer(frameSet).getTileHeight(4, m.tickCount);
        if (h4 > 0) {
            int x = posX + getAnchorOffsetX();
            int startY = posY + getAnchorOffsetY();
            int endY = posY + height + getAnchorOffsetY();
            for (int ty = startY; ty < endY + h4; ty += h4) {
                TileMap ts = m.getFrameLayer(frameSet);
                ts.drawCell(g, 4, m.tickCount, frameColor, x, ty, 0);
            }
        }
        // Frame 5: right edge
        int h5 = m.getFrameLayer(frameSet).getTileHeight(5, m.tickCount);
        if (h5 > 0) {
            int x = posX + getAnchorOffsetX() + width;
            int startY = posY + getAnchorOffsetY();
            int endY = posY + height + getAnchorOffsetY();
            for (int ty = startY; ty < endY + h5; ty += h5) {
                TileMap ts = m.getFrameLayer(frameSet);
                ts.drawCell(g, 5, m.tickCount, frameColor, x, ty, 0);
            }
        }
    }

    // -----------------------------------------------------------------------
    //  Animation timer: the frame counter advances every 100 units of time
    // -----------------------------------------------------------------------
    public int frameCounter = 0;
    private int elapsedTime = 0;

    public final void incrementFrame() {
        frameCounter++;
    }

    public final void advanceTime(int interval) {
        elapsedTime = elapsedTime + interval;
        if (elapsedTime >= 100) {
            elapsedTime = 0;
            incrementFrame();
        }
    }

    public final void resetFrame() {
        frameCounter = 0;
    }
}
