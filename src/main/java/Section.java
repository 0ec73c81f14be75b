import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One menu section: a header layer group, a list of cells and the
 * current selection. Position and layers are read by Scene.load.
 */
public final class Section
{
    /** Parent Scene (for flags, font, overridden texts) */
    public Scene owner;

    // ---- shared static state -----------------------------------------
    private static boolean enabled = true;

    /** Master list of LayerGroups cells */
    private Vector cells;

    /** Shared header LayerGroups (always present) */
    public LayerGroups header;

    /** Index of the selected cell */
    public int selected;

    // ---- soft-key icons (from binary) -----------------------------------
    /** Rows of the soft-key tile set drawn under the left and right soft keys; -1 for none. */
    public int leftIcon = -1;
    public int rightIcon = -1;

    /** Section type: 0 = menu, 1 = caption mode. */
    public int kind  = 0;
    public int style = 0;

    /** True once this section has been selected */
    public boolean visited    = false;

    // ---- horizontal scroll state of the selected label -----------------
    private int scrollOffset = 0;

    // ---- global total ---------------------------------------------------
    private static int total = 0;

    public Section(Scene s)
    {
        owner = s;
        cells = new Vector();
        header = new LayerGroups();
    }

    public static void enable() { enabled = true; }

    public static void disable() { enabled = false; }

    public static boolean isEnabled()
    {
        return enabled;
    }

    // ---- global total ---------------------------------------------------

    /** Reset global total. */
    public static void resetTotal()
    {
        total = 0;
    }

    /** Add value to the global total. */
    public static void addToTotal(int v)
    {
        total += v;
    }

    /** Return current global total. */
    public static int getTotal()
    {
        return total;
    }

    // ---- entry counts ------------------------------------------------

    /** Total entries with given entry ID across header and active cell. */
    public final int countItems(int id)
    {
        int count = header.getEntryCount(id);
        if (selected > -1 && cells.size() > 0)
        {
            count += ((LayerGroups)cells.elementAt(selected)).getEntryCount(id);
        }
        return count;
    }

    /** Dynamic (cell) entries with given entry ID. */
    public final int countVariable(int id)
    {
        int count = 0;
        if (selected > -1 && cells.size() > 0)
        {
            count = count + ((LayerGroups)cells.elementAt(selected)).getEntryCount(id);
        }
        return count;
    }

    /** Fixed (header) entries with given entry ID. */
    public final int countFixed(int id)
    {
        return header.getEntryCount(id);
    }

    // ---- entry collection --------------------------------------------

    /** Copies all entries matching entry ID */
    public final Vector collectCells(int index)
    {
        Vector vector;
        if (cells.size() > 0 && selected >= 0)
        {
            vector = ((LayerGroups)cells.elementAt(selected)).copyGroup(index);
        }
        else
        {
            vector = new Vector();
        }
        for (int i = 0; i < header.getEntryCount(index); i++)
        {
            vector.addElement(header.getEntry(index, i));
        }
        return vector;
    }

    public final Vector collectFixed(int index)
    {
        Vector vector = new Vector();
        for (int i = 0; i < header.getEntryCount(index); i++)
        {
            vector.addElement(header.getEntry(index, i));
        }
        return vector;
    }

    public final Vector collectVariable(int index)
    {
        Vector vector;
        if (cells.size() > 0 && selected >= 0)
        {
            vector = ((LayerGroups)cells.elementAt(selected)).copyGroup(index);
        }
        else
        {
            vector = new Vector();
        }
        return vector;
    }

    // ---- cell list management ----------------------------------------

    /** Appends a cell and auto-selects first cell if none selected. */
    public final int addCell(LayerGroups cell)
    {
        cells.addElement(cell);
        if (selected == -1)
        {
            selected = 0;
        }
        return cells.size();
    }

    /** Returns cell at index, or null. */
    public final LayerGroups getCell(int index)
    {
        if (index < cells.size())
        {
            return (LayerGroups)cells.elementAt(index);
        }
        return null;
    }

    /** Total number of cells (filtered + unfiltered). */
    public final int cellCount()
    {
        return cells.size();
    }

    /** Clears all cells and resets selection. */
    public final void clearCells()
    {
        cells.removeAllElements();
        selected = -1;
    }

    // ---- selection navigation ----------------------------------------

    /**
     * Moves selection forward (down) to next visible cell.
     * Wraps around. Returns false if only one cell visible.
     */
    public final boolean selectNext()
    {
        if (selected >= 0 && cells.size() != 0)
        {
            int i = selected;
            do
            {
                i++;

                // wrap at end
                if (i >= cells.size())
                    i = 0;

                if (i == selected)  // full loop — no other visible cell
                    return false;
            }
            while (!((LayerGroups)cells.elementAt(i)).matchesFilter(owner));

            selected = i;
            scrollOffset = 0;
            return true;
        }
        return false;
    }

    /** Same as selectNext() but does not change state (peek). */
    public final LayerGroups peekNext()
    {
        if (selected >= 0 && cells.size() != 0)
        {
            int i = selected;
            do
            {
                i++;
                if (i >= cells.size()) i = 0;
                if (i == selected) return (LayerGroups)cells.elementAt(selected);
            }
            while (!((LayerGroups)cells.elementAt(i)).matchesFilter(owner));
            return (LayerGroups)cells.elementAt(i);
        }
        return null;
    }

    /**
     * Moves selection back (up) to most recent visible cell.
     * Wraps around. Returns false if only one cell visible.
     */
    public final boolean selectPrevious()
    {
        if (selected >= 0 && cells.size() != 0)
        {
            int i = selected;
            do
            {
                i--;
                if (i < 0)
                {
                    // wrap to end
                    i = cells.size() - 1;
                }
                if (i == selected) return false;
            }
            while (!((LayerGroups)cells.elementAt(i)).matchesFilter(owner));
            selected = i;
            scrollOffset = 0;
            return true;
        }
        return false;
    }

    /** Same as selectPrevious() but does not change state (peek). */
    public final LayerGroups peekPrevious()
    {
        if (selected >= 0 && cells.size() != 0)
        {
            int i = selected;
            do
            {
                i--;
                if (i < 0) i = cells.size() - 1;
                if (i == selected) return (LayerGroups)cells.elementAt(selected);
            }
            while (!((LayerGroups)cells.elementAt(i)).matchesFilter(owner));
            return (LayerGroups)cells.elementAt(i);
        }
        return null;
    }

    /**
     * Selects the last visible cell, searching backwards from the end.
     * Returns false if the search reaches the current selection.
     */
    public final boolean stepBack()
    {
        if (selected >= 0 && cells.size() != 0)
        {
            int i = 0;
            do
            {
                i--;
                if (i < 0) i = cells.size() - 1;
                if (i == selected) return false;
            }
            while (!((LayerGroups)cells.elementAt(i)).matchesFilter(owner));
            selected = i;
            scrollOffset = 0;
            return true;
        }
        return false;
    }

    /**
     * Validates the current selection index after cell list change.
     * If current selection is out of range or hidden, selects next visible.
     */
    public final void validateSelection()
    {
        scrollOffset = 0;
        if (selected < 0) return;
        if (selected >= cells.size())
        {
            selected = -1;
            return;
        }
        if (!((LayerGroups)cells.elementAt(selected)).matchesFilter(owner))
        {
            if (!selectNext())
            {
                selected = -1;
            }
        }
    }

    /** Sets visible cell list index. */
    public final void setSelection(int index)
    {
        selected = index;
        scrollOffset = 0;
    }

    // ---- paint -------------------------------------------------------

    /**
     * Paints the visible cells of this section, scrolled so the
     * selected cell is in view.
     */
    public final void paint(Graphics g)
    {
        // caption sections delegate to the scene's caption
        if (kind == 1)
        {
            owner.caption.paint(g);
            return;
        }

        int itemHeight     = owner.rowHeight;
        int itemCount   = countEnabled();
        // X position per flag
        int alignX = owner.originX;

        if ((owner.align & Graphics.HCENTER) != 0)
            alignX += owner.width >> 1;
        else if ((owner.align & Graphics.RIGHT) != 0)
            alignX += owner.width;

        // Y position
        int row = owner.originY;
        int visibleRows = 0;
        for (visibleRows = 0; visibleRows * itemHeight < owner.height; visibleRows++)
        {}
        if (visibleRows > itemCount)
            visibleRows = itemCount;

        if ((owner.align & Graphics.VCENTER) != 0)
            row += (owner.height >> 1) - (itemHeight * visibleRows >> 1);
        else if ((owner.align & Graphics.BOTTOM) != 0)
            row += owner.height - itemHeight * visibleRows;

        // vertical offset to center glyph within the row
        int offset = owner.rowHeight - owner.strings.glyphs.lineHeight + 1 >> 1;

        int painted = 0;
        int index = 0;

        // scroll to keep selected visible
        while (selected >= index + visibleRows) index++;

        for (int i = index; i < cells.size(); i++)
        {
            LayerGroups layer = (LayerGroups)cells.elementAt(i);
            int glyphLabel = layer.textId;
            int rowWidth = 0;
            int labelX = 0;

            // label width
            if (layer.sceneText)
                rowWidth = owner.strings.stringWidth(owner.getText(glyphLabel));
            else
                rowWidth = owner.strings.getWidthAt(glyphLabel);
            // glyph X position

            if ((owner.align & Graphics.HCENTER) != 0)
            {
                if (rowWidth > owner.clipWidth)
                {
                    labelX = alignX - (owner.clipWidth >> 1);
                }
                else
                    labelX = alignX - (rowWidth >> 1);
            }
            else
            {
                if ((owner.align & Graphics.RIGHT) != 0)
                {
                    if (rowWidth > owner.clipWidth)
                        labelX = alignX - owner.clipWidth;
                    else
                    {
                        labelX = alignX - rowWidth;
                    }
                }
                else
                    labelX = alignX;
            }

            // draw the row background and label
            if (layer.hasFlag)
                if (layer.alwaysShown)
                {
                    // always shown; outlined when its flag is not set
                    GameController2.drawRepeatedTiles(g,
                                                      labelX,
                                                      row,
                                                      rowWidth,
                                                      i == selected,
                                                      GameController2.isPaused());
                    paintCell(g,
                              alignX,
                              row + offset,
                              layer,
                              owner.isFlag(layer.flagId),
                              owner.align,
                              i == selected,
                              rowWidth);
                }
                else
                {
                    if (owner.isFlag(layer.flagId))
                    {
                        // flag override set
                        GameController2.drawRepeatedTiles(g,
                                                          labelX,
                                                          row,
                                                          rowWidth,
                                                          i == selected,
                                                          GameController2.isPaused());
                        paintCell(g,
                                  alignX,
                                  row + offset,
                                  layer,
                                  true,
                                  owner.align,
                                  i == selected,
                                  rowWidth);
                    }
                    else
                    {
                        // hidden: take the row back
                        row -= itemHeight;
                        painted--;
                    }
                }
            else
            {
                GameController2.drawRepeatedTiles(g,
                                                  labelX,
                                                  row,
                                                  rowWidth,
                                                  i == selected,
                                                  GameController2.isPaused());
                paintCell(g,
                          alignX,
                          row + offset,
                          layer,
                          true,
                          owner.align,
                          i == selected,
                          rowWidth);
            }
            row += itemHeight;
            painted++;
            if (painted == visibleRows)
                break;
        }

        if (painted < itemCount)
        {
            owner.overflowing = true;
            owner.scrollable = true;
        }
        else
        {
            owner.overflowing = false;
            owner.scrollable = false;
        }
    }

    /**
     * Draws one menu label.
     */
    private void paintCell(Graphics g,
                           int x,
                           int y,
                           LayerGroups layer,
                           boolean active,
                           int align,
                           boolean highlighted,
                           int itemWidth)
    {
        boolean useScrolling = false;
        int clipX = 0;
        int clipY = 0;
        int clipW = 0;
        int clipH = 0;

        // scroll if wider than available column
        if (itemWidth > owner.clipWidth)
        {
            useScrolling = true;
            clipX = g.getClipX();
            clipY = g.getClipY();
            clipW = g.getClipWidth();
            clipH = g.getClipHeight();

            if ((align & Graphics.RIGHT) != 0)
                x += itemWidth - owner.clipWidth;
            int drawX = x;

            if ((align & Graphics.RIGHT) != 0)
            {
                drawX = x - itemWidth;
            }
            else if ((align & Graphics.HCENTER) != 0)
            {
                drawX = x - (owner.clipWidth >> 1);
            }

            g.setClip(drawX, 0, owner.clipWidth, Platform.getScreenHeight());
            if (highlighted)
            {
                // scroll speed based on frame time
                int speed;
                if (GameController2.getFrameTime() >= 100)
                {
                    speed = 4;
                }
                else if (GameController2.getFrameTime() <= 0
                         || (speed = 4 * GameController2.getFrameTime() / 100) < 1)
                {
                    speed = 1;
                }

                scrollOffset = scrollOffset - speed;
                if ((0 - scrollOffset) > itemWidth)
                {
                    // wrap: restart text from right edge
                    scrollOffset = owner.clipWidth;
                }
                // shift the glyph X by scroll offset
                x += scrollOffset;
            }
        }
        // painter mode for selected / unselected labels
        if (highlighted)
            owner.strings.glyphs.imageBank.layer = GameController2.selectedTextColor;
        else
            owner.strings.glyphs.imageBank.layer = GameController2.textColor;

        // draw the label
        if (layer.sceneText)
            owner.strings.drawText(g, owner.getText(layer.textId), x, y, align);
        else
            owner.strings.drawName(g, layer.textId, x, y, align);

        // outline labels that are not active
        if (!active)
        {
            g.setColor(0);
            int rowHeight = owner.strings.glyphs.lineHeight;
            if (layer.sceneText)
                g.drawRect(x,
                           y,
                           owner.strings.stringWidth(owner.getText(layer.textId)),
                           rowHeight);
            else
                g.drawRect(x, y, owner.strings.getWidthAt(layer.textId), rowHeight);
        }

        // restore clip if scrolled
        if (useScrolling)
            g.setClip(clipX, clipY, clipW, clipH);
    }

    /** Counts cells that pass the current flag filter. */
    private int countEnabled()
    {
        int count = 0;
        for (int i = 0; i < cells.size(); i++)
        {
            if (getCell(i).matchesFilter(owner))
            {
                count++;
            }
        }
        return count;
    }
}
