import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs GameMIDlet in-process on MicroEmulator's no-UI device (as org.microemu.app.Headless sets it
 * up), 240x320, and presses keys through the emulator's display as a user's key presses arrive.
 */
final class GameHarness {

    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    private final EmulatorContext context;
    private final Common emulator;

    private GameHarness(EmulatorContext context, Common emulator) {
        this.context = context;
        this.emulator = emulator;
    }

    /**
     * Kept so that a second start in the same JVM relaunches inside this emulator instead of
     * building another one.
     */
    private static GameHarness running;

    /** Starts the MIDlet; a second start in the same JVM relaunches it with a new, empty RMS. */
    static GameHarness start() {
        if (running != null) {
            return running.relaunch(false);
        }
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                // Resources load through the running MIDlet's class, so a relaunched MIDlet finds
                // its own files.
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                // Every platformRequest is refused; the MIDlet sees false.
                return false;
            }
        };
        Common emulator = new Common(context);
        emulator.initParams(parameters(), device(), J2SEDevice.class);
        emulator.initMIDlet(true);
        GameHarness harness = new GameHarness(context, emulator);
        running = harness;
        // initMIDlet can return before the canvas shows; waiting here keeps screen() from casting
        // some other displayable.
        harness.waitFor("the game's canvas", () -> harness.current() instanceof GameScreen);
        return harness;
    }

    private static List<String> parameters() {
        return new ArrayList<String>(Arrays.asList("--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "GameMIDlet"));
    }

    private static DeviceEntry device() {
        return new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false);
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    GameScreen screen() {
        return (GameScreen) current();
    }

    /** The displayable shown now, or null while no MIDlet shows one. */
    Object current() {
        org.microemu.MIDletAccess access = MIDletBridge.getMIDletAccess();
        DisplayAccess display = access == null ? null : access.getDisplayAccess();
        return display == null ? null : display.getCurrent();
    }

    GameState game() {
        try {
            Field field = GameScreen.class.getDeclaredField("game");
            field.setAccessible(true);
            // Read anew on each call: after a restart an old GameState reference still holds the
            // first run's state.
            return (GameState) field.get(screen());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    int screenId() {
        return game().currentScreen[0];
    }

    /** Presses and releases a key, then lets a few frames pass. */
    GameHarness press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            display().keyPressed(keyCode);
            display().keyReleased(keyCode);
            // Two frames let the game's loop act on this key before the next one arrives.
            frames(2);
        }
        return this;
    }

    /** Holds a key down until the given screen shows (walking into something, say). */
    GameHarness walkUntil(int keyCode, int screenId) {
        // Held down rather than tapped, so the hero keeps moving until the screen changes.
        display().keyPressed(keyCode);
        waitForScreen(screenId);
        display().keyReleased(keyCode);
        return this;
    }

    /** Ends the MIDlet as its exit does, and starts it again in the same emulator (same RMS). */
    GameHarness restart() {
        return relaunch(true);
    }

    private GameHarness relaunch(boolean keepRecords) {
        GameScreen old = screen();
        old.stop();
        // Compares identity, not type: the old canvas must be gone before the emulator is set up
        // again.
        waitFor("the MIDlet to end", () -> current() != old);
        // Taken before initParams, which would leave a fresh in-memory store, and put back after
        // it so saves survive.
        org.microemu.RecordStoreManager records = emulator.getRecordStoreManager();
        emulator.initParams(parameters(), device(), J2SEDevice.class);
        if (keepRecords) {
            emulator.setRecordStoreManager(records);
        }
        emulator.initMIDlet(true);
        waitFor("a new canvas", () -> current() instanceof GameScreen && current() != old);
        return this;
    }

    static int digit(int n) {
        // A number key's code is its character: digit(5) is 53.
        return '0' + n;
    }

    GameHarness frames(int n) {
        try {
            // One frame is frameDelay ms, plus 20 ms of slack; with a frameDelay of 50, frames(2)
            // sleeps 120 ms. The long cast keeps the product from overflowing.
            Thread.sleep(n * (long) game().frameDelay + 20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return this;
    }

    void waitFor(String what, java.util.function.BooleanSupplier condition) {
        // Polls every 20 ms for up to 20 s; a timeout fails the test with what it waited for.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    void waitForScreen(int id) {
        // The message is built once, so "now" names the screen shown when the wait began.
        waitFor("screen " + id + " (now " + screenId() + ")", () -> screenId() == id);
    }

    /**
     * What the device's screen shows now, after the next frames are painted: a picture that two
     * captures in a row agree on, so that none is caught half painted (or the last of five).
     */
    int[] pixels() {
        int[] last = null;
        for (int i = 0; i < 5; i++) {
            frames(1);
            // 240x320 must match the --resizableDevice size in parameters().
            int[] rgb = new int[240 * 320];
            context.getDisplayComponent().getDisplayImage().getRGB(rgb, 0, 240, 0, 0, 240, 320);
            // On the first pass last is null and never matches, so at least two captures are
            // taken.
            if (Arrays.equals(rgb, last)) {
                break;
            }
            last = rgb;
        }
        return last;
    }

    /** Starts a new game, skips the story and waits for play on stage 0. */
    static GameHarness toPlay() {
        GameHarness harness = toMainMenu();
        // The list's cursor starts on its first row, Новая игра.
        harness.press(digit(5));
        harness.waitForScreen(GameState.STORY);
        harness.press(RIGHT_SOFT);
        harness.waitForScreen(GameState.PLAY);
        return harness;
    }

    /** Starts the game and goes on from the sound prompt to the main menu's list. */
    static GameHarness toMainMenu() {
        GameHarness harness = start();
        harness.waitForScreen(GameState.SOUND_PROMPT);
        harness.press(LEFT_SOFT);
        harness.waitForScreen(GameState.MAIN_MENU);
        // The title shows first; this key brings up the list (vars[73] goes from 0 to 1, as
        // StartTest checks).
        harness.press(digit(5));
        return harness;
    }
}
