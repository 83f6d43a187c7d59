import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveTest {

    @Test
    public void savesInASaveRoomAndContinuesAfterARestart() {
        GameHarness harness = GameHarness.toPlay();
        GameState game = harness.game();
        assertEquals(0, game.currentStage);
        assertEquals(1, game.player.level[0]);
        game.player.gold[0] = 345;
        // Room 1 of stage 0 is a save room: walking in saves the game.
        harness.walkUntil(GameHarness.digit(6), GameState.SAVING);
        harness.waitForScreen(GameState.PLAY);
        assertEquals(1, game.vars[34]);

        // The same emulator and record store, so the save made above is still there.
        harness.restart();
        harness.waitForScreen(GameState.SOUND_PROMPT);
        harness.press(GameHarness.LEFT_SOFT, GameHarness.digit(5));
        // A save exists: the list has Продолжить as its second entry.
        harness.press(GameHarness.digit(8), GameHarness.digit(5));
        harness.waitForScreen(GameState.PLAY);
        // Fetched again: the restart built a new GameState, and the old reference still holds the
        // first run.
        game = harness.game();
        assertEquals(0, game.currentStage);
        assertEquals(1, game.room);
        assertEquals(345, game.player.gold[0]);
        // Only the room's left edge is checked, not the exact spot where the hero stood.
        assertTrue(game.player.x >= game.roomLeft(1));
    }
}
