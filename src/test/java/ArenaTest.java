import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ArenaTest {

    @Test
    public void entersTheKillArenaKillsFinishesAndKeepsTheRecord() {
        GameHarness harness = GameHarness.toPlay();
        GameState game = harness.game();
        // To the portal hall through the portal past stage 0's boss.
        harness.screen().hideNotify();
        harness.frames(2);
        game.room = 4;
        game.player.x = game.roomLeft(4) + 200;
        harness.walkUntil(GameHarness.digit(6), GameState.EVENT_DIALOG);
        harness.press(GameHarness.LEFT_SOFT);
        harness.waitForScreen(GameState.PLAY);
        assertEquals(GameState.HALL, game.currentStage);

        // The kill arena is open once stage 15 was reached; the speed arena (13) is not.
        game.mastery[15] = 1;
        // Enough gold for the entry fee checked below.
        game.player.gold[0] = 1000;
        harness.walkUntil(GameHarness.digit(6), GameState.EVENT_DIALOG);
        // The first offer reads 1 here; the right soft key passes it by and the next one reads -1.
        assertEquals(1, game.vars[122]);
        harness.press(GameHarness.RIGHT_SOFT);
        harness.walkUntil(GameHarness.digit(6), GameState.EVENT_DIALOG);
        assertEquals(-1, game.vars[122]);
        harness.press(GameHarness.LEFT_SOFT);
        // Entering takes exactly prices[1] from the gold.
        assertEquals(1000 - game.player.prices[1], game.player.gold[0]);
        harness.waitForScreen(GameState.PLAY);
        assertEquals(16, game.currentStage);

        // Its enemies wait in the next room; one blow each.
        for (Hero enemy : game.enemies) {
            enemy.health[0] = 1;
        }
        // Held until room 1 is reached, then released so the hero stops where the enemies are.
        harness.display().keyPressed(GameHarness.digit(6));
        harness.waitFor("the arena's room", () -> game.room == 1);
        harness.display().keyReleased(GameHarness.digit(6));
        harness.waitFor("a kill", () -> {
            // Pressed on every poll until a kill is counted and play is showing again.
            harness.press(GameHarness.digit(5));
            return game.killCount[0] > 0 && harness.screenId() == GameState.PLAY;
        });
        int kills = game.killCount[0];

        // The time runs out: the record screen, then the record is kept and the hero is back.
        game.vars[117] = 1;
        harness.waitForScreen(GameState.ARENA_RECORD);
        // The record is not stored until the record screen is confirmed.
        assertEquals(0, game.killCount[1]);
        harness.press(GameHarness.LEFT_SOFT);
        assertEquals(kills, game.killCount[1]);
        assertEquals(GameState.HALL, game.currentStage);
        // After the return, charmStates[4][0] reads 0.
        assertEquals(0, game.charmStates[4][0]);
    }
}
