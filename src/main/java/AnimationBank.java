import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

// One sprite set: its modules (pieces of an image), frames (modules placed together) and actions
// (frames played in turn). The sets are read from the resource /sets.txt.
public final class AnimationBank {

    /**
     * Set ids run 0 to COUNT - 1; a "set" or "slots" line naming a higher id throws
     * ArrayIndexOutOfBoundsException during load.
     */
    public static final int COUNT = 60;
    public static AnimationBank[] sets = new AnimationBank[COUNT];
    // set -> slot -> index of the image in GameState.images
    public static int[][] imageSlots = new int[COUNT][];

    // module -> [image slot, source x, source y, width, height]
    public short[][] modules;
    // frame -> parts -> [module, dx, dy, transform]
    public short[][][] frames;
    // action -> step -> [duration, frame index]
    public short[][][] actions;

    /**
     * One module covers w x h of image slot `slot` from (0, 0). Every frame draws it moved by (dx,
     * dy). Each action has `steps` steps of duration 1, and action a shows frame a % frameCount.
     * With frameCount 0 and any action, the modulo throws ArithmeticException.
     */
    private AnimationBank(int frameCount, int actionCount, int steps, int slot, int w, int h, int dx, int dy) {
        modules = new short[][]{{(short) slot, 0, 0, (short) w, (short) h}};
        frames = new short[frameCount][][];
        for (int f = 0; f < frameCount; ++f) {
            frames[f] = new short[][]{{0, (short) dx, (short) dy, 0}};
        }
        actions = new short[actionCount][steps][];
        for (int a = 0; a < actionCount; ++a) {
            for (int s = 0; s < steps; ++s) {
                actions[a][s] = new short[]{1, (short) (a % frameCount)};
            }
        }
    }

    // Reads every set and image-slot list; those the file lacks get a default.
    public static void load() throws IOException {
        // Lines are applied in file order. A "frame" line reads sets[v[0]], so the set line for
        // that id must come earlier, or the frame line fails with NullPointerException.
        String[] lines = readLines("/sets.txt");
        for (int i = 0; i < lines.length; ++i) {
            int[] v = numbers(lines[i]);
            // Form: "set a-b frames actions steps slot w h dx dy". The range gives v[0] and v[1];
            // the eight numbers after it must all be present.
            if (lines[i].startsWith("set ")) {
                for (int id = v[0]; id <= v[1]; ++id) {
                    sets[id] = new AnimationBank(v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9]);
                }
            } else if (lines[i].startsWith("frame ")) {
                // Form: "frame set first last slot w h dx dy [stride]". The set id is a single
                // number, so v[1] repeats it; v[2] and v[3] are the frame range.
                AnimationBank set = sets[v[0]];
                for (int f = v[2]; f <= v[3]; ++f) {
                    // Each frame adds one module. The array is copied to grow by one, and the new
                    // module's index is the old length.
                    short[][] grown = new short[set.modules.length + 1][];
                    System.arraycopy(set.modules, 0, grown, 0, set.modules.length);
                    // Frames sit side by side in one strip. With first 2 and stride 16, frame 4
                    // reads from x 32. Without a stride, every frame reads from x 0.
                    int srcX = v.length > 9 ? (f - v[2]) * v[9] : 0;
                    grown[set.modules.length] = new short[]{(short) v[4], (short) srcX, 0, (short) v[5], (short) v[6]};
                    set.modules = grown;
                    // The frame index must be below the frame count from the set line, and this
                    // replaces whatever parts the frame had.
                    set.frames[f] = new short[][]{{(short) (grown.length - 1), (short) v[7], (short) v[8], 0}};
                }
            } else if (lines[i].startsWith("slots ")) {
                // Form: "slots set n1 n2 ...". v[0] and v[1] are both the set id, so the slot list
                // starts at v[2].
                imageSlots[v[0]] = new int[v.length - 2];
                System.arraycopy(v, 2, imageSlots[v[0]], 0, v.length - 2);
            }
        }
        // Sets absent from the file get 80 frames and 4 actions of 2 steps over an 8 x 8 module of
        // slot 3. Absent slot lists map slot i to image i for 0-8.
        for (int id = 0; id < COUNT; ++id) {
            if (sets[id] == null) {
                sets[id] = new AnimationBank(80, 4, 2, 3, 8, 8, 0, 0);
            }
            if (imageSlots[id] == null) {
                imageSlots[id] = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
            }
        }
    }

    // The numbers of a line after its keyword; "a-b" gives a and b, a single id gives it twice.
    private static int[] numbers(String line) {
        String[] words = words(line);
        // The dash is searched from index 1, so a leading minus is a sign, not a range. "2-5"
        // gives 2 and 5; "-3" gives -3 twice.
        int dash = words[0].indexOf('-', 1);
        // One entry more than the words, because the first word fills two entries.
        int[] v = new int[words.length + 1];
        v[0] = Integer.parseInt(dash < 0 ? words[0] : words[0].substring(0, dash));
        v[1] = Integer.parseInt(dash < 0 ? words[0] : words[0].substring(dash + 1));
        for (int i = 1; i < words.length; ++i) {
            v[i + 1] = Integer.parseInt(words[i]);
        }
        return v;
    }

    // The words of a line after its keyword.
    static String[] words(String line) {
        Vector words = new Vector();
        // A line without a space yields start 0, so the loop never runs and the result is empty.
        // Two spaces in a row yield an empty word, which Integer.parseInt rejects.
        int start = line.indexOf(' ') + 1;
        while (start > 0 && start < line.length()) {
            int end = line.indexOf(' ', start);
            words.addElement(line.substring(start, end < 0 ? line.length() : end));
            start = end < 0 ? -1 : end + 1;
        }
        String[] result = new String[words.size()];
        words.copyInto(result);
        return result;
    }

    // The lines of a UTF-8 text resource, without blank lines and # comments.
    public static String[] readLines(String name) throws IOException {
        // getResourceAsStream returns null for a missing resource; that case becomes an
        // IOException naming the resource.
        InputStream in = AnimationBank.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("missing " + name);
        }
        StringBuffer text = new StringBuffer();
        java.io.InputStreamReader reader = new java.io.InputStreamReader(in, "UTF-8");
        int c;
        while ((c = reader.read()) >= 0) {
            text.append((char) c);
        }
        reader.close();
        Vector lines = new Vector();
        int start = 0;
        String all = text.toString();
        while (start < all.length()) {
            int end = all.indexOf('\n', start);
            // trim() also drops the '\r' that precedes '\n' in files with CRLF line ends.
            String line = all.substring(start, end < 0 ? all.length() : end).trim();
            if (line.length() > 0 && !line.startsWith("#")) {
                lines.addElement(line);
            }
            start = end < 0 ? all.length() : end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
