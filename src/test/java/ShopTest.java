/*
 * Opens the shop from the in-game menu and checks buying, the refusal for too little gold, and
 * selling, reading GameState's shop fields after each key. shopState 2 is the question step and 3
 * the result. shopMessage is 0 for done and 1 for refused, and gold[1] holds the pending price.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShopTest {

    @Test
    public void buysAPotionFailsWithoutGoldAndSellsAnUnequippedWeapon() {
        GameHarness harness = GameHarness.toPlay();
        GameState game = harness.game();
        game.locks[3] = 1;
        // The hero also has the weapon of row 3 (type 2), not equipped.
        game.weaponRows[3][0] = 1;
        harness.press(GameHarness.LEFT_SOFT);
        harness.waitForScreen(GameState.MENU);
        harness.press(GameHarness.digit(8), GameHarness.digit(8), GameHarness.digit(5));
        assertEquals(GameState.SHOP, harness.screenId());

        // Купи: down to the heal potion (item 16), Ок, Купить?
        for (int i = 0; i < 16; ++i) {
            harness.press(GameHarness.digit(8));
        }
        assertEquals(16, GameState.GOODS[game.buyCursor[0][0]]);
        assertEquals(2, game.buyCursor[0][1]);
        // The price is read before buying so that gold can be checked against it. From 100 gold
        // the hero keeps 100 - price, and itemCounts[16] goes from 3 to 4.
        int price = game.priceOf(0, 16, 1);
        harness.press(GameHarness.digit(5));
        assertEquals(2, game.shopState);
        assertEquals(price, game.player.gold[1]);
        harness.press(GameHarness.LEFT_SOFT);
        assertEquals(3, game.shopState);
        assertEquals(0, game.shopMessage);
        assertEquals(100 - price, game.player.gold[0]);
        assertEquals(4, game.itemCounts[16]);

        // Too little gold: Нет денег, nothing changes.
        harness.press(GameHarness.digit(5));
        // One coin below the price puts the refusal exactly on the boundary.
        game.player.gold[0] = price - 1;
        harness.press(GameHarness.digit(5), GameHarness.digit(5));
        assertEquals(3, game.shopState);
        assertEquals(1, game.shopMessage);
        assertEquals(price - 1, game.player.gold[0]);
        assertEquals(4, game.itemCounts[16]);
        harness.press(GameHarness.digit(5));

        // Прод: items 16 and 19, then rows 0 (equipped) and 3.
        harness.press(GameHarness.digit(6));
        assertEquals(GameState.SHOP_SELL, harness.screenId());
        // Two presses pass items 16 and 19 and land on row 0, the equipped weapon.
        harness.press(GameHarness.digit(8), GameHarness.digit(8));
        harness.press(GameHarness.digit(5));
        assertEquals("the equipped sword can't be sold", 1, game.shopMessage);
        assertEquals(3, game.shopState);
        harness.press(GameHarness.digit(5), GameHarness.digit(8));
        assertEquals(3, game.sellList[game.sellCursor[0][0]]);
        // A first argument of 1 asks priceOf for the selling price, where the purchase used 0.
        int sale = game.priceOf(1, 3, 1);
        harness.press(GameHarness.digit(5), GameHarness.LEFT_SOFT);
        assertEquals(3, game.shopState);
        assertEquals(0, game.shopMessage);
        assertEquals(price - 1 + sale, game.player.gold[0]);
        assertEquals(0, game.weaponRows[3][0]);
        harness.press(GameHarness.digit(5));
        // After the sale, items 16 and 19 and row 0 remain, three entries.
        assertEquals(3, game.sellList.length);

        harness.press(GameHarness.RIGHT_SOFT);
        assertEquals(GameState.MENU, harness.screenId());
    }
}
