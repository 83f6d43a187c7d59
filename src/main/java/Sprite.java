// A thing drawn from an AnimationBank set: a character, an object of the stage or a menu's holder
// of effects. Coordinates are world units, y growing upward.
public class Sprite {

    public int typeId;
    public int x;
    public int y;
    public int frame;
    // state[0] is the action being played.
    public byte[] state = new byte[4];
    // 2 draws the sprite mirrored.
    public byte facing;
    // Animation records drawn by GameScreen.drawAnimation.
    public int[][] effects = new int[0][];
    public boolean hidden;
    public boolean visible = true;

    public Sprite(int typeId, int x, int y) {
        this.typeId = typeId;
        this.x = x;
        this.y = y;
    }
}
