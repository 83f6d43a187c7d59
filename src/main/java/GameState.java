import com.tencent.mbox.PlayerInfo;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Image;

// The game: what it holds, which screen is up, and the rules that move it on each frame.
public final class GameState {

    // Screens (currentLevel[0]); 7, 11, 28, 33 and 62-64 are fixed by GameScreen.
    static final int SPLASH = 0;
    static final int LOGO = 1;
    static final int LOADING = 3;
    static final int SOUND_PROMPT = 4;
    static final int MAIN_MENU = 5;
    static final int OPTIONS = 6;
    static final int HELP = 8;
    static final int ABOUT = 9;
    static final int QUIT = 10;
    static final int RECORDS = 60;
    static final int PROMO = 61;
    static final int FORUM = 62;
    static final int FORUM_TEXT = 63;
    static final int FORUM_FAILED = 64;

    static final int LOAD_STEPS = 10;
    static final int HELP_PAGES = 2;
    static final String FORUM_URL = "http://forum.example";

    // MIDP key codes.
    static final int KEY_LEFT_SOFT = -6;
    static final int KEY_RIGHT_SOFT = -7;

    private final GameScreen screen;

    public int frameDelay = 80;
    public Random random = new Random();

    public int[] currentLevel = new int[1];
    public int[] vars = new int[130];
    public int[] timers = new int[10];
    public int[] hudOrigin = new int[2];
    public int[][] imageSlots = AnimationBank.imageSlots;
    public Image[] images = new Image[8];
    public Image[] splashImages = new Image[3];
    public Image[] cursorImages = new Image[2];
    public Image[] objectImages;

    public Hero player = new Hero(0, 0, 0);
    public Hero[] bosses = new Hero[0];
    public Sprite uiSprite = effectHolder();
    public Sprite titleSprite = effectHolder();
    public Sprite[][] objects;

    // The stage and its records: [0] this run, [1] the best.
    public int missionType;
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
    public int mapPhase;
    public boolean showNames;
    public int[] mastery = new int[30];
    public int[][] entryFlags = new int[30][1];
    public int[] collection = new int[10];
    public int[][] unlocked = new int[30][1];
    public int[] locks = new int[8];

    // Weapons: rows of skillTable, and the tables by row, type and rank.
    public byte[][] skillTable = new byte[11][13];
    public int[] skillProgress = new int[11];
    public int[] baseAttack = new int[11];
    public int[] skillPower = new int[10];
    public int[][] multipliers = new int[2][10];
    public int[] bonusA = new int[10];
    public int[] bonusB = new int[10];
    public int[] bonusC = new int[10];
    public int[][] critRates = new int[10][2];
    public int[][] weaponTable = new int[10][1];
    public int[] weaponIcons = new int[10];
    public int[] enchantIcons = new int[70];
    public int[] itemIcons = new int[65];
    public int[] itemCounts = new int[65];
    public int[] counts = new int[65];
    public int useResult;
    public int selectedSlot;
    public int[] slotCursor = new int[3];
    public int activeEffect = -1;
    public int[] equipBonus = new int[7];
    public int[] levelUpCosts = new int[4];
    public int[] levelUpSteps = new int[4];

    // Lists: menuItems[depth][list] is [absolute index, row on screen, first row shown].
    public int menuDepth;
    public byte[][][] menuItems = new byte[4][4][3];
    public int[] menuCursor = new int[4];
    public int[] menuTypes = new int[4];
    public byte[] charmList = new byte[0];
    public byte[] storeList = new byte[0];
    public byte[] giftList = new byte[0];
    public byte[][] charmStats = new byte[1][3];
    public int[] charmGrades = new int[1];
    public static int[][] cheatPrices = new int[6][3];
    public int payMode;

    // Texts: texts[1][0][table][entry] (DESIGN: 0 charm subtitles ... 13 weapon magic names).
    public String[][][][] texts = new String[2][1][14][0];
    public String[] eventNames = new String[0];
    public String[][] hintTexts = new String[0][];
    public String[] spellInfo = new String[0];
    public String[][] arenaTexts = new String[0][];
    public String[][] charmTexts = new String[2][0];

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

    public GameState(GameScreen screen) {
        this.screen = screen;
        screen.setTimers(timers);
        splashImages[1] = loadImage("/img/logo.png");
        splashImages[2] = loadImage("/img/splash.png");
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
        Sprite sprite = new Sprite(-1, 0, 0);
        sprite.effects = new int[20][12];
        return sprite;
    }

    // Shows a picture of set 33 centred on the screen through a holder's effect slot.
    private static void showPicture(Sprite holder, int slot) {
        int[] effect = holder.effects[slot];
        effect[0] = 33;
        effect[3] = 120;
        effect[4] = 160;
        effect[8] = 1;
        effect[11] = 2;
    }

    private void show(int id) {
        currentLevel[0] = id;
        timers[0] = 0;
    }

    public void update() {
        switch (currentLevel[0]) {
            case SPLASH:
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
                load(loadStep++);
                if (loadStep >= LOAD_STEPS) {
                    show(SOUND_PROMPT);
                }
                break;
            default:
                ++timers[0];
        }
    }

    // One step of loading: the sprite sets, then the images one a step, then the menus' holders.
    private void load(int step) {
        if (step == 0) {
            try {
                AnimationBank.load();
            } catch (IOException e) {
                throw new RuntimeException(e.toString());
            }
        } else if (step <= images.length) {
            images[step - 1] = loadImage("/img/" + (step - 1) + ".png");
        } else {
            cursorImages[0] = loadImage("/img/cursor0.png");
            cursorImages[1] = loadImage("/img/cursor1.png");
            showPicture(titleSprite, 0);
            showPicture(titleSprite, 3);
        }
    }

    public void render() {
        switch (currentLevel[0]) {
            case SPLASH:
                GameScreen.drawSplash(splashImages, 2);
                break;
            case LOGO:
                screen.drawLogo(splashImages);
                break;
            case LOADING:
                if (loadStep > 0 && images[imageSlots[36][0]] != null) {
                    screen.drawLoadingBar(images, loadStep, LOAD_STEPS);
                }
                break;
            case SOUND_PROMPT:
                screen.paintSoundPrompt(images);
                break;
            case MAIN_MENU:
                screen.drawMainMenu(mainMenuCursor, vars[33], titleSprite, images, cursorImages);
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
            case RECORDS:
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
                screen.drawForumScreen(currentLevel[0]);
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
                return keyCode >= '0' && keyCode <= '9' ? keyCode - '0' : keyCode;
        }
    }

    public void handleKey(int keyCode) {
        int key = keyOf(keyCode);
        boolean ok = key == 5 || keyCode == KEY_LEFT_SOFT;
        switch (currentLevel[0]) {
            case SOUND_PROMPT:
                if (keyCode == KEY_LEFT_SOFT || keyCode == KEY_RIGHT_SOFT) {
                    SoundSettings.setEnabled(keyCode == KEY_LEFT_SOFT);
                    vars[73] = 0;
                    show(MAIN_MENU);
                }
                break;
            case MAIN_MENU:
                if (vars[73] == 0) {
                    vars[73] = 1;
                } else if (key == 2 || key == 4 || key == 8 || key == 6) {
                    int count = vars[34] > 0 ? 9 : 8;
                    int step = key == 2 || key == 4 ? count - 1 : 1;
                    mainMenuCursor[0][0] = (byte) ((mainMenuCursor[0][0] + step) % count);
                } else if (ok) {
                    selectMenuEntry(mainMenuCursor[0][0] - (vars[34] > 0 || mainMenuCursor[0][0] == 0 ? 0 : -1));
                }
                break;
            case OPTIONS:
                if (key == 4 || key == 6) {
                    SoundSettings.changeVolume(key == 4 ? -1 : 1);
                } else if (keyCode == KEY_RIGHT_SOFT) {
                    show(MAIN_MENU);
                }
                break;
            case HELP:
                if (key == 4 || key == 6) {
                    helpPage = (helpPage + (key == 4 ? HELP_PAGES - 1 : 1)) % HELP_PAGES;
                } else if (keyCode == KEY_RIGHT_SOFT) {
                    show(MAIN_MENU);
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
                    show(MAIN_MENU);
                }
                break;
            case FORUM_TEXT:
            case FORUM_FAILED:
                if (keyCode == KEY_RIGHT_SOFT || keyCode == KEY_LEFT_SOFT && currentLevel[0] == FORUM_TEXT) {
                    show(FORUM);
                }
                break;
        }
    }

    // Entries as menuItemsWithContinue numbers them.
    private void selectMenuEntry(int entry) {
        switch (entry) {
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
                        promoPages[i] = loadImage("/img/promopage" + (i % 2) + ".png");
                    }
                }
                show(PROMO);
                break;
            case 6:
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

    // The ranking shows loading until notify(9) fills topPlayers.
    private void requestRanking() {
        rankingFailed = false;
        topPlayers = null;
        screen.getMboxClient().requestRanking();
    }

    public void setKeyState(int keyCode, int down) {
    }

    public void releaseKeys() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public int activeHealItem() {
        return -1;
    }

    public int activeManaItem() {
        return -1;
    }

    // Weapon experience that a weapon of this type needs to leave the given level.
    public int rankThreshold(int type, int level) {
        return 100 * level * (type + 1);
    }

    // base to the power n.
    public static int scale(int base, int n) {
        int result = 1;
        for (int i = 0; i < n; ++i) {
            result *= base;
        }
        return result;
    }

    // Tier of a charm: ids 0-39 come five to a kind in tiers 0-4; from 40 up a charm is its own kind.
    public static int rankOf(int charmId) {
        return charmId <= 39 ? charmId % 5 : 0;
    }

    // The set bonus of three slot ranks, or -1 when they make none.
    public static int findChecked(int[] ranks) {
        return -1;
    }

    public int formatCost(int kind, int id, int count) {
        return 0;
    }

    public int enchantPrice(int weaponLevel, int rankColor, int charmId) {
        return 0;
    }

    public int openedPercent() {
        return 0;
    }

    public int activeCount() {
        return 0;
    }

    public int spellsPercent() {
        return 0;
    }

    public int masteryTotal() {
        return 0;
    }

    public int collectionPercent() {
        return 0;
    }

    public void onStoryShown() {
    }

    public void onStoryEnd() {
    }

    public void onResponseText(String text, int type) {
        forumText = text;
        if (currentLevel[0] == FORUM) {
            show(FORUM_TEXT);
        }
    }

    public void onRequestFailed(int type) {
        if (type == 9) {
            topPlayers = new PlayerInfo[0];
            rankingFailed = true;
        } else if (currentLevel[0] == FORUM) {
            show(FORUM_FAILED);
        }
    }
}
