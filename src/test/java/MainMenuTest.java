/*
 * Walks the main menu by keys into help, options, authors and quit: 8 moves down, 2 moves up and 5
 * chooses. The right soft key leaves each screen again. The state id that the harness reads tells
 * the screens apart. Where a key should change only the picture, the test compares checksums of
 * settled screen captures instead.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class MainMenuTest {

    @Test
    public void entriesReachTheirScreensAndExitEndsTheMidlet() {
        GameHarness harness = GameHarness.toMainMenu();
        // Справка: 4/6 flip its pages.
        harness.press(GameHarness.digit(8), GameHarness.digit(8), GameHarness.digit(5));
        harness.waitForScreen(GameState.HELP);
        int[] firstPage = harness.pixels();
        // One press of 6 must change the picture, and a second must bring back the first page's
        // exact checksum, so paging wraps after two pages.
        harness.press(GameHarness.digit(6));
        assertNotEquals(StartTest.checksum(firstPage), StartTest.checksum(harness.pixels()));
        harness.press(GameHarness.digit(6));
        assertEquals(StartTest.checksum(firstPage), StartTest.checksum(harness.pixels()));
        harness.press(GameHarness.RIGHT_SOFT);
        harness.waitForScreen(GameState.MAIN_MENU);
        // Опции: 6 raises the volume, and the bars show it.
        harness.press(GameHarness.digit(2), GameHarness.digit(5));
        harness.waitForScreen(GameState.OPTIONS);
        // The volume of sound setting 1 is read before the key so that the test can check a step
        // of exactly one. The changed checksum shows that the bars were repainted.
        int volume = SoundSettings.getVolume((byte) 1);
        int[] bars = harness.pixels();
        harness.press(GameHarness.digit(6));
        assertEquals(volume + 1, SoundSettings.getVolume((byte) 1));
        assertNotEquals(StartTest.checksum(bars), StartTest.checksum(harness.pixels()));
        harness.press(GameHarness.RIGHT_SOFT);
        // Авторы, then back.
        harness.press(GameHarness.digit(8), GameHarness.digit(8), GameHarness.digit(5));
        harness.waitForScreen(GameState.ABOUT);
        harness.press(GameHarness.RIGHT_SOFT);
        harness.waitForScreen(GameState.MAIN_MENU);
        // Выйти из игры: Нет returns, Да ends the frame loop and the MIDlet.
        harness.press(GameHarness.digit(8), GameHarness.digit(8), GameHarness.digit(8), GameHarness.digit(8), GameHarness.digit(5));
        harness.waitForScreen(GameState.QUIT);
        // The right soft key answers Нет, and the cursor stays on Выйти из игры, since 5 alone
        // opens the question again.
        harness.press(GameHarness.RIGHT_SOFT);
        harness.waitForScreen(GameState.MAIN_MENU);
        harness.press(GameHarness.digit(5));
        harness.waitForScreen(GameState.QUIT);
        harness.press(GameHarness.LEFT_SOFT);
        // notifyDestroyed hands the display back to the emulator's launcher.
        harness.waitFor("the MIDlet to end", () -> !(harness.current() instanceof GameScreen));
    }
}
