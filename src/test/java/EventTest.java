import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EventTest {

    @Test
    public void walksIntoAPickupAndAPortal() {
        GameHarness harness = GameHarness.toPlay();
        GameState game = harness.game();
        // A heal potion lies left of the start: walking into it adds it and shows its panel.
        assertEquals(3, game.itemCounts[16]);
        harness.walkUntil(GameHarness.digit(4), GameState.EVENT_PANEL);
        assertEquals(4, game.itemCounts[16]);
        harness.press(GameHarness.LEFT_SOFT);
        assertEquals(GameState.PLAY, harness.screenId());

        // Past the boss: the portal at the end of stage 0 leads to the portal hall.
        harness.screen().hideNotify();
        harness.frames(2);
        game.room = 4;
        game.player.x = game.roomLeft(4) + 200;
        harness.walkUntil(GameHarness.digit(6), GameState.EVENT_DIALOG);
        // 201 is the portal's event.
        assertEquals(201, game.event);
        harness.press(GameHarness.LEFT_SOFT);
        harness.waitForScreen(GameState.PLAY);
        assertEquals(GameState.HALL, game.currentStage);
        // The hall is entered at its room 0.
        assertEquals(0, game.room);
    }
}
