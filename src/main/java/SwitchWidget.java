/*
 * Shows the text of a Section's selected cell in a padded Caption and, on request, animates a
 * horizontal slide to a neighbouring cell's text before changing the selection. layout builds two
 * Captions with the same geometry and must run before reset, painting or input. startSlide picks
 * the direction, the travel distance and the target text, then enters the sliding state.
 * handleInput then calls advanceSlide on each tick, which grows offset linearly over 400 time
 * units and at the end moves the selection and plays the owner's late events. paintSlide reads
 * state and offset to place the captions, and paintArrows draws direction and scroll hints only
 * while idle.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * SwitchWidget — shows the text of the selected cell of a Section and
 * slides horizontally to the neighbouring cell.
 *
 * Type id: 3
 *
 * States:
 *   0 = Idle — displays the current cell's text, arrows if multi-cell;
 *       up/down keys scroll the text
 *   1 = Sliding — animating between two captions (page-turn effect)
 *
 * The sliding animation moves two Caption widgets horizontally.
 *
 * Nothing is written to or read from the save stream.
 */
public final class SwitchWidget extends Widget {
    // ---------------------------------------------------------------
    // Draw mode
    // ---------------------------------------------------------------
    private int drawMode = 0;

    // ---------------------------------------------------------------
    // State constants
    // ---------------------------------------------------------------
    private static final int STATE_IDLE    = 0;
    private static final int STATE_SLIDE   = 1;
    /**
     * Becomes STATE_SLIDE only in startSlide, and returns to STATE_IDLE in layout or when
     * advanceSlide finishes; handleInput and paintSlide both branch on it.
     */
    private int state = STATE_IDLE;

    // ---------------------------------------------------------------
    // Sub-components
    // ---------------------------------------------------------------
    private Caption oldCaption;     // Current page caption
    /**
     * Painted only while sliding; it shares oldCaption's size and alignment and differs only in
     * its x origin and text.
     */
    private Caption newCaption;     // Incoming caption during slide

    // ---------------------------------------------------------------
    // Text padding
    // ---------------------------------------------------------------
    public int paddingLeft;        // Text padding start
    public int paddingRight;        // Text padding end
    public int paddingTop;          // Text padding top
    public int paddingBottom;       // Text padding bottom
    public int textAlign;         // Text alignment

    // ---------------------------------------------------------------
    // Animation state
    // ---------------------------------------------------------------

    /**
     * Current pixel offset of the sliding animation.
     */
    private int offset;

    /**
     * Counter cleared on layout, reset and at the end of a slide.
     */
    private int idleTicks;

    /**
     * Accumulated ticks in the active slide animation.
     * Reset to zero when a slide starts.
     */
    private int elapsed = 0;

    /**
     * Total pixel distance that the captions travel during a slide.
     * Equals (screenWidth - posX - anchor offset - paddingLeft), negated for reverse slides.
     */
    private int travel;

    /**
     * Text id of the cell the slide moves to.
     */
    private int targetTextId;

    /**
     * True when startSlide was called with backward set: travel is negative so the captions move
     * left, the target is the next cell, and the finished slide calls selectNext instead of
     * selectPrevious.
     */
    private boolean reverse;

    /**
     * Predicate for left scroll arrow indicator.
     * True when the section has more than one cell.
     */
    private boolean showLeftArrow = false;

    /**
     * Predicate for right scroll arrow indicator.
     * True when the section has more than one cell.
     */
    private boolean showRightArrow = false;

    /**
     * Predicate for upward scroll arrow indicator.
     * True when the current page caption can scroll up.
     */
    private boolean showUpArrow = false;

    /**
     * Predicate for downward scroll arrow indicator.
     * True when the current page caption can scroll down.
     */
    private boolean showDownArrow = false;

    /**
     * Returns the widget type id of SwitchWidget.
     */
    public final int getType() { return 3; }

    /**
     * Configures the caption pages from the widget's bounds
     * and returns to the idle state.
     */
    public final void layout() {
        state = STATE_IDLE;
        idleTicks = 0;
        offset = 0;
        // Both captions are recreated on every layout, so any scroll position is dropped. Each
        // starts at the padded inner rectangle: posX 10, anchor offset 0, paddingLeft 4, width 100
        // and paddingRight 4 give originX 14 and width 92.
        oldCaption = new Caption();
        oldCaption.originX = posX + getAnchorOffsetX() + paddingLeft;
        oldCaption.originY = posY + getAnchorOffsetY() + paddingTop;
        oldCaption.width = width - paddingLeft - paddingRight;
        oldCaption.height = height - paddingTop - paddingBottom;
        oldCaption.alignFlags = textAlign;
        newCaption = new Caption();
        newCaption.originX = posX + getAnchorOffsetX() + paddingLeft;
        newCaption.originY = posY + getAnchorOffsetY() + paddingTop;
        newCaption.width = width - paddingLeft - paddingRight;
        newCaption.height = height - paddingTop - paddingBottom;
        newCaption.alignFlags = textAlign;
    }

    /**
     * Resets scroll position and frame counter.
     */
    public final void reset() {
        // Needs layout to have run, because the captions it scrolls are created there; the slide
        // state and offset are left unchanged.
        oldCaption.resetScroll();
        newCaption.resetScroll();
        idleTicks = 0;
    }

    /**
     * Renders the section's selected cell text.
     */
    public final void paintContent(Graphics g, Screen screen, MapLoader map) {
        // With no section, or a section with no cells, nothing is drawn, not even the widget frame
        // from draw.
        if (screen.section == null || screen.section.cellCount() <= 0)
            return;

        draw(g, map);
        map.setFont(fontIndex, fontColor);

        // Only draw mode 0 paints text; drawMode starts at 0 and nothing in this class sets
        // another value.
        switch (drawMode) {
        case 0:
            paintSlide(g, screen, map);
            break;
        default:
            break;
        }
    }

    /**
     * Polls input and advances the widget's state machine.
     */
    public final boolean handleInput(int delta, Screen screen) {
        switch (state) {
        case STATE_IDLE:
            // Only the visible caption scrolls, by 5 units per tick while the key is held;
            // scrolling is ignored during a slide.
            if (Platform.isKeyDown(2))
                oldCaption.scrollDown(5);
            else if (Platform.isKeyDown(1))
                oldCaption.scrollUp(5);
            // Idle ticks report false; sliding ticks, including the one that finishes the slide,
            // report true.
            return false;
        case STATE_SLIDE:
            return advanceSlide(delta, screen);
        default:
            return false;
        }
    }

    // ---------------------------------------------------------------
    // Serialization
    // ---------------------------------------------------------------

    /**
     * Nothing is saved for this widget.
     */
    public final void saveState(DataOutputStream output) {}

    /**
     * Nothing is restored for this widget.
     */
    public final void loadState(DataInputStream input) {}

    /**
     * Steps the slide animation forward. Once {@link #elapsed} reaches
     * 400, the slide finishes: offset and counter are zeroed, the old
     * caption's scroll is reset, the section selects the next (reverse)
     * or previous cell, the owner's events are played when the selection
     * changed, and the state returns to STATE_IDLE. On every other tick,
     * {@link #elapsed} grows by {@code delta} and {@link #offset} becomes
     * {@code elapsed * travel / 400}, with elapsed taken as at most 400.
     */
    private boolean advanceSlide(int delta, Screen screen) {
        // The finish test runs before the increment, so the last step is held at travel. With travel
        // 200 and delta 50, offsets go 25, 50, …, 200 at elapsed 400, and the following call
        // finishes.
        if (elapsed >= 400) {
            offset = 0;
            idleTicks = 0;
            // Only the outgoing caption's scroll is reset; on the next paint it shows the newly
            // selected cell's text.
            oldCaption.resetScroll();
            // reverse pairs with peekNext in startSlide, so the committed cell is the one whose
            // text slid in.
            if (reverse) {
                if (screen.section.selectNext())
                    GameController2.playLateEvents(screen.section.owner);
            } else if (screen.section.selectPrevious())
                GameController2.playLateEvents(screen.section.owner);
            // elapsed is left at 400 or above here; startSlide clears it before the next slide.
            state = STATE_IDLE;
            return true;
        }

        // Increment elapsed time; compute linear offset for this tick.
        elapsed += delta;
        // Multiplying before dividing keeps small steps visible: elapsed 30 with travel 220 gives
        // 6600 / 400 = 16 pixels.
        offset = (elapsed < 400 ? elapsed : 400) * travel / 400;
        return true;
    }

    /**
     * Starts a slide toward the next cell (backward true) or the previous cell (backward false).
     * screen.section must be non-null and have a cell in that direction, because peekNext or
     * peekPrevious is dereferenced at once.
     */
    public final void startSlide(boolean backward, Screen screen) {
        reverse = backward;
        if (reverse) {
            // Travel is the distance from the caption's left edge to the right screen edge: screen
            // width 240, posX 16, anchor offset 0 and paddingLeft 4 give 220. Reverse negates it
            // so the captions move left.
            travel = -(Platform.getScreenWidth() - posX - getAnchorOffsetX() - paddingLeft);
            // Only the target's text id is stored; the selection itself changes when the slide
            // finishes.
            targetTextId = screen.section.peekNext().textId;
        } else {
            travel = Platform.getScreenWidth() - posX - getAnchorOffsetX() - paddingLeft;
            targetTextId = screen.section.peekPrevious().textId;
        }
        // Zeroing elapsed is what restarts the timing, since advanceSlide leaves it at 400 or above
        // when it ends.
        elapsed = 0;
        offset = 0;
        state = STATE_SLIDE;
    }

    /**
     * Renders one border arrow for each predicate that is true, using
     * cells 10 (left), 11 (right), 12 (up) and 13 (down) of the widget's
     * frame set:
     *
     * <ul>
     *   <li>Left arrow — at the middle of the left edge.</li>
     *   <li>Right arrow — at the middle of the right edge.</li>
     *   <li>Up arrow — at the middle of the top edge.</li>
     *   <li>Down arrow — at the middle of the bottom edge.</li>
     * </ul>
     */
    private void paintArrows(Graphics g, Screen screen, MapLoader map) {
        // Arrow predicate recomputation
        if (screen.section.cellCount() > 1) {
            // The flags are recomputed on every idle paint, so a change in cell count or scroll
            // position shows on the next frame.
            showLeftArrow = true;
            showRightArrow = true;
        } else {
            showLeftArrow = false;
            showRightArrow = false;
        }
        showUpArrow = oldCaption.canScrollUp();
        showDownArrow = oldCaption.canScrollDown();

        if (showLeftArrow) {
            int ax = posX + getAnchorOffsetX();
            // height >> 1 is half the height, so a height of 30 puts the arrow 15 pixels down the
            // left edge.
            int ay = posY + getAnchorOffsetY() + (height >> 1);
            map.getFrameLayer(frameSet).drawCell(
                g, 10, map.tickCount, frameColor, ax, ay,
                0);
        }
        if (showRightArrow) {
            // width - 1 is the last column inside the widget, so posX 10 and width 100 give 109.
            int ax = posX + getAnchorOffsetX() + width - 1;
            int ay = posY + getAnchorOffsetY() + (height >> 1);
            map.getFrameLayer(frameSet).drawCell(
                g, 11, map.tickCount, frameColor, ax, ay,
                0);
        }
        if (showUpArrow) {
            int ax = posX + getAnchorOffsetX() + (width >> 1);
            int ay = posY + getAnchorOffsetY();
            map.getFrameLayer(frameSet).drawCell(
                g, 12, map.tickCount, frameColor, ax, ay,
                0);
        }
        if (showDownArrow) {
            int ax = posX + getAnchorOffsetX() + (width >> 1);
            int ay = posY + getAnchorOffsetY() + height - 1;
            map.getFrameLayer(frameSet).drawCell(
                g, 13, map.tickCount, frameColor, ax, ay,
                0);
        }
    }

    /**
     * Paints one or both text pages depending on the current state.
     * Nothing is drawn when the section has no selection.
     *
     * During {@link #STATE_SLIDE}: the selected cell's text is drawn
     * shifted by {@link #offset}, and the target cell's text is drawn
     * one screen width to the left (forward) or right (reverse) of it.
     *
     * In the idle state only the selected cell's text is drawn, followed
     * by {@link #paintArrows(Graphics, Screen, MapLoader)}.
     */
    private void paintSlide(Graphics g, Screen screen, MapLoader map) {
        Section section = screen.section;

        // Guard: section must have a valid selection
        if (section.selected < 0)
            return;

        // Render the current (selected) cell's status text
        oldCaption.renderer = map.statusStore;
        // offset is 0 while idle, so the caption sits at the padded left edge; during a slide it
        // moves with the animation.
        oldCaption.originX = posX + getAnchorOffsetX() + paddingLeft + offset;
        // setText runs every frame. It rewraps the text but keeps the scroll offset while the text
        // still overflows, so idle scrolling survives repainting. It relies on the renderer
        // assigned just above.
        oldCaption.setText(map.statusStore.getText(section.getCell(section.selected).textId));
        oldCaption.paint(g);

        // During scroll, render the target cell adjacent to the current one
        if (state == STATE_SLIDE) {
            newCaption.renderer = map.statusStore;
            if (!reverse) {
                // Forward slides move right, so the incoming text sits one screen width to the
                // left. With base x 20, screen 240 and offset 110, the old text is at 130 and the
                // new text at -110.
                newCaption.originX = posX + getAnchorOffsetX() + paddingLeft + offset - Platform.getScreenWidth();
                newCaption.setText(map.statusStore.getText(targetTextId));
            } else {
                newCaption.originX = posX + getAnchorOffsetX() + paddingLeft + offset + Platform.getScreenWidth();
                newCaption.setText(map.statusStore.getText(targetTextId));
            }
            newCaption.paint(g);
            // During a slide the border is painted after both captions and the arrows are skipped,
            // so no hint arrows appear mid-slide.
            drawBorder(g, map);
            return;
        }

        // Idle: draw the border and the arrows
        drawBorder(g, map);
        paintArrows(g, screen, map);
    }
}
