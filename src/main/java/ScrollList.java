/*
 * Renders a vertically scrolling list: an optional wrapped title followed by one wrapped text row
 * per cell of the screen's section, with the selected row highlighted and arrow cells marking
 * hidden content above or below. paintContent rebuilds the wrapped-text cache through loadModel
 * whenever the section object changes. It then draws everything through a single reused Caption
 * inside a clip covering the padded area. handleInput turns key presses into either a pixel scroll
 * of scrollOffset or a selection move. It decides which through the visibility helpers, which read
 * the line counts and lineHeight cached by loadModel, so input relies on an earlier paint having
 * filled those caches.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Scrollable text list with an optional title, selectable rows and scroll indicators.
 */
public final class ScrollList extends Widget {

    /**
     * One text renderer reused for the title and every row; paintContent sets its origin, size,
     * alignment, color and lines before each paint, so only what is set once before the row loop
     * carries over between rows.
     */
    private Caption caption;
    // -- Config --
    public int paddingLeft, paddingRight, paddingTop, paddingBottom;
    public int titleAlign;
    /**
     * Horizontal insets that set the x and width of row text; the highlight fill and border still
     * span the padded width.
     */
    public int leftInset, rightInset;
    public int itemAlign;
    public int unselectedColor, selectedColor;
    private boolean showBorder;
    private int borderColor;
    /**
     * 1 fills the selected row with highlightColor1; 2 and 3 fill it with a horizontal or vertical
     * gradient from highlightColor1 to highlightColor2; any other value draws no fill.
     */
    private int highlightMode;
    private int highlightColor1, highlightColor2;

    // -- Overflow arrows (computed during paint) --
    private boolean overflowTop = false;
    /**
     * Set at the end of each paint and read by drawScrollArrows in the same call, so they describe
     * only the most recent frame.
     */
    private boolean overflowBottom = false;

    // -- Cached model (reloaded when the section changes) --
    private Section currentModel = null;
    // Per-item wrapped lines: itemLines[cellIndex][lineIndex]
    private int[] itemLineCounts = null;
    /**
     * Filled by loadModel; itemLineCounts[i] equals itemLines[i].length, and multiplied by
     * lineHeight it gives row i's height in pixels. When the section has no cells the counts
     * become null and the line arrays keep their previous contents.
     */
    private String[][] itemLines = null;

    // Wrapped title
    private int titleLineCount;
    /**
     * Only read while titleLineCount is positive; when the screen has no title index the count
     * drops to zero and this array is left as it was.
     */
    private String[] titleWrapped = null;

    // -- Runtime --
    private int scrollOffset = 0;
    private int scrollStep = 1;
    /**
     * Font line height cached by loadModel; it stays 0 until the first load, which makes
     * scrollStep 0 for speeds of 100 or more and 1 otherwise.
     */
    private int lineHeight = 0;

    public int getType() { return 4; }
    /**
     * Clearing currentModel forces paintContent to rewrap the title and rows on its next call,
     * even if the section object is unchanged.
     */
    public void resetModel() { currentModel = null; caption = new Caption(); }

    /**
     * Only the scroll position is reset; the selection lives in the section and is left alone.
     */
    public void reset() {
        scrollOffset = 0;
    }

    public void paintContent(Graphics g, Screen screen, MapLoader map) {
        if (screen.section == null) return;

        // Identity comparison: the cache is rebuilt only when a different section object is
        // installed or resetModel cleared it, so text changes inside the same section are not
        // picked up.
        if (screen.section != currentModel) {
            loadModel(screen, map);
        }

        // The background is drawn before the content clip is set, so it covers the full widget
        // rather than only the padded area.
        draw(g, map);

        int savedClipX = g.getClipX(), savedClipY = g.getClipY(), savedClipWidth = g.getClipWidth(), savedClipHeight = g.getClipHeight();
        g.setClip(posX + getAnchorOffsetX() + paddingLeft, posY + getAnchorOffsetY() + paddingTop,
                width - paddingLeft - paddingRight, height - paddingTop - paddingBottom);

        // Keeps the view from scrolling past the top: a positive offset left by scrollUp is pulled
        // back to zero here.
        if (scrollOffset > 0) { scrollOffset = 0; }
        int drawOffset = posY + getAnchorOffsetY() + paddingTop + scrollOffset;

        caption.renderer = map.statusStore;
        int widgetWidth = width - paddingLeft - paddingRight;

        // The title starts at drawOffset, which already includes scrollOffset, so it scrolls away
        // together with the rows.
        if (titleLineCount > 0) {
            int titleRowHeight = titleLineCount * map.statusStore.glyphs.lineHeight;
            caption.originX = posX + getAnchorOffsetX() + paddingLeft;
            caption.originY = drawOffset;
            caption.width = widgetWidth;
            caption.height = titleRowHeight;
            caption.alignFlags = titleAlign;
            caption.setTextColor(fontColor);
            caption.setLines(titleWrapped);
            caption.paint(g);
            drawOffset += titleRowHeight;
        }

        caption.originX = posX + getAnchorOffsetX() + leftInset;
        caption.width = width - leftInset - rightInset;
        caption.alignFlags = itemAlign;

        for (int li = 0; li < screen.section.cellCount(); li++) {
            // Stops at the first row whose top lies below the viewport; rows above the viewport
            // are still painted and just clipped.
            if (drawOffset > posY + getAnchorOffsetY() + paddingTop + getViewportHeight()) break;

            int rowHeight = itemLineCounts[li] * map.statusStore.glyphs.lineHeight;

            caption.setLines(itemLines[li]);
            caption.height = rowHeight;
            caption.originY = drawOffset;

            // The highlight is painted before the text so the text stays on top; the border is
            // drawn after the text.
            if (screen.section.selected == li) {
                caption.setTextColor(selectedColor);
                switch (highlightMode) {
                    case 1:
                        g.setColor(highlightColor1);
                        g.fillRect(posX + getAnchorOffsetX() + paddingLeft, drawOffset, widgetWidth, rowHeight);
                        break;
                    case 2:
                        ResourceUtil.fillHorizontalGradient(g, posX + getAnchorOffsetX() + paddingLeft, drawOffset, widgetWidth, rowHeight, highlightColor1, highlightColor2);
                        break;
                    case 3:
                        ResourceUtil.fillVerticalGradient(g, posX + getAnchorOffsetX() + paddingLeft, drawOffset, widgetWidth, rowHeight, highlightColor1, highlightColor2);
                        break;
                }
            } else {
                caption.setTextColor(unselectedColor);
            }

            caption.paint(g);
            if (screen.section.selected == li && showBorder) {
                g.setColor(borderColor);
                g.drawRect(posX + getAnchorOffsetX() + paddingLeft,
                        drawOffset,
                        widgetWidth,
                        rowHeight);
            }
            drawOffset += rowHeight;
        }

        // Overflow detection and arrow indicators
        overflowBottom = drawOffset > posY + getAnchorOffsetY() + paddingTop + getViewportHeight();
        // overflowBottom is true whenever the loop ran past the viewport bottom, including an
        // early break; a list ending exactly at the bottom edge shows no arrow.
        overflowTop = scrollOffset < 0;

        // Restoring the caller's clip first lets the arrows draw on the widget's outer edges,
        // outside the padded content area.
        g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
        drawScrollArrows(g, map);
    }

    private int getViewportHeight() {
        return height - paddingTop - paddingBottom;
    }

    /**
     * Because paintContent clamps the offset to zero or below, this can be true only between a
     * scrollUp that pushed the offset positive and the next paint.
     */
    private boolean isScrolledPartially() {
        return scrollOffset > 0 && scrollOffset < getViewportHeight();
    }

    /**
     * True when the bottom of the title block, shifted by scrollOffset, lies strictly inside the
     * viewport. Example: 2 title lines of 10 px, offset -5 and viewport 60 give 15, so it is
     * visible.
     */
    private boolean isLineVisible(int lh) {
        if (titleLineCount * lh + scrollOffset <= 0) { return false; }
        if (titleLineCount * lh + scrollOffset >= getViewportHeight()) { return false; }
        return true;
    }

    /**
     * Sums the heights of the rows above to find this row's top in content coordinates, then tests
     * it against [0, viewport). Example: title 1 line, row 0 of 2 lines, lh 10: row 1 starts at 10
     * + 20 = 30; offset -25 puts it at 5, visible in a 40 px viewport.
     */
    private boolean isItemStartVisible(int cellIndex, int lh) {
        int y = titleLineCount * lh;
        for (int i = 0; i < cellIndex; i++) {
            y += itemLineCounts[i] * lh;
        }
        if (y + scrollOffset >= 0 && y + scrollOffset < getViewportHeight()) {
            return true;
        }
        return false;
    }

    /**
     * Same sum but including the row itself, giving its bottom edge, which must lie strictly
     * between 0 and the viewport height. Example: if row 1 has 3 lines it ends at 60; offset -25
     * puts it at 35, inside a 40 px viewport.
     */
    private boolean isItemEndVisible(int cellIndex, int lh) {
        int y = titleLineCount * lh;
        for (int i = 0; i <= cellIndex; i++) {
            y += itemLineCounts[i] * lh;
        }
        if (y + scrollOffset <= 0) return false;
        if (y + scrollOffset >= getViewportHeight()) { return false; }
        return true;
    }

    /**
     * Sets the widget's font first so that lineHeight and wrapping use that font. Title and rows
     * are wrapped on spaces at the padded width, and only the title goes through expandTemplate.
     * currentModel is assigned last, which marks the cache as built for this section.
     */
    private void loadModel(Screen screen, MapLoader map) {
        map.setFont(fontIndex, fontColor);
        lineHeight = map.statusStore.glyphs.lineHeight;
        if (screen.index < 0) {
            titleLineCount = 0;
        } else {
            String titleText = map.statusStore.getText(screen.index);
            titleText = GameController.expandTemplate(titleText);
            titleWrapped = map.statusStore.wrap(titleText, ' ', width - paddingLeft - paddingRight);
            titleLineCount = titleWrapped.length;
        }

        int cellCount = screen.section.cellCount();
        if (cellCount > 0) {
            itemLines = new String[cellCount][];
            itemLineCounts = new int[cellCount];
            for (int j = 0; j < screen.section.cellCount(); j++) {
                String fullText = map.statusStore.getText(screen.section.getCell(j).textId);
                itemLines[j] = map.statusStore.wrap(fullText, ' ', width - paddingLeft - paddingRight);
                itemLineCounts[j] = itemLines[j].length;
            }
        } else {
            itemLineCounts = null;
        }

        currentModel = screen.section;
    }

    /**
     * With a selection below the first row, the previous row is selected only when both its top
     * and the current row's top are visible; otherwise the content moves down by scrollStep. With
     * no selection or the first row selected, scrolling is the only possible action.
     */
    private void scrollUp(Screen screen) {
        boolean doScroll = false;
        boolean doSelect = false;
        if (screen.section.selected < 0) {
            if (!isScrolledPartially()) doScroll = true;
        } else if (screen.section.selected > 0) {
            if (isItemStartVisible(screen.section.selected, lineHeight)) {
                if (isItemStartVisible(screen.section.selected - 1, lineHeight)) {
                    doSelect = true;
                } else {
                    doScroll = true;
                }
            } else {
                doScroll = true;
            }
        } else {
            if (!isItemStartVisible(screen.section.selected, lineHeight) || !isScrolledPartially()) {
                doScroll = true;
            }
        }
        if (doScroll) {
            scrollOffset += scrollStep;
        } else if (doSelect) {
            // playLateEvents runs only when selectPrevious reports a change; key state is cleared
            // after every selection attempt.
            if (screen.section.selectPrevious()) GameController2.playLateEvents(screen.section.owner);
            Platform.clearKeys();
        }
    }

    /**
     * Mirror of scrollUp using bottom edges: the next row is selected only when the current and
     * next rows both end inside the viewport, otherwise scrollOffset drops by scrollStep. On the
     * last row it keeps scrolling until that row's end is visible.
     */
    private void scrollDown(Screen screen) {
        boolean doScroll = false;
        boolean doSelect = false;
        if (screen.section.selected < 0) {
            if (!isLineVisible(lineHeight)) doScroll = true;
        } else if (screen.section.selected + 1 < screen.section.cellCount()) {
            if (isItemEndVisible(screen.section.selected, lineHeight)) {
                if (isItemEndVisible(screen.section.selected + 1, lineHeight)) {
                    doSelect = true;
                } else {
                    doScroll = true;
                }
            } else {
                doScroll = true;
            }
        } else {
            if (!isItemEndVisible(screen.section.selected, lineHeight)) doScroll = true;
        }
        if (doScroll) {
            scrollOffset += -scrollStep;
        } else if (doSelect) {
            if (screen.section.selectNext()) GameController2.playLateEvents(screen.section.owner);
            Platform.clearKeys();
        }
    }

    /**
     * Example: lineHeight 12 and moveSpeed 50 give a 6 px step; moveSpeed 5 gives 0, which is
     * raised to 1. Down is tested before up, so holding both keys scrolls down. Always returns
     * false.
     */
    public boolean handleInput(int moveSpeed, Screen screen) {
        if (moveSpeed >= 100) {
            // 100 or more: scroll by one full line per step
            scrollStep = lineHeight;
        } else if (moveSpeed > 0) {
            // 1-99: percentage of one line, at least one pixel
            scrollStep = lineHeight * moveSpeed / 100;
            if (scrollStep < 1) scrollStep = 1;
        } else {
            // 0 or less: scroll 1 pixel per step
            scrollStep = 1;
        }
        if (Platform.isKeyDown(2)) {
            scrollDown(screen);
        } else if (Platform.isKeyDown(1)) {
            scrollUp(screen);
        }
        return false;
    }

    /**
     * Only the Widget base fields are written; the list settings, scroll position and cached lines
     * are not saved, and loadState reads back the same layout.
     */
    public void saveState(DataOutputStream ds) {
        writeFields(ds);
    }

    public void loadState(DataInputStream ds) {
        readFields(ds);
    }

    /**
     * The color is packed and stored even when the border is disabled.
     */
    public void setBorder(boolean enabled, int r, int g, int b) {
        this.showBorder = enabled;
        this.borderColor = ResourceUtil.packRgb(r, g, b);
    }

    public void setHighlight(int mode, int r1, int g1, int b1, int r2, int g2, int b2) {
        this.highlightMode = mode;
        this.highlightColor1 = ResourceUtil.packRgb(r1, g1, b1);
        this.highlightColor2 = ResourceUtil.packRgb(r2, g2, b2);
    }

    /**
     * Arrow cells 12 and 13 of the frame layer are centered horizontally, one on the top edge and
     * one on the widget's last pixel row (height - 1).
     */
    private void drawScrollArrows(Graphics g, MapLoader map) {

        if (overflowTop) {
            int cx = posX + getAnchorOffsetX() + (width >> 1);
            int cy = posY + getAnchorOffsetY();
            TileMap ts = map.getFrameLayer(frameSet);
            ts.drawCell(g, 12, map.tickCount, frameColor, cx, cy, 0);
        }
        if (overflowBottom) {
            int cx = posX + getAnchorOffsetX() + (width >> 1);
            int cy = posY + getAnchorOffsetY() + height - 1;
            TileMap ts = map.getFrameLayer(frameSet);
            ts.drawCell(g, 13, map.tickCount, frameColor, cx, cy, 0);
        }
    }
}
