/*
 * Starts the MIDlet and follows the logo and the sound prompt to the main menu. It checks the
 * title-then-menu step and that moving the cursor repaints. It also holds two helpers the other
 * tests use, one reading the menu cursor and one taking a checksum of a capture.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsAndReachesTheMainMenuByKeys() {
        GameHarness harness = GameHarness.start();
        harness.waitForScreen(GameState.LOGO);
        harness.waitForScreen(GameState.SOUND_PROMPT);
        harness.press(GameHarness.LEFT_SOFT);
        harness.waitForScreen(GameState.MAIN_MENU);
        assertEquals("the title shows first", 0, harness.game().vars[73]);
        harness.press(GameHarness.digit(5));
        assertEquals("a key on the title shows the menu", 1, harness.game().vars[73]);
        int[] before = harness.pixels();
        harness.press(GameHarness.digit(8));
        assertEquals(1, mainMenuEntry(harness));
        assertNotEquals("the selected label changes", checksum(before), checksum(harness.pixels()));
    }

    static int mainMenuEntry(GameHarness harness) {
        try {
            // mainMenuCursor is private, so reflection reads it, and element [0][0] is taken as
            // the selected row.
            java.lang.reflect.Field field = GameState.class.getDeclaredField("mainMenuCursor");
            field.setAccessible(true);
            return ((byte[][]) field.get(harness.game()))[0][0];
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static long checksum(int[] rgb) {
        long sum = 0;
        for (int i = 0; i < rgb.length; i++) {
            // Example: pixels {1, 2} give 1 * 31 + 2 = 33. Long overflow just wraps, and equal
            // captures always give equal sums.
            sum = sum * 31 + rgb[i];
        }
        return sum;
    }
}
