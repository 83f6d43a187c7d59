/*
 * Starts a new game and writes GameState's arrays directly to give the hero an extra weapon and
 * lower health. It then uses the character screen, reached with the right soft key, to equip the
 * weapon and drink a potion. Last, it leaves through the in-game menu's exit question.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenusTest {

    @Test
    public void characterMenuEquipsAndDrinksAndTheGameMenuLeavesToTheMainMenu() {
        GameHarness harness = GameHarness.toPlay();
        GameState game = harness.game();
        game.weaponRows[2][0] = 1;
        // Health 50 leaves room for the potion. The drink below raises it to 80, a gain of 30, and
        // itemCounts[16] falls from 3 to 2.
        game.player.health[0] = 50;
        harness.press(GameHarness.RIGHT_SOFT);
        assertEquals(GameState.CHARACTER, harness.screenId());
        // Меч: the second weapon the hero has, equipped with Ок.
        harness.press(GameHarness.digit(6), GameHarness.digit(8), GameHarness.digit(5));
        assertEquals(2, game.player.equippedItem);
        assertEquals(1, game.player.weaponType);
        assertEquals(0, game.useResult);
        harness.press(GameHarness.digit(5), GameHarness.digit(5));
        assertEquals("equipping it again says it already is", 1, game.useResult);
        // Вещи: the first potion, asked and drunk.
        harness.press(GameHarness.digit(5), GameHarness.digit(6), GameHarness.digit(5), GameHarness.digit(5));
        assertEquals(80, game.player.health[0]);
        assertEquals(2, game.itemCounts[16]);
        harness.press(GameHarness.digit(5), GameHarness.RIGHT_SOFT);
        assertEquals(GameState.PLAY, harness.screenId());
        // The in-game menu's last row, Выйти в меню, asks, and Ок leaves.
        harness.press(GameHarness.LEFT_SOFT, GameHarness.digit(2), GameHarness.digit(5));
        // The left soft key confirms, and the main menu's id shows the game was left rather than
        // resumed.
        assertEquals(GameState.EXIT_CONFIRM, harness.screenId());
        harness.press(GameHarness.LEFT_SOFT);
        assertEquals(GameState.MAIN_MENU, harness.screenId());
    }
}
