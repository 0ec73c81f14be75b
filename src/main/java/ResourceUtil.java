/*
 * Static helpers that share one Random: seeding and ranged draws, a resource-existence probe
 * through the MIDlet's class, RGB gradient fills drawn as one-pixel strips, integer percentages,
 * RGB packing and mm:ss formatting. The gradient fills split 0xRRGGBB colours into channels and
 * interpolate each channel linearly with integer division per row or column. fillGradientPercent
 * writes its interpolated channels into static fields shared between calls.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Game resource loading, random, and math utilities.
 * Static methods for seeding RNG, checking resource existence,
 * filling gradients, computing percentages, and formatting time.
 */
public final class ResourceUtil {
    /**
     * Shared by seedRandom and randomInRange, so seeding with the same value makes later draws
     * repeat the same sequence.
     */
    private static Random random = new Random();

    /**
     * Seeds the game's random number generator.
     */
    public static void seedRandom(int seed) {
        random.setSeed(seed);
    }

    /**
     * Returns a random integer between min and max (inclusive).
     */
    public static int randomInRange(int min, int max) {
        // Requires max >= min. The span is 1 + max - min, so min 3 and max 5 give remainders 0..2
        // and results 3..5.
        return min + Math.abs(random.nextInt()) % (1 + max - min);
    }

    /**
     * Checks if a resource file exists by its path.
     * Tries to get a resource stream from the MIDlet's class.
     */
    public static boolean resourceExists(String path) {
        InputStream stream = Midlet.getMidlet().getClass()
                .getResourceAsStream(path);
        // getResourceAsStream returns null for a missing resource, and that null is the only thing
        // tested here; a stream that was opened is closed again.
        try { if (stream != null) stream.close(); } catch (Exception e) {}
        return stream != null;
    }

    /**
     * Fills a rectangle with a vertical color gradient.
     * Top color is fromColor, bottom is toColor.
     */
    public static void fillVerticalGradient(Graphics g, int x, int y, int w, int h,
                                             int fromColor, int toColor) {
        int r1 = (fromColor & 0xFF0000) >> 16;
        int g1 = (fromColor & 0xFF00) >> 8;
        int b1 = fromColor & 0xFF;
        int r2 = (toColor & 0xFF0000) >> 16;
        int g2 = (toColor & 0xFF00) >> 8;
        int b2 = toColor & 0xFF;

        // An h of 0 or less draws nothing; each row is one pixel high.
        for (int row = 0; row < h; row++) {
            // Integer division makes the last row stop short of toColor: red 0 to 255 over h 4
            // gives 0, 63, 127, 191.
            int r = r1 + (r2 - r1) * row / h;
            int gc = g1 + (g2 - g1) * row / h;
            int b = b1 + (b2 - b1) * row / h;
            g.setColor(r, gc, b);
            g.fillRect(x, y + row, w, 1);
        }
    }

    /**
     * Fills a rectangle with a horizontal color gradient.
     * Left color is fromColor, right is toColor.
     */
    public static void fillHorizontalGradient(Graphics g, int x, int y, int w, int h,
                                               int fromColor, int toColor) {
        int r1 = (fromColor & 0xFF0000) >> 16;
        int g1 = (fromColor & 0xFF00) >> 8;
        int b1 = fromColor & 0xFF;
        int r2 = (toColor & 0xFF0000) >> 16;
        int g2 = (toColor & 0xFF00) >> 8;
        int b2 = toColor & 0xFF;

        for (int col = 0; col < w; col++) {
            // Uses the same per-channel blend as the vertical fill, with w as the divisor and
            // one-pixel-wide columns.
            int r = r1 + (r2 - r1) * col / w;
            int gc = g1 + (g2 - g1) * col / w;
            int b = b1 + (b2 - b1) * col / w;
            g.setColor(r, gc, b);
            g.fillRect(x + col, y, 1, h);
        }
    }

    /**
     * Interpolated red component of the horizontal branch of
     * {@link #fillGradientPercent}.
     */
    private static int red;

    /**
     * Interpolated green component of the horizontal branch of
     * {@link #fillGradientPercent}.
     */
    private static int green;

    /**
     * Interpolated blue component of the horizontal branch of
     * {@link #fillGradientPercent}.
     */
    private static int blue;

    /**
     * Fills a rectangle with a gradient, clipped to a percentage.
     * Only fills up to pct% (at most 100) of the available space.
     * Handles both horizontal and vertical directions.
     *
     * Flag encoding:
     *   0x8 = horizontal, columns 0 to pct% of w
     *   0x4 = horizontal, columns w - pct% of w up to w
     *   0x10 = vertical, bars of pct% of h drawn upward from y
     *   0x20 = vertical, bars of pct% of h drawn downward from y
     */
    public static void fillGradientPercent(Graphics g, int x, int y, int w, int h,
                                            int fromColor, int toColor,
                                            int pct, int flag) {
        // Only the upper bound is clamped; in the horizontal modes a negative pct leaves the
        // column range empty.
        if (pct > 100) pct = 100;

        // Split both colours into RGB components
        int srcR = (fromColor & 0xFF0000) >> 16;
        int srcG = (fromColor & 0xFF00) >> 8;
        int srcB = fromColor & 0xFF;
        int dstR = (toColor & 0xFF0000) >> 16;
        int dstG = (toColor & 0xFF00) >> 8;
        int dstB = toColor & 0xFF;

        // Bits 4 and 8 are tested before 16 and 32, so a flag carrying both kinds draws
        // horizontally.
        if ((flag & 4) != 0 || (flag & 8) != 0) {
            // Horizontal gradient
            int startCol, endCol;
            if ((flag & 8) != 0) {
                startCol = 0;
                // Colours still divide by the full w, so the strip shows the start of the whole
                // gradient: w 100 and pct 30 fill columns 0..29 with 0% to 29% of the blend.
                endCol = w * pct / 100;
            } else {
                // The strip ends at the right edge, and each column is drawn at x + col: x 50, w 100
                // and pct 20 give columns 80..99, drawn at 130..149.
                startCol = w - w * pct / 100;
                endCol = w;
            }

            for (int col = startCol; col < endCol; col++) {
                red = srcR + (dstR - srcR) * col / w;
                green = srcG + (dstG - srcG) * col / w;
                blue = srcB + (dstB - srcB) * col / w;

                // A channel under zero is raised to 0.
                if (red < 0) red = 0;
                if (green < 0) green = 0;
                if (blue < 0) blue = 0;

                g.setColor(red, green, blue);
                g.fillRect(x + col, y, 1, h);
            }
        } else if ((flag & 16) != 0 || (flag & 32) != 0) {
            // Vertical gradient
            for (int row = 0; row < w; row++) {
                int r = srcR + (dstR - srcR) * row / w;
                int gc = srcG + (dstG - srcG) * row / w;
                int b = srcB + (dstB - srcB) * row / w;

                g.setColor(r, gc, b);

                if ((flag & 32) != 0) {
                    g.fillRect(x + row, y, 1, h * pct / 100);
                } else {
                    // Without bit 32 the bar ends at y and extends upward: h 40 and pct 50 fill y
                    // - 20 through y - 1.
                    g.fillRect(x + row, y - (h * pct / 100), 1, h * pct / 100);
                }
            }
        }
    }

    /**
     * Computes percentage of a value.
     * @param a the value
     * @param b the percentage
     * @return a * b / 100
     */
    public static int percentOf(int a, int b) {
        // The product is formed before dividing, so 250 and 3 give 7 rather than 0.
        return a * b / 100;
    }

    /**
     * Combines the channels as (r << 16) | (g << 8) | b without masking, so 0x12, 0x34, 0x56 give
     * 0x123456, and a value above 255 spills into the next channel.
     */
    public static int packRgb(int r, int g, int b) {
        g <<= 8;
        g |= b;
        r <<= 16;
        r |= g;
        return r;
    }

    /**
     * Formats milliseconds as "MM:SS" string.
     */
    public static String formatTime(int milliseconds) {
        // Convert to seconds
        int totalSeconds = milliseconds / 1000;
        // Minutes do not wrap at 60: 3,725,000 ms is 3725 s, which prints as "62:05".
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;

        // Build "MM:SS" string
        String result = "";
        // Only values below 10 get a leading zero, so minutes of 100 or more print in full.
        if (minutes < 10) {
            result += '0';
        }
        result += minutes + ":";

        if (seconds < 10) {
            result += '0';
        }
        result += seconds;

        return result;
    }
}
