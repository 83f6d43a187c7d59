// The hero, and every enemy and boss: a sprite with stats. Arrays hold [0] the value now, [1] its
// maximum or the next goal, [2] the value before the last level-up.
public class Hero extends Sprite {

    /**
     * Goes false when an enemy dies; the fight tests wait on it.
     */
    public boolean active = true;
    public int[] level = new int[3];
    public int[] health = new int[3];
    public int[] mana = new int[3];
    public int[] attack = new int[3];
    public int[] defense = new int[3];
    public int[] experience = new int[3];
    // [0] owned, [1] the sum of a purchase or sale.
    public int[] gold = new int[2];
    // Row of the equipped weapon in GameState.weaponRows, its type, rank and level.
    public int equippedItem;
    public int weaponType;
    public int weaponRank;
    public int weaponLevel = 1;
    /**
     * [1] is what entering the kill arena takes from gold[0].
     */
    public int[] prices = new int[2];

    public Hero(int typeId, int x, int y) {
        super(typeId, x, y);
    }
}
