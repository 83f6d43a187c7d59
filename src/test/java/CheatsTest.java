/*
 * Drives the paid cheat offer from play by key presses through GameHarness and checks what each
 * outcome leaves behind. Both tests reach the offer through toOffer, read gold and Connection's
 * sent-message count, then press 5 to buy. Connection's static paid flag decides the path:
 * refused, nothing is sent or given; paid, each confirmation sends one message, and the gold
 * arrives only after the last one.
 */
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class CheatsTest {

    /**
     * The paid flag is static, so it is cleared after every test; otherwise a paid run would leave
     * the next test paid.
     */
    @After
    public void unpaid() {
        Connection.setPaid(false);
    }

    // From play: the in-game menu's first row, Чит-коды, then the price menu's first offer.
    private static GameHarness toOffer() {
        GameHarness harness = GameHarness.toPlay();
        harness.press(GameHarness.LEFT_SOFT, GameHarness.digit(5));
        assertEquals(GameState.CHEATS, harness.screenId());
        harness.press(GameHarness.digit(5));
        assertEquals(GameState.CHEAT_OFFER, harness.screenId());
        return harness;
    }

    @Test
    public void aRunIsRefusedAndNothingIsGiven() {
        GameHarness harness = toOffer();
        GameState game = harness.game();
        int gold = game.player.gold[0];
        // Read after the offer is open, so the later checks count only messages caused by the
        // buying press.
        int sent = Connection.sent();
        harness.press(GameHarness.digit(5));
        harness.waitFor("the refusal", () -> game.cheatState == 3);
        // cheatCount counts confirmations still owed: it stays 2 when refused, and drops to 1
        // after one paid message in the other test.
        assertEquals(2, game.cheatCount);
        assertEquals(gold, game.player.gold[0]);
        assertEquals(sent, Connection.sent());
        // 5 closes the refusal, then the two right soft keys lead back to the in-game menu, still
        // without gold.
        harness.press(GameHarness.digit(5), GameHarness.RIGHT_SOFT, GameHarness.RIGHT_SOFT);
        assertEquals(GameState.MENU, harness.screenId());
        assertEquals(gold, game.player.gold[0]);
    }

    @Test
    public void paidConfirmationsCountDownAndGiveTheOffer() {
        Connection.setPaid(true);
        GameHarness harness = toOffer();
        GameState game = harness.game();
        int gold = game.player.gold[0];
        int sent = Connection.sent();
        harness.press(GameHarness.digit(5));
        harness.waitFor("one paid message", () -> game.cheatState == 4);
        assertEquals(sent + 1, Connection.sent());
        assertEquals(1, game.cheatCount);
        assertEquals(gold, game.player.gold[0]);
        // The second confirmation sends a second message (sent + 2), and only then are the 10000
        // gold added and cheatState becomes 2.
        harness.press(GameHarness.LEFT_SOFT);
        harness.waitFor("the purchase", () -> game.cheatState == 2);
        assertEquals(sent + 2, Connection.sent());
        assertEquals(gold + 10000, game.player.gold[0]);
        harness.press(GameHarness.digit(5));
        assertEquals(GameState.CHEATS, harness.screenId());
    }
}
