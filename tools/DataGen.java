/*
 * Generates the game's binary resources into the folder named by the first argument. Font, frame,
 * background, prop, icon and intro art become .sai/.sgs pairs, menu and quest texts become .sts
 * files, and menu and quest scripts become .smi files, alongside PNG, WAV and MIDI files. Out
 * wraps a DataOutputStream for big-endian writing. Smi, Sec and Cell build a scene as sections of
 * cells holding command lists per input channel, Sai builds animation and row tables, and each
 * turns itself into bytes on request. main fills these in and hands each result to put, which
 * needs dir set first; the writers check their input and throw before writing.
 */
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import java.util.List;
import java.util.function.Consumer;
import javax.imageio.ImageIO;

/**
 * Writes the game's binary data files (placeholder art) into the folder given as argument.
 * Run from the project root: java -Djava.awt.headless=true tools/DataGen.java src/main/resources
 * Every file is written in the exact order its reader reads it (big-endian).
 */
public class DataGen {

    /**
     * 94 printable ASCII characters from '!' to '~', then 18 Polish letters: 112 glyphs in all. A
     * character's index here is its glyph image and its font row. Space has no glyph: the font
     * footer carries a space width instead, and sts lets spaces past its charset check.
     */
    static final String FONT = ascii() + "ąćęłńóśźżĄĆĘŁŃÓŚŹŻ"; // glyph i = row i of the font map
    /**
     * Output folder. main sets it before the first put, which resolves every file name against it.
     */
    static File dir;

    /**
     * Characters 33 to 126, so space (32) and the control characters stay out.
     */
    static String ascii() { StringBuilder b = new StringBuilder(); for (char c = 33; c <= 126; c++) b.append(c); return b.toString(); }

    // ---------------------------------------------------------------- writer helpers

    /** Fluent big-endian writer. */
    static class Out {
        final ByteArrayOutputStream bo = new ByteArrayOutputStream();
        /**
         * DataOutputStream writes straight through to bo, always big-endian, so bytes() sees every
         * value written so far without a flush.
         */
        final DataOutputStream d = new DataOutputStream(bo);
        /**
         * writeByte keeps only the low 8 bits, so a -1 icon or flag becomes 0xFF.
         */
        Out b(int... v) throws IOException { for (int x : v) d.writeByte(x); return this; }
        /**
         * Shorts keep the low 16 bits, so a -1 argument is written as 0xFFFF.
         */
        Out s(int... v) throws IOException { for (int x : v) d.writeShort(x); return this; }
        Out c(int... v) throws IOException { for (int x : v) d.writeChar(x); return this; }
        Out i(int v) throws IOException { d.writeInt(v); return this; }
        /**
         * Modified UTF-8 with a two-byte length prefix, the form DataInputStream.readUTF reads.
         */
        Out utf(String s) throws IOException { d.writeUTF(s); return this; }
        Out raw(byte[] a) throws IOException { d.write(a); return this; }
        /**
         * Returns a copy of what has been written so far.
         */
        byte[] bytes() { return bo.toByteArray(); }
    }

    /** .smi scene: field lengths per command id, then sections. */
    static class Smi {
        /**
         * len[id] is how many 16-bit arguments command id carries. Cell.on rejects any other
         * count, so no file holds a command with a wrong argument count.
         */
        final int[] len; final List<Sec> secs = new ArrayList<>();
        Smi(int... len) { this.len = len; }
        Sec sec(int leftIcon, int rightIcon) { Sec s = new Sec(this, leftIcon, rightIcon); secs.add(s); return s; }
        /** A menu section: header UP -> [5] (previous), DOWN -> [4] (next). */
        Sec menu(int leftIcon, int rightIcon) { Sec s = sec(leftIcon, rightIcon); s.head().on(4, 5).on(5, 4); return s; }
        byte[] bytes() throws IOException {
            // Layout: four zero bytes, the number of command ids, one length byte per id, the
            // section count, then for each section its left icon, right icon and cell count,
            // followed by its cells. Every count is a single byte. For m, the count 37 is followed
            // by 37 lengths.
            Out o = new Out().b(0, 0, 0, 0, len.length).b(len).b(secs.size());
            // The cell count includes the header cell each Sec starts with.
            for (Sec s : secs) { o.b(s.leftIcon, s.rightIcon, s.cells.size()); for (Cell c : s.cells) c.write(o); }
            return o.bytes();
        }
    }

    static class Sec {
        final Smi m; final int leftIcon, rightIcon; final List<Cell> cells = new ArrayList<>();
        /**
         * Cell 0 is a header with label 0 and no flags, reached through head(); cells added with
         * cell() follow it.
         */
        Sec(Smi m, int leftIcon, int rightIcon) { this.m = m; this.leftIcon = leftIcon; this.rightIcon = rightIcon; cells.add(new Cell(m, 0, 0, 0)); }
        Cell head() { return cells.get(0); }
        Cell cell(int label) { return cell(label, 0, 0); }
        /** flags: bit0 label indexes Scene.texts, bit1 flagId present, bit2 always shown. */
        Cell cell(int label, int flags, int flagId) { Cell c = new Cell(m, label, flags, flagId); cells.add(c); return c; }
    }

    static class Cell {
        /**
         * ch holds eight command lists, one per channel named on on(). Each entry is the command
         * id followed by its arguments.
         */
        final Smi m; final int label, flags, flagId; final List<List<int[]>> ch = new ArrayList<>();
        Cell(Smi m, int label, int flags, int flagId) {
            this.m = m; this.label = label; this.flags = flags; this.flagId = flagId;
            for (int i = 0; i < 8; i++) ch.add(new ArrayList<>());
        }
        /** Adds command id(args) to channel: 0 left soft, 1 right soft, 2 LEFT, 3 RIGHT, 4 UP, 5 DOWN, 6 FIRE, 7 events. */
        Cell on(int channel, int id, int... args) {
            // Example: in m, id 16 takes 2 values, so ok(16, 18, 0) passes and ok(16, 18) would
            // throw.
            if (args.length != m.len[id]) throw new IllegalArgumentException("command " + id + " takes " + m.len[id] + " values, got " + args.length);
            // The id goes in slot 0 so that write can emit it ahead of the arguments.
            int[] r = new int[args.length + 1]; r[0] = id; System.arraycopy(args, 0, r, 1, args.length);
            ch.get(channel).add(r); return this;
        }
        /** Same command on FIRE and the left soft key. */
        Cell ok(int id, int... args) { return on(6, id, args).on(0, id, args); }
        void write(Out o) throws IOException {
            // Label and flags take one byte each; flagId is written only when flags bit 1 is set.
            // For cell(1, 2, 4).ok(10) in m, where id 10 takes no values, the bytes are 01 02 04,
            // then for channels 0 to 7: 01 0A, 00, 00, 00, 00, 00, 01 0A, 00.
            o.b(label, flags); if ((flags & 2) != 0) o.b(flagId);
            // Each channel is a count byte, then for each command its id byte and each argument as
            // a short. Channels go out in order 0 to 7, and commands in the order they were added.
            for (List<int[]> l : ch) { o.b(l.size()); for (int[] r : l) { o.b(r[0]); for (int k = 1; k < r.length; k++) o.s(r[k]); } }
        }
    }

    /** .sts: pages of texts; charset null = every char used in the texts. */
    static byte[] sts(String charset, String[] names, String[]... pages) throws IOException {
        // With no charset given, every character of every text is collected once, in order of
        // first appearance. main always passes FONT.
        if (charset == null) { StringBuilder b = new StringBuilder(); for (String[] p : pages) for (String t : p) t.chars().filter(c -> b.indexOf("" + (char) c) < 0).forEach(c -> b.append((char) c)); charset = b.toString(); }
        // Header: three zero chars, three zero bytes, the charset as UTF, the page count byte,
        // three more zero chars, then the number of texts per page as a short, taken from page 0.
        Out o = new Out().c(0, 0, 0).b(0, 0, 0).utf(charset).b(pages.length).c(0, 0, 0).s(pages[0].length);
        for (int p = 0; p < pages.length; p++) {
            // Every page must hold as many texts as page 0, since that count is written only once.
            if (pages[p].length != pages[0].length) throw new IllegalArgumentException("page " + names[p] + " has " + pages[p].length + " texts");
            Out t = new Out();
            for (String s : pages[p]) {
                // Each non-space character must be in the charset, which for FONT means it has a
                // glyph. The help text's backslash-n pair is two literal characters, a backslash
                // and an n, and both are in FONT.
                for (char c : s.toCharArray()) if (c != ' ' && charset.indexOf(c) < 0) throw new IllegalArgumentException("char '" + c + "' not in charset: " + s);
                t.utf(s);
            }
            // Each page is its name, then the byte length of its text block as an int, then the
            // block of UTF strings.
            o.utf(names[p]).i(t.bytes().length).raw(t.bytes());
        }
        return o.bytes();
    }

    /** .sai tile map (animType 2, cellType 2). */
    static class Sai {
        /**
         * anims holds frame triples (image, x, y), and rows holds one anim id per column. The
         * footer values stay 0 unless foot is called.
         */
        final List<int[]> anims = new ArrayList<>(), rows = new ArrayList<>(); int scale, gap, space;
        /** New anim from frames given as (imageId, offX, offY) triples; returns its id. */
        int anim(int... f) { anims.add(f); return anims.size() - 1; }
        /** New row whose cols are the given anim ids (cell offset 0). */
        Sai row(int... animIds) { rows.add(animIds); return this; }
        /** New row with one col: a one-frame anim of image img at (ox, oy). */
        Sai tile(int img, int ox, int oy) { return row(anim(img, ox, oy)); }
        /** Footer bytes: lineHeight, charGap (the gap after a glyph), spaceWidth. */
        Sai foot(int scale, int gap, int space) { this.scale = scale; this.gap = gap; this.space = space; return this; }
        byte[] bytes() throws IOException {
            // Header: seven zero bytes, the anim count as a short, and anim type byte 2. Then, for
            // each anim, its frame count, and for each frame the image id as a byte and both
            // offsets as shorts.
            Out o = new Out().b(0, 0, 0, 0, 0, 0, 0).s(anims.size()).b(2);
            for (int[] a : anims) { o.b(a.length / 3); for (int k = 0; k < a.length; k += 3) o.b(a[k]).s(a[k + 1], a[k + 2]); }
            // Rows follow: three zero bytes, the row count as a short, and cell type byte 2. Then,
            // for each row, its column count, and for each column the anim id plus two zero shorts
            // for the cell offset.
            o.b(0, 0, 0).s(rows.size()).b(2);
            for (int[] r : rows) { o.b(r.length); for (int a : r) o.s(a, 0, 0); }
            // Three zero bytes, then scale, gap and space end the file.
            return o.b(0, 0, 0, scale, gap, space).bytes();
        }
    }

    /** .sgs image bank: layers[layer][image], null image = length 0. */
    static byte[] sgs(BufferedImage[]... layers) throws IOException {
        // The image count per layer is taken from layer 0 alone. Each call here passes layers of
        // equal length: 112 glyphs per font layer, 18 tiles per ground layer.
        Out o = new Out().s(layers.length, layers[0].length);
        for (BufferedImage[] l : layers) for (BufferedImage im : l) {
            // A null image is written as int length 0 with no data.
            if (im == null) { o.i(0); continue; }
            byte[] p = png(im);
            // Otherwise the PNG's byte length as an int, then the PNG bytes.
            o.i(p.length).raw(p);
        }
        return o.bytes();
    }

    static BufferedImage img(int w, int h, Consumer<Graphics2D> paint) {
        // ARGB, so whatever paint leaves untouched stays transparent, as around the glyphs and
        // arrows.
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = im.createGraphics(); paint.accept(g); g.dispose(); return im;
    }
    static BufferedImage box(int w, int h, int rgb) { return img(w, h, g -> { g.setColor(new Color(rgb)); g.fillRect(0, 0, w, h); }); }
    /**
     * White triangle on a transparent field; xs and ys give its three corners.
     */
    static BufferedImage tri(int w, int h, int[] xs, int[] ys) { return img(w, h, g -> { g.setColor(Color.WHITE); g.fillPolygon(xs, ys, 3); }); }
    /** rgb with each channel scaled by tenths/10 (clamped). */
    static int shade(int rgb, int tenths) {
        // Walks s = 0, 8, 16 over blue, green and red, dropping the alpha bits. Example:
        // shade(0x3050A0, 15) gives red 48*15/10 = 72, green 120 and blue 240, so 0x4878F0.
        // shade(0x3050A0, 4) rounds each channel down and gives 0x132040.
        int r = 0; for (int s = 0; s < 24; s += 8) r |= Math.min(255, ((rgb >> s) & 255) * tenths / 10) << s; return r;
    }

    static void put(String name, byte[] b) throws IOException {
        // try-with-resources closes the file even when the write fails.
        try (FileOutputStream f = new FileOutputStream(new File(dir, name))) { f.write(b); }
        // Logs each file's name and byte size.
        System.out.println(name + " " + b.length);
    }
    static byte[] png(BufferedImage im) throws IOException { ByteArrayOutputStream p = new ByteArrayOutputStream(); ImageIO.write(im, "png", p); return p.toByteArray(); }
    /** 8 kHz 8-bit mono sine tone. */
    static byte[] wav(int hz, int ms) throws IOException {
        // At 8000 samples per second there are 8 samples per millisecond: wav(880, 300) makes 2400
        // bytes.
        byte[] pcm = new byte[8 * ms];
        // Amplitude 60 keeps the signed 8-bit samples well inside -128..127.
        for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) (60 * Math.sin(2 * Math.PI * hz * i / 8000.0));
        // 8000 Hz, 8 bits, mono, signed, little-endian, matching the signed sample bytes above.
        javax.sound.sampled.AudioFormat f = new javax.sound.sampled.AudioFormat(8000, 8, 1, true, false);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // The stream length is counted in frames, which at one byte per frame equals pcm.length.
        javax.sound.sampled.AudioSystem.write(new javax.sound.sampled.AudioInputStream(new ByteArrayInputStream(pcm), f, pcm.length),
            javax.sound.sampled.AudioFileFormat.Type.WAVE, o);
        return o.toByteArray();
    }

    /** A MIDI file playing the notes one after another. */
    static byte[] midi(int... notes) throws Exception {
        // PPQ timing, with 4 ticks per quarter note.
        javax.sound.midi.Sequence q = new javax.sound.midi.Sequence(javax.sound.midi.Sequence.PPQ, 4);
        javax.sound.midi.Track t = q.createTrack();
        for (int i = 0; i < notes.length; i++) {
            // Note i starts at tick 4i with velocity 90 on channel 0 (status 0x90) and stops at
            // tick 4i + 3 (status 0x80), one tick before the next note starts.
            t.add(new javax.sound.midi.MidiEvent(new javax.sound.midi.ShortMessage(0x90, notes[i], 90), i * 4));
            t.add(new javax.sound.midi.MidiEvent(new javax.sound.midi.ShortMessage(0x80, notes[i], 0), i * 4 + 3));
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // MIDI file type 0, the single-track format, matching the one track created.
        javax.sound.midi.MidiSystem.write(q, 0, o);
        return o.toByteArray();
    }

    /**
     * Writes name.sai and name.sgs together from one Sai and its image layers.
     */
    static void pair(String name, Sai sai, BufferedImage[]... layers) throws IOException { put(name + ".sai", sai.bytes()); put(name + ".sgs", sgs(layers)); }

    // ---------------------------------------------------------------- content

    /** Glyph font: SansSerif 11px, height 13, width = advance, transparent background. */
    static BufferedImage[] glyphs(int rgb) {
        Font f = new Font("SansSerif", Font.PLAIN, 11);
        // The 1x1 image serves only to get font metrics.
        FontMetrics fm = img(1, 1, g -> {}).createGraphics().getFontMetrics(f);
        // The baseline is the ascent, moved up when needed so that ascent plus descent fits the
        // 13-pixel glyph height.
        int base = Math.min(fm.getAscent(), 13 - fm.getDescent());
        BufferedImage[] r = new BufferedImage[FONT.length()];
        for (int i = 0; i < r.length; i++) {
            String ch = FONT.substring(i, i + 1);
            // Width is the glyph's advance, with at least 1 pixel, because a BufferedImage cannot
            // have width 0.
            r[i] = img(Math.max(1, fm.stringWidth(ch)), 13, g -> { g.setFont(f); g.setColor(new Color(rgb)); g.drawString(ch, 0, base); });
        }
        return r;
    }

    /** Frame/ground tile set rows 0..17: {width, height, offX, offY}. */
    static final int[][] GROUND = {{16, 16, 0, 0}, {4, 4, 0, 0}, {4, 4, 0, 0}, {4, 4, -4, 0}, {4, 4, 0, 0}, {4, 4, -4, 0},
        {4, 4, 0, -4}, {4, 4, 0, -4}, {4, 4, -4, -4}, {8, 8, 0, 0}, {6, 9, 0, -4}, {6, 9, -6, -4}, {9, 6, -4, 0}, {9, 6, -4, -6},
        {8, 16, 0, 0}, {8, 16, 0, 0}, {24, 24, -12, 0}, {8, 8, 0, 0}};

    static BufferedImage[] ground(int c) {
        // light scales each channel by 1.5, capped at 255, for the frame pieces.
        int light = shade(c, 15);
        return new BufferedImage[] {
            box(16, 16, c),                                                          // 0 widget sprite
            box(4, 4, light), box(4, 4, light), box(4, 4, light), box(4, 4, light),  // 1-4 frame
            box(4, 4, light), box(4, 4, light), box(4, 4, light), box(4, 4, light),  // 5-8 frame
            box(8, 8, shade(c, 4)),                                                  // 9 fill
            tri(6, 9, new int[] {6, 0, 6}, new int[] {0, 4, 9}),                     // 10 left arrow
            tri(6, 9, new int[] {0, 6, 0}, new int[] {0, 4, 9}),                     // 11 right arrow
            tri(9, 6, new int[] {0, 4, 9}, new int[] {6, 0, 6}),                     // 12 up arrow
            tri(9, 6, new int[] {0, 4, 9}, new int[] {0, 6, 0}),                     // 13 down arrow
            box(8, 16, shade(c, 13)), box(8, 16, shade(c, 7)),                       // 14 selected, 15 unselected row
            img(24, 24, g -> { g.setColor(new Color(c)); g.fillRect(0, 0, 24, 24); g.setColor(Color.WHITE); g.drawRect(1, 1, 21, 21); }), // 16 icon
            box(8, 8, shade(c, 5))};                                                 // 17 caption fill
    }

    /**
     * Menu texts by index. PL must keep the same order and count: sts checks the counts, and the
     * tests read entries by index, for example 9 Volume, 11 off and 12 on.
     */
    static final String[] EN = {"New game", "Continue", "Settings", "Help", "About", "Language", "Sound on", "Sound off",
        "Play", "Volume", "Vibration", "off", "on", "Back", "muted", "Resume", "Main menu", "/a by /b, version /v",
        "Use the joystick or the keys 2 and 8 to move up and down through menus and lists, and the keys 4 and 6 to change "
        + "a value such as the volume. Press the middle key or 5 to confirm a choice; the left soft key does the same. The "
        + "right soft key takes you back to the previous screen, and during a game it opens the pause menu, where you can "
        + "resume or return to the main menu.\\nIn the story, read each page, then pick one of the choices shown below the "
        + "text and confirm it. Long texts can be scrolled up and down. Your progress is saved every time you turn a page. "
        + "The language and the sound can be changed from the main menu.",
        "Scroll bar on", "Scroll bar off", "Music off"};
    static final String[] PL = {"Nowa gra", "Kontynuuj", "Ustawienia", "Pomoc", "O grze", "Język", "Włącz dźwięk", "Wyłącz dźwięk",
        "Graj", "Głośność", "Wibracje", "wył.", "wł.", "Wstecz", "wyciszony", "Wznów", "Menu główne", "/a, autor: /b, wersja /v",
        "Używaj joysticka lub klawiszy 2 i 8, aby poruszać się w górę i w dół po menu i listach, oraz klawiszy 4 i 6, aby "
        + "zmienić wartość, na przykład głośność. Naciśnij środkowy klawisz lub 5, aby potwierdzić wybór; lewy klawisz "
        + "funkcyjny działa tak samo. Prawy klawisz funkcyjny wraca do poprzedniego ekranu, a w trakcie gry otwiera menu "
        + "pauzy, w którym możesz wznowić grę lub wrócić do menu głównego.\\nW opowieści przeczytaj każdą stronę, potem "
        + "wybierz jedną z opcji pod tekstem i potwierdź ją. Długie teksty można przewijać w górę i w dół. Postęp jest "
        + "zapisywany przy każdej zmianie strony. Język i dźwięk można zmienić w menu głównym.",
        "Pokaż pasek przewijania", "Ukryj pasek przewijania", "Wyłącz muzykę"};
    /**
     * Quest texts by index; a quest cell's label picks its text here, so QEN and QPL must stay in
     * step. Slash tokens such as /s1 and /t0 stay as written and are filled in at run time.
     */
    static final String[] QEN = {"You wake at a crossroads. A cold wind blows. Score /s0, coins /s1.", "Take the left road",
        "Take the right road", "Walk to the well", "Wait here", "Back", "Look around", "You wait. Time left: /t0",
        "The left road ends at a river. You find a coin: /s1 coins now.",
        "The right road leads to a town gate. The guard asks for 3 coins.", "Enter the town",
        "The guard lets you in. Your quest ends here. Well done!", "You have only /s1 coins. The guard sends you away.",
        "You drop a wish into the well. Score /s0.", "The well is dry. A crow watches you.",
        "You look around. Two paths lead into the woods.", "Go on", "Night has fallen. You rest until morning.",
        "A fox runs across the path. Score /s0.", "An old man gives you coins: /s1 now.", "End the quest", "Save and quit",
        "Visit the post office", "The post office. A clerk smiles at you.", "Your name?",
        "Thank you. Send your answers to the guild?", "Crossroads quest", "You did not give a name.",
        "That name is too short.", "Your answers were sent.", "The answers could not be sent.", "Sign your name",
        "Send a postcard by SMS", "Send your answers by SMS", "Read the notice board", "Read the old notice",
        "Ring the bell", "Play music", "Stop the music", "Shake the table", "The message was sent.",
        "The message could not be sent.", "The notice board is bare. More games: /w0", "Send", "Try again",
        "Keep ringing", "You look around. Nothing new here."};
    static final String[] QPL = {"Budzisz się na rozstaju dróg. Wieje zimny wiatr. Wynik /s0, monety /s1.", "Idź lewą drogą",
        "Idź prawą drogą", "Podejdź do studni", "Czekaj tutaj", "Wstecz", "Rozejrzyj się", "Czekasz. Pozostały czas: /t0",
        "Lewa droga kończy się nad rzeką. Znajdujesz monetę: masz ich /s1.",
        "Prawa droga prowadzi do bramy miasta. Strażnik chce 3 monety.", "Wejdź do miasta",
        "Strażnik cię wpuszcza. Tu kończy się twoja wyprawa. Brawo!", "Masz tylko /s1 monet. Strażnik cię odsyła.",
        "Wrzucasz życzenie do studni. Wynik /s0.", "Studnia jest sucha. Patrzy na ciebie wrona.",
        "Rozglądasz się. Dwie ścieżki prowadzą do lasu.", "Dalej", "Zapadła noc. Odpoczywasz do rana.",
        "Lis przebiega przez ścieżkę. Wynik /s0.", "Stary człowiek daje ci monety: masz ich /s1.", "Zakończ wyprawę",
        "Zapisz i wyjdź", "Idź na pocztę", "Poczta. Urzędnik uśmiecha się do ciebie.", "Twoje imię?",
        "Dziękujemy. Wysłać odpowiedzi do gildii?", "Wyprawa z rozstaju", "Nie podano imienia.",
        "To imię jest za krótkie.", "Odpowiedzi zostały wysłane.", "Nie udało się wysłać odpowiedzi.", "Wpisz imię",
        "Wyślij pocztówkę SMS-em", "Wyślij odpowiedzi SMS-em", "Przeczytaj tablicę", "Przeczytaj stare ogłoszenie",
        "Zadzwoń dzwonkiem", "Włącz muzykę", "Wyłącz muzykę", "Potrząśnij stołem", "Wiadomość wysłana.",
        "Nie udało się wysłać wiadomości.", "Tablica jest pusta. Więcej gier: /w0", "Wyślij", "Spróbuj ponownie",
        "Dzwoń dalej", "Rozglądasz się. Nic nowego."};

    public static void main(String[] a) throws Exception {
        // Headless mode is set before any AWT use, so fonts and images render without a display.
        System.setProperty("java.awt.headless", "true");
        // With no argument, output goes to src/main/resources; mkdirs creates the folder if it is
        // missing.
        dir = new File(a.length > 0 ? a[0] : "src/main/resources");
        dir.mkdirs();

        // fonts: qf0 and the fallback f
        Sai font = new Sai().foot(13, 1, 4);
        // One row per glyph, each a one-frame anim of image i at offset 0, so row i draws FONT's
        // character i. The footer gives a 13-pixel line, a 1-pixel gap and a 4-pixel space.
        for (int i = 0; i < FONT.length(); i++) font.tile(i, 0, 0);
        // Three layers with the same glyphs in white, yellow and grey, each with FONT.length()
        // images.
        BufferedImage[] white = glyphs(0xFFFFFF), yellow = glyphs(0xFFFF00), grey = glyphs(0x808080);
        pair("qf0", font, white, yellow, grey);
        // f gets the same bytes as qf0.
        pair("f", font, white, yellow, grey);

        // frame tiles: qg0 and the fallback mgu
        Sai gr = new Sai();
        // Row i is tile i, at the offset from GROUND's third and fourth columns.
        for (int i = 0; i < GROUND.length; i++) gr.tile(i, GROUND[i][2], GROUND[i][3]);
        // Two layers: the same tile set in blue and in green.
        BufferedImage[] blue = ground(0x3050A0), green = ground(0x30A050);
        // Stops the run when a drawn tile's size differs from its GROUND entry.
        for (int i = 0; i < GROUND.length; i++)
            if (blue[i].getWidth() != GROUND[i][0] || blue[i].getHeight() != GROUND[i][1]) throw new IllegalStateException("ground " + i);
        pair("qg0", gr, blue, green);
        pair("mgu", gr, blue, green);

        // backgrounds: qb0 and the fallback mbg
        Sai bg = new Sai().tile(0, 0, 0);
        // One row holding one 176 by 220 image per layer, dark blue in one layer and dark green in
        // the other.
        pair("qb0", bg, new BufferedImage[] {box(176, 220, 0x101830)}, new BufferedImage[] {box(176, 220, 0x103018)});
        pair("mbg", bg, new BufferedImage[] {box(176, 220, 0x101830)}, new BufferedImage[] {box(176, 220, 0x103018)});

        // quest props
        pair("qp0", new Sai().tile(0, 0, 0).tile(1, 0, 0).tile(2, 0, 0),
            new BufferedImage[] {box(32, 32, 0xFF0000), box(32, 32, 0x00FF00), box(32, 32, 0x0000FF)});

        // soft-key icons: 0 select (tick, bottom-left), 1 back (X, bottom-right)
        Stroke pen = new BasicStroke(2);
        // Offsets of -16 put each 16-pixel icon above its drawing point, and the back icon also to
        // the left of it.
        pair("s", new Sai().tile(0, 0, -16).tile(1, -16, -16), new BufferedImage[] {
            img(16, 16, g -> { g.setColor(Color.WHITE); g.setStroke(pen); g.drawPolyline(new int[] {2, 6, 14}, new int[] {8, 12, 3}, 3); }),
            img(16, 16, g -> { g.setColor(Color.WHITE); g.setStroke(pen); g.drawLine(3, 3, 13, 13); g.drawLine(13, 3, 3, 13); })});

        // intro animation: one row of 4 frames, each centred on the drawing point
        Sai ss = new Sai();
        // Each of the four frames is its own one-frame anim, all in one row. The -32 offsets are
        // half the 64-pixel frame size.
        ss.row(ss.anim(0, -32, -32), ss.anim(1, -32, -32), ss.anim(2, -32, -32), ss.anim(3, -32, -32));
        pair("ss0", ss, new BufferedImage[] {box(64, 64, 0x404040), box(64, 64, 0x707070), box(64, 64, 0xA0A0A0), box(64, 64, 0xD0D0D0)});

        // texts
        put("t.sts", sts(FONT, new String[] {"English", "Polski"}, EN, PL));
        put("q.sts", sts(FONT, new String[] {"English", "Polski"}, QEN, QPL));

        // m.smi: menus (command ids as in GameController2.runCommand)
        Smi m = new Smi(1, 0, 0, 1, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 1, 0, 0, 0, 1, 0, 0, 8, 25, 25, 15, 31, 4, 4, 3, 3, 0, 3);
        // Sections are numbered in creation order, and the tests and the numbers in these comments
        // follow that order, so new sections belong at the end.
        Sec s = m.menu(0, -1);                                                        // 0 main menu, its music
        s.head().on(7, 32, 3, 3, 1, 0);
        s.cell(0).ok(9);
        // Continue carries flag bit 1 with flagId 4, the menu flag SaveTest expects to be on after
        // a save.
        s.cell(1, 2, 4).ok(10);
        s.cell(2).ok(0, 3);
        // Language is likewise tied to flag 2.
        s.cell(5, 2, 2).ok(0, 6);
        // Calling ok twice puts both commands on FIRE and on the left soft key, stored in the
        // order added.
        s.cell(3).ok(0, 1).ok(16, 18, 0);
        s.cell(4).ok(0, 2).ok(16, 10, 1);
        // A plain sec gets no UP/DOWN defaults, so this section sets its own commands on channels
        // 2 to 5.
        m.sec(-1, 1).head().on(1, 0, 0).on(0, 0, 0).on(4, 1).on(5, 2).on(2, 18).on(3, 17); // 1 help: up/down scroll, left/right hide/show the bar
        m.sec(-1, 1).head().on(1, 0, 0).on(0, 0, 0).on(6, 0, 0);                      // 2 about
        s = m.menu(0, 1);                                                             // 3 settings
        s.head().on(1, 21).on(1, 0, 0);
        // Volume: LEFT and RIGHT carry different commands, and confirming repeats the RIGHT one.
        s.cell(11, 3, 0).on(2, 14).on(3, 13).ok(13);
        s.cell(12, 7, 1).on(2, 15).on(3, 15).ok(15);                                 // outlined if it cannot vibrate
        s.cell(21).ok(24);
        // Back runs 21, the command the header also puts on the right soft key, then 0 with
        // argument 0.
        s.cell(13).ok(21).ok(0, 0);
        m.menu(-1, 1).head().on(1, 0, 0);                                             // 4 spare
        m.menu(0, -1).head().on(7, 7, -1);                                            // 5 language, first run
        m.menu(0, 1).head().on(7, 7, 0).on(1, 0, 0);                                  // 6 language, from menu
        s = m.menu(0, -1);                                                            // 7 sound question
        s.cell(6).ok(23, 1);
        s.cell(7).ok(23, 0);
        s = m.menu(0, 1);                                                             // 8 pause menu
        s.head().on(1, 11);
        s.cell(15).ok(11);
        s.cell(16).ok(12);
        // Filler sections keep the loading configuration at number 12.
        for (int i = 9; i <= 11; i++) m.menu(-1, 1).head().on(1, 0, 0);               // 9-11 spare
        // Every command here sits on channel 7 of a header with no cells.
        m.sec(-1, -1).head()                                                          // 12 loading configuration
            .on(7, 26, 0, 0, 1, 0, 0, 0, 0, 0)
            .on(7, 27, 8, 0, 8, 0, 55, 0, 55, 0, 4, 4, 4, 4, 0, 0, 3, 2, 1, 88, 0, 2, 0, 16, 1, -1, 150)
            .on(7, 28, 16, 0, 16, 0, 55, 0, 55, 0, 4, 4, 4, 4, 0, 0, 3, 2, 1, 88, 0, 40, 0, -1, 1, -1, 130)
            .on(7, 29, 8, 0, 8, 0, 24, 0, 24, 0, 6, 6, 6, 6, 3, 2, 0)
            // HUD: x,xU,y,yU, hA,vA, w,wU, h,hU, filled, fill(=border colour) RGB, bordered, 3 unused,
            //      from RGB, to RGB, plain, back RGB, logoX, logoUnit, logoY
            .on(7, 30, 50, 1, 80, 1, 0, 0, 140, 0, 8, 0, 0, 255, 255, 255, 1, 255, 255, 255, 255, 200, 0, 255, 60, 0, 0, 16, 16, 40, 0, 0, 0)
            .on(7, 31, 0, 0, 0, 0)
            .on(7, 34, 16, 16, 40);
        put("m.smi", m.bytes());

        // pictures for quest commands 25, 26, 39, 40 and menu command 33
        put("1.png", png(box(32, 32, 0xE08020)));
        put("2.png", png(box(32, 32, 0x9030C0)));
        put("3.png", png(box(176, 220, 0x403020)));
        put("4.png", png(box(176, 220, 0x204030)));

        // ql.smi: quest widgets (GameController.createWidget), in this order in the widget list:
        // 0 TextWidget (background), 1 ImageElement (picture), 2 MediaWidget (page text),
        // 3 SwitchWidget (sliding choice), 4 ScrollList (choices), 5 ResultWidget (text entry)
        Smi ql = new Smi(10, 11, 23, 23, 38, 25, 0);
        ql.sec(-1, -1).head()
            .on(7, 0, 0, 0, 0, 0, 100, 1, 100, 1, 0, 0)
            .on(7, 1, 72, 0, 74, 0, 32, 0, 32, 0, 0, 0, 1)
            .on(7, 2, 0, 0, 0, 0, 100, 1, 70, 0, 0, 0, 6, 6, 6, 6, 2, 0, 0, 3, 0, 0, 0, 0, 1)
            .on(7, 3, 0, 0, 110, 0, 100, 1, 22, 0, 0, 0, 10, 10, 4, 2, 2, 0, 2, 1, 0, 1, 0, 1, 1)
            .on(7, 4, 0, 0, 134, 0, 100, 1, 80, 0, 0, 0, 6, 6, 4, 4, 2, 2, 0, 3, 0, 2, 0, 0, 1, 6, 6, 0, 1,
                1, 255, 255, 0, 2, 40, 60, 120, 10, 20, 40)
            .on(7, 5, 0, 0, 40, 0, 100, 1, 100, 0, 0, 0, 0, 3, 0, 0, 0, 0, 1, 8, 8, 8, 8, 2, 0, 1, 8);
        put("ql.smi", ql.bytes());

        // qf.smi: quest pages (GameController.applySceneCommand); a cell's label is its text in q.sts
        Smi qf = new Smi(1, 1, 0, 0, 0, 4, 1, 4, 1, 2, 2, 5, 0, 3, 3, 2, 6, 5, 2, 5, 5, 5, 2, 1, 2, 4, 4, 3, 3, 5, 2, 1, 1, 2, 2, 2, 2, 3, 0, 5, 5, 2, 0, 1, 0);
        qf.sec(-1, -1).head()                                                         // 0 setup: values (3 counts looks), timer
            .on(7, 38).on(7, 8, 1).on(7, 8, 1).on(7, 8, 0).on(7, 8, 0).on(7, 9, 0, 10).on(7, 9, 2, 5)
            .on(7, 30, 90, 7).on(7, 31, 0).on(7, 43, 1).on(7, 0, 1);
        // Quest sections are page numbers in creation order, and the tests rely on them, for
        // example page 2 for the river and 13 for name entry.
        s = qf.sec(0, -1);                                                            // 1 crossroads
        s.head().on(7, 36, 0, -1).on(7, 6, 0).on(7, 5, 0, 0, 0, 0).on(7, 7, 0, 0, 0, 0).on(7, 25, 0, -1, 0, 0)
            .on(7, 27, 1, 74, 0).on(7, 28, 1, 32, 0).on(7, 37, 20, 30, 60).on(2, 3).on(3, 2);
        // Command 0 with argument n leads to page n: this first cell reaches the river, page 2, as
        // SaveTest checks.
        s.cell(1).on(6, 0, 2);
        s.cell(2).on(6, 0, 3);
        s.cell(3).on(6, 18, 5, 6);
        s.cell(6).on(6, 11, 3, 2, 0, 4, 23);                                         // look while pages 8, 9 are unseen
        s.cell(4).on(6, 0, 10);
        s.cell(22).on(6, 0, 19);
        s = qf.sec(0, 1);                                                             // 2 river
        s.head().on(7, 6, 8).on(7, 10, 1, 1).on(7, 25, 0, 1, 0, 0);
        s.cell(5).on(6, 44);
        s = qf.sec(0, 1);                                                             // 3 town gate
        s.head().on(7, 6, 9).on(7, 26, 0, 3, 0, 0);
        s.cell(10).on(6, 11, 1, 2, 2, 11, 12);
        s.cell(5).on(6, 0, 1);
        s = qf.sec(0, -1);                                                            // 4 look around
        s.head().on(7, 6, 15);
        s.cell(16).on(6, 10, 3, 1).on(6, 22, 8, 9);
        s = qf.sec(0, 1);                                                             // 5 well, wish
        s.head().on(7, 6, 13).on(7, 10, 0, 5).on(7, 19, 0, 0, 2, 0, 0).on(7, 20, 0, 0, 0, 0, 1);
        s.cell(5).on(6, 44);
        s = qf.sec(0, 1);                                                             // 6 well, dry
        s.head().on(7, 6, 14).on(7, 39, 0, 1, 2, 0, 0).on(7, 40, 0, 3, 4, 0, 0);
        s.cell(5).on(6, 44);
        s = qf.sec(0, 1);                                                             // 7 night (timer 0)
        s.head().on(7, 6, 17).on(7, 32, 0).on(7, 33, 0, 120).on(7, 31, 0).on(7, 43, 0).on(1, 43, 1).on(1, 0, 1);
        s.cell(16).on(6, 43, 1).on(6, 0, 1);
        s = qf.sec(0, -1);                                                            // 8 fox
        s.head().on(7, 6, 18).on(7, 41, 2, 0);
        s.cell(16).on(6, 0, 11);
        s = qf.sec(0, -1);                                                            // 9 old man
        s.head().on(7, 6, 19).on(7, 34, 2, 0).on(7, 35, 2, 1);
        s.cell(16).on(6, 0, 1);
        s = qf.sec(0, 1);                                                             // 10 waiting
        s.head().on(7, 6, 7).on(7, 36, 0, 7).on(7, 29, 1, 100, 0, 20, 2);
        s.cell(5).on(6, 44);
        s = qf.sec(0, -1);                                                            // 11 town, the end
        s.head().on(7, 6, 11).on(2, 1, 0).on(3, 1, 1);
        s.cell(20).on(6, 12);
        s.cell(21).on(6, 42);
        s = qf.sec(0, 1);                                                             // 12 too few coins
        s.head().on(7, 6, 12);
        s.cell(5).on(6, 44);
        // Name entry has no cells; its header alone sets up the page.
        qf.sec(-1, 1).head().on(7, 6, 24).on(7, 16, 0, 14, 15, 24, 3, 16);            // 13 name entry
        s = qf.sec(0, 1);                                                             // 14 name taken
        s.head().on(7, 6, 25);
        s.cell(43).on(6, 17, 0, 26, 0, 18, 17);
        s.cell(5).on(6, 0, 19);
        qf.sec(0, 1).head().on(7, 6, 27).on(6, 0, 19);                                 // 15 cancelled
        s = qf.sec(0, 1);                                                             // 16 too short
        s.head().on(7, 6, 28);
        s.cell(44).on(6, 0, 13);
        s.cell(5).on(6, 0, 19);
        qf.sec(0, 1).head().on(7, 6, 29).on(6, 0, 19);                                 // 17 results taken
        qf.sec(0, 1).head().on(7, 6, 30).on(6, 0, 19);                                 // 18 results refused
        s = qf.sec(0, 1);                                                             // 19 post office
        s.head().on(7, 6, 23);
        // Post office cells are picked by index from 0 in this order. SoundTest's picks 5 to 9
        // land on the bell, the looped bell, music on, music off and the table shake.
        s.cell(31).on(6, 0, 13);
        s.cell(32).on(6, 14, 0, 20, 21);
        s.cell(33).on(6, 21, 0, 26, 0, 21, 20);
        s.cell(34).on(6, 15, 0, 22);
        s.cell(35).on(6, 15, 5, 22);
        // The bell and the looped bell differ only in their last argument.
        s.cell(36).on(6, 13, 1, 3, 0);
        s.cell(45).on(6, 13, 1, 3, 1);
        s.cell(37).on(6, 24, 2, 1);
        // The -1 is written as the short 0xFFFF.
        s.cell(38).on(6, 24, -1, 0);
        s.cell(39).on(6, 23, 500);
        s.cell(5).on(6, 0, 1);
        qf.sec(0, 1).head().on(7, 6, 40).on(6, 0, 19);                                 // 20 SMS sent
        qf.sec(0, 1).head().on(7, 6, 41).on(6, 0, 19);                                 // 21 SMS failed
        qf.sec(0, 1).head().on(7, 6, 42).on(6, 0, 19);                                 // 22 no link
        s = qf.sec(0, 1);                                                             // 23 nothing new to see
        s.head().on(7, 6, 46);
        s.cell(5).on(6, 44);
        put("qf.smi", qf.bytes());

        // sounds: 1.wav a bell, 2.mid a tune, 3.wav the menu music
        put("1.wav", wav(880, 300));
        put("2.mid", midi(60, 64, 67, 72));
        put("3.wav", wav(440, 1000));
    }
}
