import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;

public class ForumTest {

    @Test
    public void forumShowsTheFileTextOrThatLoadingFailed() throws Exception {
        GameHarness harness = GameHarness.toMainMenu();
        // Форум: the last row but one.
        harness.press(GameHarness.digit(2), GameHarness.digit(2), GameHarness.digit(5));
        harness.waitForScreen(GameState.FORUM);
        // The property is cleared before the request so that a value left earlier in this JVM
        // can't make the first request succeed.
        System.clearProperty("mbox.forum.file");
        harness.press(GameHarness.LEFT_SOFT);
        harness.waitForScreen(GameState.FORUM_FAILED);
        harness.press(GameHarness.RIGHT_SOFT);
        harness.waitForScreen(GameState.FORUM);
        File file = File.createTempFile("forum", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "Новости форума".getBytes(StandardCharsets.UTF_8));
        System.setProperty("mbox.forum.file", file.getPath());
        harness.press(GameHarness.LEFT_SOFT);
        harness.waitForScreen(GameState.FORUM_TEXT);
        assertEquals("Новости форума", harness.game().forumText);
        harness.press(GameHarness.RIGHT_SOFT, GameHarness.RIGHT_SOFT);
        harness.waitForScreen(GameState.MAIN_MENU);
    }
}
