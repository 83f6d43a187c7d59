import com.tencent.mbox.PlayerInfo;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// The game: what it holds, which screen is up, and the rules that move it on each frame.
public final class GameState {

    // Screens (currentScreen[0]); 7, 11, 28, 33 and 62-64 are fixed by GameScreen.
    static final int SPLASH = 0;
    static final int LOGO = 1;
    static final int LOADING = 3;
    static final int SOUND_PROMPT = 4;
    static final int MAIN_MENU = 5;
    static final int OPTIONS = 6;
    static final int EVENT_DIALOG = 7;
    static final int HELP = 8;
    static final int ABOUT = 9;
    static final int QUIT = 10;
    static final int STORY = 12;
    static final int STAGE_TITLE = 13;
    static final int PLAY = 20;
    static final int SAVING = 21;
    static final int PAUSE = 22;
    static final int LEVEL_UP = 23;
    static final int WEAPON_UP = 24;
    static final int DEATH = 25;
    static final int CHARACTER = 11;
    // Tabs of the character menu, as menuTypes[menuDepth] keeps them (24 and 25 fixed by GameScreen).
    static final int TAB_HERO = 20;
    static final int TAB_SWORD = 21;
    static final int TAB_ITEMS = 22;
    static final int TAB_CHARMS = 24;
    static final int TAB_STATS = 25;
    static final int[] TABS = {TAB_HERO, TAB_SWORD, TAB_ITEMS, TAB_CHARMS, TAB_STATS};
    static final int ENCHANT = 28;
    static final int MENU = 30;
    static final int MENU_MAP = 31;
    static final int EXIT_CONFIRM = 32;
    static final int SHOP = 33;
    // The shop's Прод tab (33 is its Купи tab).
    static final int SHOP_SELL = 50;
    // Events: a story, hint or pickup panel; a boss's intro and time; the hero-level item; a charm
    // set revealed; the ending.
    static final int EVENT_PANEL = 40;
    static final int BOSS = 41;
    static final int HERO_STATUS = 42;
    static final int SET_REVEAL = 43;
    static final int ENDING = 44;
    // Arenas: failed (drawMessageList, vars[123] = 1), finished (drawArenaRecord).
    static final int ARENA_FAIL = 45;
    static final int ARENA_RECORD = 46;
    static final int CHEATS = 53;
    static final int CHEAT_PACKS = 54;
    static final int CHEAT_OFFER = 55;
    static final int RECORDS = 60;
    static final int PROMO = 61;
    static final int FORUM = 62;
    static final int FORUM_TEXT = 63;
    static final int FORUM_FAILED = 64;

    /**
     * Step 0 reads the sets, steps 1-9 the nine images, step 10 the cursors and title pictures,
     * step 11 the texts and stages. That makes 12 steps.
     */
    static final int LOAD_STEPS = 12;
    static final int HELP_PAGES = 2;
    static final String FORUM_URL = "http://forum.example";

    // MIDP key codes.
    static final int KEY_LEFT_SOFT = -6;
    static final int KEY_RIGHT_SOFT = -7;

    // The hero's actions (rows of its set's actions).
    static final int STAND = 0;
    static final int WALK = 1;
    static final int JUMP = 2;
    static final int ATTACK = 4;
    static final int UP_STRIKE = 5;
    static final int AIR_ATTACK = 6;
    static final int DOWN_STRIKE = 7;
    static final int DASH_ATTACK = 8;
    static final int SKILL = 9;
    static final int MAGIC = 10;
    static final int HURT = 11;

    // World units: a map cell is CELL x CELL, tiles are 20 x 20, the floor is one tile high.
    static final int CELL = 320;
    static final int FLOOR = 20;
    // The portal hall, and the stage whose boss ends the game.
    static final int HALL = 2;
    static final int LAST_STAGE = 28;
    static final String SAVE_STORE = "save";

    private final GameScreen screen;

    public int frameDelay = 80;
    public Random random = new Random();

    public int[] currentScreen = new int[1];
    /**
     * vars is saved whole with the game (savedArrays), so its length of 130 is part of the save
     * format. Slots used here include: 34, a save exists; 22, boss fight (-1 none, 0 running); 19
     * and 20, screen shake; 107-109, cooldowns.
     */
    public int[] vars = new int[130];
    /**
     * timers[0] counts frames on the current screen, and show() resets it. timers[6]-[9] hold the
     * best times against boss types 24-27. timers is saved with the game.
     */
    public int[] timers = new int[10];
    public int[] camera = new int[2];
    /**
     * Shares the array of AnimationBank. load() fills its rows in place, so these rows appear once
     * step 0 has run.
     */
    public int[][] imageSlots = AnimationBank.imageSlots;
    public Image[] images = new Image[9];
    public Image[] splashImages = new Image[3];
    public Image[] cursorImages = new Image[2];
    public Image[] objectImages;

    public Hero player = new Hero(0, 0, 0);
    public Hero[] bosses = new Hero[0];
    public Sprite uiSprite = effectHolder();
    public Sprite titleSprite = effectHolder();
    public Sprite[][] objects;

    // The stage and its records: [0] this run, [1] the best.
    public int currentStage;
    public int[] missionTime = new int[2];
    public int[] killCount = new int[2];
    public int[] comboScores = new int[2];
    public int[] critScores = new int[2];
    public int[] injuryScores = new int[2];
    public int[] levelsCleared = new int[2];
    public int[] kills = new int[2];
    public int[] killsForWrath = new int[2];
    public int[] critKills = new int[2];
    public int[] playTime = new int[2];
    public int battleTime;
    public int arenaPhase;
    public boolean showNames = true;
    public int[] mastery = new int[30];
    public int[][] entryFlags = new int[30][1];
    public int[] collection = new int[10];
    public int[][] unlocked = new int[30][1];
    // Charms 0-39: [0] 1 once learned (ids from 40 up are in unlocked[id - 40]).
    public short[][] charmStates = new short[40][1];
    // Runs finished, by arena.
    public int[] arenaRuns = new int[6];
    public int[] locks = new int[8];

    // The stage being played: rooms (5 bytes a room: type, x, y, 0, kind), the size and doors
    // (3 bytes a door: cell x, cell y, side flag) of each room type, the rooms seen, the tiles.
    public byte[] rooms = new byte[0];
    public byte[] roomSizes = new byte[0];
    public byte[][] doors = new byte[0][];
    public byte[] visited = new byte[0];
    public short[] tiles = new short[0];
    public int room;
    // By enemy type: [0] health, attack, defense, experience, gold; [1] speed, HUD icon (14-27).
    public short[][][] enemyDefs = new short[28][][];
    // The enemies of the stage, and the boss types in the order the stages meet them: a boss room
    // takes the place after those of the stages before it (stages 8 and 9 meet that and the next).
    // Only these nine have an intro, so the last one stays to the end.
    public Hero[] enemies = new Hero[0];
    /**
     * Indexed by boss order. Orders past the end wrap round in placeEnemies, and types not listed
     * get place -1 in the stat formula.
     */
    static final int[] BOSS_TYPES = {15, 16, 18, 21, 22, 24, 25, 26, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27, 27};
    static final int[] ARENAS = {13, 16, 20, 23, 26, 29};
    // By arena: the charm its goal unlocks, the goal (speed in frames, crits and injuries at most,
    // the others at least), 3 minutes to play (vars[117] counts them down).
    static final int[] ARENA_CHARMS = {19, 4, 24, 14, 29, 39};
    static final int[] ARENA_GOALS = {1250, 1000, 1000, 10, 499, 100};
    static final int ARENA_TIME = 2250;
    static final int ARENA_EVENT = 235;
    private int[] enemyCooldown = new int[0];
    private int combo;
    private int comboTimer;
    private int oldWeaponLevel;
    private int deathRow;

    // Events: eventTable[id] is [1] its type and [2] its text entry; placedEvents[stage] 4 ints an
    // event (room, id, x from the room's left, the stage a portal or arena leads to).
    public short[][] eventTable = new short[256][];
    /**
     * Filled by loadEvents; stages without events keep an empty array.
     */
    private int[][] placedEvents = new int[30][0];
    // The event the hero stands at (0 none), the stage it leads to, and the events done for good.
    public int event;
    private int eventValue;
    public int[] eventsDone = new int[256];
    // The boss time to show after a fight (1 a new best, 0 not), -1 none; where the hero-level
    // item was used.
    private int timeMode = -1;
    private int statusFrom = PLAY;

    // The in-game menu: each row's code is the screen it opens (the shop's is 33).
    public byte[] menuRows = {CHEATS, MENU_MAP, SHOP, PLAY, HELP, OPTIONS, FORUM, EXIT_CONFIRM};
    private byte[] menuSelected = new byte[1];
    // Character menu: the weapon rows and items the hero has, the open dialog (2 asks, 3 tells).
    private byte[] ownedWeapons = new byte[0];
    private byte[] ownedItems = new byte[0];
    private int dialog;
    // Where help, settings and the forum go back to.
    private int backScreen = MAIN_MENU;
    private String[] stageLines;
    private final int[] keyDown = new int[10];
    private boolean airJumped;
    private int vx;
    private int vy;
    private boolean mapShown;
    private int pausedFrom;

    // Weapons: weaponRows, and the tables by row, type and rank.
    // Row 0 is the starting sword, rows 1-10 the weapons of types 0-9 ([0] 1 when the hero has it).
    public byte[][] weaponRows = new byte[11][13];
    public int[] weaponExperience = new int[11];
    public int[] baseAttack = {10, 12, 15, 18, 22, 26, 30, 35, 40, 46, 52};
    // Damage growth in % a weapon level, by type.
    public int[] damageGrowth = {110, 112, 114, 116, 118, 120, 122, 124, 126, 128};
    // [0] crit and [1] damage in %, by rank.
    public int[][] multipliers = {{100, 105, 110, 115, 120, 125, 130, 135, 140, 150}, {100, 104, 108, 112, 116, 120, 125, 130, 135, 140}};
    public int[] rank8Damage = {20, 22, 24, 26, 28, 30, 32, 34, 36, 38};
    public int[] rank6Damage = {10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
    public int[] rank7Damage = {15, 16, 18, 19, 21, 22, 24, 25, 27, 28};
    // By type: [0] damage shown, [1] crit %.
    public int[][] critRates = {{10, 5}, {12, 6}, {15, 7}, {18, 8}, {22, 9}, {26, 10}, {30, 11}, {35, 12}, {40, 13}, {46, 14}};
    // By type: [0] the weapon's magic, -1 none.
    public int[][] weaponMagic = {{-1}, {0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}};
    public int[] weaponIcons = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    public int[] enchantIcons = new int[70];
    public int[] itemIcons = new int[65];
    public int[] itemCounts = new int[65];
    public int[] counts = new int[65];

    // The shop. Goods by item id: 0 the equipped weapon's level, 1 its skill (+5), 2 its magic
    // (+1), 3-5 once only: max health +50, max mana +30, defense +5; 6-15 the weapons of types
    // 0-9 (rows 1-10); 16-20 and 23 potions and the phantom; 21-22 bought by quantity; 33-64 info
    // pages.
    static final byte[] GOODS = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23,
            33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64};
    // Price of one by item id; from 30 on (the info pages) INFO_PRICE.
    static final int[] PRICES = {500, 300, 400, 800, 600, 700, 200, 300, 450, 600, 800, 1000, 1300, 1600, 2000, 2500,
            20, 50, 150, 40, 100, 5, 10, 300, 50, 50, 50, 50, 50, 50};
    static final int INFO_PRICE = 100;
    // Most of one item a bag holds (phantoms: PHANTOM_MAX), the top skill value and magic bonus.
    static final int BAG_MAX = 99;
    static final int PHANTOM_MAX = 3;
    static final int SKILL_MAX = 30;
    static final int MAGIC_MAX = 5;
    // Bag counts as the shop shows them: itemCounts, with [6 + type] the weapons of that type
    // owned and [3]-[5] 1 once bought.
    public int[] bag = new int[65];
    // Купи: shopState is drawShopScreen's state (0 list, 1 quantity, 2 Купить?, 3 message, 4 info
    // page) and shopMessage its mode (state 0: 1 Применить?, 2 Уровень максимум.; state 3: the
    // message). Прод: shopState is drawShop's mode (0 list, 1 quantity, 2 Продать?, 3 message),
    // shopMessage its message (0 sold, 1 equipped).
    public int shopState;
    public int shopMessage;
    public byte[][] buyCursor = new byte[1][3];
    public byte[][] sellCursor = new byte[1][3];
    // Прод: the hero's items (16-29), and sellList: those items, then the owned weapon rows.
    public byte[] sellItems = new byte[0];
    public byte[] sellList = new byte[0];
    public int useResult;
    public int shownSetBonus;
    public int[] slotRanks = new int[3];
    public int setBonus = -1;
    public int[] equipBonus = new int[7];
    // Raising a weapon's level on the enchant screen: the cost by the colour of its type's rank
    // (rankColors holds the colours, GameScreen.getRankColor).
    public int[] levelUpCosts = {100, 200, 400, 800, 1600};
    public int[] rankColors = {0xFFFFFF, 0x65D86D, 0x3DB4EB, 0xB25FF9, 0xFF6600};
    // The enchant screen: page 0 the weapon, 1 the charms, 2 a question, 3 an outcome; the mode
    // picks the dialog (drawShopPage).
    int enchantPage;
    int enchantMode;

    // Lists: menuItems[depth][list] is [absolute index, row on screen, first row shown].
    public int menuDepth;
    public byte[][][] menuItems = new byte[4][4][3];
    public int[] menuCursor = new int[4];
    public int[] menuTypes = new int[4];
    public byte[] charmList = ids(40);
    public byte[] enchantList = new byte[0];
    public byte[] statRows = ids(17);
    // The cheats' charm packs: three charm ids each, and the set bonus they make (setBonusOf).
    public byte[][] charmPacks = {{1, 2, 3}, {16, 17, 18}, {31, 32, 33}};
    public int[] packSetBonuses = {0, 13, 26};
    // The paid offers by code (2-5): [0] the short number the messages go to, [1] the price of one
    // message, [2] the whole price; [2] / [1] messages buy the offer.
    public static int[][] cheatPrices = {{0, 1, 1}, {0, 1, 1}, {4444, 2, 4}, {4444, 3, 9}, {4444, 2, 4}, {4444, 3, 9}};
    // 1: a purchase ends with "Купили!" (0 would show the "Готово!" lines).
    public int payMode = 1;
    // The lines of offer 2 (drawResultScreen draws codes 3-5 itself).
    public String[][] cheatTexts = {{}, {}, {"Вы получите:", "10000 денег;", "Помни! Чит убьёт", "интерес к игре!" + cheatPrices[2][2] + "!",
            "Нажмите " + cheatPrices[2][2] / cheatPrices[2][1] + " раза ОК для", cheatPrices[2][1] + " подтверждений."}};
    // The offer shown: its code, state (0 asked, 1 sending, 2 bought, 3 refused, 4 one paid, more
    // to go), messages still to send, and the screen Назад returns to.
    private int cheatCode;
    int cheatState;
    int cheatCount;
    private int cheatBack;
    private int cheatRow;

    // Texts: texts[1][0][table][entry] (0 charm subtitles ... 13 weapon magic names).
    public String[][][][] texts = new String[2][1][14][0];
    public String[] eventNames = new String[0];
    public String[][] hintTexts = new String[0][];
    public String[] spellInfo = new String[0];
    public String[][] arenaTexts = new String[0][];
    public String[][] charmTexts = new String[2][0];
    public String[][] endingLines = new String[0][];

    // Online.
    public int score;
    public int highScore;
    public static int bestScore;
    public static PlayerInfo[] topPlayers = new PlayerInfo[0];
    public static int promoIndex;
    public String forumText = "";
    // The last ranking request failed (code -1): the list says so until 0 asks again.
    public boolean rankingFailed;
    // The game centre: [0]-[2] the games' pictures, [3] left arrow, [4] bar frame, [5] right arrow;
    // its page marks: even the page shown, odd the others.
    public Image[] promoImages;
    public Image[] promoPages;

    private int loadStep;
    private int helpPage;
    private byte[][] mainMenuCursor = new byte[1][3];
    private int menuMode;

    public GameState(GameScreen screen) {
        this.screen = screen;
        // The screen gets the same timers array, so both sides see the same counts.
        screen.setTimers(timers);
        splashImages[1] = loadImage("/img/logo.png");
        splashImages[2] = loadImage("/img/splash.png");
        player.effects = new int[20][12];
        // Only records whether a save exists; continueGame reads its contents later.
        vars[34] = readSave() == null ? 0 : 1;
        // Enemies grow with their type; a boss with its place in BOSS_TYPES, as the hero meets it
        // when the stages are played in order.
        for (int type = 1; type < enemyDefs.length; ++type) {
            // Type 0 gets no row; enemy() is never called with it here.
            boolean boss = type >= 14;
            // A boss missing from BOSS_TYPES gets place -1. For type 14 that means health 240,
            // attack 14 + (-5 / 2) = 12, defense 9.
            int place = FontTable.indexOf(type, BOSS_TYPES);
            // Examples: type 3 gets health 60, attack 10, defense 3, experience 25, gold 14. Boss
            // 26 (place 7) gets health 720, attack 14 + 35 / 2 = 31, defense 33. Bosses move 3 a
            // frame, others 2.
            enemyDefs[type] = new short[][]{{(short) (boss ? 300 + place * 60 : 30 + type * 10), (short) (boss ? 14 + place * 5 / 2 : 4 + type * 2),
                    (short) (boss ? 12 + place * 3 : type), (short) (10 + type * (boss ? 20 : 5)), (short) (5 + type * 3)}, {(short) (boss ? 3 : 2), (short) type}};
        }
    }

    // The list 0, 1, … count - 1.
    private static byte[] ids(int count) {
        byte[] ids = new byte[count];
        for (int i = 0; i < count; ++i) {
            ids[i] = (byte) i;
        }
        return ids;
    }

    private static Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (IOException e) {
            return null;
        }
    }

    // A sprite that only carries effect records, none of them shown until a screen sets one up.
    private static Sprite effectHolder() {
        // Set -1, so the holder's own sprite does not stand for any of the sets.
        Sprite sprite = new Sprite(-1, 0, 0);
        sprite.effects = new int[20][12];
        return sprite;
    }

    // Shows a picture of set 33 centred on the screen through a holder's effect slot.
    private static void showPicture(Sprite holder, int slot) {
        int[] effect = holder.effects[slot];
        // Set 33, action 0, step 0, at (120, 160), shown.
        effect[0] = 33;
        effect[3] = 120;
        effect[4] = 160;
        effect[8] = 1;
        // Mode 2 is never advanced by advanceEffects, so the picture stays on its first step.
        effect[11] = 2;
    }

    private void show(int id) {
        currentScreen[0] = id;
        // Screens that count timers[0] all start from 0.
        timers[0] = 0;
    }

    public void update() {
        switch (currentScreen[0]) {
            case SPLASH:
                // The splash stays 20 frames and the logo 25 before loading starts.
                if (++timers[0] >= 20) {
                    show(LOGO);
                }
                break;
            case LOGO:
                if (++timers[0] >= 25) {
                    show(LOADING);
                }
                break;
            case LOADING:
                // One load step a frame, so the loading bar is redrawn between steps.
                load(loadStep++);
                if (loadStep >= LOAD_STEPS) {
                    show(SOUND_PROMPT);
                }
                break;
            case STAGE_TITLE:
                // The name rises and shakes (animateText moves vars[87] to 3), then stays a while.
                if (vars[87] == 3 && ++timers[0] >= 20) {
                    show(PLAY);
                }
                break;
            case PLAY:
                updatePlay();
                break;
            case SAVING:
                // The save is written on the second frame, after the save screen has been drawn
                // once. Play resumes at frame 25.
                if (++timers[0] == 2) {
                    writeSave();
                } else if (timers[0] >= 25) {
                    show(PLAY);
                }
                break;
            case CHEAT_OFFER:
                // The message goes out once "Отправить..." has been seen.
                if (cheatState == 1 && ++timers[0] >= 3) {
                    // The send runs three frames after Ок, once the sending state has been drawn.
                    // A paid message counts down cheatCount: 4 means more to send, 2 means all
                    // paid. A refused one leaves the count and gives 3.
                    cheatState = sendMessage(cheatCode) ? (--cheatCount > 0 ? 4 : 2) : 3;
                    if (cheatState == 2) {
                        giveOffer(cheatCode);
                    }
                }
                break;
            case SET_REVEAL:
                // drawn by paintUnitSlots through animTick; timers[0] stays put here.
                ++screen.animTick;
                break;
            case ARENA_RECORD:
                // drawArenaRecord counts timers[0] itself.
                break;
            case ENDING:
                updateEnding();
                break;
            default:
                ++timers[0];
        }
    }

    // One step of loading: the sprite sets, then the images one a step, then the menus' holders,
    // then the texts and stages.
    private void load(int step) {
        try {
            if (step == 0) {
                // Must run first: the loading bar and every later draw read imageSlots and sets
                // from it.
                AnimationBank.load();
            } else if (step <= images.length) {
                // Steps 1-9 load /img/0.png to /img/8.png into images[0]-[8]. An image that fails
                // to load stays null.
                images[step - 1] = loadImage("/img/" + (step - 1) + ".png");
            } else if (step == images.length + 1) {
                cursorImages[0] = loadImage("/img/cursor0.png");
                cursorImages[1] = loadImage("/img/cursor1.png");
                showPicture(titleSprite, 0);
                showPicture(titleSprite, 3);
            } else {
                loadTexts();
                stageLines = AnimationBank.readLines("/stages.txt");
                loadEvents();
            }
        } catch (IOException e) {
            // Missing texts or stages leave nothing to play; the error stops the game.
            throw new RuntimeException(e.toString());
        }
    }

    // Reads /texts.txt: "@ a b" tables go to texts[a][b], "@ name" tables to the named fields.
    private void loadTexts() throws IOException {
        String[] lines = AnimationBank.readLines("/texts.txt");
        Hashtable tables = new Hashtable();
        Vector rows = null;
        for (int i = 0; i < lines.length; ++i) {
            // A line starting "@ " opens a new table. Every other line is a row of the last one,
            // so the file must start with a header or rows is null.
            if (lines[i].startsWith("@ ")) {
                rows = new Vector();
                // A repeated header replaces the earlier table of that name.
                tables.put(lines[i].substring(2), rows);
            } else {
                rows.addElement(fields(lines[i]));
            }
        }
        // "a b" keys need a from 0 to 9. texts[a] grows to hold the largest b seen.
        texts = new String[10][][][];
        for (Enumeration keys = tables.keys(); keys.hasMoreElements(); ) {
            String key = (String) keys.nextElement();
            int space = key.indexOf(' ');
            if (space > 0) {
                int a = Integer.parseInt(key.substring(0, space));
                int b = Integer.parseInt(key.substring(space + 1));
                if (texts[a] == null || texts[a].length <= b) {
                    String[][][] grown = new String[b + 1][][];
                    if (texts[a] != null) {
                        System.arraycopy(texts[a], 0, grown, 0, texts[a].length);
                    }
                    texts[a] = grown;
                }
                // Table "1 0" must be present: the pickup titles below and many screens read
                // texts[1][0].
                texts[a][b] = table(tables, key);
            }
        }
        // The pickup titles by text entry: items by id, from 53 the spells (charms 40-66).
        String[][] names = texts[1][0];
        // Entries 0-52 read field `entry` of row 4 of table "1 0", and 53-79 read fields 40-66 of
        // row 6. So row 4 needs at least 53 fields and row 6 at least 67. For example, entry 53
        // shows names[6][40].
        texts[0][0] = new String[80][];
        for (int entry = 0; entry < 80; ++entry) {
            texts[0][0][entry] = new String[]{entry < 53 ? "Нашли: " + names[4][entry] : names[6][entry - 53 + 40]};
        }
        charmTexts = table(tables, "charmTexts");
        // These single-row tables need at least one row; [0] of an empty table throws.
        eventNames = table(tables, "eventNames")[0];
        hintTexts = table(tables, "hints");
        spellInfo = table(tables, "spellInfo")[0];
        arenaTexts = table(tables, "arenaTexts");
        endingLines = table(tables, "ending");
    }

    // The "type" and "event" lines of /stages.txt (they follow the stage lines).
    private void loadEvents() {
        Vector[] placed = new Vector[placedEvents.length];
        for (int i = 0; i < stageLines.length; ++i) {
            // Stage lines are skipped before parsing, because their room words such as "0:2" are
            // not numbers.
            int[] v = stageLines[i].startsWith("stage ") ? null : numbers(stageLines[i]);
            if (stageLines[i].startsWith("type ")) {
                // Form: "type id kind entry". [0] stays 0.
                eventTable[v[0]] = new short[]{0, (short) v[1], (short) v[2]};
            } else if (stageLines[i].startsWith("event ")) {
                if (placed[v[0]] == null) {
                    placed[v[0]] = new Vector();
                }
                // Form: "event stage room id x [target]". Without a target the last int is 0.
                placed[v[0]].addElement(new int[]{v[1], v[2], v[3], v.length > 4 ? v[4] : 0});
            }
        }
        for (int stage = 0; stage < placed.length; ++stage) {
            int count = placed[stage] == null ? 0 : placed[stage].size();
            // Four ints an event, in file order. eventAt returns the first match, so on overlap
            // the earlier line wins.
            placedEvents[stage] = new int[count * 4];
            for (int i = 0; i < count; ++i) {
                System.arraycopy(placed[stage].elementAt(i), 0, placedEvents[stage], i * 4, 4);
            }
        }
    }

    // The numbers of a line after its first word.
    private static int[] numbers(String line) {
        String[] words = AnimationBank.words(line);
        int[] v = new int[words.length];
        for (int i = 0; i < v.length; ++i) {
            v[i] = Integer.parseInt(words[i]);
        }
        return v;
    }

    private static String[][] table(Hashtable tables, String key) {
        Vector rows = (Vector) tables.get(key);
        // An absent table gives an empty array, not null.
        String[][] table = new String[rows == null ? 0 : rows.size()][];
        if (rows != null) {
            rows.copyInto(table);
        }
        return table;
    }

    // The fields of a row; "word*n" stands for "word 1" … "word n".
    private static String[] fields(String row) {
        Vector fields = new Vector();
        int start = 0;
        // `<=` lets a trailing '|' give one last empty field, and "a||b" gives three fields.
        while (start <= row.length()) {
            int end = row.indexOf('|', start);
            String field = row.substring(start, end < 0 ? row.length() : end);
            int star = field.lastIndexOf('*');
            // A '*' at index 0 stays literal. Anything after a '*' that is not a number throws
            // NumberFormatException.
            if (star > 0) {
                int n = Integer.parseInt(field.substring(star + 1));
                for (int i = 1; i <= n; ++i) {
                    fields.addElement(field.substring(0, star) + " " + i);
                }
            } else {
                fields.addElement(field);
            }
            start = end < 0 ? row.length() + 1 : end + 1;
        }
        String[] result = new String[fields.size()];
        fields.copyInto(result);
        return result;
    }

    public void render() {
        switch (currentScreen[0]) {
            case SPLASH:
                GameScreen.drawSplash(splashImages, 2);
                break;
            case LOGO:
                screen.drawLogo(splashImages);
                break;
            case LOADING:
                // loadStep > 0 is checked first, because imageSlots[36] is null until step 0 has
                // read the sets. The bar appears only once its image slot has loaded.
                if (loadStep > 0 && images[imageSlots[36][0]] != null) {
                    screen.drawLoadingBar(images, loadStep, LOAD_STEPS);
                }
                break;
            case SOUND_PROMPT:
                screen.paintSoundPrompt(images);
                break;
            case MAIN_MENU:
                screen.drawMainMenu(mainMenuCursor, menuMode, titleSprite, images, cursorImages);
                break;
            case OPTIONS:
                screen.drawSoundMenu(images, null);
                break;
            case HELP:
                screen.drawRulesPage(images, uiSprite, helpPage, HELP_PAGES);
                break;
            case ABOUT:
                screen.drawAboutScreen(images);
                break;
            case QUIT:
                screen.drawQuitConfirm(images);
                break;
            case STORY:
                screen.paintTextPanel(images, texts[4], 0, 0, 0);
                screen.drawResetButton();
                break;
            case STAGE_TITLE:
                renderPlay();
                if (vars[87] < 3) {
                    screen.animateText(true, currentStage, texts[1][0]);
                } else {
                    screen.drawCenteredText(currentStage, texts[1][0]);
                }
                break;
            case PLAY:
                renderPlay();
                break;
            case SAVING:
                renderPlay();
                screen.drawSaveScreen(images, timers[0] < 10 ? 0 : 1);
                break;
            case PAUSE:
                screen.drawPauseScreen(images);
                break;
            case LEVEL_UP:
                renderPlay();
                screen.drawLevelUp(images, uiSprite, player);
                break;
            case MENU:
                screen.drawMenu(images, uiSprite, menuRows, menuSelected);
                break;
            case CHARACTER:
                renderCharacter();
                break;
            case MENU_MAP:
                screen.drawLevelMap(images, 0, uiSprite, rooms, doors, visited, roomSizes, player.x, player.y, rooms[room * 5 + 1], 0);
                break;
            case EXIT_CONFIRM:
                screen.drawExitConfirm(images);
                break;
            case WEAPON_UP:
                renderPlay();
                screen.drawTrialResult(images, uiSprite, oldWeaponLevel, player);
                break;
            case DEATH:
                screen.drawMessageList(images, (byte) deathRow);
                break;
            case EVENT_PANEL:
            case EVENT_DIALOG:
                renderPlay();
                break;
            case BOSS:
                // Before the fight (timeMode -1) the boss intro shows with its place in BOSS_TYPES
                // plus 1. After it, play shows with the time.
                if (timeMode < 0) {
                    screen.drawEnemyInfo(images, uiSprite, (short) bosses[0].typeId, FontTable.indexOf(bosses[0].typeId, BOSS_TYPES) + 1);
                } else {
                    renderPlay();
                    screen.drawTimeRecord(images, battleTime, (short) timeMode);
                }
                break;
            case HERO_STATUS:
                screen.drawHeroStatus(images, uiSprite);
                break;
            case SET_REVEAL:
                renderPlay();
                screen.paintUnitSlots(images, weaponRows);
                break;
            case ENDING:
                renderEnding();
                break;
            case ARENA_FAIL:
                screen.drawMessageList(images, (byte) 0);
                break;
            case ARENA_RECORD:
                screen.drawArenaRecord(images);
                break;
            case RECORDS:
                // topPlayers is null while a ranking request is pending; onRequestFailed sets it
                // to an empty array.
                if (topPlayers == null) {
                    GameScreen.drawLoadingTopList();
                } else {
                    screen.drawTopList();
                    if (rankingFailed) {
                        screen.drawShadowedText("Загрузка не удалась", 120, 160, 17, GameScreen.graphics, FontTable.fonts[0], 0xffffff, 0x6e130c, 0);
                    }
                }
                break;
            case PROMO:
                screen.drawPromo(promoImages, promoPages, 0);
                break;
            case FORUM:
            case FORUM_TEXT:
            case FORUM_FAILED:
                screen.drawForumScreen(currentScreen[0]);
                break;
            case SHOP:
                countBag();
                screen.drawShopScreen(images, uiSprite, (byte) shopMessage, bag, GOODS, (byte) shopState, buyCursor, player, texts[1][0]);
                break;
            case SHOP_SELL:
                countBag();
                screen.drawShop(images, uiSprite, (byte) shopMessage, bag, sellItems, sellList, weaponRows, (byte) shopState, sellCursor, player, texts[1][0]);
                break;
            case CHEATS:
                screen.drawPriceMenu(images, uiSprite, cheatRow);
                break;
            case CHEAT_PACKS:
                screen.drawCharacterCard(images, charmPacks, uiSprite, new byte[]{(byte) vars[128]});
                break;
            case CHEAT_OFFER:
                screen.drawResultScreen(images, cheatCode, cheatState, cheatCount, cheatTexts);
                break;
            case ENCHANT:
                screen.drawShopPage(images, weaponRows, enchantList, uiSprite, charmStates, (byte) enchantPage, (byte) enchantMode,
                        menuItems[menuDepth], player, texts[1][0]);
                break;
        }
    }

    // Draws an effect record: [0] set, [1] action, [2] step, [3] x, [4] y, ... [8] shown.
    public void drawEffect(int[] effect, int cameraX, int cameraY) {
        if (effect != null && effect[8] == 1) {
            screen.drawAnimation(effect, effect[3], effect[4], 0, images, cameraX, cameraY);
        }
    }

    // Keys: the digits as numbers, soft keys and arrows as they come (arrows read as 2, 8, 4, 6, 5).
    private static int keyOf(int keyCode) {
        // The negative codes -1 to -5 (up, down, left, right, fire) become the keypad numbers 2,
        // 8, 4, 6 and 5. The same branches then handle both.
        switch (keyCode) {
            case -1:
                return 2;
            case -2:
                return 8;
            case -3:
                return 4;
            case -4:
                return 6;
            case -5:
                return 5;
            default:
                // Soft keys stay negative. '*' and '#' pass as their character codes, which
                // playKey matches.
                return keyCode >= '0' && keyCode <= '9' ? keyCode - '0' : keyCode;
        }
    }

    public void handleKey(int keyCode) {
        int key = keyOf(keyCode);
        // Ок is the 5 key, the fire key, or the left soft key.
        boolean ok = key == 5 || keyCode == KEY_LEFT_SOFT;
        switch (currentScreen[0]) {
            case SOUND_PROMPT:
                if (keyCode == KEY_LEFT_SOFT || keyCode == KEY_RIGHT_SOFT) {
                    SoundSettings.setEnabled(keyCode == KEY_LEFT_SOFT);
                    vars[73] = 0;
                    show(MAIN_MENU);
                }
                break;
            case MAIN_MENU:
                // The first key only turns the title into the menu list.
                if (vars[73] == 0) {
                    vars[73] = 1;
                } else if (menuMode == 1) {
                    // The restart question: Да starts over, Нет returns to the list.
                    if (keyCode == KEY_LEFT_SOFT || keyCode == KEY_RIGHT_SOFT) {
                        menuMode = 0;
                        if (keyCode == KEY_LEFT_SOFT) {
                            newGame();
                        }
                    }
                } else if (key == 2 || key == 4 || key == 8 || key == 6) {
                    // With a save the list has 9 entries, including Продолжить; without one it has
                    // 8.
                    int count = vars[34] > 0 ? 9 : 8;
                    // Adding count - 1 moves back one place, wrapping round.
                    int step = key == 2 || key == 4 ? count - 1 : 1;
                    mainMenuCursor[0][0] = (byte) ((mainMenuCursor[0][0] + step) % count);
                } else if (ok) {
                    // Without a save, cursor entries from 1 on skip selectMenuEntry's entry 1
                    // (continue): cursor 1 opens entry 2, the options.
                    selectMenuEntry(mainMenuCursor[0][0] + (vars[34] > 0 || mainMenuCursor[0][0] == 0 ? 0 : 1));
                }
                break;
            case OPTIONS:
                if (key == 4 || key == 6) {
                    SoundSettings.changeVolume(key == 4 ? -1 : 1);
                } else if (keyCode == KEY_RIGHT_SOFT) {
                    show(backScreen);
                }
                break;
            case HELP:
                if (key == 4 || key == 6) {
                    // Adding HELP_PAGES - 1 turns back one page, wrapping round.
                    helpPage = (helpPage + (key == 4 ? HELP_PAGES - 1 : 1)) % HELP_PAGES;
                } else if (keyCode == KEY_RIGHT_SOFT) {
                    show(backScreen);
                }
                break;
            case ABOUT:
                if (keyCode == KEY_RIGHT_SOFT) {
                    show(MAIN_MENU);
                }
                break;
            case QUIT:
                if (keyCode == KEY_LEFT_SOFT) {
                    screen.stop();
                } else if (keyCode == KEY_RIGHT_SOFT) {
                    show(MAIN_MENU);
                }
                break;
            case STORY:
                if (keyCode == KEY_RIGHT_SOFT) {
                    onStoryEnd();
                }
                break;
            case PLAY:
                if (keyCode == KEY_LEFT_SOFT) {
                    menuSelected[0] = 0;
                    show(MENU);
                } else if (keyCode == KEY_RIGHT_SOFT) {
                    openTab(0);
                    show(CHARACTER);
                } else {
                    playKey(key);
                }
                break;
            case MENU:
                menuKey(keyCode, key, ok);
                break;
            case CHARACTER:
                characterKey(keyCode, key, ok);
                break;
            case MENU_MAP:
                if (keyCode == KEY_RIGHT_SOFT) {
                    show(MENU);
                }
                break;
            case EXIT_CONFIRM:
                if (keyCode == KEY_LEFT_SOFT) {
                    vars[73] = 1;
                    menuMode = 0;
                    show(MAIN_MENU);
                } else if (keyCode == KEY_RIGHT_SOFT) {
                    show(MENU);
                }
                break;
            case PAUSE:
                // Any key leaves the pause.
                show(pausedFrom);
                break;
            case LEVEL_UP:
            case WEAPON_UP:
                if (ok) {
                    show(PLAY);
                }
                break;
            case DEATH:
                deathKey(keyCode);
                break;
            case EVENT_PANEL:
            case SET_REVEAL:
                if (ok || keyCode == KEY_RIGHT_SOFT) {
                    show(currentScreen[0] == SET_REVEAL ? statusFrom : PLAY);
                }
                break;
            case EVENT_DIALOG:
                if (ok) {
                    eventOk();
                } else if (keyCode == KEY_RIGHT_SOFT && currentStage == 29 && arenaPhase == 2) {
                    // Назад at the endless arena's go-on question ends the run with its record.
                    finishArena();
                } else if (keyCode == KEY_RIGHT_SOFT) {
                    show(PLAY);
                }
                break;
            case ARENA_FAIL:
                if (ok) {
                    leaveArena();
                }
                break;
            case ARENA_RECORD:
                if (ok) {
                    keepRecord();
                }
                break;
            case BOSS:
                if (ok) {
                    // Only the time screen after the last stage's boss leads to the ending; Ок at
                    // the intro goes back to play.
                    boolean last = timeMode >= 0 && currentStage == LAST_STAGE;
                    timeMode = -1;
                    if (last) {
                        // The ending picture starts 120 above its place; updateEnding slides it
                        // down.
                        screen.slideOffset = -120;
                        show(ENDING);
                    } else {
                        show(PLAY);
                    }
                }
                break;
            case HERO_STATUS:
                if (ok) {
                    show(statusFrom);
                }
                break;
            case ENDING:
                if (keyCode == KEY_RIGHT_SOFT) {
                    toTitle();
                }
                break;
            case RECORDS:
                if (key == 0) {
                    requestRanking();
                } else if (keyCode == KEY_RIGHT_SOFT) {
                    show(MAIN_MENU);
                }
                break;
            case PROMO:
                if (keyCode == KEY_LEFT_SOFT) {
                    screen.openUrl(FORUM_URL);
                } else if (keyCode == KEY_RIGHT_SOFT) {
                    show(MAIN_MENU);
                }
                break;
            case FORUM:
                if (keyCode == KEY_LEFT_SOFT) {
                    screen.getMboxClient().requestText();
                } else if (keyCode == KEY_RIGHT_SOFT) {
                    show(backScreen);
                }
                break;
            case FORUM_TEXT:
            case FORUM_FAILED:
                // && binds first: the right soft key always returns; the left one does only on the
                // forum text.
                if (keyCode == KEY_RIGHT_SOFT || keyCode == KEY_LEFT_SOFT && currentScreen[0] == FORUM_TEXT) {
                    show(FORUM);
                }
                break;
            case SHOP:
                buyKey(keyCode, key, ok);
                break;
            case SHOP_SELL:
                sellKey(keyCode, key, ok);
                break;
            case CHEATS:
                if (key == 2 || key == 8) {
                    // Adding 2 modulo 3 moves up one row.
                    cheatRow = (cheatRow + (key == 2 ? 2 : 1)) % 3;
                } else if (keyCode == KEY_RIGHT_SOFT) {
                    show(MENU);
                } else if (ok) {
                    if (cheatRow == 2) {
                        show(CHEAT_PACKS);
                    } else {
                        // Rows 0 and 1 are offers 2 and 3; row 2 opens the charm packs, whose own
                        // offer is 4.
                        openOffer(2 + cheatRow, CHEATS);
                    }
                }
                break;
            case CHEAT_PACKS:
                if (key == 4 || key == 6) {
                    // Adding length - 1 moves back one pack.
                    vars[128] = (vars[128] + (key == 4 ? charmPacks.length - 1 : 1)) % charmPacks.length;
                } else if (key == 5) {
                    openOffer(4, CHEAT_PACKS);
                } else if (keyCode == KEY_LEFT_SOFT) {
                    openEnchant();
                } else if (keyCode == KEY_RIGHT_SOFT) {
                    show(CHEATS);
                }
                break;
            case CHEAT_OFFER:
                offerKey(keyCode, ok);
                break;
            case ENCHANT:
                enchantKey(keyCode, key, ok);
                break;
        }
    }

    // The enchant screen over the equipped weapon; its list holds charms 0-39.
    private void openEnchant() {
        if (enchantList.length == 0) {
            // Built once: charm ids 0-39.
            enchantList = ids(charmStates.length);
        }
        menuDepth = 0;
        menuCursor[0] = 0;
        menuItems[0] = new byte[4][3];
        enchantPage = 0;
        enchantMode = 0;
        // setBonus must be current before the screen first draws it.
        updateSetBonus();
        show(ENCHANT);
    }

    // Page 0: 2/8 choose a slot, Чары (left soft key) opens the charms for an open slot, 0 asks to
    // remove all charms, 5 offers the cheat weapon. Page 1: 2/8 move, Ок asks to insert (at the
    // crystal only). Pages 2 and 3: Ок goes on, Назад back.
    private void enchantKey(int keyCode, int key, boolean ok) {
        byte[][] cursor = menuItems[menuDepth];
        byte[] weapon = weaponRows[player.equippedItem];
        // Slot s (0-2) keeps its state at 3 + 2s and its charm at 4 + 2s.
        int slot = 3 + cursor[0][1] * 2;
        boolean back = keyCode == KEY_RIGHT_SOFT;
        if (enchantPage == 0) {
            if (key == 2 || key == 8) {
                // The row on screen and the index are both the slot, since the list is only three
                // rows long. Adding 2 moves up.
                cursor[0][0] = cursor[0][1] = (byte) ((cursor[0][1] + (key == 2 ? 2 : 1)) % 3);
            } else if (keyCode == KEY_LEFT_SOFT && weapon[slot] != -1) {
                // Only an unlocked slot (state not -1) opens the charm list.
                setEnchantPage(1, 0);
                screen.computeTextBounds();
            } else if (key == 5) {
                // Offer 5 reads vars[85] to pick the weapon row, vars[85] + 1.
                vars[85] = player.weaponType;
                openOffer(5, ENCHANT);
            } else if (key == 0) {
                setEnchantPage(2, 1);
            } else if (back) {
                show(CHEAT_PACKS);
            }
        } else if (enchantPage == 1) {
            if (enchantMode == 1) {
                if (ok || back) {
                    enchantMode = 0;
                }
            } else if (key == 2 || key == 8) {
                moveCursor(cursor[1], key, enchantList.length);
                screen.computeTextBounds();
            } else if (ok) {
                // The crystal is the save room's (kind 2).
                boolean crystal = rooms[room * 5 + 4] == 2;
                // Outside a save room this shows mode 1 on page 1 instead of asking.
                setEnchantPage(crystal ? 2 : 1, crystal ? 0 : 1);
            } else if (back) {
                setEnchantPage(0, 0);
            }
        } else if (enchantPage == 2) {
            if (ok && enchantMode == 0) {
                // Mode 0 of the question inserts the charm; mode 1 came from key 0 and clears
                // every slot.
                setEnchantPage(3, insertCharm());
            } else if (ok) {
                for (int i = 3; i < 9; i += 2) {
                    // Filled slots (1) open to 0; locked ones (-1) stay locked.
                    weapon[i] = (byte) Math.min(weapon[i], 0);
                }
                updateSetBonus();
                setEnchantPage(3, 2);
            } else if (back) {
                setEnchantPage(enchantMode == 0 ? 1 : 0, 0);
            }
        } else if (enchantMode == 0 || enchantMode == 2) {
            // Outcomes 0 (inserted) and 2 (cleared) end at the weapon page.
            if (ok) {
                setEnchantPage(0, 0);
            }
        } else if (ok && enchantMode == 3) {
            // Remove the slot's charm, then insert the chosen one.
            weapon[slot] = 0;
            updateSetBonus();
            enchantMode = insertCharm();
        } else if (ok && enchantMode == 4) {
            // The cost is levelUpCosts at the place of the type's rank colour. The second colour
            // costs 200.
            int cost = levelUpCosts[FontTable.indexOf(GameScreen.getRankColor(player.weaponType), rankColors)];
            if (player.gold[0] < cost) {
                enchantMode = 1;
            } else {
                player.gold[0] -= cost;
                // equip() reloads the raised level into the hero, so the insertCharm call after it
                // checks the new level.
                weaponRows[player.equippedItem][2] = (byte) (player.weaponLevel + 1);
                weaponExperience[player.equippedItem] = 0;
                equip(player.equippedItem);
                enchantMode = insertCharm();
            }
        } else if (ok || back) {
            setEnchantPage(1, 0);
        }
    }

    private void setEnchantPage(int page, int mode) {
        enchantPage = page;
        enchantMode = mode;
        // menuCursor of the depth is 0 on the weapon page and 1 on any other.
        menuCursor[menuDepth] = page == 0 ? 0 : 1;
    }

    // Puts the chosen charm into the chosen slot of the equipped weapon; the outcome as page 3
    // shows it: 0 inserted, 1 not enough gold, 3 the slot has a charm, 4 the weapon's level is
    // below the charm's rank, 5 the charm isn't learned.
    private int insertCharm() {
        byte[][] cursor = menuItems[menuDepth];
        byte[] weapon = weaponRows[player.equippedItem];
        int slot = 3 + cursor[0][1] * 2;
        int charm = enchantList[cursor[1][0]];
        int price = enchantPrice(player.weaponLevel, GameScreen.getRankColor(player.weaponType), charm);
        // The order of the checks decides which message shows when several fail. Gold is taken
        // only when all pass.
        if (charmStates[charm][0] != 1) {
            return 5;
        } else if (weapon[slot] == 1) {
            return 3;
        } else if (player.weaponLevel <= rankOf(charm)) {
            // The level must exceed the charm's rank: a rank 2 charm needs level 3.
            return 4;
        } else if (player.gold[0] < price) {
            return 1;
        }
        player.gold[0] -= price;
        weapon[slot] = 1;
        weapon[slot + 1] = (byte) charm;
        // May switch to SET_REVEAL; statusFrom then brings the hero back to this screen.
        revealSet();
        return 0;
    }

    // The set bonus of the equipped weapon: the ranks of its filled slots (-1 for the others).
    void updateSetBonus() {
        byte[] weapon = weaponRows[player.equippedItem];
        for (int i = 0; i < 3; ++i) {
            slotRanks[i] = weapon[3 + i * 2] == 1 ? rankOf(weapon[4 + i * 2]) : -1;
        }
        setBonus = setBonusOf(slotRanks);
    }

    // The paid offers: Ок sends one message; after a paid one (state 4) Ок sends the next, and
    // after the last the offer is given (state 2). A refused message (state 3) gives nothing.
    private void offerKey(int keyCode, boolean ok) {
        if (cheatState == 2 && ok) {
            show(cheatBack);
        } else if (cheatState == 3 && ok) {
            cheatState = 0;
        } else if ((cheatState == 0 || cheatState == 4) && ok) {
            // While cheatState is 1 no key does anything; update() sends and moves it on.
            cheatState = 1;
            timers[0] = 0;
        } else if ((cheatState == 0 || cheatState == 4) && keyCode == KEY_RIGHT_SOFT) {
            show(cheatBack);
        }
    }

    private void openOffer(int code, int back) {
        cheatCode = code;
        cheatState = 0;
        // The number of messages an offer takes: 4 / 2 = 2 for offer 2, 9 / 3 = 3 for offer 3.
        cheatCount = cheatPrices[code][2] / cheatPrices[code][1];
        cheatBack = back;
        show(CHEAT_OFFER);
    }

    // Sends one message for an offer through the messaging API; false when it isn't sent.
    private static boolean sendMessage(int code) {
        MessageConnection connection = null;
        try {
            // The message goes to the offer's short number through the messaging API.
            connection = (MessageConnection) Connector.open("sms://" + cheatPrices[code][0]);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText("CHEAT " + code);
            connection.send(message);
            return true;
        } catch (IOException e) {
            return false;
        } catch (SecurityException e) {
            // Thrown when the platform or the user does not allow the message; it counts as not
            // sent.
            return false;
        } finally {
            // Closed whether or not the send went through.
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e) {
                }
            }
        }
    }

    // What an offer gives: 2 gold; 3 gold, three each of items 28 (weapon magic) and 29 (weapon
    // quality) and experience three times (vars[86]); 4 the charm pack vars[128] into the
    // weapon's slots; 5 the weapon of type vars[85] at +9 (rank 8), its skill and magic +5.
    private void giveOffer(int code) {
        if (code == 2) {
            player.gold[0] += 10000;
        } else if (code == 3) {
            player.gold[0] += 100000;
            itemCounts[28] += 3;
            itemCounts[29] += 3;
            vars[86] = 1;
        } else if (code == 4) {
            byte[] weapon = weaponRows[player.equippedItem];
            for (int i = 0; i < 3; ++i) {
                weapon[3 + i * 2] = 1;
                weapon[4 + i * 2] = charmPacks[vars[128]][i];
            }
            updateSetBonus();
        } else if (code == 5) {
            byte[] weapon = weaponRows[vars[85] + 1];
            // Owned, level 4, skill kind 2 with value 5, rank 8, magic bonus 5.
            weapon[0] = 1;
            weapon[2] = 4;
            weapon[9] = 2;
            weapon[10] = 5;
            weapon[11] = 8;
            weapon[12] = 5;
            for (int i = 0; i < 3; ++i) {
                // Locked slots (-1) open; filled ones keep their charms.
                weapon[3 + i * 2] = (byte) Math.max(0, weapon[3 + i * 2]);
            }
            equip(vars[85] + 1);
        }
    }

    // The in-game menu: 2/8 move, Ок opens the row's screen, Назад goes back to play. The shop is
    // closed while locks[3] is 0 and in the arenas.
    private void menuKey(int keyCode, int key, boolean ok) {
        if (key == 2 || key == 8) {
            menuSelected[0] = (byte) ((menuSelected[0] + (key == 2 ? menuRows.length - 1 : 1)) % menuRows.length);
        } else if (keyCode == KEY_RIGHT_SOFT) {
            show(PLAY);
        } else if (ok) {
            int code = menuRows[menuSelected[0]];
            // Ок on the shop does nothing until the portal hall's save room has set locks[3], and
            // nothing in any arena.
            if (code == SHOP && (locks[3] == 0 || isArena())) {
                return;
            }
            // Help, options and the forum return here instead of to the main menu.
            backScreen = MENU;
            helpPage = 0;
            show(code);
        }
    }

    // Opens tab `tab` of the character menu with its list at the top.
    private void openTab(int tab) {
        menuDepth = 0;
        menuCursor[0] = 0;
        menuTypes[0] = TABS[tab];
        // A new cursor for each tab, so each tab opens at its top row.
        menuItems[0][0] = new byte[3];
        dialog = 0;
        // Rebuilt on each opening, so weapons and items gained since then show.
        ownedWeapons = owned(0, weaponRows.length, true);
        ownedItems = owned(0, itemCounts.length, false);
        screen.computeTextBounds();
    }

    // The weapon rows or the item ids from `from` up to `to` (excluded) that the hero has.
    private byte[] owned(int from, int to, boolean weapons) {
        Vector list = new Vector();
        for (int i = from; i < to; ++i) {
            if (weapons ? weaponRows[i][0] == 1 : itemCounts[i] > 0) {
                // Ids are stored as bytes, so this holds for ids up to 127.
                list.addElement(new Byte((byte) i));
            }
        }
        byte[] result = new byte[list.size()];
        for (int i = 0; i < result.length; ++i) {
            result[i] = ((Byte) list.elementAt(i)).byteValue();
        }
        return result;
    }

    private void characterKey(int keyCode, int key, boolean ok) {
        int tab = FontTable.indexOf(menuTypes[0], TABS);
        byte[] cursor = menuItems[0][0];
        if (dialog == 3) {
            if (ok) {
                dialog = 0;
                ownedItems = owned(0, itemCounts.length, false);
                // When the last of an item was used up, a cursor past the end of the Вещи list
                // goes back to the top.
                if (cursor[0] >= ownedItems.length && tab == 2) {
                    cursor[0] = cursor[1] = cursor[2] = 0;
                }
            }
            return;
        }
        if (dialog == 2) {
            if (ok) {
                useResult = applyItem(ownedItems[cursor[0]]);
                dialog = 3;
            } else if (keyCode == KEY_RIGHT_SOFT) {
                dialog = 0;
            }
            return;
        }
        if (key == 4 || key == 6) {
            int next = (tab + (key == 4 ? TABS.length - 1 : 1)) % TABS.length;
            // The Вещи tab needs an item to show.
            if (TABS[next] == TAB_ITEMS && owned(0, itemCounts.length, false).length == 0) {
                // Only one tab is skipped. That is enough because the other tabs always have
                // something to show.
                next = (next + (key == 4 ? TABS.length - 1 : 1)) % TABS.length;
            }
            openTab(next);
        } else if (key == 2 || key == 8) {
            // The hero tab has no list; an empty list ignores 2 and 8, since moveCursor would
            // divide by 0.
            int count = tab == 1 ? ownedWeapons.length : tab == 2 ? ownedItems.length : tab == 3 ? charmList.length : tab == 4 ? statRows.length : 0;
            if (count > 0) {
                moveCursor(cursor, key, count);
                screen.computeTextBounds();
            }
        } else if (keyCode == KEY_RIGHT_SOFT) {
            show(PLAY);
        } else if (ok && tab == 1) {
            int row = ownedWeapons[cursor[0]];
            // 1 tells the dialog the weapon was already the one in hand.
            useResult = row == player.equippedItem ? 1 : 0;
            equip(row);
            dialog = 3;
        } else if (ok && tab == 2 && ownedItems.length > 0) {
            int item = ownedItems[cursor[0]];
            // Only these items ask to be used; 23 (the phantom) is used from the death screen.
            if (item >= 16 && item <= 22 || item >= 24 && item <= 29) {
                dialog = 2;
            }
        }
    }

    // Uses an item from the Вещи tab. 0: used; 1: it can't be (full, or at the maximum); 2: the
    // hero-level item was used, or the weapon lacks what the item raises.
    private int applyItem(int item) {
        byte[] weapon = weaponRows[player.equippedItem];
        if (item >= 16 && item <= 19) {
            // Potions 16-18 and 19 are refused at full health or mana; 20 is always taken.
            int[] stat = item == 19 ? player.mana : player.health;
            if (stat[0] >= stat[1]) {
                return 1;
            }
        } else if (item == 21) {
            return 1;
        } else if (item == 22) {
            useItem(item);
            // useItem has taken the item and opened HERO_STATUS, so the steps below are skipped.
            return 2;
        } else if (item == 24) {
            // Opens the first locked charm slot.
            for (int slot = 0; slot < 3; ++slot) {
                if (weapon[3 + slot * 2] == -1) {
                    weapon[3 + slot * 2] = 0;
                    break;
                }
            }
        } else if (item == 25) {
            // Weapon level stops at 4.
            weapon[2] = (byte) Math.min(4, weapon[2] + 1);
        } else if (item == 26) {
            weaponExperience[player.equippedItem] += 100;
        } else if (item == 27) {
            if (weapon[9] == -1) {
                return 2;
            }
            if (weapon[10] >= 99) {
                return 1;
            }
            weapon[10] += 5;
        } else if (item == 28) {
            if (weaponMagic[player.weaponType][0] == -1) {
                return 2;
            }
            if (weapon[12] >= 9) {
                return 1;
            }
            // A bonus of -1 (none yet) becomes 1.
            weapon[12] = (byte) Math.max(1, weapon[12] + 1);
        } else if (item == 29) {
            if (weapon[11] >= 9) {
                return 1;
            }
            ++weapon[11];
        }
        // Items 16-20 are counted down inside useItem, so each use takes exactly one.
        if (item >= 16 && item <= 20) {
            useItem(item);
        } else {
            --itemCounts[item];
        }
        // Reloads the row into the hero and the set bonus, after any weapon byte changed.
        equip(player.equippedItem);
        return 0;
    }

    private void renderCharacter() {
        byte[][] cursor = menuItems[0];
        switch (menuTypes[0]) {
            case TAB_HERO:
                screen.drawHeroStats(images, equipBonus, weaponRows, player);
                break;
            case TAB_SWORD:
                screen.drawItemInfo(images, (byte) dialog, (byte) useResult, uiSprite, weaponRows, weaponExperience, ownedWeapons, cursor, player, texts[1]);
                break;
            case TAB_ITEMS:
                screen.drawItemDialog(images, (byte) dialog, uiSprite, ownedItems, cursor, itemCounts, texts[1][0]);
                break;
            case TAB_CHARMS:
                screen.drawCharmsScreen(images, uiSprite, charmList, charmStates, cursor, player, texts[1][0]);
                break;
            case TAB_STATS:
                screen.drawStatsTab(images, uiSprite, statRows, cursor, texts[1][0]);
                break;
        }
    }

    // Entries as menuItemsWithContinue numbers them.
    private void selectMenuEntry(int entry) {
        // Screens opened from here return to the main menu.
        backScreen = MAIN_MENU;
        switch (entry) {
            case 0:
                // With a save, starting over asks first (menuMode 1).
                if (vars[34] > 0) {
                    menuMode = 1;
                } else {
                    newGame();
                }
                break;
            case 1:
                continueGame();
                break;
            case 2:
                show(OPTIONS);
                break;
            case 3:
                helpPage = 0;
                show(HELP);
                break;
            case 4:
                show(ABOUT);
                break;
            case 5:
                // The game centre's pictures load on the first visit only.
                if (promoImages == null) {
                    promoImages = new Image[6];
                    for (int i = 0; i < 3; ++i) {
                        promoImages[i] = loadImage("/img/promo" + i + ".png");
                    }
                    promoImages[3] = loadImage("/img/promoleft.png");
                    promoImages[4] = loadImage("/img/promobar.png");
                    promoImages[5] = loadImage("/img/promoright.png");
                    promoPages = new Image[6];
                    for (int i = 0; i < 6; ++i) {
                        // Pages 0, 2 and 4 use promopage0; 1, 3 and 5 use promopage1.
                        promoPages[i] = loadImage("/img/promopage" + (i % 2) + ".png");
                    }
                }
                show(PROMO);
                break;
            case 6:
                // The higher of the run's score and the best seen is sent.
                bestScore = score > highScore ? score : highScore;
                screen.getMboxClient().submitScore(bestScore);
                requestRanking();
                show(RECORDS);
                break;
            case 7:
                show(FORUM);
                break;
            case 8:
                show(QUIT);
                break;
        }
    }

    // A new game: the hero's starting stats and sword, then the story of stage 0.
    private void newGame() {
        // vars is cleared, but whether a save exists must survive.
        int saveExists = vars[34];
        // charmStates, unlocked, mastery, the arena records and other fields not set here carry
        // over from the game before. continueGame then loads them from the save.
        vars = new int[130];
        vars[34] = saveExists;
        // Returning to the main menu later shows the list, not the title.
        vars[73] = 1;
        player = new Hero(0, 0, 0);
        player.effects = new int[20][12];
        setStat(player.level, 1, 1);
        setStat(player.health, 100, 100);
        setStat(player.mana, 50, 50);
        setStat(player.attack, 10, 10);
        setStat(player.defense, 5, 5);
        player.experience[1] = 100;
        player.gold[0] = 100;
        weaponRows = new byte[11][];
        // The starting sword: owned, type 0, level 1, first slot open, two slots locked, no skill,
        // rank 0, no magic bonus.
        weaponRows[0] = new byte[]{1, 0, 1, 0, 0, -1, 0, -1, 0, -1, -1, 0, -1};
        for (int row = 1; row < weaponRows.length; ++row) {
            // Types 3-9 have a skill (the three kinds in turn, value 10; -1 none); the rank is the type.
            byte type = (byte) (row - 1);
            // Skill kinds run 0, 1, 2 from type 3: type 3 has kind 0, type 4 kind 1, type 6 kind 0
            // again.
            weaponRows[row] = new byte[]{0, type, 1, 0, 0, -1, 0, -1, 0, (byte) (type < 3 ? -1 : type % 3), (byte) (type < 3 ? -1 : 10), type, -1};
        }
        weaponExperience = new int[11];
        itemCounts = new int[65];
        // The hero starts with three of potion 16 and two of 19.
        itemCounts[16] = 3;
        itemCounts[19] = 2;
        currentStage = 0;
        room = 0;
        playTime = new int[2];
        eventsDone = new int[256];
        timeMode = -1;
        // Sets the hero's weapon fields and the set bonus from row 0.
        equip(0);
        screen.selected = 0;
        screen.animStep = 0;
        screen.animFrame = 0;
        screen.animPhase = 0;
        show(STORY);
    }

    private static void setStat(int[] stat, int now, int max) {
        // [0] is now, [1] the maximum, [2] the value shown as the old one by the level-up screen.
        stat[0] = now;
        stat[1] = max;
        stat[2] = now;
    }

    // Makes weapon row `row` the hero's weapon.
    void equip(int row) {
        player.equippedItem = row;
        player.weaponType = weaponRows[row][1];
        player.weaponLevel = weaponRows[row][2];
        player.weaponRank = weaponRows[row][11];
        updateSetBonus();
    }

    public void onStoryEnd() {
        // Set back from 0, the value newGame gave it.
        screen.selected = -1;
        enterStage(currentStage, room);
        vars[87] = 0;
        vars[88] = 0;
        show(STAGE_TITLE);
    }

    // Builds a stage from its line of /stages.txt: its rooms left to right, each its own type.
    void enterStage(int stage, int startRoom) {
        currentStage = stage;
        entryFlags[stage][0] = 1;
        event = 0;
        // The hint of event 14 follows the furthest stage reached.
        vars[10] = isArena() ? vars[10] : Math.max(vars[10], stage);
        // The words after "stage <n>": the rooms.
        String[] words = AnimationBank.words(stageLines[stage]);
        // words[0] is the stage number, which is ignored. stageLines[stage] is read by index, so
        // the stage lines must open /stages.txt in stage order.
        int count = words.length - 1;
        rooms = new byte[count * 5];
        roomSizes = new byte[count * 2];
        doors = new byte[count][];
        visited = new byte[count];
        int x = 0;
        for (int i = 0; i < count; ++i) {
            String roomWord = words[i + 1];
            int width = Integer.parseInt(roomWord.substring(roomWord.indexOf(':') + 1));
            // Each room is its own type, so roomSizes and doors are indexed by the room's own
            // index.
            rooms[i * 5] = (byte) i;
            rooms[i * 5 + 1] = (byte) x;
            rooms[i * 5 + 4] = (byte) Integer.parseInt(roomWord.substring(0, roomWord.indexOf(':')));
            roomSizes[i * 2] = (byte) width;
            // Each room is one cell high.
            roomSizes[i * 2 + 1] = 1;
            // An inner room has a left door in cell 0 (flag 4) and a right door in its last cell
            // (flag 8). A middle room 3 cells wide gets {0, 0, 4, 2, 0, 8}.
            byte[] roomDoors = new byte[(i > 0 ? 3 : 0) + (i < count - 1 ? 3 : 0)];
            if (i > 0) {
                roomDoors[2] = 4;
            }
            if (i < count - 1) {
                roomDoors[roomDoors.length - 3] = (byte) (width - 1);
                roomDoors[roomDoors.length - 1] = 8;
            }
            doors[i] = roomDoors;
            x += width;
        }
        // The floor: a row of tiles (module 0) under all the rooms, 16 columns a cell.
        tiles = new short[x * 16 * 3];
        // 16 columns a cell, because CELL 320 / tile 20 = 16. The first short of each triple is
        // the column; the others stay 0.
        for (int column = 0; column < x * 16; ++column) {
            tiles[column * 3] = (short) column;
        }
        // Enemies come before enterRoom, which checks the bosses when the start room is a boss
        // room.
        placeEnemies(stage);
        // The hero starts 60 in from the start room's left edge.
        enterRoom(startRoom, roomLeft(startRoom) + 60);
    }

    // Two enemies in each plain room (none in the portal hall or the arenas), the boss in the boss
    // room (two on stages 8 and 9, whose HUD shows the last one's bar).
    private void placeEnemies(int stage) {
        Vector list = new Vector();
        Vector bossList = new Vector();
        int bossOrder = 0;
        for (int i = 0; i < stage; ++i) {
            // Counts the earlier stages whose line has a boss room (kind 3). A stage counts once
            // whatever its number of boss rooms.
            bossOrder += stageLines[i].indexOf(" 3:") >= 0 ? 1 : 0;
        }
        for (int i = 0; i < visited.length; ++i) {
            int kind = rooms[i * 5 + 4];
            if (kind == 0 && stage != HALL && !isArena()) {
                for (int j = 0; j < 2; ++j) {
                    // Types 1-13 in turn: stage 2 gets types 5 and 6, at 40 left and 60 right of
                    // the room's middle.
                    list.addElement(enemy(1 + (stage * 2 + j) % 13, (roomLeft(i) + roomRight(i)) / 2 + (j == 0 ? -40 : 60)));
                }
            } else if (kind == 3) {
                for (int j = 0; j < (stage == 8 || stage == 9 ? 2 : 1); ++j) {
                    // The first boss stands 80 from the room's right edge, and a second 60 further
                    // left. The boss order wraps round BOSS_TYPES.
                    Hero boss = enemy(BOSS_TYPES[(bossOrder + j) % BOSS_TYPES.length], roomRight(i) - 80 - j * 60);
                    list.addElement(boss);
                    bossList.addElement(boss);
                }
            }
        }
        enemies = new Hero[list.size()];
        list.copyInto(enemies);
        bosses = new Hero[bossList.size()];
        bossList.copyInto(bosses);
        enemyCooldown = new int[enemies.length];
        // -1: no boss fight running.
        vars[22] = -1;
    }

    Hero enemy(int type, int x) {
        Hero enemy = new Hero(type, x, FLOOR);
        short[] stats = enemyDefs[type][0];
        setStat(enemy.health, stats[0], stats[0]);
        setStat(enemy.attack, stats[1], stats[1]);
        setStat(enemy.defense, stats[2], stats[2]);
        enemy.experience[0] = stats[3];
        enemy.gold[0] = stats[4];
        // Facing 2 is left, as updatePlay sets it.
        enemy.facing = 2;
        return enemy;
    }

    boolean isArena() {
        return FontTable.indexOf(currentStage, ARENAS) >= 0;
    }

    boolean inRoom(Sprite sprite) {
        // Half-open: x at the room's right edge belongs to the next room.
        return sprite.x >= roomLeft(room) && sprite.x < roomRight(room);
    }

    int roomLeft(int index) {
        return rooms[index * 5 + 1] * CELL;
    }

    int roomRight(int index) {
        // rooms[index * 5] is the room's type, which enterStage makes equal to its index.
        return roomLeft(index) + roomSizes[rooms[index * 5] * 2] * CELL;
    }

    void enterRoom(int index, int x) {
        room = index;
        visited[index] = 1;
        player.x = x;
        player.y = FLOOR;
        vx = 0;
        vy = 0;
        int seen = 0;
        for (int i = 0; i < visited.length; ++i) {
            seen += visited[i];
        }
        // Mastery is the share of rooms seen and only grows: 3 of 4 rooms gives 75.
        mastery[currentStage] = Math.max(mastery[currentStage], seen * 100 / visited.length);
        // The fight starts only while the last boss is alive, so going back in after the kill
        // starts nothing.
        if (rooms[index * 5 + 4] == 3 && bosses.length > 0 && bosses[bosses.length - 1].active) {
            vars[22] = 0;
            battleTime = 0;
            show(BOSS);
        }
        if (rooms[index * 5 + 4] == 2) {
            // The portal hall's save room opens the shop (the save keeps it).
            if (currentStage == HALL) {
                locks[3] = 1;
            }
            // The save room saves on every entry.
            show(SAVING);
        }
    }

    // A frame of play: the hero moves, crosses doors, and the camera follows.
    private void updatePlay() {
        // After a boss kill, play gives way to the time screen for one frame.
        if (timeMode >= 0) {
            show(BOSS);
            return;
        }
        // 45000 frames make an hour when a frame takes 80 ms (frameDelay); playTime[0] counts the
        // hours.
        if (++playTime[1] >= 45000) {
            playTime[1] = 0;
            ++playTime[0];
            checkCharmGoals();
        }
        vars[6] = Math.max(0, vars[6] - 1);
        // Stage 10's HUD shows how long the hero has been in it.
        vars[51] = currentStage == 10 ? vars[51] + 1 : 0;
        vars[107] = Math.max(0, vars[107] - 1);
        vars[108] = Math.max(0, vars[108] - 1);
        vars[109] = Math.max(0, vars[109] - 1);
        // The shake halves and flips each frame: 6, -3, 1, 0.
        vars[19] = -vars[19] / 2;
        vars[20] = -vars[20] / 2;
        byte action = player.state[0];
        boolean striking = action >= ATTACK && action <= MAGIC;
        // The hero steers only on the ground and not while striking. In the air, vx stays from the
        // jump.
        if (!striking && player.y == FLOOR) {
            vx = keyDown[4] != 0 ? -8 : keyDown[6] != 0 ? 8 : 0;
        }
        if (vx != 0) {
            player.facing = (byte) (vx < 0 ? 2 : 0);
        }
        player.x += vx;
        // y grows upward from FLOOR, its lowest value. vy loses 2 a frame, so a jump at 20 rises
        // ten frames.
        if (player.y > FLOOR || vy > 0) {
            vy -= 2;
            player.y = Math.max(FLOOR, player.y + vy);
            if (player.y == FLOOR) {
                vy = 0;
                airJumped = false;
                if (action == DOWN_STRIKE) {
                    vars[19] = 6;
                    vars[20] = 6;
                }
            }
        }
        // Crossing 12 in from an edge moves the hero to the neighbour room, 12 in from its far
        // edge. At the end rooms the hero is held there.
        if (player.x < roomLeft(room) + 12) {
            if (room > 0) {
                enterRoom(room - 1, roomRight(room - 1) - 12);
            } else {
                player.x = roomLeft(room) + 12;
            }
        } else if (player.x > roomRight(room) - 12) {
            if (room < visited.length - 1) {
                enterRoom(room + 1, roomLeft(room + 1) + 12);
            } else {
                player.x = roomRight(room) - 12;
            }
        }
        // An action plays its steps once, then the hero stands, walks or falls.
        short[][] steps = AnimationBank.sets[player.typeId].actions[action];
        // frame counts steps here, ignoring their durations.
        if (++player.frame >= steps.length) {
            player.frame = 0;
            if (striking || action == HURT) {
                if (action == DASH_ATTACK || action == DOWN_STRIKE) {
                    vx = 0;
                }
                setAction(STAND);
            }
        }
        // Standing, walking and falling follow movement each frame. A strike or a hurt runs until
        // its steps end.
        if (!striking && player.state[0] != HURT) {
            setAction(player.y > FLOOR ? JUMP : vx != 0 ? WALK : STAND);
        }
        advanceEffects(player);
        // Each strike hits once, on its second step.
        if (striking && player.frame == 1) {
            strike(action);
        }
        updateEnemies();
        if (vars[22] >= 0) {
            ++battleTime;
        }
        if (comboTimer > 0 && --comboTimer == 0) {
            combo = 0;
        }
        // Checked after the enemies' hits of this frame.
        if (player.health[0] <= 0) {
            if (isArena()) {
                failArena();
            } else {
                die();
            }
            return;
        }
        if (isArena() && currentScreen[0] == PLAY) {
            updateArena();
        }
        // The camera keeps a 240-wide view inside the room.
        camera[0] = Math.max(roomLeft(room), Math.min(player.x - 120, roomRight(room) - 240));
        // The camera's y stays between 0 and CELL - 284 = 36.
        camera[1] = Math.max(0, Math.min(player.y - 100, CELL - 284));
        if (currentScreen[0] == PLAY) {
            int at = eventAt();
            int id = at < 0 ? 0 : placedEvents[currentStage][at + 1];
            // An event opens only when the hero reaches it. Leaving its place sets event back to 0
            // and hides its name.
            if (id != event) {
                event = id;
                player.effects[5][8] = 0;
                if (id > 0) {
                    openEvent(id, placedEvents[currentStage][at + 3]);
                }
            }
        }
        // A name's marker stays above the hero (on the screen: mode 3).
        int[] marker = player.effects[5];
        // The name's marker uses screen coordinates, including the shake.
        marker[3] = player.x - camera[0] - vars[19];
        marker[4] = player.y - camera[1] - vars[20] + 64;
    }

    // The event placed where the hero stands (its index in placedEvents[currentStage]), or -1;
    // none while a boss fights.
    private int eventAt() {
        int[] placed = placedEvents[currentStage];
        // The vars[22] test in the loop condition means no event is found while a boss fight runs.
        // An event is found within 16 of its x, unless it is done.
        for (int i = 0; vars[22] < 0 && i < placed.length; i += 4) {
            if (placed[i] == room && eventsDone[placed[i + 1]] == 0 && Math.abs(player.x - roomLeft(room) - placed[i + 2]) < 16) {
                return i;
            }
        }
        return -1;
    }

    // The hero walked into event `id`: a name shows with its marker, a pickup is added, a panel or
    // a dialog opens. Pickups, stories and new weapons happen once.
    private void openEvent(int id, int value) {
        int type = eventTable[id][1];
        int entry = eventTable[id][2];
        eventValue = value;
        if (type == 0) {
            int[] marker = player.effects[5];
            // Set 32, action 0, held in mode 3, which advanceEffects never moves on.
            marker[0] = 32;
            marker[1] = 0;
            marker[2] = 0;
            marker[5] = -20;
            marker[7] = 0;
            marker[8] = 1;
            marker[11] = 3;
            return;
        }
        if (type == 9) {
            if (id >= 189 && id <= 198) {
                // A new weapon: the hero has it now; Ок equips it.
                vars[12] = id - 188;
                // Events 189-198 give weapon rows 1-10.
                weaponRows[vars[12]][0] = 1;
                eventsDone[id] = 1;
            } else if (id == ARENA_EVENT) {
                // An arena opens once the stage before it was reached; -1 offers it.
                player.prices[1] = 100 * (FontTable.indexOf(value, ARENAS) + 1);
                // The price is 100 times the arena's place plus 1 (the second arena costs 200).
                // vars[122] is 1 while the stage before it has never been explored, 0 when gold is
                // short, and -1 when the hero can enter.
                vars[122] = mastery[value - 1] == 0 ? 1 : player.gold[0] < player.prices[1] ? 0 : -1;
            }
            show(EVENT_DIALOG);
            return;
        }
        if (type == 8) {
            if (entry >= 53 && entry <= 79) {
                // Entries 53-79 are the spells, flagged in unlocked[0]-[26].
                unlocked[entry - 53][0] = 1;
            } else if (entry >= 6 && entry <= 15) {
                // Entries 6-15 are the weapons of rows 1-10.
                weaponRows[entry - 5][0] = 1;
            } else {
                ++itemCounts[entry];
            }
        }
        // Event 14, the hint, stays open for every visit.
        if (id != 14) {
            eventsDone[id] = 1;
        }
        show(EVENT_PANEL);
    }

    // Ок in an event dialog: a portal goes to its stage (in an arena: the endless one goes on to
    // the next floor or stops, the others are lost), a new weapon is equipped, an arena is paid
    // and entered.
    private void eventOk() {
        if (event >= 189 && event <= 198) {
            equip(vars[12]);
            show(PLAY);
            revealSet();
        } else if ((event == 201 || event == 202) && currentStage == 29) {
            // Phase 2 is the go-on question after a floor is cleared.
            if (arenaPhase == 2) {
                arenaPhase = 0;
                arenaWave();
                show(PLAY);
            } else {
                finishArena();
            }
        } else if ((event == 201 || event == 202) && isArena()) {
            failArena();
        } else if (event == 201 || event == 202) {
            moveTo(eventValue);
        } else if (event == ARENA_EVENT && vars[122] == -1) {
            // The price was set by openEvent when the dialog opened.
            player.gold[0] -= player.prices[1];
            int[][] records = arenaRecords();
            for (int i = 0; i < records.length; ++i) {
                // Every arena's run value is cleared, not just this arena's.
                records[i][0] = 0;
            }
            vars[117] = ARENA_TIME;
            arenaPhase = 0;
            // moveTo goes first: enterStage places no enemies in an arena, and arenaWave then
            // fills them.
            moveTo(eventValue);
            arenaWave();
        } else {
            show(PLAY);
        }
    }

    // The record arrays of the arenas, in the order of ARENAS: [0] this run, [1] the best.
    private int[][] arenaRecords() {
        // The order must follow ARENAS: index k is the arena of ARENAS[k].
        return new int[][]{missionTime, killCount, comboScores, critScores, injuryScores, levelsCleared};
    }

    // Less is better in the speed, crit and injury arenas.
    private static boolean lessIsBetter(int arena) {
        // The arenas at places 0, 3 and 4: speed, crits and injuries.
        return arena == 0 || arena == 3 || arena == 4;
    }

    // A wave of six arena enemies across rooms 1 and 2, of other kinds floor by floor.
    private void arenaWave() {
        int arena = FontTable.indexOf(currentStage, ARENAS);
        enemies = new Hero[6];
        for (int i = 0; i < enemies.length; ++i) {
            // x runs from 100 to 850 past room 1's left edge. levelsCleared[0] shifts the kinds on
            // each endless floor.
            enemies[i] = enemy(1 + (arena * 2 + i + levelsCleared[0]) % 13, roomLeft(1) + 100 + i * 150);
        }
        enemyCooldown = new int[enemies.length];
    }

    // A frame of an arena: the speed arena's time runs; the clock running out finishes the kill,
    // combo and endless arenas and fails the others. A wave down finishes the speed, crit and
    // injury arenas, brings another to the kill and combo arenas, and asks the endless arena's
    // hero to go on.
    private void updateArena() {
        // Only the speed arena (stage 13) counts its time in frames.
        if (currentStage == 13) {
            ++missionTime[0];
        }
        // The clock runs in every arena.
        if (--vars[117] <= 0) {
            if (currentStage == 16 || currentStage == 20 || currentStage == 29) {
                finishArena();
            } else {
                failArena();
            }
            return;
        }
        // Any enemy still up ends this frame's check.
        for (int i = 0; i < enemies.length; ++i) {
            if (enemies[i].active) {
                return;
            }
        }
        if (currentStage == 16 || currentStage == 20) {
            arenaWave();
        } else if (currentStage == 29) {
            // Counts the floors cleared in the endless arena.
            ++levelsCleared[0];
            arenaPhase = 2;
            event = 202;
            show(EVENT_DIALOG);
        } else {
            finishArena();
        }
    }

    private void failArena() {
        // ARENA_FAIL reads vars[123] = 1; death uses 2.
        vars[123] = 1;
        show(ARENA_FAIL);
    }

    // The record screen. A first run of an arena where less is better has no record to show yet:
    // the best is put just above this run.
    private void finishArena() {
        int arena = FontTable.indexOf(currentStage, ARENAS);
        int[] record = arenaRecords()[arena];
        if (lessIsBetter(arena) && arenaRuns[arena] == 0) {
            // With no earlier run the best is set just worse than this run, so keepRecord's min
            // takes the run.
            record[1] = record[0] + 1;
        }
        show(ARENA_RECORD);
    }

    // Ок on the record screen: the better of the run and the best becomes the best; reaching the
    // goal unlocks the arena's charm.
    private void keepRecord() {
        int arena = FontTable.indexOf(currentStage, ARENAS);
        int[] record = arenaRecords()[arena];
        boolean less = lessIsBetter(arena);
        // The best keeps the better of the two.
        record[1] = less ? Math.min(record[0], record[1]) : Math.max(record[0], record[1]);
        ++arenaRuns[arena];
        // The goal is checked on this run, not the best. The speed arena needs 1250 frames or
        // fewer.
        if (less ? record[0] <= ARENA_GOALS[arena] : record[0] >= ARENA_GOALS[arena]) {
            charmStates[ARENA_CHARMS[arena]][0] = 1;
        }
        leaveArena();
    }

    // Back to the portal hall, the hero healed.
    private void leaveArena() {
        // Only health is refilled.
        player.health[0] = player.health[1];
        setAction(STAND);
        moveTo(HALL);
    }

    // Goes to another stage: its first room, its name rising.
    void moveTo(int stage) {
        // The hero arrives in room 0.
        enterStage(stage, 0);
        vars[87] = 0;
        vars[88] = 0;
        show(STAGE_TITLE);
    }

    // When the equipped weapon's three charms make a set, its slots are revealed one by one.
    void revealSet() {
        updateSetBonus();
        if (setBonus != -1) {
            screen.animTick = 0;
            // After the reveal the hero returns to the enchant screen or to play.
            statusFrom = currentScreen[0] == ENCHANT ? ENCHANT : PLAY;
            show(SET_REVEAL);
        }
    }

    // The ending: the picture scrolls down (slideOffset -120 to 0) and fades out, then each
    // closing line fades in and out; then the title.
    private void updateEnding() {
        // 2 a frame: the picture reaches its place after 60 frames.
        if (screen.slideOffset < 0) {
            screen.slideOffset += 2;
        }
        // 100 frames for the picture, then 80 for each line.
        if (++timers[0] >= 100 + endingLines.length * 80) {
            toTitle();
        }
    }

    private void renderEnding() {
        int t = timers[0];
        int alpha;
        if (t < 100) {
            screen.drawFooter(images);
            // The picture is clear for 80 frames, then fades out at 13 a frame, reaching 247 at
            // frame 99.
            alpha = t < 80 ? 0 : Math.min(255, (t - 80) * 13);
        } else {
            // step is the frame within the current line's 80.
            int step = (t - 100) % 80;
            screen.drawCaption(endingLines, Math.min(endingLines.length - 1, (t - 100) / 80));
            // A line fades in over 25 frames (255 down to 15), stays clear to frame 54, then fades
            // out, reaching 240 at frame 79.
            alpha = step < 25 ? 255 - step * 10 : step < 55 ? 0 : Math.min(255, (step - 55) * 10);
        }
        if (alpha > 0) {
            GameScreen.fillBackground(alpha, 0, 0, 240, 0, 0, null);
        }
    }

    private void toTitle() {
        // The title shows again, not the list.
        vars[73] = 0;
        menuMode = 0;
        show(MAIN_MENU);
    }

    // The damage of the hero's weapon, as the hero screen shows it.
    int weaponDamage() {
        // Integer power of a combined rate: growth % times the damage multiplier %, over 100. Row
        // 1 (type 0, rank 0) at level 3: 12 x 110^2 / 100^2 = 14.
        int damage = baseAttack[player.equippedItem] * pow(damageGrowth[player.weaponType] * multipliers[1][player.weaponRank] / 100, player.weaponLevel - 1) / pow(100, player.weaponLevel - 1);
        // When the power overflows int and comes out negative, the rank tables give the damage
        // instead.
        if (damage < 0) {
            int rank = weaponRows[player.equippedItem][11];
            damage = rank == 8 ? rank8Damage[player.weaponType] : rank == 6 ? rank6Damage[player.weaponType] : rank == 7 ? rank7Damage[player.weaponType] : 0;
        }
        return damage;
    }

    // Weapon power in %, as the hero screen shows it.
    int weaponPower() {
        // equipBonus[0] always counts; [2] at a fifth of health or less; [3] at full health; [6]
        // while vars[115] is 3 or less.
        return equipBonus[0] + (player.health[0] <= player.health[1] / 5 ? equipBonus[2] : 0) + 100
                + (player.health[0] == player.health[1] ? equipBonus[3] : 0) + (vars[115] <= 3 ? equipBonus[6] : 0);
    }

    // The strike of an action hits the enemies in its reach in front of the hero (the skill all
    // round, magic further): the hero's attack plus the weapon's damage (the skill adds its value,
    // magic 5 a point of its bonus), in % of its power; a crit doubles it; the enemy's defense
    // takes its part.
    void strike(int action) {
        // Reach in front of the hero: magic 140, skill 80, dash 56, other strikes 44.
        int reach = action == MAGIC ? 140 : action == SKILL ? 80 : action == DASH_ATTACK ? 56 : 44;
        int direction = player.facing == 2 ? -1 : 1;
        for (int i = 0; i < enemies.length; ++i) {
            Hero enemy = enemies[i];
            // dx is positive in front of the hero, whichever way the hero faces.
            int dx = (enemy.x - player.x) * direction;
            // Enemies more than 12 behind the hero are missed, except by the skill, which reaches
            // as far behind as in front.
            if (!enemy.active || !inRoom(enemy) || Math.abs(enemy.y - player.y) > 60 || dx > reach || dx < (action == SKILL ? -reach : -12)) {
                continue;
            }
            // The integer order matters: the power % is applied first, then magic doubles the
            // result.
            int damage = (player.attack[0] + weaponDamage() + (action == SKILL ? weaponRows[player.equippedItem][10] : 0)
                    + (action == MAGIC ? Math.max(0, weaponRows[player.equippedItem][12]) * 5 : 0))
                    * weaponPower() / 100 * (action == MAGIC ? 2 : 1);
            // The & keeps the random value non-negative, so % 100 gives 0-99. Type 9 at rank 9
            // crits 14 x 150 / 100 = 21% of the time.
            boolean crit = (random.nextInt() & 0x7fffffff) % 100 < critRates[player.weaponType][1] * multipliers[0][player.weaponRank] / 100;
            if (crit) {
                damage *= 2;
                ++critScores[0];
            }
            // Defense is taken after the crit doubles the damage, and a hit always does at least
            // 1.
            enemy.health[0] -= Math.max(1, damage - enemy.defense[0]);
            // Hits within 25 frames of each other extend the combo.
            combo = comboTimer > 0 ? combo + 1 : 1;
            comboTimer = 25;
            comboScores[0] = Math.max(comboScores[0], combo);
            if (enemy.health[0] <= 0) {
                kill(enemy, crit);
            }
        }
    }

    // A killed enemy gives its experience (three times in an arena or after cheat 3), gold, kills
    // and weapon experience; a boss also ends the fight and may set a best time.
    void kill(Hero enemy, boolean crit) {
        enemy.active = false;
        enemy.health[0] = 0;
        // Experience is tripled in arenas and after offer 3 (vars[86]).
        int experience = enemy.experience[0] * (isArena() || vars[86] > 0 ? 3 : 1);
        player.gold[0] += enemy.gold[0];
        ++kills[0];
        ++killsForWrath[0];
        if (isArena()) {
            ++killCount[0];
        }
        if (crit) {
            ++critKills[0];
        }
        score += experience;
        highScore = Math.max(highScore, score);
        int row = player.equippedItem;
        // Weapons gain experience up to level 4.
        if (player.weaponLevel < 4) {
            weaponExperience[row] += experience;
            // Type 2 at level 1 needs 300. Experience past the threshold is dropped.
            if (weaponExperience[row] >= levelThreshold(player.weaponType, player.weaponLevel)) {
                weaponExperience[row] = 0;
                oldWeaponLevel = player.weaponLevel;
                weaponRows[row][2] = (byte) (player.weaponLevel + 1);
                equip(row);
                show(WEAPON_UP);
            }
        }
        checkCharmGoals();
        player.experience[0] += experience;
        // One level a kill; the leftover experience carries over.
        if (player.experience[0] >= player.experience[1]) {
            player.experience[0] -= player.experience[1];
            levelUp();
            show(LEVEL_UP);
        }
        // The fight ends when the last boss falls.
        if (enemy.typeId >= 14 && vars[22] >= 0 && !bosses[bosses.length - 1].active) {
            vars[22] = -1;
            timeMode = 0;
            if (enemy.typeId >= 24) {
                // Boss types 24-27 keep their best times in timers[6]-[9], where 0 means none yet.
                int best = timers[enemy.typeId - 18];
                timeMode = best == 0 || battleTime < best ? 1 : 0;
                timers[enemy.typeId - 18] = best == 0 ? battleTime : Math.min(best, battleTime);
            }
        }
    }

    // Charms learned by counts, as the stats pages promise: kills 200/500/1000 give charms 6-8,
    // kills toward wrath 100/200/500 charms 10-12, 2/5/10 hours of play charms 31-33.
    void checkCharmGoals() {
        int[][] goals = {{6, 200, 500, 1000}, {10, 100, 200, 500}, {31, 2, 5, 10}};
        int[] counts = {kills[0], killsForWrath[0], playTime[0]};
        for (int i = 0; i < goals.length; ++i) {
            for (int tier = 0; tier < 3; ++tier) {
                if (counts[i] >= goals[i][tier + 1]) {
                    // Charms are only ever set here, never taken back.
                    charmStates[goals[i][0] + tier][0] = 1;
                }
            }
        }
    }

    // The next level: the old values stay at [2], the maxima grow and are refilled.
    void levelUp() {
        int[][] stats = {player.level, player.health, player.mana, player.attack, player.defense};
        int[] growth = {1, 20, 10, 3, 2};
        for (int i = 0; i < stats.length; ++i) {
            // [2] keeps the old maximum for health and mana, and the old value for the others.
            stats[i][2] = stats[i][i == 1 || i == 2 ? 1 : 0];
            stats[i][1] += growth[i];
            // Health and mana refill to the new maximum; level, attack and defense grow by their
            // step.
            stats[i][0] = i == 1 || i == 2 ? stats[i][1] : stats[i][0] + growth[i];
        }
        // This uses the new level: level 2 needs 250.
        player.experience[1] = 100 + (player.level[0] - 1) * 150;
    }

    // Enemies in the hero's room walk to the hero and hit when near: their attack less the
    // hero's defense, at least 1.
    private void updateEnemies() {
        for (int i = 0; i < enemies.length; ++i) {
            Hero enemy = enemies[i];
            if (!enemy.active || !inRoom(enemy)) {
                continue;
            }
            int dx = player.x - enemy.x;
            enemy.facing = (byte) (dx < 0 ? 2 : 0);
            // An enemy walks until it is within 24, at its type's speed.
            if (Math.abs(dx) > 24) {
                enemy.x += (dx < 0 ? -1 : 1) * enemyDefs[enemy.typeId][1][0];
                enemy.state[0] = WALK;
            } else if (enemyCooldown[i] == 0 && Math.abs(player.y - enemy.y) < 40) {
                // 25 frames between an enemy's hits. The countdown below starts on the same frame.
                enemyCooldown[i] = 25;
                enemy.state[0] = ATTACK;
                player.health[0] -= Math.max(1, enemy.attack[0] - player.defense[0]);
                ++injuryScores[0];
                vars[19] = 4;
                setAction(HURT);
            }
            // Cooldowns run only while the enemy is in the hero's room.
            enemyCooldown[i] = Math.max(0, enemyCooldown[i] - 1);
            enemy.frame = (enemy.frame + 1) % AnimationBank.sets[enemy.typeId].actions[enemy.state[0]].length;
        }
    }

    // Death: with a phantom (item 23) Ок revives; otherwise Ок goes back to the last save (or,
    // with none, to the stage's start), and Назад to the main menu.
    void die() {
        player.health[0] = 0;
        // 1: a phantom revives. 0: a save to go back to. 2: the stage restarts.
        deathRow = itemCounts[23] > 0 ? 1 : vars[34] > 0 ? 0 : 2;
        vars[123] = 2;
        show(DEATH);
    }

    private void deathKey(int keyCode) {
        if (keyCode == KEY_RIGHT_SOFT) {
            show(MAIN_MENU);
        } else if (keyCode == KEY_LEFT_SOFT || keyOf(keyCode) == 5) {
            if (deathRow == 1) {
                --itemCounts[23];
                player.health[0] = player.health[1];
                setAction(STAND);
                show(PLAY);
            } else if (deathRow == 0) {
                continueGame();
            } else {
                player.health[0] = player.health[1];
                // Restarts the stage from its first room, healed.
                enterStage(currentStage, 0);
                show(PLAY);
            }
        }
    }

    // Starts action `action` of the effects set (32) at the hero, in world coordinates.
    void showEffect(int action) {
        int[] effect = player.effects[0];
        effect[0] = 32;
        effect[1] = action;
        effect[2] = 0;
        effect[3] = player.x;
        effect[4] = player.y;
        effect[7] = player.facing;
        effect[8] = 1;
        effect[11] = 0;
    }

    // Effects play their steps once.
    private void advanceEffects(Sprite sprite) {
        for (int i = 0; i < sprite.effects.length; ++i) {
            int[] effect = sprite.effects[i];
            // Only mode 0 effects advance; they stop being shown after their last step.
            if (effect[8] == 1 && effect[11] == 0 && ++effect[2] >= AnimationBank.sets[effect[0]].actions[effect[1]].length) {
                effect[8] = 0;
            }
        }
    }

    void setAction(int action) {
        // The same action again does not restart its steps.
        if (player.state[0] != action) {
            player.state[0] = (byte) action;
            player.frame = 0;
        }
    }

    // The keys of play, as the help page lists them.
    private void playKey(int key) {
        byte action = player.state[0];
        boolean inAir = player.y > FLOOR;
        switch (key) {
            case 2:
                // 2 during an attack turns it into an upward strike.
                if (action == ATTACK) {
                    setAction(UP_STRIKE);
                } else if (!inAir || !airJumped) {
                    // One jump more is allowed in the air, at 18 instead of 20.
                    airJumped = inAir;
                    vy = inAir ? 18 : 20;
                    // Lifting 1 off the floor makes updatePlay apply gravity to the jump.
                    player.y += 1;
                }
                break;
            case 1:
            case 3:
                if (!inAir) {
                    vx = key == 1 ? -10 : 10;
                    vy = 18;
                    player.y += 1;
                }
                break;
            case 5:
                setAction(inAir ? AIR_ATTACK : ATTACK);
                break;
            case 8:
                if (inAir) {
                    // Falls fast; landing shakes the screen.
                    vy = -24;
                    setAction(DOWN_STRIKE);
                }
                break;
            case 4:
            case 6:
                if (action == ATTACK) {
                    // 4 or 6 during an attack turns it into a dash that way.
                    vx = key == 4 ? -12 : 12;
                    player.facing = (byte) (key == 4 ? 2 : 0);
                    setAction(DASH_ATTACK);
                }
                break;
            case 7:
                // The skill waits 40 frames between uses; vars[118] starts at the same value.
                if (weaponRows[player.equippedItem][9] != -1 && vars[108] == 0) {
                    vars[108] = vars[118] = 40;
                    setAction(SKILL);
                    showEffect(weaponRows[player.equippedItem][9]);
                }
                break;
            case 9:
                // Magic costs 10 mana, nothing while item 20's time (vars[107]) runs.
                int cost = vars[107] > 0 ? 0 : 10;
                if (weaponMagic[player.weaponType][0] != -1 && vars[109] == 0 && player.mana[0] >= cost) {
                    player.mana[0] -= cost;
                    vars[6] = 8;
                    vars[109] = vars[119] = 60;
                    setAction(MAGIC);
                    showEffect(3);
                }
                break;
            case 0:
                mapShown = !mapShown;
                break;
            // keyOf leaves '*' and '#' as their character codes.
            case '*':
            case '#':
                int item = key == '*' ? activeHealItem() : activeManaItem();
                if (item >= 0) {
                    useItem(item);
                }
                break;
        }
    }

    private void renderPlay() {
        int cameraX = camera[0] + vars[19];
        int cameraY = camera[1] + vars[20];
        GameScreen.drawTiles(tiles, images, cameraX, cameraY, AnimationBank.sets[31].modules, null, 0, 0, 0, 0);
        for (int i = 0; i < enemies.length; ++i) {
            // Only the current room's enemies are drawn.
            if (inRoom(enemies[i])) {
                screen.drawSprite(enemies[i], images, cameraX, cameraY);
            }
        }
        screen.drawSprite(player, images, cameraX, cameraY);
        drawEffect(player.effects[0], cameraX, cameraY);
        // The HUD shows the bar of the last boss, only during a fight.
        screen.drawHud(images, player, player, (short) (vars[22] >= 0 ? bosses[bosses.length - 1].typeId : -1), enemyDefs);
        if (mapShown) {
            screen.drawLevelMap(images, 1, uiSprite, rooms, doors, visited, roomSizes, player.x, player.y, rooms[room * 5 + 1], 0);
        }
        // The event the hero is at: a name in play; its panel or dialog on their screens.
        if (event > 0) {
            screen.paintEvent(player, uiSprite, (short) (currentScreen[0] == EVENT_PANEL ? 1 : 0), (short) 0, event, eventTable, texts, images);
        }
    }

    // The ranking shows loading until notify(9) fills topPlayers.
    private void requestRanking() {
        rankingFailed = false;
        // null marks the request pending: the records screen shows loading until an answer fills
        // or clears it.
        topPlayers = null;
        screen.getMboxClient().requestRanking();
    }

    public void setKeyState(int keyCode, int down) {
        int key = keyOf(keyCode);
        // Only 0-9 are tracked. The arrows arrive mapped, so held left and right read as
        // keyDown[4] and keyDown[6].
        if (key >= 0 && key <= 9) {
            keyDown[key] = down;
        }
    }

    public void releaseKeys() {
    }

    // hideNotify: play stops behind the pause screen until a key is pressed.
    public void pause() {
        // Only play pauses; other screens stay as they are.
        if (currentScreen[0] == PLAY) {
            pausedFrom = PLAY;
            show(PAUSE);
        }
    }

    // showNotify: the pause screen stays until a key is pressed.
    public void resume() {
    }

    // Continue: the saved game, where it was saved.
    private void continueGame() {
        byte[] data = readSave();
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // Resets everything first: fields the save does not hold start fresh. newGame also
            // gives every weapon row its 13 bytes, which readFully fills.
            newGame();
            // Set back from the 0 that newGame gave it.
            screen.selected = -1;
            // The read order must match writeSave field by field. Changing any saved array's
            // length makes older saves fail to read.
            int stage = in.readInt();
            int savedRoom = in.readInt();
            int[][] heroStats = heroArrays();
            for (int i = 0; i < heroStats.length; ++i) {
                readInts(in, heroStats[i]);
            }
            int row = in.readInt();
            for (int i = 0; i < weaponRows.length; ++i) {
                in.readFully(weaponRows[i]);
            }
            for (int i = 0; i < unlocked.length; ++i) {
                readInts(in, unlocked[i]);
            }
            for (int i = 0; i < charmStates.length; ++i) {
                charmStates[i][0] = in.readShort();
            }
            int[][] saved = savedArrays();
            for (int i = 0; i < saved.length; ++i) {
                readInts(in, saved[i]);
            }
            // The equipped row is applied after the weapon rows have been read.
            equip(row);
            // Rebuilds the stage from its line; only the stage and room come from the save.
            enterStage(stage, savedRoom);
            show(PLAY);
        } catch (IOException e) {
            // A short or broken save ends in the main menu.
            show(MAIN_MENU);
        }
    }

    // The hero's stats a save keeps.
    private int[][] heroArrays() {
        // The order here is part of the save format.
        return new int[][]{player.level, player.health, player.mana, player.attack, player.defense, player.experience, player.gold};
    }

    // The arrays a save keeps beside the hero, the weapons and the charms.
    private int[][] savedArrays() {
        // The order and each array's length are part of the save format.
        return new int[][]{weaponExperience, itemCounts, missionTime, killCount, comboScores, critScores, injuryScores,
                levelsCleared, kills, killsForWrath, critKills, playTime, timers, mastery, collection, locks, vars, eventsDone, arenaRuns};
    }

    private void writeSave() {
        // Set before writing, so the saved vars carry it; a failed save clears it again.
        vars[34] = 1;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(currentStage);
            out.writeInt(room);
            int[][] heroStats = heroArrays();
            for (int i = 0; i < heroStats.length; ++i) {
                writeInts(out, heroStats[i]);
            }
            out.writeInt(player.equippedItem);
            for (int i = 0; i < weaponRows.length; ++i) {
                out.write(weaponRows[i]);
            }
            for (int i = 0; i < unlocked.length; ++i) {
                writeInts(out, unlocked[i]);
            }
            for (int i = 0; i < charmStates.length; ++i) {
                out.writeShort(charmStates[i][0]);
            }
            int[][] saved = savedArrays();
            for (int i = 0; i < saved.length; ++i) {
                writeInts(out, saved[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(SAVE_STORE, true);
            // A new store's first record has id 1, which later saves overwrite.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (IOException e) {
            vars[34] = 0;
        } catch (RecordStoreException e) {
            vars[34] = 0;
        }
    }

    private static byte[] readSave() {
        try {
            // true creates an empty store when none exists; with no record the result is null.
            RecordStore store = RecordStore.openRecordStore(SAVE_STORE, true);
            byte[] data = store.getNumRecords() == 0 ? null : store.getRecord(1);
            store.closeRecordStore();
            return data;
        } catch (RecordStoreException e) {
            return null;
        }
    }

    private static void writeInts(DataOutputStream out, int[] values) throws IOException {
        for (int i = 0; i < values.length; ++i) {
            out.writeInt(values[i]);
        }
    }

    private static void readInts(DataInputStream in, int[] values) throws IOException {
        for (int i = 0; i < values.length; ++i) {
            values[i] = in.readInt();
        }
    }

    // The heal potion that * drinks: the first of 16-18 the hero has, else -1.
    public int activeHealItem() {
        return firstOwned(16, 18);
    }

    // The mana potion that # drinks: the first of 19-20 the hero has, else -1.
    public int activeManaItem() {
        return firstOwned(19, 20);
    }

    private int firstOwned(int from, int to) {
        for (int item = from; item <= to; ++item) {
            if (itemCounts[item] > 0) {
                return item;
            }
        }
        return -1;
    }

    // Uses one of an item: potions 16-18 heal 30, 60 and all; 19 refills 30 mana; 20 makes magic
    // free for a while (vars[107] frames); 22, the hero-level item, gives a level (the experience
    // stays) and shows it.
    void useItem(int item) {
        --itemCounts[item];
        // The count is taken first; callers check that the hero has the item.
        if (item == 22) {
            statusFrom = currentScreen[0];
            int experience = player.experience[0];
            levelUp();
            // The experience stays, but below the new threshold so the next kill cannot skip a
            // level.
            player.experience[0] = Math.min(experience, player.experience[1] - 1);
            show(HERO_STATUS);
        }
        if (item >= 16 && item <= 18) {
            // 16 heals 30, 17 heals 60, 18 heals all, capped at the maximum.
            player.health[0] = Math.min(player.health[1], player.health[0] + (item == 18 ? player.health[1] : 30 * (item - 15)));
        } else if (item == 19) {
            player.mana[0] = Math.min(player.mana[1], player.mana[0] + 30);
            vars[6] = 8;
        } else if (item == 20) {
            vars[107] = 600;
        }
    }

    // Weapon experience that a weapon of this type needs to leave the given level.
    public int levelThreshold(int type, int level) {
        // Type 0 at level 1 needs 100; type 9 at level 3 needs 3000.
        return 100 * level * (type + 1);
    }

    // base to the power n.
    public static int pow(int base, int n) {
        int result = 1;
        // n of 0 or less gives 1.
        for (int i = 0; i < n; ++i) {
            result *= base;
        }
        return result;
    }

    // Rank of a charm, the colour its name is drawn in: 0 ids 0-14, 1 ids 15-29, 2 from 30 up.
    public static int rankOf(int charmId) {
        // 15 gives 1; 45 gives 2.
        return Math.min(charmId / 15, 2);
    }

    // The set bonus of three slot ranks, or -1 when they make none: three filled slots whose
    // charms are of ranks 0-2 make set r0 * 9 + r1 * 3 + r2 (0-26, as skillNames names them).
    public static int setBonusOf(int[] ranks) {
        int set = 0;
        for (int i = 0; i < 3; ++i) {
            // Any slot that is empty (-1) means no set.
            if (ranks[i] < 0 || ranks[i] > 2) {
                return -1;
            }
            // Ranks 1, 0, 2 give 9 + 0 + 2 = 11.
            set = set * 3 + ranks[i];
        }
        return set;
    }

    // The price of `count` of item `id` (kind 0), or of weapon row `id` (kind 1: half its good's
    // price a weapon level). The shop buys and sells at these prices.
    public int priceOf(int kind, int id, int count) {
        if (kind == 1) {
            // Type 2 at level 3: 450 / 2 x 3 = 675 a weapon.
            return PRICES[6 + weaponRows[id][1]] / 2 * weaponRows[id][2] * count;
        }
        // Ids from 30 up, past the PRICES table, cost INFO_PRICE.
        return (id < PRICES.length ? PRICES[id] : INFO_PRICE) * count;
    }

    private void countBag() {
        for (int id = 0; id < bag.length; ++id) {
            // Slots 6-15 are rebuilt from the owned weapon rows below.
            bag[id] = id >= 6 && id <= 15 ? 0 : itemCounts[id];
        }
        for (int row = 0; row < weaponRows.length; ++row) {
            // Row 0 is also type 0, so the starting sword counts in bag[6] with row 1.
            bag[6 + weaponRows[row][1]] += weaponRows[row][0];
        }
    }

    // Moves a list cursor ([0] index, [1] row on screen, [2] first row shown; three rows) to
    // `index` of `count` entries.
    private static void placeCursor(byte[] cursor, int index, int count) {
        // Three rows show. first stays where it was when possible, within the list.
        int first = Math.min(cursor[2], Math.max(0, count - 3));
        // first is then moved just enough to show index. With 10 entries and index 9, first is 7
        // and the row is 2.
        first = Math.max(index - 2, Math.min(first, index));
        cursor[0] = (byte) index;
        cursor[1] = (byte) (index - first);
        cursor[2] = (byte) first;
    }

    // 2/8 move a list's cursor round.
    private static void moveCursor(byte[] cursor, int key, int count) {
        // count must be above 0.
        placeCursor(cursor, (cursor[0] + (key == 2 ? count - 1 : 1)) % count, count);
    }

    // Купи: the list (4/6 to Прод, Назад to the menu), Ок on a good, the quantity (4/6), Купить?,
    // the message and the info page.
    private void buyKey(int keyCode, int key, boolean ok) {
        int good = GOODS[buyCursor[0][0]];
        boolean quantity = good == 21 || good == 22;
        if (shopState == 0 && shopMessage != 0) {
            // Применить? goes on to Купить?; Уровень максимум. only closes.
            if (ok && shopMessage == 1) {
                askToBuy(good, 1);
            } else if (ok || keyCode == KEY_RIGHT_SOFT) {
                shopMessage = 0;
            }
        } else if (shopState == 0) {
            if (key == 2 || key == 8) {
                moveCursor(buyCursor[0], key, GOODS.length);
            } else if (key == 4 || key == 6) {
                listSales();
                show(SHOP_SELL);
            } else if (keyCode == KEY_RIGHT_SOFT) {
                show(MENU);
            } else if (ok) {
                pickGood(good);
            }
        } else if (shopState == 1) {
            if (key == 4 || key == 6) {
                // The quantity stays between 1 and what the bag still holds. With 99 already, it
                // stays at 1.
                vars[8] = Math.max(1, Math.min(BAG_MAX - itemCounts[good], vars[8] + (key == 4 ? -1 : 1)));
            } else if (ok) {
                askToBuy(good, vars[8]);
            } else if (keyCode == KEY_RIGHT_SOFT) {
                shopState = 0;
            }
        } else if (shopState == 2) {
            if (ok) {
                shopMessage = buy(good);
                shopState = 3;
            } else if (keyCode == KEY_RIGHT_SOFT) {
                // Назад returns to the quantity for goods bought by quantity.
                shopState = quantity ? 1 : 0;
            }
        } else if (ok) {
            shopState = 0;
            shopMessage = 0;
        }
    }

    // Ок on a good: what can't be bought says why at once, the rest asks first. Messages (state 3)
    // of goods 1 and 2: 10/9 the weapon has no skill/magic, 6/7 its skill/magic is at the top.
    private void pickGood(int good) {
        int row = player.equippedItem;
        int message = -1;
        // The level good is refused at level 4.
        if (good == 0 && weaponRows[row][2] >= 4) {
            shopMessage = 2;
            return;
        } else if (good == 1) {
            message = weaponRows[row][9] == -1 ? 10 : weaponRows[row][10] >= SKILL_MAX ? 6 : -1;
        } else if (good == 2) {
            message = weaponMagic[player.weaponType][0] == -1 ? 9 : weaponRows[row][12] >= MAGIC_MAX ? 7 : -1;
        } else if (good >= 3 && good <= 15) {
            // Goods 3-5 are bought once, kept as counts; goods 6-15 are refused when their weapon
            // row is owned.
            if (good <= 5 ? itemCounts[good] > 0 : weaponRows[good - 5][0] == 1) {
                message = good <= 5 ? 12 : 4;
            } else {
                shopMessage = 1;
                return;
            }
        } else if (good == 21 || good == 22) {
            vars[8] = 1;
            shopState = 1;
            return;
        } else if (good >= 33 && itemCounts[good] > 0) {
            // A bought info page opens instead of being bought again.
            shopState = 4;
            return;
        }
        if (message >= 0) {
            shopMessage = message;
            shopState = 3;
        } else {
            askToBuy(good, 1);
        }
    }

    private void askToBuy(int good, int count) {
        vars[8] = count;
        // gold[1] holds the price waiting to be paid.
        player.gold[1] = priceOf(0, good, count);
        shopMessage = 0;
        shopState = 2;
    }

    // Buys vars[8] of a good for gold[1]; returns the message of the outcome: 2 a full bag (8 for
    // phantoms), 1 too little gold, else what was bought (3 level, 5 weapon, 11 magic, 0 others).
    private int buy(int good) {
        int row = player.equippedItem;
        // Goods 16-23 are refused when the bag would overflow; phantoms stop at 3.
        if (good >= 16 && good <= 23 && itemCounts[good] + vars[8] > (good == 23 ? PHANTOM_MAX : BAG_MAX)) {
            return good == 23 ? 8 : 2;
        }
        if (player.gold[0] < player.gold[1]) {
            return 1;
        }
        player.gold[0] -= player.gold[1];
        if (good == 0) {
            // No level check here; pickGood refuses level 4.
            ++weaponRows[row][2];
            weaponExperience[row] = 0;
            equip(row);
            return 3;
        } else if (good == 1) {
            weaponRows[row][10] += 5;
        } else if (good == 2) {
            weaponRows[row][12] = (byte) Math.max(1, weaponRows[row][12] + 1);
            return 11;
        } else if (good >= 6 && good <= 15) {
            weaponRows[good - 5][0] = 1;
            equip(good - 5);
            return 5;
        } else {
            itemCounts[good] += vars[8];
            // Goods 3-5 also raise a stat's maximum and current value.
            int[] stat = good == 3 ? player.health : good == 4 ? player.mana : good == 5 ? player.defense : null;
            if (stat != null) {
                stat[1] += good == 3 ? 50 : good == 4 ? 30 : 5;
                stat[0] += good == 3 ? 50 : good == 4 ? 30 : 5;
            }
        }
        return 0;
    }

    // Прод: the hero's items 16-29, then the weapons the hero has.
    private void listSales() {
        byte[] plain = owned(16, 30, false);
        byte[] weapons = owned(0, weaponRows.length, true);
        byte[] entries = new byte[plain.length + weapons.length];
        System.arraycopy(plain, 0, entries, 0, plain.length);
        System.arraycopy(weapons, 0, entries, plain.length, weapons.length);
        // The cursor stays where it was, pulled back to the last entry when the list got shorter.
        placeCursor(sellCursor[0], Math.min(sellCursor[0][0], entries.length - 1), entries.length);
        sellList = entries;
        sellItems = plain;
    }

    // Прод: the list (4/6 to Купи), Ок sells (the quantity first for 21-22), Продать?, the message.
    private void sellKey(int keyCode, int key, boolean ok) {
        int index = sellCursor[0][0];
        // Entries past the items are weapon rows.
        boolean weapon = index >= sellItems.length;
        int id = sellList[index];
        if (shopState == 0) {
            if (key == 2 || key == 8) {
                moveCursor(sellCursor[0], key, sellList.length);
            } else if (key == 4 || key == 6) {
                show(SHOP);
            } else if (keyCode == KEY_RIGHT_SOFT) {
                show(MENU);
            } else if (ok && weapon && id == player.equippedItem) {
                // The weapon in hand can't be sold.
                shopMessage = 1;
                shopState = 3;
            } else if (ok) {
                vars[8] = 1;
                player.gold[1] = priceOf(weapon ? 1 : 0, id, 1);
                // Goods 21 and 22 ask the quantity first.
                shopState = !weapon && (id == 21 || id == 22) ? 1 : 2;
            }
        } else if (shopState == 1) {
            if (key == 4 || key == 6) {
                vars[8] = Math.max(1, Math.min(itemCounts[id], vars[8] + (key == 4 ? -1 : 1)));
            } else if (ok) {
                player.gold[1] = priceOf(0, id, vars[8]);
                shopState = 2;
            } else if (keyCode == KEY_RIGHT_SOFT) {
                shopState = 0;
            }
        } else if (shopState == 2) {
            if (ok) {
                player.gold[0] += player.gold[1];
                if (weapon) {
                    // A sold weapon loses its level and experience.
                    weaponRows[id][0] = 0;
                    weaponRows[id][2] = 1;
                    weaponExperience[id] = 0;
                } else {
                    itemCounts[id] -= vars[8];
                }
                shopMessage = 0;
                shopState = 3;
            } else if (keyCode == KEY_RIGHT_SOFT) {
                shopState = !weapon && (id == 21 || id == 22) ? 1 : 0;
            }
        } else if (ok) {
            listSales();
            shopState = 0;
            shopMessage = 0;
        }
    }

    // Gold to insert a charm: 50 by the charm's rank + 1, the weapon's level and its rank colour's
    // place in rankColors + 1.
    public int enchantPrice(int weaponLevel, int rankColor, int charmId) {
        // A rank 1 charm at level 3 with the third rank colour costs 50 x 2 x 3 x 3 = 900.
        return 50 * (rankOf(charmId) + 1) * weaponLevel * (FontTable.indexOf(rankColor, rankColors) + 1);
    }

    // Areas entered, in % of the 29 the stats page lists.
    public int openedPercent() {
        return percentSet(entryFlags, 29);
    }

    // The share in % of the first `count` flags ([0] of each) that are set.
    private static int percentSet(int[][] flags, int count) {
        int set = 0;
        for (int i = 0; i < count; ++i) {
            set += flags[i][0] != 0 ? 1 : 0;
        }
        // Integer %: 10 of 29 gives 34.
        return set * 100 / count;
    }

    // Charms set in the slots of the hero's weapons.
    public int activeCount() {
        int count = 0;
        for (int row = 0; row < weaponRows.length; ++row) {
            for (int slot = 0; slot < 3; ++slot) {
                count += weaponRows[row][0] == 1 && weaponRows[row][3 + slot * 2] == 1 ? 1 : 0;
            }
        }
        return count;
    }

    // Spells (charms 40-66) learned, in % of the 27.
    public int spellsPercent() {
        return percentSet(unlocked, 27);
    }

    // The explored % of all 30 stages added up.
    public int masteryTotal() {
        int total = 0;
        for (int i = 0; i < mastery.length; ++i) {
            total += mastery[i];
        }
        return total;
    }

    public int collectionPercent() {
        int found = 0;
        for (int i = 0; i < collection.length; ++i) {
            found += collection[i] != 0 ? 1 : 0;
        }
        // Each of the 10 entries is worth 10%.
        return found * 100 / collection.length;
    }

    // The death page is drawn while the hero lies dead: play stays stopped behind it.
    public void onDeathPageShown() {
        player.state[0] = HURT;
    }

    public void onResponseText(String text, int type) {
        forumText = text;
        // The text is kept even away from the forum; only the forum screen moves on to it.
        if (currentScreen[0] == FORUM) {
            show(FORUM_TEXT);
        }
    }

    public void onRequestFailed(int type) {
        // Type 9 is the ranking request; other failures belong to the forum.
        if (type == 9) {
            topPlayers = new PlayerInfo[0];
            rankingFailed = true;
        } else if (currentScreen[0] == FORUM) {
            show(FORUM_FAILED);
        }
    }
}
