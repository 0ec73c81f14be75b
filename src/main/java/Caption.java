/*
 * Holds word-wrapped lines in a box and paints them through a StatusFile, with a vertical scroll
 * offset when the text is taller than the box. Callers set renderer, origin, size and alignFlags,
 * then call setText or setLines, then paint. scrollOffset stays between zero and -(contentHeight -
 * height): scrollUp moves it toward zero, scrollDown moves it toward the lower limit, and
 * canScrollUp and canScrollDown report whether each limit is still some way off. The ProgressBar
 * receives fixed-point ratios of visible height and scrolled distance to content height.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Scrollable text-display widget.
 */
public final class Caption {
    /**
     * Must be assigned before setText, setLines, setTextColor or paint, since all of them
     * dereference it.
     */
    public StatusFile renderer = null;

    private String[] lines;

    /**
     * Zero at the top and negative as the text moves up, bounded below by -(contentHeight -
     * height).
     */
    private int scrollOffset = 0;

    private int lineCount;

    public int contentHeight;

    public int alignFlags;
    public int originX;
    public int originY;
    public int width;
    public int height;

    public boolean showScrollBar;
    private boolean overflowing;

    private ProgressBar scrollBar;

    public Caption() {
        // Scroll bar bounds; it takes the box's right edge, top and height when it is painted
        this.scrollBar = new ProgressBar();
        this.scrollBar.setBounds(160, originY, 8, this.height);
    }

    /**
     * Sets the caption text with pre-split lines.
     * Computes content height and determines scroll state.
     */
    public final void setLines(String[] lines) {
        this.lines = lines;
        this.lineCount = this.lines.length;
        // One extra pixel is added: 3 lines of 12 give 37, so a box of height 36 overflows while a
        // box of 37 fits.
        this.contentHeight = lineCount * this.renderer.glyphs.lineHeight;
        this.contentHeight++;

        if (contentHeight > height) {
            overflowing = true;
            this.scrollBar.total = ProgressBar.ratioFixed(height, contentHeight);
            if (scrollOffset < 0 - (contentHeight - height)) {
                scrollOffset = 0 - (contentHeight - height);
            }
            this.scrollBar.progress = ProgressBar.ratioFixed(0 - scrollOffset, contentHeight);
        } else {
            overflowing = false;
            // Text that fits goes back to the top. Overflowing text keeps its offset, down to its
            // own lower limit, so setting the same text every frame does not undo scrolling.
            this.scrollOffset = 0;
        }
    }

    /**
     * Sets the caption text by word-wrapping the string.
     * Computes content height and determines scroll state.
     */
    public final void setText(String text) {
        this.lines = this.renderer.wrap(text, ' ', width);
        this.lineCount = this.lines.length;
        this.contentHeight = lineCount * this.renderer.glyphs.lineHeight;
        this.contentHeight++;

        if (contentHeight > height) {
            overflowing = true;
            this.scrollBar.total = ProgressBar.ratioFixed(height, contentHeight);
            if (scrollOffset < 0 - (contentHeight - height)) {
                scrollOffset = 0 - (contentHeight - height);
            }
            this.scrollBar.progress = ProgressBar.ratioFixed(0 - scrollOffset, contentHeight);
        } else {
            overflowing = false;
            this.scrollOffset = 0;
        }
    }

    public final void setTextColor(int color) {
        this.renderer.glyphs.imageBank.layer = color;
    }

    /**
     * Renders the caption lines. Text that fits is placed vertically
     * by the alignment flags; overflowing text draws the scroll bar
     * when it is enabled.
     */
    public final void paint(Graphics g) {
        int vOffset = 0;
        if (overflowing) {
            if (showScrollBar) {
                this.scrollBar.setBounds(originX + width, originY, 8, height);
                this.scrollBar.paint(g);
            }
        } else if ((alignFlags & Graphics.VCENTER) != 0) {
            // Subtraction binds tighter than the shift, so this halves the free space: height 40
            // and content 25 give 7.
            vOffset = height - contentHeight >> 1;
        } else if ((alignFlags & Graphics.BOTTOM) != 0) {
            vOffset = height - contentHeight;
        }

        // Render lines via StatusFile
        this.renderer.drawLines(g, lines, originX, originY + vOffset,
                           width, height, scrollOffset, alignFlags);
    }

    /**
     * Scrolls the caption up by a given speed.
     * Clamps at 0. No-op if not overflowing.
     */
    public final void scrollUp(int speed) {
        if (overflowing) {
            scrollOffset += speed;
            if (scrollOffset > 0) {
                scrollOffset = 0;
            }
            this.scrollBar.progress = ProgressBar.ratioFixed(0 - scrollOffset, contentHeight);
        }
    }

    /**
     * Scrolls the caption down by a given speed.
     * Clamps to maximum scroll. No-op if not overflowing.
     */
    public final void scrollDown(int speed) {
        if (overflowing) {
            scrollOffset -= speed;
            // The lowest offset puts the last line at the bottom of the box: content 100 and
            // height 40 give -60, so -58 minus 5 is clamped to -60.
            if (scrollOffset < 0 - (contentHeight - height)) {
                scrollOffset = 0 - (contentHeight - height);
            }
            this.scrollBar.progress = ProgressBar.ratioFixed(0 - scrollOffset, contentHeight);
        }
    }

    /**
     * Resets scroll position to top.
     */
    public final void resetScroll() {
        scrollOffset = 0;
    }

    /**
     * Returns true if content can scroll further down.
     */
    public final boolean canScrollDown() {
        // True while the offset is above the lower limit, for example -50 against a limit of -60.
        return overflowing && scrollOffset > 0 - (contentHeight - height);
    }

    /**
     * Returns true if content can scroll further up.
     */
    public final boolean canScrollUp() {
        return overflowing && scrollOffset < 0;
    }
}
