/*
 * Plays stage 0 from a new game. It checks walking between rooms, the visited marks and map, and
 * the camera. It also checks the quick potion on * and pausing when the canvas is hidden.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class PlayTest {

    @Test
    public void walksThroughDoorsAndTheMapMarksTheRoomsVisited() {
        GameHarness harness = GameHarness.toPlay();
        GameState game = harness.game();
        assertEquals(0, game.visited[2]);
        harness.press(GameHarness.digit(0));
        int[] before = harness.pixels();
        // Rooms 0 and 1 are one cell wide; room 1 saves the game on the way.
        harness.display().keyPressed(GameHarness.digit(6));
        harness.waitFor("room 2", () -> game.room == 2);
        harness.display().keyReleased(GameHarness.digit(6));
        assertEquals(1, game.visited[2]);
        assertEquals(60, game.mastery[0]);
        // Example: with the hero at x 500 the camera is 380, unless roomLeft(2) is larger, in
        // which case the camera stays at the room's left edge.
        assertNotEquals("the map shows the new room", StartTest.checksum(before), StartTest.checksum(harness.pixels()));
        // The camera follows the hero within the room.
        assertEquals(Math.max(game.roomLeft(2), game.player.x - 120), game.camera[0]);
    }

    @Test
    public void potionsAndPauseFollowTheKeys() {
        GameHarness harness = GameHarness.toPlay();
        GameState game = harness.game();
        game.player.health[0] = 40;
        harness.press('*');
        assertEquals(70, game.player.health[0]);
        assertEquals(2, game.itemCounts[16]);
        // hideNotify is called directly, as MIDP does when a canvas leaves the screen, and the
        // game answers by switching to its pause screen.
        harness.screen().hideNotify();
        assertEquals(GameState.PAUSE, harness.screenId());
        harness.press(GameHarness.digit(5));
        assertEquals(GameState.PLAY, harness.screenId());
    }
}
