import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FightTest {

    @Test
    public void killingAnEnemyGivesExperienceGoldAndKills() {
        GameHarness harness = GameHarness.toPlay();
        GameState game = harness.game();
        int gold = game.player.gold[0];
        game.player.experience[0] = game.player.experience[1] - 1;
        Hero enemy = game.enemies[0];
        harness.waitFor("the enemy to come near", () -> enemy.x - game.player.x < 40);
        harness.waitFor("the enemy to die", () -> {
            harness.press(GameHarness.digit(5));
            return !enemy.active;
        });
        assertEquals(1, game.kills[0]);
        assertEquals(gold + enemy.gold[0], game.player.gold[0]);
        assertEquals(enemy.experience[0], game.skillProgress[0]);
        // The experience passed the goal: a level-up, with the old values kept at [2].
        assertEquals(GameState.LEVEL_UP, harness.screenId());
        assertEquals(enemy.experience[0] - 1, game.player.experience[0]);
        assertEquals(2, game.player.level[0]);
        assertEquals(1, game.player.level[2]);
        assertEquals(100, game.player.health[2]);
        assertEquals(120, game.player.health[1]);
    }

    @Test
    public void theHeroDiesAndRevivesWithAPhantom() {
        GameHarness harness = GameHarness.toPlay();
        GameState game = harness.game();
        game.itemCounts[23] = 1;
        game.player.health[0] = 1;
        harness.waitForScreen(GameState.DEATH);
        assertEquals(1, game.injuryScores[0]);
        harness.press(GameHarness.LEFT_SOFT);
        assertEquals(GameState.PLAY, harness.screenId());
        assertEquals(game.player.health[1], game.player.health[0]);
        assertEquals(0, game.itemCounts[23]);
    }
}
