import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Scene — manages a set of Sections and the current selection.
 */
public final class Scene
{
    /** Shared string/font resources (set externally after construction) */
    public StatusFile strings;

    // ---- section container -------------------------------------------
    private Vector sections;
    public Section  currentSection;

    // caption painted by sections of kind 1
    public Caption caption = null;

    // ---- paint state (screen area of the menu) ------------------------
    public int originX = 0;
    public int originY = 0;
    public int width   = 0;  // area width
    public int height  = 0;  // area height
    public int align     = 0;
    public int rowHeight = 0;
    public int clipWidth;
    public boolean overflowing  = false;
    public boolean scrollable = false;

    // ---- dynamic text slots and override flags -----------------------
    public String[]  texts;
    public boolean[] flags;

    public Scene()
    {
        sections = new Vector();
    }

    // ---- paint --------------------------------------------------------

    /** Paints the current section. */
    public final void paint(Graphics g)
    {
        if (currentSection != null)
        {
            currentSection.paint(g);
        }
    }

    // ---- section management ------------------------------------------

    /** Adds a section, sets owner back-pointer. Returns total count */
    private int addSection(Section s)
    {
        sections.addElement(s);
        s.owner = this;
        return sections.size();
    }

    /** Returns section by index, or null */
    public final Section getSection(int index)
    {
        if (index < sections.size())
        {
            return (Section)sections.elementAt(index);
        }
        return null;
    }

    /** Finds section by reference, returns index or -1 */
    private int indexOfSection(Section s)
    {
        if (s == null) return -1;
        for (int i = 0; i < sections.size(); i++)
        {
            if (s == (Section)sections.elementAt(i))
            {
                return i;
            }
        }
        return -1;
    }

    /** Total number of sections */
    public final int sectionCount()
    {
        return sections.size();
    }

    /** Clears visited flag on all sections */
    public final void clearVisited()
    {
        for (int i = 0; i < sections.size(); i++)
        {
            ((Section)sections.elementAt(i)).visited = false;
        }
    }

    // ---- current section ----------------------------------------------

    /** Index of currentSection, or -1 */
    public final int currentIndex()
    {
        return indexOfSection(currentSection);
    }

    /** Selects section by index: sets currentSection, validates its selection, sets visited. */
    public final void selectSection(int index)
    {
        currentSection = (Section)sections.elementAt(index);
        currentSection.validateSelection();
        currentSection.visited = true;
    }

    // ---- forwarded Section methods -----------------------------------

    /** Gets entries from the selected cell and the header of the current section */
    public final Vector getEntries(int id)
    {
        if (currentSection != null)
            return currentSection.collectCells(id);
        return null;
    }

    /** Gets entries from current section header */
    public final Vector getFixedEntries(int id)
    {
        if (currentSection != null)
            return currentSection.collectFixed(id);
        return null;
    }

    public final Vector getVariableEntries(int id)
    {
        if (currentSection != null)
            return currentSection.collectVariable(id);
        return null;
    }

    /** Counts entries with given id in current section */
    public final int countCells(int id)
    {
        if (currentSection != null && id >= 0)
            return currentSection.countItems(id);
        return 0;
    }

    public final int getFixedCount()
    {
        if (currentSection != null)
            return currentSection.countFixed(7);
        return 0;
    }

    public final int getVariableCount()
    {
        if (currentSection != null)
            return currentSection.countVariable(7);
        return 0;
    }

    // ---- dynamic text / flags -----------------------------------------

    /** Returns overridden text for label index i (null if no override) */
    public final String getText(int i)
    {
        return texts[i];
    }

    /** Sets overridden text at label index i */
    public final void setText(String s, int i)
    {
        texts[i] = s;
    }

    /** Returns false if flags array not yet allocated */
    public final boolean isFlag(int i)
    {
        if (flags != null && i < flags.length)
            return flags[i];
        return false;
    }

    /** Sets a boolean flag override */
    public final void setFlag(int i, boolean b)
    {
        if (flags != null && i < flags.length)
        {
            flags[i] = b;
        }
    }

    // ---- load from binary ---------------------------------------------

    /** Reads a Scene binary */
    public final void load(MIDlet midlet, String path)
    {
        DataInputStream in =
            new DataInputStream(midlet.getClass().getResourceAsStream(path));
        try
        {
            texts = null;
            flags = null;

            // header: 4 reserved bytes
            in.readByte();
            in.readByte();
            in.readByte();
            in.readByte();

            int maxLabel  = 10;
            int maxFlag = 0;

            // field-length table
            int idCount = in.readUnsignedByte();
            int[] fieldLengths = new int[idCount];
            for (int i = 0; i < idCount; i++)
            {
                fieldLengths[i] = in.readUnsignedByte();
            }

            // sections
            int sectionCount = in.readUnsignedByte();
            for (int si = 0; si < sectionCount; si++)
            {
                Section section = new Section(this);
                addSection(section);

                section.leftIcon = in.readByte();
                section.rightIcon = in.readByte();
                int cellCount = in.readUnsignedByte();

                for (int ci = 0; ci < cellCount; ci++)
                {
                    LayerGroups layer = new LayerGroups();
                    int label   = in.readUnsignedByte();
                    layer.textId = label;

                    byte flags = (byte)in.readUnsignedByte();
                    layer.setFlags(flags);

                    if (layer.sceneText && label > maxLabel)
                    {
                        maxLabel = label;
                    }
                    if (layer.hasFlag)
                    {
                        int flag = in.readUnsignedByte();
                        layer.flagId = flag;
                        if (flag > maxFlag)
                        {
                            maxFlag = flag;
                        }
                    }

                    // 8 parameter channels
                    for (int ch = 0; ch < 8; ch++)
                    {
                        int count = in.readUnsignedByte();
                        for (int ei = 0; ei < count; ei++)
                        {
                            int id = in.readUnsignedByte();
                            int[] record = new int[1 + fieldLengths[id]];
                            record[0] = id;
                            for (int fi = 0; fi < fieldLengths[id]; fi++)
                            {
                                record[1 + fi] = in.readShort();
                            }
                            layer.addEntry(ch, record);
                        }
                    }

                    if (ci == 0)
                    {
                        section.header = layer;
                    }
                    else
                    {
                        section.addCell(layer);
                    }
                }
            }

            // allocate slots (max index + 1)
            allocateTexts(maxLabel + 1);
            allocateFlags(maxFlag + 1);
        }
        catch (Exception e)
        {
        }
        finally
        {
            try
            {
                in.close();
            } catch (Exception e) { }
        }
    }

    /** Allocates String[] of given size */
    private void allocateTexts(int count)
    {
        if (count + 1 > 0)
        {
            texts = new String[count + 1];
        }
        else
        {
            texts = null;
        }
    }

    /** Allocates boolean[] of given size (defaults all false) */
    private void allocateFlags(int count)
    {
        if (count + 1 > 0)
        {
            flags = new boolean[count + 1];
        }
        else
        {
            flags = null;
        }
    }

    // ---- scratch helpers ----------------------------------------------

    /** Allocates int[] of size (count+1), sets [0]=id, returns array */
    public static int[] makeRecord(int id, int count)
    {
        int[] arr = new int[count + 1];
        arr[0] = id;
        return arr;
    }

    // ---- caption support --------------------------------------------
    public final void createCaption()
    {
        caption = new Caption();
        caption.renderer = strings;
    }

    public final void showCaption(int i, boolean isOverridden)
    {
        if (isOverridden)
            caption.setText(getText(i));
        else
            caption.setText(strings.getText(i));
    }

    public final void fillTexts()
    {
        if (strings != null)
            for (int i = 0; i < strings.getCount(); i++)
            {
                setText(strings.getName(i), i);
            }
    }
}
