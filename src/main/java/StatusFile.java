/*
 * Loads a resource of named status pages and draws their texts with a glyph tile map. The
 * constructor reads only the header, charset and page names, skipping each page's byte block;
 * loadPage rereads the header and decodes one page's texts. Both build charIndex, which maps a
 * char code to its charset position for measuring, wrapping and drawing. glyphs must be assigned
 * before any of those run; it also gives the width of a space and the gap after each character.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class StatusFile {

    private String[] texts;
    private String[] names;

    private String charset; //the char set used by this file
    public int[] charIndex = null; //glyph index of each char code

    public TileMap glyphs;

    /**
     * Any read error ends parsing silently, leaving fields not yet read null.
     */
    public StatusFile(MIDlet midlet, String fileName) { //load the names and char set only (no text)

        DataInputStream data = new DataInputStream(midlet.getClass().getResourceAsStream(fileName));

        try {

            // These header fields are read and discarded; loadPage skips the identical sequence,
            // so both must change together.
            data.readChar();
            data.readChar();
            data.readChar();
            data.readByte();

            data.readByte();
            data.readByte();

            charset = data.readUTF(); // char set

            names = new String[data.readByte()]; // status count

            data.readChar();
            data.readChar();
            data.readChar();

            // The texts-per-page count is unused here; each page block starts with its byte
            // length, which lets skipBytes jump over it.
            data.readShort();
            for (int n = 0; n < names.length; n++) {

                names[n] = data.readUTF(); // status name
                data.skipBytes(data.readInt()); // skip the texts of this status

            }

            buildCharIndex();

        } catch (Exception e) {

        } finally {

            try {

                data.close();

            } catch (Exception e) {

            }

        }

    }

    public final void loadPage(MIDlet midlet, String fileName, int pageIndex) { //loads a specific page

        DataInputStream data = new DataInputStream(midlet.getClass().getResourceAsStream(fileName));

        try {

            data.readChar();
            data.readChar();
            data.readChar();
            data.readByte();

            data.readByte();
            data.readByte();

            charset = data.readUTF();

            data.readByte(); // status count

            data.readChar();
            data.readChar();
            data.readChar();

            // Every page holds this many texts, so the array is sized once and filled only for the
            // requested page.
            short statusLength = data.readShort(); // texts per page

            texts = new String[statusLength]; // status array

            // Pages are walked in order up to pageIndex: pageIndex 2 skips pages 0 and 1 by their
            // length prefix and decodes page 2.
            for (int n = 0; n <= pageIndex; n++) { //scan all pages

                data.readUTF(); // status name
                int stringsLength = data.readInt(); // byte length of the page texts

                if (pageIndex > n) { //not current page

                    data.skipBytes(stringsLength); //skip this page

                } else { //current page

                    for (int i = 0; i < statusLength; i++) {

                        // Literal backslash-n pairs in the stored text become real newlines, which
                        // wrapping and drawing treat as line breaks.
                        texts[i] = replaceAll(data.readUTF(), "\\n", "\n"); // status text

                    }

                }

            }

        } catch (Exception e) {

        } finally {

            try {

                data.close();

            } catch (Exception e) {

            }

        }

        // Runs even when reading failed, then using whatever charset is already set.
        buildCharIndex();

    }

    /**
     * Sized to the highest char code plus one, with -1 for unlisted codes: charset "AC" gives
     * length 68 with 'A' at 0, 'B' at -1 and 'C' at 1; a repeated char keeps its last position.
     */
    private void buildCharIndex() {

        int maxCode = 0;
        for (int n = 0; n <  charset.length(); n++) { //find max code

            if (maxCode < charset.charAt(n)) {

                maxCode = charset.charAt(n);

            }

        }

        maxCode++;

        charIndex = new int[maxCode];

        for (int n = 0; n < maxCode; n++) { //reset

            charIndex[n] = -1;

        }

        for (int n = 0; n <  charset.length(); n++) {

            charIndex[charset.charAt(n)] = n;

        }

    }

    public final int getCount() { return names.length; }

    public final String getName(int index) { return names[index]; }

    public final String getText(int index) { return texts[index]; }

    private int indexOfChar(char c) {

        // Codes beyond the table have no glyph.
        if (c < charIndex.length) {

            return charIndex[c];

        } else {

            return -1;

        }

    }

    /**
     * The result includes the trailing gap: a space is spaceWidth plus charGap, a known glyph is
     * its tile width plus the gap, and a newline or unknown char adds only the gap.
     */
    public final int charWidth(char c) {

        if (c == ' ') { //space

            return glyphs.spaceWidth + glyphs.charGap;

        } else if (c != '\n' && c < charIndex.length && charIndex[c] >= 0) { //exists glyph

            return glyphs.getTileWidth(charIndex[c], 0) + glyphs.charGap;

        } else { //no glyph: spacing only

            return glyphs.charGap;

        }

    }

    public final int stringWidth(String string) {

        int width = 0;

        for (int n = 0; n < string.length(); n++) {

            width += charWidth(string.charAt(n));

        }

        return width;

    }

    public final int getWidthAt(int index) { return stringWidth(getText(index)); }

    /**
     * Replaces every non-overlapping match left to right; from must be non-empty, since an empty
     * pattern never advances begin.
     */
    private static String replaceAll(String s, String from, String to) {

        StringBuffer buffer = new StringBuffer();

        int begin = 0;
        int end;

        while ((end = s.indexOf(from, begin)) >= 0) {

            buffer.append(s.substring(begin, end));
            buffer.append(to);

            begin = end + from.length();

        }

        buffer.append(s.substring(begin, s.length()));

        return buffer.toString();

    }

    public final String[] wrap(String s, char sep, int maxWidth) {

        Vector words = wrapLines(s, sep, maxWidth);

        String[] wrapped = new String[words.size()];

        for (int n = 0; n < wrapped.length; n++) {

            wrapped[n] = (String) words.elementAt(n);

        }

        return wrapped;

    }

    /**
     * Splits at sep and at newlines, joining chunks on one line while line width plus one space
     * and the chunk stay within maxWidth; a chunk wider than maxWidth still takes a whole line
     * unbroken. Example: space 4, gap 1, maxWidth 20, line width 8 and chunk 6 give 8 + 5 + 6 =
     * 19, so it joins.
     */
    private Vector wrapLines(String s, char sep, int maxWidth) {

        Vector words = new Vector();

        int length = s.length();

        String word = "";
        int wordWidth = 0;

        for (int b = 0; b < length; ) {

            int e;

            //find the next separator

            if ((e = s.indexOf(sep, b)) < 0) {

                e = s.length();

            }

            //find the end of the line

            int x = s.indexOf('\n', b);

            if (x < 0) {

                x = s.length();

            }

            // Whichever comes first, separator or newline, ends this chunk.
            e = Math.min(e, x); //end of next chunk of same line

            //add the chunk part of this line

            String chunk = s.substring(b, e);
            int chunkWidth = stringWidth(chunk);

            // A width of 0 marks an empty line, so a zero-width chunk also starts a line afresh.
            if (wordWidth == 0) { //new line

                word = chunk;
                wordWidth = chunkWidth;

            } else if (wordWidth + glyphs.spaceWidth + glyphs.charGap + chunkWidth <= maxWidth) { //fits this line

                word += sep + chunk;
                wordWidth += glyphs.spaceWidth + glyphs.charGap + chunkWidth;

            } else { //doesn't fit this line

                words.addElement(word); //add this line

                word = chunk;
                wordWidth = chunkWidth;

            }

            // A newline forces the line out even when it is short.
            if (e == x) { //end of the line

                words.addElement(word); //return previous line

                word = null;
                wordWidth = 0;

            }

            // Steps past the separator or newline just consumed.
            b = e + 1;
            
        }

        //uncommitted line
        
        if (wordWidth > 0) {
            
            words.addElement(word);
            
        }

        return words;

    }

    public final int drawName(Graphics g, int index, int x, int y, int hAlign) { //draw a text by index
    	
        return drawText(g, getText(index), x, y, hAlign);
        
    }

    /**
     * Bit 8 of hAlign shifts x left by the full width and bit 1 by half; the return is the advance
     * drawn, which leaves out chars with no glyph.
     */
    public final int drawText(Graphics g, String s, int x, int y, int hAlign) { //draw a line of text
    	
        //adjust by horizontal alignment
        
        if ((hAlign&Graphics.RIGHT) > 0) { //right align
        	
            x -= stringWidth(s);
            
        } else if ((hAlign&Graphics.HCENTER) > 0) { //center align
            
        	x -= stringWidth(s) >> 1;
            
        }

        int ix = x;

        int c = 0;
        for (int n = 0; n < s.length(); n++) {

            if ((c = s.charAt(n)) == '\n') { //new line

                //skip the character

            } else if (c == 32) { //space

                x += glyphs.spaceWidth + glyphs.charGap;

            } else {

                int i;
                
                if ((i = indexOfChar((char)c)) >= 0) { //font exists
                    
                    glyphs.drawCell(g, i, 0, x, y, 0);

                    x += glyphs.getTileWidth(i, 0) + glyphs.charGap;

                }

            }

        }

        return x - ix;

    }

    /**
     * Intersects the current clip with the box, draws lines spaced by glyphs.lineHeight from y +
     * scrollOffset, skips lines above the clip top and stops once past its bottom.
     */
    public final void drawLines(Graphics g, String[] lines, int x, int y, int width, int height, int scrollOffset, int hAlign) { //draw lines clipped to a box

        int pcw = g.getClipWidth();
        int pch = g.getClipHeight();
        int pcx = g.getClipX();
        int pcy = g.getClipY();

        int cx = x > pcx ? x : pcx;
        int cy = y > pcy ? y : pcy;
        int ch = y + height < pcy + pch ? y + height - cy : pcy + pch - cy;

        g.setClip(cx, cy, 
        		  x + width < pcx + pcw ? x + width - cx : pcx + pcw - cx, 
        		  y + height < pcy + pch ? y + height - cy : pcy + pch - cy);

        int alignment = Graphics.LEFT;
        int alignedX = x;
        // The box alignment becomes an anchor x, so drawText aligns each line itself.
        if ((hAlign&Graphics.HCENTER) == Graphics.HCENTER) {

            alignedX = x + (width >> 1);
            alignment = Graphics.HCENTER;

        } else if ((hAlign&Graphics.RIGHT) == Graphics.RIGHT) {

            alignedX = x + width;
            alignment = Graphics.RIGHT;

        }

        for (int n = 0; n < lines.length; n++) {

            if (y + scrollOffset + glyphs.lineHeight > cy) { //shown

                drawText(g, lines[n], alignedX, y + scrollOffset, alignment);

            }

            scrollOffset += glyphs.lineHeight;

            if (y + scrollOffset > cy + ch) {

                break;

            }

        }

        // Restoring the previous clip keeps later painting unaffected.
        g.setClip(pcx, pcy, pcw, pch);

    }

}
