/*
 * Tests inserting and removing a charm through the enchant screens, and the static set bonus of
 * three ranks. The first test saves in stage 0's save room so inserting is allowed, marks a charm
 * in charmStates, then walks the menus by keys, checking enchantPage and enchantMode after each
 * step. Results are read from weapon row 0 in weaponRows and from gold.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EnchantTest {

    @Test
    public void insertsACharmAtTheCrystalThenRemovesAll() {
        GameHarness harness = GameHarness.toPlay();
        GameState game = harness.game();
        // Room 1 of stage 0 is a save room: its crystal allows inserting.
        harness.walkUntil(GameHarness.digit(6), GameState.SAVING);
        harness.waitForScreen(GameState.PLAY);
        // Charm 1 is the one inserted below, so weaponRows[0][4] becomes 1.
        game.charmStates[1][0] = 1;
        int gold = game.player.gold[0];
        // In-game menu, Чит-коды, Заклятия (row 2), then the card's Чары.
        harness.press(GameHarness.LEFT_SOFT, GameHarness.digit(5), GameHarness.digit(8), GameHarness.digit(8), GameHarness.digit(5));
        assertEquals(GameState.CHEAT_PACKS, harness.screenId());
        harness.press(GameHarness.LEFT_SOFT);
        assertEquals(GameState.ENCHANT, harness.screenId());
        // Slot 0 of the sword is open: its charms, the second one, insert it.
        harness.press(GameHarness.LEFT_SOFT, GameHarness.digit(8), GameHarness.digit(5));
        assertEquals(2, game.enchantPage);
        harness.press(GameHarness.digit(5));
        assertEquals(3, game.enchantPage);
        assertEquals(0, game.enchantMode);
        // The price is computed by enchantPrice with the arguments of this insert rather than
        // written as a number, so the gold check follows any change to its formula.
        int price = game.enchantPrice(1, 0xFFFFFF, 1);
        assertEquals(gold - price, game.player.gold[0]);
        // Column 3 of the sword's row goes from 0 to 1 on insert and back to 0 when all are
        // removed, while column 5 ends at -1.
        assertEquals(1, game.weaponRows[0][3]);
        assertEquals(1, game.weaponRows[0][4]);
        // Back to the weapon, 0 removes all charms.
        harness.press(GameHarness.digit(5), GameHarness.digit(0), GameHarness.digit(5));
        assertEquals(3, game.enchantPage);
        assertEquals(2, game.enchantMode);
        assertEquals(0, game.weaponRows[0][3]);
        assertEquals(-1, game.weaponRows[0][5]);
        // Removing all charms is free: gold still equals the amount after the insert.
        assertEquals(gold - price, game.player.gold[0]);
    }

    @Test
    public void setBonusOfThreeRanks() {
        // The -1 rank in the input gives -1.
        assertEquals(-1, GameState.setBonusOf(new int[]{0, -1, 2}));
        assertEquals(0, GameState.setBonusOf(new int[]{GameState.rankOf(1), GameState.rankOf(2), GameState.rankOf(3)}));
        assertEquals(26, GameState.setBonusOf(new int[]{GameState.rankOf(31), GameState.rankOf(39), GameState.rankOf(33)}));
        // Three ranks form base-3 digits: 1, 0 and 2 give 1 * 9 + 0 * 3 + 2 = 11.
        assertEquals(1 * 9 + 0 * 3 + 2, GameState.setBonusOf(new int[]{GameState.rankOf(16), GameState.rankOf(14), GameState.rankOf(30)}));
    }
}
