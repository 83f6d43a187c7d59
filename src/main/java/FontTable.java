import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Fonts and the small drawing and number helpers that GameScreen shares.
public final class FontTable {

    /**
     * Only one font; callers use fonts[0].
     */
    public static Font[] fonts = {Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)};

    // Frame and tile transforms: bit 2 mirrors, bits 0-1 then turn by 90 degrees clockwise, so an
    // odd transform lies on its side.
    public static final int[] transforms = {0, 1, 2, 3, 4, 5, 6, 7};
    // The same transform seen in a mirror.
    public static final int[] mirroredTransforms = {4, 7, 6, 5, 0, 3, 2, 1};
    /**
     * Indexed by the game's transform 0-7. The order must follow the bit meaning of transforms:
     * 0-3 turns, 4-7 the mirrored turns.
     */
    private static final int[] midpTransforms = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270,
            Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270};

    private FontTable() {
    }

    public static int charWidth(Font font) {
        return font.charWidth('\u041c');
    }

    /**
     * 0 has one digit. A negative value counts its digits without the sign: -45 gives 2.
     */
    public static int digitCount(int value) {
        int digits = 1;
        while ((value /= 10) != 0) {
            ++digits;
        }
        return digits;
    }

    // 10 to the power n - 1: power(1) is 1, power(3) is 100.
    public static int power(int n) {
        // n of 0 or less also gives 1.
        int result = 1;
        for (int i = 1; i < n; ++i) {
            result *= 10;
        }
        return result;
    }

    public static boolean intersects(int x, int y, int w, int h, int cx, int cy, int cw, int ch) {
        // Edges are half-open: rectangles that only touch do not intersect, and one of width or
        // height 0 never does.
        return x < cx + cw && cx < x + w && y < cy + ch && cy < y + h;
    }

    public static void drawRegion(Graphics g, Image image, int x, int y, int anchor, int transform, int srcX, int srcY, int w, int h) {
        // transform must be 0-7, or midpTransforms throws.
        g.drawRegion(image, srcX, srcY, w, h, midpTransforms[transform], x, y, anchor);
    }

    public static int indexOf(int value, int[] values) {
        for (int i = 0; i < values.length; ++i) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOfChar(char value, char[] values) {
        for (int i = 0; i < values.length; ++i) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    // A square outline of the given size around the centre.
    public static void drawMarker(int cx, int cy, int size, int color, Graphics g) {
        g.setColor(color);
        g.drawRect(cx - size / 2, cy - size / 2, size, size);
    }

    // Breaks the text into lines no wider than width, at spaces where it can and "#n" always.
    public static String[] wrapText(String text, int width, Font font) {
        Vector lines = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = start;
            int lastSpace = -1;
            // Grows the line one character at a time while start..end still fits the width. It
            // stops at a "#n" break or the end of the text.
            while (end < text.length() && !text.startsWith("#n", end) && font.substringWidth(text, start, end - start + 1) <= width) {
                if (text.charAt(end) == ' ') {
                    lastSpace = end;
                }
                ++end;
            }
            // The line is cut back to the last space only when that space lies after the line's
            // start. A single word wider than the width is cut mid-word.
            if (end < text.length() && !text.startsWith("#n", end) && lastSpace > start) {
                end = lastSpace;
            } else if (end == start && !text.startsWith("#n", end)) {
                ++end;
            }
            lines.addElement(text.substring(start, end).trim());
            // The "#n" marker itself is skipped, and so are the spaces that would start the next
            // line.
            start = text.startsWith("#n", end) ? end + 2 : end;
            while (start < text.length() && text.charAt(start) == ' ') {
                ++start;
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
