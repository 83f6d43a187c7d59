/*
 * Fight tests run through GameHarness: a kill's rewards and level-up, death with a revival, and a
 * whole stage 0 played by keys. Each test starts a fresh harness at play, sets GameState fields
 * directly to force its case, then presses keys or waits frames until a screen or condition
 * appears.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FightTest {

    @Test
    public void killingAnEnemyGivesExperienceGoldAndKills() {
        GameHarness harness = GameHarness.toPlay();
        GameState game = harness.game();
        int gold = game.player.gold[0];
        // One point below the goal, so any kill crosses it. The surplus carries over: goal - 1 + e
        // - goal = e - 1, so an enemy worth 5 leaves the hero at 4.
        game.player.experience[0] = game.player.experience[1] - 1;
        Hero enemy = game.enemies[0];
        // Attacks begin only within 40 units; each poll presses 5 until the enemy is inactive.
        harness.waitFor("the enemy to come near", () -> enemy.x - game.player.x < 40);
        harness.waitFor("the enemy to die", () -> {
            harness.press(GameHarness.digit(5));
            return !enemy.active;
        });
        assertEquals(1, game.kills[0]);
        assertEquals(gold + enemy.gold[0], game.player.gold[0]);
        // The weapon earns the enemy's experience too, counted in full.
        assertEquals(enemy.experience[0], game.weaponExperience[0]);
        // The experience passed the goal: a level-up, with the old values kept at [2].
        assertEquals(GameState.LEVEL_UP, harness.screenId());
        assertEquals(enemy.experience[0] - 1, game.player.experience[0]);
        assertEquals(2, game.player.level[0]);
        // The old level 1 and old maximum health 100 stay at [2], while the new maximum is 120.
        assertEquals(1, game.player.level[2]);
        assertEquals(100, game.player.health[2]);
        assertEquals(120, game.player.health[1]);
    }

    @Test
    public void theHeroDiesAndRevivesWithAPhantom() {
        GameHarness harness = GameHarness.toPlay();
        GameState game = harness.game();
        // With one item 23 and 1 health, the next hit leads to DEATH, and LEFT_SOFT revives at
        // full health using up that item.
        game.itemCounts[23] = 1;
        game.player.health[0] = 1;
        harness.waitForScreen(GameState.DEATH);
        assertEquals(1, game.injuryScores[0]);
        harness.press(GameHarness.LEFT_SOFT);
        assertEquals(GameState.PLAY, harness.screenId());
        assertEquals(game.player.health[1], game.player.health[0]);
        assertEquals(0, game.itemCounts[23]);
    }

    @Test
    public void aNewHeroWinsStageZeroByKeysAndTakesItsPortal() {
        GameHarness harness = GameHarness.toPlay();
        GameState game = harness.game();
        // A wall-clock bound of 180000 ms, three minutes, so a stuck run fails instead of looping
        // forever.
        long end = System.currentTimeMillis() + 180000;
        boolean walking = false;
        while (game.currentStage != GameState.HALL) {
            assertTrue("stage 0 played within three minutes", System.currentTimeMillis() < end);
            int screen = harness.screenId();
            assertNotEquals("the hero died", GameState.DEATH, screen);
            boolean foeNear = false;
            for (Hero enemy : game.enemies) {
                // A foe counts when it is active, in the current room and within 48 units
                // horizontally.
                foeNear |= enemy.active && game.inRoom(enemy) && Math.abs(enemy.x - game.player.x) < 48;
            }
            boolean fighting = screen == GameState.PLAY && foeNear;
            // The key changes only when the state flips: 6 is pressed once on starting to walk and
            // released on stopping, so it stays held across frames.
            if (walking == fighting) {
                walking = !fighting;
                if (walking) {
                    harness.display().keyPressed(GameHarness.digit(6));
                } else {
                    harness.display().keyReleased(GameHarness.digit(6));
                }
            }
            if (fighting) {
                // 5 every fourth frame or slower; a heal potion when health is low.
                boolean low = game.player.health[0] < game.player.health[1] / 3 && game.activeHealItem() >= 0;
                harness.press(low ? '*' : GameHarness.digit(5)).frames(2);
            } else if (screen == GameState.BOSS || screen == GameState.LEVEL_UP || screen == GameState.WEAPON_UP
                    || screen == GameState.EVENT_PANEL || screen == GameState.EVENT_DIALOG) {
                // The boss's intro and time, level-ups, the story panel, the new weapon, the portal.
                harness.press(GameHarness.LEFT_SOFT);
            } else {
                harness.frames(1);
            }
        }
        // Key 6 may still be held when the stage changes, so it is released here.
        harness.display().keyReleased(GameHarness.digit(6));
        harness.waitForScreen(GameState.PLAY);
        // The boss room's weapon is row 1 of weaponRows.
        assertEquals("the boss room's weapon, taken after the boss", 1, game.player.equippedItem);
    }
}
