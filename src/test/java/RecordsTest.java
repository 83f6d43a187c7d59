import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RecordsTest {

    @Test
    public void recordsListTheSubmittedScore() {
        GameHarness harness = GameHarness.toMainMenu();
        harness.game().highScore = 4321;
        // Рекорды: five rows down from Новая игра when there is no save.
        harness.press(GameHarness.digit(8), GameHarness.digit(8), GameHarness.digit(8), GameHarness.digit(8), GameHarness.digit(8), GameHarness.digit(5));
        harness.waitForScreen(GameState.RECORDS);
        // The stub keeps its scores for the whole JVM, so a length of 1 holds only if nothing was
        // submitted earlier in this run.
        harness.waitFor("the ranking", () -> GameState.topPlayers != null && GameState.topPlayers.length == 1);
        assertEquals(4321, GameState.topPlayers[0].score);
        harness.press(GameHarness.RIGHT_SOFT);
        harness.waitForScreen(GameState.MAIN_MENU);
    }
}
