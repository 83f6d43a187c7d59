import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The start: shows the game's canvas.
public class GameMIDlet extends MIDlet {

    // Label of the game-centre entry of the main menu.
    public static String GameCenterName = "Игровой центр";

    private GameScreen screen;

    protected void startApp() {
        // startApp runs again after each pause. The existing screen is kept, so the game state
        // survives.
        if (screen == null) {
            screen = new GameScreen(this);
        }
        Display.getDisplay(this).setCurrent(screen);
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
