/*
 * Renders every screen of the game on a fixed 240×320 full-screen canvas and drives the frame
 * loop. The constructor builds a GameState around this canvas and starts a thread. Its run loop
 * calls game.update, then repaint and serviceRepaints, and sleeps out the rest of game.frameDelay.
 * paint stores its Graphics in the static graphics field and calls game.render, and every helper
 * here draws through that field while reading tables and counters from the GameState. Sprite
 * frames use a bottom-up y axis, so screen-anchored callers pass y = 320. Key events and MBox
 * responses are forwarded to the GameState.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import com.tencent.mbox.MBoxClient;
import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.ResponseInfo;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main canvas of the game: owns the frame loop thread and draws sprites, tiles, bars, text and the HUD.
public final class GameScreen extends FullCanvas implements InfoListener, Runnable {

    /**
     * Created in the constructor with this canvas as its argument. The frame loop calls its update
     * and paint calls its render, and nearly every draw method reads counters, tables and flags
     * from it.
     */
    private GameState game;
    /**
     * Receives destroyApp(true) and notifyDestroyed when run ends. It also hosts the MBox client
     * and performs the platformRequest in openUrl.
     */
    public GameMIDlet midlet;
    /**
     * While true, run's inner loop stops calling update and repaint, and the outer loop keeps
     * checking quit. It starts false; stop sets it true together with quit.
     */
    public boolean paused;

    /**
     * Wall-clock times in milliseconds taken around one update-and-paint pass. Their difference
     * decides how long run sleeps before the next pass.
     */
    private long frameStart;
    private long frameEnd;

    /**
     * Set at the start of every paint. The static helpers such as fillRect, drawTiles and
     * fillBackground draw through it, so they need at least one paint to have happened before they
     * are called.
     */
    static Graphics graphics;

    /**
     * Replaced wholesale by setTimers, which keeps the caller's array rather than a copy. drawLogo
     * reads slot 0 to decide whether the logo is still shown.
     */
    private int[] timers = new int[4];
    private int screenMode;
    /**
     * Filled in by the constructor from FontTable.charWidth and the height of fonts[0]. They place
     * right-hand soft keys and space lines, and they estimate scrolling text widths as character
     * count times charWidth.
     */
    private int charWidth;
    private int lineHeight;
    /**
     * Advanced by drawRulesPage on every draw, cycling 0, 1, 2, 3 and back to 0.
     */
    private int selectedIndex;

    /**
     * The shared FontTable.fonts array. Only entry 0 is used for drawing in this class.
     */
    private Font[] fonts;

    /**
     * Set only by stop. Once true, run falls out of both loops and destroys the MIDlet from the
     * frame thread.
     */
    private boolean quit;

    /**
     * Toggles between 1 and 0 on each HUD draw while health is low, so the white flash over the
     * health bar covers every second frame.
     */
    private int blinkTick;

    /**
     * Scratch output of splitTime as hours, minutes and seconds. Many draws overwrite it, so its
     * values only mean something right after a splitTime call.
     */
    private int[] timeParts;

    /**
     * Maps a boss's icon index, enemyDefs[bossId][1][1] − 14, to a HUD frame of sprite set 28. The
     * 14 entries cover icon values 14 to 27.
     */
    private int[] hudIconFrames;

    /**
     * Labels for set-bonus ids 0 to 26, looked up through game.shownSetBonus in drawItemInfo,
     * paintUnitSlots and drawShopPage.
     */
    private String[] skillNames;
    /**
     * Indexed by column 9 of a weapon row whenever that column is not −1, so the column must then
     * hold 0, 1 or 2.
     */
    private String[] specialSkillNames;

    /**
     * Points at one of the two main-menu label arrays, chosen again on each drawMainMenu call from
     * game.vars[34].
     */
    private String[] textLines;

    /**
     * Main-menu labels used when game.vars[34] is positive. The empty entry at index 5 is the row
     * where drawMainMenu shows GameMIDlet.GameCenterName in red; the empty label drawn over it
     * leaves the name visible.
     */
    private String[] menuItemsWithContinue;

    /**
     * The same menu without the second entry, so every later row moves up by one and the blank
     * game-centre row sits at index 4.
     */
    private String[] menuItems;

    /**
     * Three two-line pages for the message panel, picked by messageId in drawMessageList when
     * game.vars[123] is 2.
     */
    private String[][] deathDialogs;

    /**
     * The two lines drawMessageList shows when game.vars[123] is 1, centred 24 pixels apart from y
     * 122.
     */
    private String[] arenaFailTexts;
    /**
     * Y position of the picture drawn by drawFooter. While it is negative, the footer blanks bands
     * above and below the picture.
     */
    int slideOffset;
    /**
     * Progress counter for the staged reveal in paintUnitSlots. This class only reads it, and slot
     * parts appear as it passes multiples of 12.
     */
    int animTick;
    /**
     * Grey level, 0 to 255, of the current story line in paintTextPanel. Phase 0 raises it by 20
     * per frame and phase 2 lowers it by 10.
     */
    int animFrame;
    /**
     * Index of the story line being shown. paintTextPanel advances it after each fade-out and
     * holds it at the last line.
     */
    int animStep;
    /**
     * Fade state of paintTextPanel: 0 fading in, 1 holding at full brightness, 2 fading out.
     */
    int animPhase;

    /**
     * Entry 0 counts hold frames during phase 1 of the story fade and goes back to 0 when the
     * fade-out starts.
     */
    int[] cursor;
    /**
     * Horizontal offsets of the two moving layers in the story overlays of paintTextPanel, added
     * to x = 120.
     */
    int[] scroll;
    /**
     * Story shown by paintTextPanel. The initial −1 means none. Stories 1, 3, 6, 8 and 9 also get
     * a scenery overlay.
     */
    int selected;

    public static int messageDelay = 150;

    /**
     * X offset of the scrolling hint line in drawPromo. It falls by 1 pixel per draw and jumps
     * back to 240 once the line has moved fully off the screen.
     */
    int scrollOffset;

    /**
     * Drawn in red by paintEvent for any positive event, anchored TOP|RIGHT at (−20, −30).
     */
    private String message;
    public int messageTimer;

    /**
     * Offsets of the two border copies that drawShadowedText draws behind the text: one pixel down
     * and one pixel right.
     */
    private int[][] axisSteps;

    private int[][] directions;

    /**
     * Characters that drawWrappedText keeps at the end of a line when the width runs out, instead
     * of moving them to the next line. The first six are full-width, ellipsis and dash forms; the
     * last four are ASCII.
     */
    private char[] punctuation;
    /**
     * [0] is the horizontal scroll position read by drawClippedText mode 0, and [1] is the width
     * it wraps at. computeTextBounds, paintEvent and the list screens set [1] as a character count
     * times charWidth.
     */
    private int[] textOffset;

    /**
     * Vertical counterpart of textOffset for drawClippedText mode 1: [0] is the position and [1]
     * the extent set by computeTextBounds.
     */
    private int[] textScroll;
    /**
     * [0] is the scroll position and [1] the wrap limit for the red goal line of a locked charm on
     * the list page of drawShopPage.
     */
    private int[] pagePosition;

    /**
     * Created once by getMboxClient and kept in a static field, so every canvas shares it. notify
     * reads ranking data back from it.
     */
    public static MBoxClient mboxClient;

    private int loadStep;
    public int pressedKey;
    private int boxX;
    private int boxY;
    private int frameX;
    private int frameY;
    /**
     * Counts 0 to 9 in drawMainMenu. Its parity picks which of the two cursor images is shown, so
     * the cursor alternates on every draw.
     */
    private static int frameCounter = 0;

    /**
     * Fills the text tables and animation state, builds the GameState and starts the frame thread;
     * the font metrics are read last.
     */
    public GameScreen(GameMIDlet midlet) {
        this.screenMode = 2;
        this.selectedIndex = 0;
        this.fonts = FontTable.fonts;
        this.quit = false;
        this.blinkTick = 0;
        this.timeParts = new int[]{0, 0, 0};
        this.hudIconFrames = new int[]{7, 33, 1, 33, 5, 33, 33, 6, 7, 33, 1, 5, 6, 7};
        this.skillNames = new String[]{"спаситель", "релакс", "Жадность", "воин", "Уничт", "Выкуп", "Месть", "Пост", "ярость", "Коварство", "Лавина", "Скорость", "кара", "Суд", "Мания", "Благо", "Честь", "Убежище", "Сохран", "Молитва", "воин", "Доверие", "Сосре", "выкуп", "титан", "Проклятие", "Граф"};
        this.specialSkillNames = new String[]{"Молот", "Шквал", "ярость"};
        this.textLines = new String[0];
        this.menuItemsWithContinue = new String[]{"Новая игра", "Продолжить", "Опции", "Справка", "Авторы", "", "Рекорды", "Форум", "Выйти из игры"};
        this.menuItems = new String[]{"Новая игра", "Опции", "Справка", "Авторы", "", "Рекорды", "Форум", "Выйти из игры"};
        this.deathDialogs = new String[][]{{"Герой погиб!", "Этапы свободы"}, {"Применить фантом", "для воскрешения?"}, {"Герой погиб!", "Воскрешение?"}};
        this.arenaFailTexts = new String[]{"Провал арены!", "портал"};
        this.slideOffset = -120;
        this.animTick = 0;
        this.animFrame = 0;
        this.animStep = 0;
        this.animPhase = 0;
        this.cursor = new int[2];
        this.scroll = new int[2];
        this.selected = -1;
        this.scrollOffset = 0;
        this.message = "";
        this.messageTimer = 0;
        this.axisSteps = new int[][]{{0, 1}, {1, 0}};
        this.directions = new int[][]{{0, -1}, {-1, 0}, {0, 1}, {1, 0}};
        this.punctuation = new char[]{'，', '。', '！', '？', '…', '—', ',', '.', '!', '?'};
        this.textOffset = new int[]{0, 0};
        this.textScroll = new int[]{0, 0};
        this.pagePosition = new int[2];
        this.loadStep = 0;
        this.pressedKey = 0;
        this.boxX = 90;
        this.boxY = 108;
        this.frameX = 0;
        this.frameY = 0;
        this.midlet = midlet;
        // GameState receives this canvas so it can call back into the draw methods. It has to
        // exist before the thread starts, since run calls game.update on its first pass.
        this.game = new GameState(this);
        (new Thread(this)).start();
        // Both metrics come from fonts[0], the only font this class draws with.
        this.charWidth = FontTable.charWidth(this.fonts[0]);
        this.lineHeight = this.fonts[0].getHeight();
    }

    /**
     * Fixed-rate loop. Each pass times update plus a completed paint and sleeps for what is left
     * of game.frameDelay: a 30 ms pass with an 80 ms delay sleeps 50 ms, while a pass at or over
     * the delay does not sleep at all.
     */
    public final void run() {
        while(!this.quit) {
            while(!this.paused) {
                this.frameStart = System.currentTimeMillis();
                this.game.update();
                this.repaint();
                // serviceRepaints blocks until the requested paint has run, so the measured pass
                // time includes drawing.
                this.serviceRepaints();
                this.frameEnd = System.currentTimeMillis();
                if (this.frameEnd - this.frameStart < this.game.frameDelay) {
                    try {
                        // An interruption of the sleep is swallowed and the loop simply continues
                        // with the next pass.
                        Thread.sleep(this.game.frameDelay - (this.frameEnd - this.frameStart));
                    } catch (Exception e) {
                    }
                }
            }
        }

        // Reached only after quit is set. The MIDlet is torn down from this frame thread, not from
        // the caller of stop.
        this.midlet.destroyApp(true);
        this.midlet.notifyDestroyed();
    }

    /**
     * Setting paused ends the inner loop and quit ends the outer one, so run exits after the pass
     * that is in progress.
     */
    public final void stop() {
        this.quit = true;
        this.paused = true;
    }

    /**
     * Stores the context for every helper, clears the whole screen to black and lets the game
     * render. A null context is still stored, but nothing is drawn.
     */
    public final void paint(Graphics g) {
        graphics = g;
        if (g != null) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            this.game.render();
        }

    }

    /**
     * The clip is one pixel larger than the rectangle because drawRect covers width + 1 by height
     * + 1 pixels. Afterwards the clip is reset to the full screen, so callers lose any clip they
     * had set.
     */
    private static void strokeRect(int x, int y, int width, int height, int color) {
        graphics.setClip(x, y, width + 1, height + 1);
        graphics.setColor(color);
        graphics.drawRect(x, y, width, height);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Same clip handling as strokeRect. Later helpers rely on it leaving the full-screen clip,
     * such as the map legend drawn below the map's clip box.
     */
    public static void fillRect(int x, int y, int width, int height, int color) {
        graphics.setClip(x, y, width + 1, height + 1);
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Looks up the sprite's current action and frame in AnimationBank and draws that frame in
     * world coordinates. The clip is the play area between the 20-pixel top strip and the 16-pixel
     * bottom strip, y 20 to 304.
     */
    public final void drawSprite(Sprite sprite, Image[] images, int cameraX, int cameraY) {
        // Sprite types 1..27 are only drawn while active
        if (sprite.typeId <= 0 || sprite.typeId >= 28 || ((Hero)sprite).active) {
            // The check above casts to Hero for types 1 to 27, so sprites with those type ids must
            // be Hero instances or the cast throws.
            int type = sprite.typeId;
            int frame = sprite.frame;
            byte action = sprite.state[0];
            if (AnimationBank.sets[type].actions[action].length >= 0) {
                // Each action row holds one entry per animation frame. Column 1 of that entry is
                // the index into the set's frames table.
                short frameIndex = AnimationBank.sets[type].actions[action][frame][1];
                drawFrame(images, AnimationBank.sets[type].frames[frameIndex], sprite.x, sprite.y, AnimationBank.sets[type].modules, sprite.facing, cameraX, cameraY, type, 0, 20, 240, 284);
            }
        }
    }

    /**
     * anim layout used here: [0] sprite set, [1] action, [2] frame, [5] and [6] x and y offsets,
     * [7] flip (2 mirrors), [8] must be 1 to draw, [11] positioning mode. Actions with one entry
     * or none are skipped.
     */
    public final void drawAnimation(int[] anim, int x, int y, int z, Image[] images, int cameraX, int cameraY) {
        if (anim[8] == 1 && AnimationBank.sets[anim[0]].actions[anim[1]].length > 1) {
            int set = anim[0];
            int action = anim[1];
            int frame = anim[2];
            short frameIndex = AnimationBank.sets[set].actions[action][frame][1];
            int drawX = 0;
            int drawY = 0;
            int clipY = 0;
            int clipHeight = 320;
            // anim[11] selects how the position relates to the camera and whether the HUD area is clipped
            if (anim[11] == 1) {
                drawX = x;
                drawY = y;
                clipY = 20;
                clipHeight = 284;
            } else if (anim[11] == 0) {
                drawX = x + anim[5];
                drawY = y + anim[6];
                clipY = 20;
                clipHeight = 284;
            } else if (anim[11] == 2) {
                drawX = x + anim[5];
                drawY = y + anim[6];
            } else if (anim[11] == 3) {
                clipY = 20;
                clipHeight = 284;
                // Mode 3 adds the camera back, cancelling the subtraction in drawFrame, so the
                // animation stays fixed on screen. A flipped animation gets 240 added because
                // mirrored parts are placed to the left of x.
                if ((byte)anim[7] == 2) {
                    drawX = x + anim[5] + 240 + cameraX;
                } else {
                    drawX = x + anim[5] + cameraX;
                }

                drawY = y + anim[6] + cameraY;
            }

            // A mode other than 0 to 3 leaves the position at (0, 0) with the full-screen clip.
            drawFrame(images, AnimationBank.sets[set].frames[frameIndex], drawX, drawY, AnimationBank.sets[set].modules, (byte)anim[7], cameraX, cameraY, set, 0, clipY, 240, clipHeight);
        }

    }

    /**
     * Draws every part of one animation frame. Part rows give [0] module, [1] x offset, [2] y
     * offset, [3] transform. Module rows give [0] image slot, [1] and [2] source x and y, [3]
     * width, [4] height. The image comes from images[game.imageSlots[set][slot]].
     */
    public final void drawFrame(Image[] images, short[][] parts, int x, int y, short[][] modules, byte flip, int cameraX, int cameraY, int set, int layer, int clipY, int clipWidth, int clipHeight) {
        // Screen 27 widens the clip to 300 pixels tall whatever the caller passed.
        if (this.game.currentScreen[0] == 27) {
            clipHeight = 300;
        }

        graphics.setClip(0, clipY, 240, clipHeight);
        int part = 0;

        while(true) {
            int transform;
            if (part >= parts.length) {
                return;
            }

            // flip 2 mirrors: the transform goes through FontTable.mirroredTransforms and the part
            // is reflected about x. With x 100, offset 10, width 20 and camera 0, the normal drawX
            // is 110 and the mirrored one is 100 − 30 = 70.
            if (flip == 2) {
                transform = FontTable.mirroredTransforms[parts[part][3]];
            } else {
                transform = parts[part][3];
            }

            short width;
            short height;
            // Odd transforms rotate the module, so width and height swap
            if (transform != 0 && transform != 2 && transform != 4 && transform != 6) {
                width = modules[parts[part][0]][4];
                height = modules[parts[part][0]][3];
            } else {
                width = modules[parts[part][0]][3];
                height = modules[parts[part][0]][4];
            }

            int drawX;
            if (flip == 2) {
                drawX = x - (parts[part][1] + width) - cameraX;
            } else {
                drawX = x + parts[part][1] - cameraX;
            }

            // World y grows upward, so it is turned into screen y from the bottom of the clip.
            // With y 320, clip 0 to 320 and camera 0, drawY = 320 − (320 − partY) = partY, which
            // is why screen-anchored callers pass 320.
            int drawY = clipHeight - (y - parts[part][2] - cameraY) + clipY;
            // A part is drawn only when FontTable.intersects accepts its box against the clip box.
            if (FontTable.intersects(drawX, drawY, width, height, 0, clipY, 240, clipHeight)) {
                // Anchor 20 is TOP|LEFT, so drawX and drawY become the module's top-left corner
                // after the transform.
                FontTable.drawRegion(graphics, images[this.game.imageSlots[set][modules[parts[part][0]][0]]], drawX, drawY, 20, transform, modules[parts[part][0]][1], modules[parts[part][0]][2], modules[parts[part][0]][3], modules[parts[part][0]][4]);
            }

            ++part;
        }
    }

    /**
     * Draws a tile layer on a 20-pixel grid into the play area, y 20 to 304, culling tiles outside
     * it. It draws through the static graphics field rather than the target parameter.
     */
    public static void drawTiles(short[] tiles, Image[] images, int cameraX, int cameraY, short[][] modules, Graphics target, int arg6, int arg7, int arg8, int arg9) {
        if (tiles.length != 0) {
            graphics.setClip(0, 20, 240, 284);

            // Each tile takes three entries: column, row and (module << 3 | transform); negative means empty
            for(int index = 0; index < tiles.length; index += 3) {
                if (tiles[index + 2] >= 0) {
                    short module = (short)(tiles[index + 2] >> 3);
                    short transform = (short)(tiles[index + 2] & 7);
                    short width;
                    short height;
                    if (transform != 0 && transform != 2 && transform != 4 && transform != 6) {
                        width = modules[module][4];
                        height = modules[module][3];
                    } else {
                        width = modules[module][3];
                        height = modules[module][4];
                    }

                    // Row y is measured upward, so the bottom of a tile sits at 304 − worldY. Row
                    // 0 with camera 0 and height 20 gives drawY 284, which fills the bottom 20
                    // pixels of the play area.
                    int drawX = tiles[index] * 20 - cameraX;
                    int worldY = tiles[index + 1] * 20 - cameraY;
                    int drawY = 284 - (worldY + height) + 20;
                    if (FontTable.intersects(drawX, drawY, width, height, 0, 20, 240, 284)) {
                        // The module's image index is used directly here, without the imageSlots
                        // mapping that drawFrame applies.
                        FontTable.drawRegion(graphics, images[modules[module][0]], drawX, drawY, 20, FontTable.transforms[transform], modules[module][1], modules[module][2], modules[module][3], modules[module][4]);
                    }
                }
            }
        }

    }

    /**
     * Fills the screen and centres one of two pictures. variant 1 uses images[1] on black and 2
     * uses images[2] on white. Any other value, or both pictures missing, gives a white screen
     * with a red notice.
     */
    public static void drawSplash(Image[] images, int variant) {
        graphics.setClip(0, 0, 240, 320);
        // The first check handles both pictures being missing. After it at least one exists, so
        // the two swaps that follow only redirect to a picture that is present.
        if (images[2] == null && images[1] == null) {
            variant = 0;
        }

        if (variant == 1 && images[1] == null) {
            variant = 2;
        }

        if (variant == 2 && images[2] == null) {
            variant = 1;
        }

        graphics.setColor(variant == 1 ? 0 : 16777215);
        graphics.fillRect(0, 0, 240, 320);
        if (variant == 2 || variant == 1) {
            // Anchor 3 is HCENTER|VCENTER, which centres the picture on (120, 160).
            graphics.drawImage(images[variant], 120, 160, 3);
        } else {
            graphics.setColor(16711680);
            graphics.drawString("Нет рисунков", 120, 160, 17);
        }

    }

    /**
     * Draws only while the shared timers[0] is below 20. After that the method draws nothing, and
     * the screen stays as paint cleared it.
     */
    public final void drawLogo(Image[] images) {
        if (this.timers[0] < 20) {
            graphics.setColor(255, 144, 0);
            graphics.fillRect(0, 0, 240, 320);
            // Anchor 17 is HCENTER|TOP, placing the logo centred 40 pixels from the top.
            graphics.drawImage(images[1], 120, 40, 17);
        }

    }

    /**
     * Draws a progress fill under the frame image from sprite set 36's first image slot, centred
     * horizontally at y 280. total must be non-zero.
     */
    public final void drawLoadingBar(Image[] images, int progress, int total) {
        // Drawing the bar also clears game.vars[115] as a side effect.
        if (this.game.vars[115] != 0) {
            this.game.vars[115] = 0;
        }

        int left = (240 - images[this.game.imageSlots[36][0]].getWidth()) / 2;
        graphics.setColor(14811163);
        // Width is 195 × progress / total, so 3 of 6 steps gives 97 pixels, starting 4 pixels
        // inside the frame's left edge. The frame image is drawn after the fill so it sits on top.
        graphics.fillRect(left + 4, 288, 195 * progress / total, 4);
        graphics.drawImage(images[this.game.imageSlots[36][0]], left, 280, 20);
    }

    /**
     * Draws the first string of texts[index] in white, wrapped to 210 pixels from (16, 140) with
     * lines lineHeight + 2 apart. A null table draws nothing.
     */
    public final void drawCaption(String[][] texts, int index) {
        if (texts != null) {
            this.setTextStyle(16777215, this.fonts[0]);
            this.drawWrappedText(graphics, texts[index][0], 16777215, 16, 140, this.lineHeight + 2, 210, this.fonts[0], 0);
        }

    }

    /**
     * Keeps the caller's array itself, so later changes the caller makes are seen by drawLogo.
     */
    public final void setTimers(int[] values) {
        this.timers = values;
    }

    /**
     * Draws the in-game HUD: black strips at the top (0–20) and bottom (304–320), health and mana
     * bars, counters built from sprite set 28's digit frames, item and skill slots, stage-specific
     * timers, and either the boss bar or the experience bars.
     */
    public final void drawHud(Image[] images, Sprite player, Hero stats, short bossId, short[][][] enemyDefs) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setFont(this.fonts[0]);
        fillRect(0, 0, 240, 20, 0);
        fillRect(0, 304, 240, 16, 0);
        // Health is 119 pixels wide at (57, 2) and mana 112 at (54, 12). drawBar sizes each fill
        // as current over maximum.
        this.drawBar(57, 2, 119, 7, stats.health[0], stats.health[1], 10747904, 15349274);
        this.drawBar(54, 12, 112, 7, stats.mana[0], stats.mana[1], 30121, 46591);
        // Health below 40%: flash the health bar
        if (stats.health[0] < (stats.health[1] << 1) / 5) {
            // Pre-increment, then wrap: 0 becomes 1, and 1 becomes 2 and wraps to 0. The flash
            // therefore draws on alternate HUD frames.
            this.blinkTick = ++this.blinkTick > 1 ? 0 : this.blinkTick;
            if (this.blinkTick % 2 == 0) {
                fillRect(57, 2, 119 * stats.health[0] / stats.health[1], 7, 16777215);
            }
        }

        // The mana flash follows the parity of game.vars[6] while it is positive, so it blinks as
        // that value changes.
        if (this.game.vars[6] > 0 && this.game.vars[6] % 2 == 0) {
            fillRect(54, 12, 112 * stats.mana[0] / stats.mana[1], 7, 16777215);
        }

        drawFrame(images, AnimationBank.sets[28].frames[0], 0, 320, AnimationBank.sets[28].modules, (byte)1, 0, 0, 28, 0, 0, 240, 320);
        // Health shows as the current value right-aligned ending at x 200 and the maximum
        // left-aligned from x 209. Mana uses the same pattern at 190 and 199. drawTileRow takes y
        // from the top of the screen.
        this.drawTileRow(images, 28, 23, stats.health[0], 200, 2, 6, 1);
        this.drawTileRow(images, 28, 23, stats.health[1], 209, 2, 6, 0);
        this.drawTileRow(images, 28, 23, stats.mana[0], 190, 12, 6, 1);
        this.drawTileRow(images, 28, 23, stats.mana[1], 199, 12, 6, 0);
        this.drawTileRow(images, 28, 23, stats.gold[0], 85, 40, 6, 1);
        // The gold icon moves left by 6 pixels per extra digit, so it stays just before the
        // right-aligned gold amount, whose last digit is at x 85.
        drawFrame(images, AnimationBank.sets[28].frames[4], 81 - (FontTable.digitCount(stats.gold[0]) - 1) * 6, 282, AnimationBank.sets[28].modules, (byte)1, 0, 0, 28, 0, 0, 240, 320);
        this.drawTileRow(images, 28, 23, stats.level[0], 82, 26, 6, 0);
        // activeHealItem gives an item id or −1. Ids 16, 17 and 18 have icon frames 18 to 20, and
        // −1 shows item 16's icon and count.
        int item = this.game.activeHealItem();
        int icon = 0;
        switch(item) {
            case -1:
            case 16:
                icon = 18;
                break;
            case 17:
                icon = 19;
                break;
            case 18:
                icon = 20;
        }

        drawFrame(images, AnimationBank.sets[28].frames[icon], 0, 320, AnimationBank.sets[28].modules, (byte)1, 0, 0, 28, 0, 0, 240, 320);
        this.drawTileRow(images, 28, 23, item < 0 ? this.game.itemCounts[16] : this.game.itemCounts[item], 40, 57, 8, 0);
        // Mana items follow the same scheme: −1 or 19 shows frame 21, 20 shows frame 22, and −1
        // reads the count of item 19.
        item = this.game.activeManaItem();
        switch(item) {
            case -1:
            case 19:
                icon = 21;
                break;
            case 20:
                icon = 22;
        }

        drawFrame(images, AnimationBank.sets[28].frames[icon], 0, 320, AnimationBank.sets[28].modules, (byte)1, 0, 0, 28, 0, 0, 240, 320);
        this.drawTileRow(images, 28, 23, item < 0 ? this.game.itemCounts[19] : this.game.itemCounts[item], 40, 78, 8, 0);
        // At most one stage readout is drawn. All are centred at (120, 80) except stage 29, which
        // is left-aligned at (7, 93). Times are tick counts converted by splitTime.
        if (this.game.currentStage == 10) {
            this.splitTime(this.game.vars[51], this.timeParts);
            this.drawText("Таймер: " + this.timeParts[1] + " мин " + this.timeParts[2] + " сек", 120, 80, 17, 16777215, this.fonts[0]);
        } else if (this.game.currentStage == 13) {
            this.splitTime(this.game.missionTime[0], this.timeParts);
            this.drawText("Время миссии: " + this.timeParts[1] + " мин " + this.timeParts[2] + " сек", 120, 80, 17, 16777215, this.fonts[0]);
        } else if (this.game.currentStage == 16) {
            this.drawText("Убито врагов: " + this.game.killCount[0], 120, 80, 17, 16777215, this.fonts[0]);
        } else if (this.game.currentStage == 20) {
            this.splitTime(this.game.vars[117], this.timeParts);
            this.drawText("Время: " + this.timeParts[1] + " мин " + this.timeParts[2] + " сек", 120, 80, 17, 16777215, this.fonts[0]);
        } else if (this.game.currentStage == 29) {
            this.drawText("Пройдено уровней: " + this.game.levelsCleared[0], 7, 93, 20, 16777215, this.fonts[0]);
        }

        // The battle timer goes to the same spot as the stage readouts. It appears outside stages
        // 26 and 29 when game.vars[22] is not negative and the first boss has type 24 to 27.
        if (this.game.currentStage != 26 && this.game.currentStage != 29 && this.game.vars[22] >= 0 && (this.game.bosses[0].typeId == 24 || this.game.bosses[0].typeId == 25 || this.game.bosses[0].typeId == 26 || this.game.bosses[0].typeId == 27)) {
            this.splitTime(this.game.battleTime, this.timeParts);
            this.drawText("Время боя: " + this.timeParts[1] + " мин " + this.timeParts[2] + " сек", 120, 80, 17, 16777215, this.fonts[0]);
        }

        // The skill and magic slots appear when the equipped weapon row has a skill in column 9 or
        // the weapon type has magic in weaponMagic[type][0]. A −1 in either selects the empty
        // frame 35 or 39.
        if (this.game.weaponRows[this.game.player.equippedItem][9] != -1 || this.game.weaponMagic[this.game.player.weaponType][0] != -1) {
            if (this.game.weaponRows[this.game.player.equippedItem][9] == -1) {
                drawFrame(images, AnimationBank.sets[28].frames[35], 0, 320, AnimationBank.sets[28].modules, (byte)1, 0, 0, 28, 0, 0, 240, 320);
            } else {
                drawFrame(images, AnimationBank.sets[28].frames[36 + this.game.weaponRows[this.game.player.equippedItem][9]], 0, 320, AnimationBank.sets[28].modules, (byte)1, 0, 0, 28, 0, 0, 240, 320);
                this.game.drawEffect(player.effects[16], this.game.camera[0] + this.game.vars[19], this.game.camera[1] + this.game.vars[20] + 320 - 20);
                // Cooldown shade over the slot
                fillRect(94, 284, 24, 19 * this.game.vars[108] / (this.game.vars[118] == 0 ? 1 : this.game.vars[118]), 0);
            }

            if (this.game.weaponMagic[this.game.player.weaponType][0] == -1) {
                drawFrame(images, AnimationBank.sets[28].frames[39], 0, 320, AnimationBank.sets[28].modules, (byte)1, 0, 0, 28, 0, 0, 240, 320);
            } else {
                drawFrame(images, AnimationBank.sets[28].frames[40 + this.game.weaponMagic[this.game.player.weaponType][0]], 0, 320, AnimationBank.sets[28].modules, (byte)1, 0, 0, 28, 0, 0, 240, 320);
                this.game.drawEffect(player.effects[17], this.game.camera[0] + this.game.vars[19], this.game.camera[1] + this.game.vars[20] + 320 - 20);
                // Same cooldown shade for the magic slot, vars[109] over vars[119], with the
                // divisor forced to 1 when zero. 6 of 12 remaining covers 9 of the 19 pixels.
                fillRect(121, 284, 24, 19 * this.game.vars[109] / (this.game.vars[119] == 0 ? 1 : this.game.vars[119]), 0);
            }

            // Frame 34 is drawn last so it frames both slot icons.
            drawFrame(images, AnimationBank.sets[28].frames[34], 0, 320, AnimationBank.sets[28].modules, (byte)1, 0, 0, 28, 0, 0, 240, 320);
        }

        // With a boss present, the bottom strip shows the boss health bar, 179 wide, and the boss
        // icon. Stages 8 and 9 track the last boss in the array instead of the first.
        if (bossId >= 0 && this.game.bosses != null && this.game.bosses.length > 0) {
            int iconIndex = enemyDefs[bossId][1][1] - 14;
            if (this.game.currentStage != 8 && this.game.currentStage != 9) {
                this.drawBar(4, 305, 179, 7, this.game.bosses[0].health[0], this.game.bosses[0].health[1], 10747904, 15349274);
            } else {
                this.drawBar(4, 305, 179, 7, this.game.bosses[this.game.bosses.length - 1].health[0], this.game.bosses[this.game.bosses.length - 1].health[1], 10747904, 15349274);
            }

            if (this.hudIconFrames[iconIndex] != -1) {
                drawFrame(images, AnimationBank.sets[28].frames[this.hudIconFrames[iconIndex]], 0, 320, AnimationBank.sets[28].modules, (byte)1, 0, 0, 28, 0, 0, 240, 320);
            }
        } else {
            // Without a boss, the bottom strip shows hero experience and weapon experience. From
            // weapon level 4 the weapon bar is drawn full by passing 1 of 1.
            this.drawBar(60, 308, 59, 7, stats.experience[0], stats.experience[1], 24084, 5148928);
            if (stats.weaponLevel >= 4) {
                this.drawBar(121, 308, 59, 7, 1, 1, 13199360, 15443456);
            } else {
                this.drawBar(121, 308, 59, 7, this.game.weaponExperience[stats.equippedItem], this.game.levelThreshold(stats.weaponType, stats.weaponLevel), 13199360, 15443456);
            }

            drawFrame(images, AnimationBank.sets[28].frames[2], 0, 320, AnimationBank.sets[28].modules, (byte)1, 0, 0, 28, 0, 0, 240, 320);
        }
    }

    // Draws a number from the digit frames of a sprite set.
    // align: 0 left, 1 right, 2 center.
    private void drawTileRow(Image[] images, int set, int firstFrame, int value, int x, int y, int spacing, int align) {
        // Right alignment shifts the start so the last digit lands on x: 345 at x 200 with spacing
        // 6 draws at 188, 194 and 200. Centring shifts by half of that amount.
        int digits = FontTable.digitCount(value);
        int drawX = x;
        if (align == 1) drawX -= (digits - 1) * spacing;
        else if (align == 2) drawX -= ((digits - 1) * spacing) / 2;
        for (int i = 0; i < digits; i++) {
            // Position i of the number is taken through FontTable.power. The result must be 0 to 9
            // because it is added to firstFrame to choose a digit frame.
            int digit = (value % FontTable.power(digits + 1 - i)) / FontTable.power(digits - i);
            // Digit d uses frame firstFrame + d; the HUD's digits start at frame 23 of set 28.
            drawFrame(images, AnimationBank.sets[set].frames[digit + firstFrame], drawX + i * spacing, 320 - y, AnimationBank.sets[set].modules, (byte) 1, 0, 0, set, 0, 0, 240, 320);
        }
    }

    // Draws a two-colour progress bar.
    private void drawBar(int x, int y, int width, int height, int value, int max, int outerColor, int innerColor) {
        // Both fills share one width, width × value / max, so max must be non-zero; 119 wide at 50
        // of 100 gives 59. The inner strip is always 5 pixels tall from y + 1, which leaves a
        // one-pixel outer edge above and below when height is 7.
        fillRect(x, y, width * value / max, height, outerColor);
        fillRect(x, y + 1, width * value / max, 5, innerColor);
    }

    /**
     * Draws the pause menu: backdrop, a highlight bar behind the selected row, row labels 26
     * pixels apart from y 66, lock notices and the soft keys. menuRows may list at most eight
     * rows, the size of the label table.
     */
    public final void drawMenu(Image[] images, Sprite sprite, byte[] menuRows, byte[] selected) {
        drawFrame(images, AnimationBank.sets[29].frames[0], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        game.drawEffect(sprite.effects[15], 0, 0);
        String[] rowLabel = {"Чит-коды", "Карта", "Магазин", "Продолжить", "Справка", "Настройки", "Форум", "Выйти в меню"};
        // The highlight uses drawFrame's bottom-up y, so each step of the selection moves it 26
        // pixels down, matching the label spacing.
        drawFrame(images, AnimationBank.sets[29].frames[21], 0, 320 - (64 + 26 * selected[0]), AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        for (int i = 0; i < menuRows.length; i++) {
            drawShadowedText(rowLabel[i], 120, 66 + i * 26, 17, graphics, fonts[0], 0x00FDFFCA, 0, 0);
        }
        // When the selected row's code is 33, a red notice appears at the bottom and the third
        // label, at y 118, is redrawn in grey. locks[3] == 0 and the arena-style stages each pick
        // their own notice.
        if (game.locks[3] == 0) {
            if (menuRows[selected[0]] == 33) {
                drawText("Пока закрыто", 120, 320 - lineHeight, 17, 0x00FF0000, fonts[0]);
                drawText(rowLabel[2], 120, 118, 17, 0x003F3F3F, fonts[0]);
            }
        } else if (game.currentStage == 13 || game.currentStage == 16 || game.currentStage == 20 || game.currentStage == 23 || game.currentStage == 26 || game.currentStage == 29) {
            if (menuRows[selected[0]] == 33) {
                drawText("Не доступно", 120, 320 - lineHeight, 17, 0x00FF0000, fonts[0]);
                drawText(rowLabel[2], 120, 118, 17, 0x003F3F3F, fonts[0]);
            }
        }
        drawFrame(images, AnimationBank.sets[29].frames[16], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        drawFrame(images, AnimationBank.sets[29].frames[75], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        drawShadowedText(" Ок", 3, 301, 20, graphics, fonts[0], 0x00FFFFFF, 0x006E130C, 0);
        drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0], 0x00FFFFFF, 0x006E130C, 0);
    }

    /**
     * Goes through setTextStyle, so the clip is reset to the full screen before every string.
     */
    private void drawText(String text, int x, int y, int anchor, int color, Font font) {
        setTextStyle(color, font);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Sets colour and font and resets the clip to the whole screen, undoing any clip an earlier
     * draw left.
     */
    private static void setTextStyle(int color, Font font) {
        graphics.setColor(color);
        graphics.setFont(font);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Draws the hero page: level, health and mana from the stat arrays, then damage, defence,
     * experience and two percentage totals.
     */
    public final void drawHeroStats(Image[] images, int[] equipBonuses, byte[][] itemData, Hero stats) {
        drawFrame(images, AnimationBank.sets[29].frames[1], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        drawShadowedText("Герой", 21, 13, 20, graphics, fonts[0], 0x00FFFFFF, 0x006E130C, 0);
        drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0], 0x00FFFFFF, 0x006E130C, 0);
        drawFrame(images, AnimationBank.sets[33].frames[10], 0, 320, AnimationBank.sets[33].modules, (byte) 1, 0, 0, 33, 0, 0, 240, 320);
        setTextStyle(0x00000000, fonts[0]);
        graphics.drawString("Уровень:" + stats.level[0] + " <", 98, 69, 20);
        graphics.drawString("Жизнь:" + stats.health[0] + "/" + stats.health[1], 98, 96, 20);
        graphics.drawString("Магия:" + stats.mana[0] + "/" + stats.mana[1], 98, 123, 20);
        // Damage of the equipped weapon at its current level, the same formula as drawTrialResult.
        // Growth 110, multiplier 100 and level 2 give base × 110 / 100.
        int damage = game.baseAttack[stats.equippedItem] * GameState.pow(game.damageGrowth[stats.weaponType] * game.multipliers[1][stats.weaponRank] / 100, stats.weaponLevel - 1) / GameState.pow(100, stats.weaponLevel - 1);
        // A negative result falls back to the fixed damage of the special ranks.
        if (damage < 0) {
            if (itemData[stats.equippedItem][11] == 8) damage = game.rank8Damage[stats.weaponType];
            else if (itemData[stats.equippedItem][11] == 6) damage = game.rank6Damage[stats.weaponType];
            else if (itemData[stats.equippedItem][11] == 7) damage = game.rank7Damage[stats.weaponType];
        }
        graphics.drawString("Урон: " + stats.attack[0] + "+" + damage, 43, 150, 20);
        graphics.drawString("Защита: " + stats.defense[0], 43, 177, 20);
        graphics.drawString("Опыт: " + stats.experience[0] + "/" + stats.experience[1], 43, 204, 20);
        // Weapon power is 100 plus equipBonuses[0], plus equipBonuses[2] at no more than a fifth
        // of maximum health, plus game.equipBonus[3] at full health, plus game.equipBonus[6] while
        // game.vars[115] ≤ 3. With 10 and 15 at 18/100 health it shows 125%. Magic power below
        // swaps in equipBonuses[1].
        graphics.drawString("Сила оружия: " + (equipBonuses[0] + ((stats.health[0] <= stats.health[1] / 5) ? equipBonuses[2] : 0) + 100 + ((stats.health[0] == stats.health[1]) ? game.equipBonus[3] : 0) + ((game.vars[115] <= 3) ? game.equipBonus[6] : 0)) + "%", 43, 231, 20);
        graphics.drawString("Сила магии: " + (equipBonuses[1] + ((stats.health[0] <= stats.health[1] / 5) ? equipBonuses[2] : 0) + 100 + ((stats.health[0] == stats.health[1]) ? game.equipBonus[3] : 0) + ((game.vars[115] <= 3) ? game.equipBonus[6] : 0)) + "%", 43, 258, 20);
    }

    /**
     * Draws the weapon detail page for ownedWeapons[cursor[0][0]]. Item row columns: [1] group,
     * [2] level, [3]–[8] three slot pairs (state, charm id), [9] special skill, [10] its bonus,
     * [11] rank, [12] extra bonus. context 3 adds a notice box chosen by kind.
     */
    public final void drawItemInfo(Image[] images, byte context, byte kind, Sprite sprite, byte[][] itemData, int[] weaponExperience, byte[] ownedWeapons, byte[][] cursor, Hero stats, String[][][] itemText) {
        drawFrame(images, AnimationBank.sets[29].frames[2], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        drawShadowedText("Меч", 62, 13, 20, graphics, fonts[0], 0x00FFFFFF, 0x006E130C, 0);
        drawShadowedText(" Ок", 3, 301, 20, graphics, fonts[0], 0x00FFFFFF, 0x006E130C, 0);
        drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0], 0x00FFFFFF, 0x006E130C, 0);
        drawFrame(images, AnimationBank.sets[29].frames[31], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        byte itemCode = ownedWeapons[cursor[0][0]];
        byte skillGroup = itemData[itemCode][1];
        byte rank = itemData[itemCode][11];
        byte statValue = itemData[itemCode][10];
        byte extra = itemData[itemCode][12];
        // -1 marks a slot with no rank, so setBonusOf ignores it.
        int[] iconIds = new int[3];
        iconIds[0] = -1;
        iconIds[1] = -1;
        iconIds[2] = -1;
        drawFrame(images, AnimationBank.sets[29].frames[21], 0, 257, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        drawFrame(images, AnimationBank.sets[29].frames[skillGroup + 35], 0, 315, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        // The equipped weapon gets effect 8, and further down the marker frame 73 over its icon;
        // both name branches print the same line.
        if (itemCode == stats.equippedItem) {
            game.drawEffect(sprite.effects[8], 0, 0);
        }
        game.drawEffect(sprite.effects[1], 0, -4);
        drawFrame(images, AnimationBank.sets[30].frames[game.weaponIcons[skillGroup]], 25, 257, AnimationBank.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
        if (itemCode == stats.equippedItem) {
            drawShadowedText(itemText[0][1][skillGroup] + "+" + (rank + 1), 60, 65, 20, graphics, fonts[0], getRankColor(skillGroup), 0, 0);
            drawFrame(images, AnimationBank.sets[30].frames[73], 25, 257, AnimationBank.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
        } else {
            drawShadowedText(itemText[0][1][skillGroup] + "+" + (rank + 1), 60, 65, 20, graphics, fonts[0], getRankColor(skillGroup), 0, 0);
        }
        // Damage at the item's own level, using its group's growth and its rank's multiplier.
        int damage = game.baseAttack[itemCode] * GameState.pow(game.damageGrowth[skillGroup] * game.multipliers[1][rank] / 100, itemData[itemCode][2] - 1) / GameState.pow(100, itemData[itemCode][2] - 1);
        // A negative result falls back to the fixed damage of the special ranks.
        if (damage < 0) {
            if (rank == 8) damage = game.rank8Damage[skillGroup];
            else if (rank == 6) damage = game.rank6Damage[skillGroup];
            else if (rank == 7) damage = game.rank7Damage[skillGroup];
        }
        drawText("<>" + damage, 170, 65, 20, 0, fonts[0]);
        drawText("Уровень:" + itemData[itemCode][2], 33, 215, 20, 0, fonts[0]);
        // Experience towards the next level is shown only below level 4; from level 4 the field
        // shows dashes.
        drawText("Опыт: " + (itemData[itemCode][2] < 4 ? (weaponExperience[itemCode] + "/" + game.levelThreshold(itemData[itemCode][1], itemData[itemCode][2])) : "----"), 105, 215, 20, 0, fonts[0]);
        // The second line gives the damage at level 4 and the crit chance, critRates[group][1]
        // scaled by the rank's percentage multiplier; 20 × 150 / 100 shows 30%.
        if (rank == 8) {
            drawWrappedText(graphics, "Урон " + game.rank8Damage[skillGroup] + " / " + "Крит " + ((game.critRates[skillGroup][1] * game.multipliers[0][rank]) / 100) + "%", 0, 33, 214 + 27, 26, 174, fonts[0], 0);
        } else if (rank == 6 && skillGroup == 9) {
            drawWrappedText(graphics, "Урон " + game.rank6Damage[skillGroup] + " / " + "Крит " + ((game.critRates[skillGroup][1] * game.multipliers[0][rank]) / 100) + "%", 0, 33, 214 + 27, 26, 174, fonts[0], 0);
        } else if (rank == 7 && skillGroup == 9) {
            drawWrappedText(graphics, "Урон " + game.rank7Damage[skillGroup] + " / " + "Крит " + ((game.critRates[skillGroup][1] * game.multipliers[0][rank]) / 100) + "%", 0, 33, 214 + 27, 26, 174, fonts[0], 0);
        } else {
            // Other ranks use the general formula with exponent 3, the same as level 4 in
            // the level - 1 form of the damage line above.
            drawWrappedText(graphics, "Урон " + (game.baseAttack[itemCode] * GameState.pow(game.damageGrowth[skillGroup] * game.multipliers[1][rank] / 100, 3) / GameState.pow(100, 3)) + " / " + "Крит " + ((game.critRates[skillGroup][1] * game.multipliers[0][rank]) / 100) + "%", 0, 33, 214 + 27, 26, 174, fonts[0], 0);
        }
        // Column 10 of −1 means no special skill, and column 12 of −1 means no extra bonus after
        // the group label itemText[0][13][group].
        if (statValue == -1) {
            if (extra == -1) {
                drawWrappedText(graphics, "нет навыка/" + itemText[0][13][skillGroup], 0, 33, 214 + 53, 26, 174, fonts[0], 0);
            } else {
                drawWrappedText(graphics, "нет навыка/" + itemText[0][13][skillGroup] + "+" + extra, 0, 33, 214 + 53, 26, 174, fonts[0], 0);
            }
        } else {
            if (extra == -1) {
                // The skill type at [9] indexes specialSkillNames, so it must be 0 to 2.
                drawWrappedText(graphics, specialSkillNames[itemData[itemCode][9]] + "+" + statValue + " / " + itemText[0][13][skillGroup], 0, 33, 214 + 53, 26, 174, fonts[0], 0);
            } else {
                drawWrappedText(graphics, specialSkillNames[itemData[itemCode][9]] + "+" + statValue + " / " + itemText[0][13][skillGroup] + "+" + extra, 0, 33, 214 + 53, 26, 174, fonts[0], 0);
            }
        }
        // Slot state −1 draws the lock frame 72 with a closed label, and 0 draws it with a
        // no-charm label. Any other state shows the tier frame, icon and coloured name of the
        // charm id held in the following column.
        for (int i = 0; i < 3; i++) {
            if (itemData[itemCode][3 + (i << 1)] == -1) {
                drawFrame(images, AnimationBank.sets[30].frames[72], 135 + i * 26, 220, AnimationBank.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
                drawFrame(images, AnimationBank.sets[30].frames[72], 100, 320 - (134 + i * 26), AnimationBank.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
                drawText("закрыто", 130, 143 + i * 26 - 7, 20, 0, fonts[0]);
            } else if (itemData[itemCode][3 + (i << 1)] == 0) {
                drawFrame(images, AnimationBank.sets[30].frames[72], 135 + i * 26, 220, AnimationBank.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
                drawFrame(images, AnimationBank.sets[30].frames[72], 100, 320 - (134 + i * 26), AnimationBank.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
                drawText("нет чар", 130, 143 + i * 26 - 7, 20, 0, fonts[0]);
            } else {
                if (i == 0) {
                    // Tier frames are interleaved per slot: 22 + slot + 3 × rankOf(charm), so slot
                    // 0 at rank 1 is frame 25.
                    drawFrame(images, AnimationBank.sets[29].frames[22 + GameState.rankOf(itemData[itemCode][3 + (i << 1) + 1]) * 3], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                } else if (i == 1) {
                    drawFrame(images, AnimationBank.sets[29].frames[23 + GameState.rankOf(itemData[itemCode][3 + (i << 1) + 1]) * 3], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                } else if (i == 2) {
                    drawFrame(images, AnimationBank.sets[29].frames[24 + GameState.rankOf(itemData[itemCode][3 + (i << 1) + 1]) * 3], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                }
                drawFrame(images, AnimationBank.sets[30].frames[game.enchantIcons[itemData[itemCode][3 + i * 2 + 1]]], 135 + i * 26, 220, AnimationBank.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
                drawFrame(images, AnimationBank.sets[30].frames[game.enchantIcons[itemData[itemCode][3 + i * 2 + 1]]], 100, 320 - (134 + i * 26), AnimationBank.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
                drawShadowedText(itemText[0][6][itemData[itemCode][3 + (i << 1) + 1]], 130, 143 + i * 26 - 7, 20, graphics, fonts[0], colorForLevel(itemData[itemCode][3 + (i << 1) + 1]), 0, 0);
                // Only filled slots record a rank. Locked and empty slots stay at -1 for
                // setBonusOf.
                iconIds[i] = GameState.rankOf(itemData[itemCode][3 + (i << 1) + 1]);
            }
        }
        drawFrame(images, AnimationBank.sets[29].frames[16], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        drawShadowedText(" Ок", 3, 301, 20, graphics, fonts[0], 0x00FFFFFF, 0x006E130C, 0);
        // setBonusOf receives the three ranks, with −1 for locked and empty slots, and gives a set
        // id or −1. A set id picks frame 45 + id and its label.
        if (GameState.setBonusOf(iconIds) != -1) {
            drawFrame(images, AnimationBank.sets[29].frames[45 + GameState.setBonusOf(iconIds)], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            game.shownSetBonus = GameState.setBonusOf(iconIds);
            // The range check keeps the lookup inside the label table. A setBonusOf result of -1
            // is already excluded above.
            if (game.shownSetBonus >= 0 && game.shownSetBonus <= 26) {
                drawShadowedText(skillNames[game.shownSetBonus], 60, 160, 17, graphics, fonts[0], 0x00FFFFFF, 0x00000000, 0);
            }
        }
        game.drawEffect(sprite.effects[11], 40, -265);
        // context 3 lays a dialog over the page. kind 0 returns right after drawing it and kind 1
        // breaks out of the switch, so both end the method.
        if (context == 3) {
            drawFrame(images, AnimationBank.sets[29].frames[20], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            switch (kind) {
                case 0:
                    drawFrame(images, AnimationBank.sets[29].frames[10], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                    drawText("Экипирован", 120, 142, 17, 0x00000000, fonts[0]);
                    drawFrame(images, AnimationBank.sets[29].frames[16], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                    drawShadowedText(" Ок", 3, 301, 20, graphics, fonts[0], 0x00FFFFFF, 0x006E130C, 0);
                    return;
                case 1:
                    drawFrame(images, AnimationBank.sets[29].frames[10], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                    drawText("Уже оборудован", 120, 142, 17, 0x00000000, fonts[0]);
                    drawFrame(images, AnimationBank.sets[29].frames[16], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                    drawShadowedText(" Ок", 3, 301, 20, graphics, fonts[0], 0x00FFFFFF, 0x006E130C, 0);
                    break;
            }
        }
    }

    // Draws the item menu: the item list with the active row highlighted, the count,
    // and a live description block for the item under the cursor.
    public final void drawItemDialog(Image[] gfx, byte selColumn, Sprite sprite, byte[] itemList, byte[][] curIndices, int[] itemCounts, String[][] texts) {
        // Frame 3 is the item-menu backdrop; the title and back key follow in white with a dark
        // red shadow.
        drawFrame(gfx, AnimationBank.sets[29].frames[3], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        drawShadowedText("Вещи", 103, 13, 20, graphics, fonts[0], 16777215, 7213836, 0);
        drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0], 16777215, 7213836, 0);
        game.drawEffect(sprite.effects[0], 0, 0);
        // curIndices[0] holds [0] the selected index in itemList, [1] the highlighted visible row
        // 0 to 2, and [2] the first visible index. Rows read itemList[[2] + i], so [2] + i must
        // stay inside the list for each row drawn.
        drawFrame(gfx, AnimationBank.sets[29].frames[21], 0, 320 - (67 + 26 * curIndices[0][1]), AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        for (int i = 0; i < 3 && i < itemList.length; i++) {
            drawFrame(gfx, AnimationBank.sets[30].frames[game.itemIcons[itemList[curIndices[0][2] + i]]], 25, 320 - (67 + i * 26), AnimationBank.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
            if (i == curIndices[0][1]) {
                drawShadowedText(texts[4][itemList[curIndices[0][2] + i]], 105, 68 + i * 26, 17, graphics, fonts[0], 16777215, 0, 0);
            } else {
                drawText(texts[4][itemList[curIndices[0][2] + i]], 105, 68 + i * 26, 17, 0, fonts[0]);
            }
            drawText("X" + itemCounts[itemList[curIndices[0][2] + i]], 149, 68 + i * 26, 20, 0, fonts[0]);
        }
        game.drawEffect(sprite.effects[10], 25, -(67 + 26 * curIndices[0][1]));
        drawScrollBar(gfx, 200, 49, curIndices[0][0], itemList.length);
        drawWrappedText(graphics, texts[5][itemList[curIndices[0][0]]], 0, 20, 197, 26, 205, fonts[0], 0);
        // Items 16 to 22 and 24 to 29 get the Ok soft key, the ones that can be used from this
        // screen.
        if (itemList[curIndices[0][0]] >= 16 && itemList[curIndices[0][0]] <= 22 || itemList[curIndices[0][0]] >= 24 && itemList[curIndices[0][0]] <= 29) {
            drawFrame(gfx, AnimationBank.sets[29].frames[15], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawShadowedText(" Ок", 3, 301, 20, graphics, fonts[0], 16777215, 7213836, 0);
        }
        // selColumn 2 overlays the use confirmation for the selected item. selColumn 3 overlays
        // the result, chosen by game.useResult: 0 success, 1 already full or at maximum, 2 a
        // requirement not met.
        if (selColumn == 2) {
            drawFrame(gfx, AnimationBank.sets[29].frames[20], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawFrame(gfx, AnimationBank.sets[29].frames[10], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawFrame(gfx, AnimationBank.sets[30].frames[game.itemIcons[itemList[curIndices[0][0]]]], 50, 200, AnimationBank.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
            drawText(texts[4][itemList[curIndices[0][0]]], 80, 122, 20, 0, fonts[0]);
            drawText("Использовать?", 120, 152, 17, 0, fonts[0]);
            drawFrame(gfx, AnimationBank.sets[29].frames[15], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawFrame(gfx, AnimationBank.sets[29].frames[74], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawShadowedText(" Ок", 3, 301, 20, graphics, fonts[0], 16777215, 7213836, 0);
            drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0], 16777215, 7213836, 0);
        }
        if (selColumn == 3) {
            drawFrame(gfx, AnimationBank.sets[29].frames[20], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawFrame(gfx, AnimationBank.sets[29].frames[10], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            if (game.useResult == 0) {
                switch (itemList[curIndices[0][0]]) {
                    case 16:
                    case 17:
                    case 18:
                        drawText("Жизнь", 120, 122, 17, 0, fonts[0]);
                        drawText("" + game.player.health[0] + "/" + game.player.health[1], 120, 152, 17, 0, fonts[0]);
                        break;
                    case 19:
                        drawText("Пополнение магии", 120, 122, 17, 0, fonts[0]);
                        drawText("" + game.player.mana[0] + "/" + game.player.mana[1], 120, 152, 17, 0, fonts[0]);
                        break;
                    case 20:
                        drawText("Магия не тратится", 120, 144, 17, 0, fonts[0]);
                        break;
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                        drawText("Оружие изменено.", 120, 144, 17, 0, fonts[0]);
                        break;
                    default:
                        break;
                }
            } else if (game.useResult == 1) {
                switch (itemList[curIndices[0][0]]) {
                    case 16:
                    case 17:
                    case 18:
                        drawText("Жизнь полная", 120, 144, 17, 0, fonts[0]);
                        break;
                    case 19:
                        drawText("Магия полная", 120, 144, 17, 0, fonts[0]);
                        break;
                    case 22:
                        drawText("Открыто: ", 120, 122, 17, 0, fonts[0]);
                        drawText("Нельзя использовать", 120, 152, 17, 0, fonts[0]);
                        break;
                    case 27:
                        drawText("Уровень максимум", 120, 144, 17, 0, fonts[0]);
                        break;
                    case 28:
                        drawText("Магия максимум", 120, 144, 17, 0, fonts[0]);
                        break;
                    case 29:
                        drawText("Максимум", 120, 144, 17, 0, fonts[0]);
                        break;
                    default:
                        break;
                }
            } else if (game.useResult == 2) {
                switch (itemList[curIndices[0][0]]) {
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 22:
                        drawText("Уровень героя", 120, 122, 17, 0, fonts[0]);
                        drawText("Использовано", 120, 152, 17, 0, fonts[0]);
                        break;
                    case 27:
                        drawText("Купите навык!", 120, 144, 17, 0, fonts[0]);
                        break;
                    case 28:
                        drawText("Купите магию!", 120, 144, 17, 0, fonts[0]);
                        break;
                    default:
                        break;
                }
            }
            drawFrame(gfx, AnimationBank.sets[29].frames[16], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawShadowedText(" Ок", 3, 301, 20, graphics, fonts[0], 16777215, 7213836, 0);
        }
    }

    // Draws the stats tab. The page depends on the selected stat; afterwards the
    // scroll offset in textScroll is advanced and wrapped.
    public final void drawStatsTab(Image[] gfx, Sprite sprite, byte[] statRows, byte[][] curIndices, String[][] texts) {
        // Frame 5 is the stats backdrop. The list below uses the same cursor layout as the item
        // menu.
        drawFrame(gfx, AnimationBank.sets[29].frames[5], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        drawShadowedText("Стат", 179, 13, 20, graphics, fonts[0], 16777215, 7213836, 0);
        drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0], 16777215, 7213836, 0);
        game.drawEffect(sprite.effects[0], 0, 0);
        // The highlight bar and three row labels follow the item list's 26-pixel row layout. All
        // three rows are always drawn, so statRows needs at least curIndices[0][2] + 3 entries.
        drawFrame(gfx, AnimationBank.sets[29].frames[21], 0, 320 - (67 + 26 * curIndices[0][1]), AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        for (int i = 0; i < 3; i++) {
            if (i == curIndices[0][1]) {
                drawShadowedText(texts[8][statRows[curIndices[0][2] + i]], 104, 68 + i * 26, 17, graphics, fonts[0], 16777215, 0, 0);
            } else {
                drawText(texts[8][statRows[curIndices[0][2] + i]], 104, 68 + i * 26, 17, 0, fonts[0]);
            }
        }
        drawScrollBar(gfx, 200, 49, curIndices[0][0], statRows.length);
        setTextStyle(0, fonts[0]);
        // Each page draws into the area from y 172. Long pages use drawClippedText mode 1, which
        // places a line at offset + h − textScroll[0]. Page 1's first line, offset 172 in a box at
        // 172 with h 96, sits at 268, the box's lower edge, when textScroll[0] is 0, and rises as
        // it grows.
        switch (statRows[curIndices[0][0]]) {
            case 0:
                graphics.drawString("Время игры:", 15, 172, 20);
                splitTime(game.playTime[1], timeParts);
                // playTime[0] is printed as the first field and playTime[1] supplies minutes and
                // seconds through splitTime; the hour part of that split is not shown.
                graphics.drawString(padTwoDigits(game.playTime[0]) + ":" + padTwoDigits(timeParts[1]) + ":" + padTwoDigits(timeParts[2]), 120, 196, 17);
                drawClippedText(1, 15, 220, 210, 48, 220, "За 2 часа получите:", 0);
                drawClippedText(1, 70, 220, 210, 48, 244, "чары Опыт I", 0);
                drawClippedText(1, 15, 220, 210, 48, 268, "За 5 часов получите:", 0);
                drawClippedText(1, 70, 220, 210, 48, 292, "чары Опыт II", 0);
                drawClippedText(1, 15, 220, 210, 48, 316, "За 10 часов получите:", 0);
                drawClippedText(1, 70, 220, 210, 48, 340, "чары Опыт III", 0);
                break;
            case 1:
                drawClippedText(1, 15, 172, 210, 96, 172, "Убито: " + game.killsForWrath[0], 0);
                drawClippedText(1, 15, 172, 210, 96, 196, "За 100 получите:", 0);
                drawClippedText(1, 70, 172, 210, 96, 220, "чары Гнев", 0);
                drawClippedText(1, 15, 172, 210, 96, 244, "За 200 получите:", 0);
                drawClippedText(1, 70, 172, 210, 96, 268, "чары Гнев I", 0);
                drawClippedText(1, 15, 172, 210, 96, 292, "За 500 получите:", 0);
                drawClippedText(1, 70, 172, 210, 96, 316, "чары Гнев II", 0);
                break;
            case 2:
                drawClippedText(1, 15, 172, 210, 96, 172, "Убито: " + game.kills[0], 0);
                drawClippedText(1, 15, 172, 210, 96, 196, "За 200 получите:", 0);
                drawClippedText(1, 70, 172, 210, 96, 220, "чары Сила I", 0);
                drawClippedText(1, 15, 172, 210, 96, 244, "За 500 получите:", 0);
                drawClippedText(1, 70, 172, 210, 96, 268, "чары Сила II", 0);
                drawClippedText(1, 15, 172, 210, 96, 292, "За 1000 получите:", 0);
                drawClippedText(1, 70, 172, 210, 96, 316, "чары Сила III", 0);
                break;
            case 3:
                // Each of the 29 entries takes two list lines, name and hint, at 24-pixel steps.
                // Found entries replace the hint with an opened marker and stay black; unfound
                // ones are red.
                graphics.drawString("Открыто: " + game.openedPercent() + "%", 15, 172, 20);
                for (int i = 0; i < 29; i++) {
                    if (game.entryFlags[i][0] == 0) {
                        drawClippedText(1, 15, 196, 210, 72, 196 + (i << 1) * 24, texts[11][i], 16711680);
                        drawClippedText(1, 15, 196, 210, 72, 196 + ((i << 1) + 1) * 24, texts[12][i], 16711680);
                    } else {
                        drawClippedText(1, 15, 196, 210, 72, 196 + (i << 1) * 24, texts[11][i], 0);
                        drawClippedText(1, 15, 196, 210, 72, 196 + ((i << 1) + 1) * 24, "-открыто-", 0);
                    }
                }
                break;
            case 4:
                // masteryTotal is divided by 30 before it is printed as a percentage, and each of
                // the 29 stages then lists its own mastery value.
                graphics.drawString("Изучено: " + game.masteryTotal() / 30 + "%", 15, 172, 20);
                for (int i = 0; i < 29; i++) {
                    drawClippedText(1, 15, 196, 210, 72, 196 + i * 24, "" + texts[11][i] + " " + game.mastery[i] + "%", 0);
                }
                break;
            case 5:
                graphics.drawString("Открыто: " + game.collectionPercent() + "%", 15, 172, 20);
                for (int i = 0; i < 10; i++) {
                    // Uncollected entries, those with collection 0, are drawn red and collected
                    // ones black.
                    drawClippedText(1, 15, 196, 210, 72, 196 + i * 24, texts[10][i], game.collection[i] == 0 ? 16711680 : 0);
                }
                break;
            case 6:
                graphics.drawString("Открыто: " + game.spellsPercent() + "%", 15, 172, 20);
                graphics.drawString("Наличие смотрите", 15, 196, 20);
                graphics.drawString("в меню магии.", 15, 220, 20);
                break;
            case 7:
                graphics.drawString("Победа над  Цербером", 15, 172, 20);
                // Boss best times use timers slots 6 to 9, and only the two lower time fields
                // are shown.
                splitTime(game.timers[6], timeParts);
                graphics.drawString("Лучшее время: " + padTwoDigits(timeParts[1]) + ":" + padTwoDigits(timeParts[2]), 15, 196, 20);
                graphics.drawString("Победа менее 30 сек:", 15, 220, 20);
                graphics.drawString("чары Цепь III", 70, 244, 20);
                break;
            case 8:
                graphics.drawString("Победа над Лилит", 15, 172, 20);
                splitTime(game.timers[7], timeParts);
                graphics.drawString("Лучшее время: " + padTwoDigits(timeParts[1]) + ":" + padTwoDigits(timeParts[2]), 15, 196, 20);
                graphics.drawString("Победа менее 30 сек:", 15, 220, 20);
                graphics.drawString("чары Гнев III", 70, 244, 20);
                break;
            case 9:
                graphics.drawString("Победа над Смертью", 15, 172, 20);
                splitTime(game.timers[8], timeParts);
                graphics.drawString("Лучшее время: " + padTwoDigits(timeParts[1]) + ":" + padTwoDigits(timeParts[2]), 15, 196, 20);
                graphics.drawString("Победа менее 30 сек:", 15, 220, 20);
                graphics.drawString("чары Силы IV", 70, 244, 20);
                break;
            case 10:
                graphics.drawString("Победа над Эмилией", 15, 172, 20);
                splitTime(game.timers[9], timeParts);
                graphics.drawString("Лучшее время: " + padTwoDigits(timeParts[1]) + ":" + padTwoDigits(timeParts[2]), 15, 196, 20);
                graphics.drawString("Победа менее 30 сек:", 15, 220, 20);
                graphics.drawString("чары Опыта IV", 70, 244, 20);
                break;
            case 11:
                // Pages 11 to 16 each show one best value, taken from index 1 of the matching
                // score array.
                splitTime(game.missionTime[1], timeParts);
                graphics.drawString("Лучшее время: " + padTwoDigits(timeParts[1]) + ":" + padTwoDigits(timeParts[2]), 120, 196, 17);
                break;
            case 12:
                graphics.drawString("Убито врагов: " + game.killCount[1], 120, 196, 17);
                break;
            case 13:
                graphics.drawString("Лучшее комбо: " + game.comboScores[1], 120, 196, 17);
                break;
            case 14:
                graphics.drawString("Нанесли критов: " + game.critScores[1], 120, 196, 17);
                break;
            case 15:
                graphics.drawString("Получено травм: " + game.injuryScores[1], 120, 196, 17);
                break;
            case 16:
                graphics.drawString("Пройдено локаций: " + game.levelsCleared[1], 120, 196, 17);
                break;
            default:
                break;
        }
        // This runs on every draw, whatever stat is selected. It advances 2 per frame and returns
        // to 0 once it reaches textScroll[1] + 72. With textScroll[1] at 0, that happens after 36
        // frames.
        textScroll[0] += 2;
        if (textScroll[0] >= textScroll[1] + 72) {
            textScroll[0] = 0;
        }
    }

   /**
    * Draws the charm list: up to three rows with icon, name and an owned or locked label, a scroll
    * bar, and for the selected charm its name, a scrolling description and either its goal or the
    * progress towards it.
    */
   public final void drawCharmsScreen(Image[] images, Sprite sprite, byte[] charmIds, short[][] charmStates, byte[][] cursor, Hero stats, String[][] texts) {
      int visibleRows = 3;
      drawFrame(images, AnimationBank.sets[29].frames[4], 0, 320, AnimationBank.sets[29].modules, (byte)1, 0, 0, 29, 0, 0, 240, 320);
      drawShadowedText("Чары", 139, 13, 20, graphics, this.fonts[0], 16777215, 7213836, 0);
      drawShadowedText("Назад", 237, 301, 24, graphics, this.fonts[0], 16777215, 7213836, 0);
      // visibleRows is the list length capped at 3. An empty list draws only the header and soft
      // keys.
      if (charmIds.length < 3) {
         visibleRows = 2;
      }

      if (charmIds.length < 2) {
         visibleRows = 1;
      }

      if (charmIds.length > 0) {
         this.game.drawEffect(sprite.effects[0], 0, 0);
         drawFrame(images, AnimationBank.sets[29].frames[21], 0, 320 - (67 + 26 * cursor[0][1]), AnimationBank.sets[29].modules, (byte)1, 0, 0, 29, 0, 0, 240, 320);

         for (int row = 0; row < visibleRows; row++) {
            drawFrame(images, AnimationBank.sets[30].frames[this.game.enchantIcons[charmIds[cursor[0][2] + row]]], 25, 320 - (67 + row * 26), AnimationBank.sets[30].modules, (byte)1, 0, 0, 30, 0, 0, 240, 320);
            // Ids up to 39 take their owned state from charmStates[id][0], coloured by
            // colorForLevel or greyed at 0x3F3F3F while locked. Ids from 40 read game.unlocked[id
            // − 40][0] and are drawn black or red.
            if (charmIds[cursor[0][2] + row] <= 39) {
               if (row == cursor[0][1]) {
                  drawShadowedText(texts[6][charmIds[cursor[0][2] + row]], 105, 68 + row * 26, 17, graphics, this.fonts[0], charmStates[charmIds[cursor[0][2] + row]][0] == 1 ? colorForLevel(charmIds[cursor[0][2] + row]) : 4144959, 0, 0);
               } else {
                  drawShadowedText(texts[6][charmIds[cursor[0][2] + row]], 105, 68 + row * 26, 17, graphics, this.fonts[0], charmStates[charmIds[cursor[0][2] + row]][0] == 1 ? colorForLevel(charmIds[cursor[0][2] + row]) : 4144959, 0, 0);
               }

               drawText(charmStates[charmIds[cursor[0][2] + row]][0] == 1 ? "есть" : "закр.", 150, 68 + row * 26, 20, 0, this.fonts[0]);
            } else {
               if (row == cursor[0][1]) {
                  drawShadowedText(texts[6][charmIds[cursor[0][2] + row]], 105, 68 + row * 26, 17, graphics, this.fonts[0], this.game.unlocked[charmIds[cursor[0][2] + row] - 40][0] == 1 ? 0 : 16711680, 0, 0);
               } else {
                  drawText(texts[6][charmIds[cursor[0][2] + row]], 105, 68 + row * 26, 17, this.game.unlocked[charmIds[cursor[0][2] + row] - 40][0] == 1 ? 0 : 16711680, this.fonts[0]);
               }

               drawText(this.game.unlocked[charmIds[cursor[0][2] + row] - 40][0] == 1 ? "есть" : "закр.", 150, 68 + row * 26, 20, 0, this.fonts[0]);
            }
         }

         this.game.drawEffect(sprite.effects[10], 25, -(67 + 26 * cursor[0][1]));
         drawScrollBar(images, 200, 49, cursor[0][0], charmIds.length == 0 ? 1 : charmIds.length);
         drawText(texts[0][charmIds[cursor[0][0]]], 120, 172, 17, 0, this.fonts[0]);
         String status = "";
         setTextStyle(0, this.fonts[0]);
         if (charmIds[cursor[0][0]] <= 39) {
            // Ids up to 39 share one description per group of five, texts[7][id / 5], so ids 10 to
            // 14 all show entry 2. It scrolls horizontally through drawClippedText mode 0.
            drawClippedText(0, 28, 198, 184, 26, 28, texts[7][charmIds[cursor[0][0]] / 5], 0);
         } else {
            graphics.drawString(texts[9][charmIds[cursor[0][0]]], 28, 198, 20);
         }

         // advance the scrolling text offset and wrap it around
         this.textOffset[0] += 2;
         // The offset grows 2 px per frame and restarts once it passes textOffset[1] + 184.
         if (this.textOffset[0] >= this.textOffset[1] + 240 - 56) {
            this.textOffset[0] = 0;
         }

         setTextStyle(0, this.fonts[0]);
         if (charmIds[cursor[0][0]] <= 39) {
            // An owned charm shows its goal text scrolling beside the goal label and a received
            // line, then returns.
            if (charmStates[charmIds[cursor[0][0]]][0] == 1) {
               drawClippedText(0, 68, 224, 144, 26, 78, texts[9][charmIds[cursor[0][0]]], 0);
               graphics.drawString("Цель:", 28, 224, 20);
               graphics.drawString("Получили", 28, 250, 20);
               return;
            }

            // A locked charm draws its goal in red and then a progress line chosen by id. Ids that
            // share a goal family, such as 6 to 8, report the same counter.
            graphics.setColor(16711680);
            drawClippedText(0, 68, 224, 144, 26, 78, texts[9][charmIds[cursor[0][0]]], 0);
            graphics.drawString("Цель:", 28, 224, 20);
            // progress towards the goal of a charm that is still locked
            switch(charmIds[cursor[0][0]]) {
            case 1:
            case 2:
            case 3:
               status = "Сейчас урон: " + stats.attack[1];
               break;
            case 4:
               status = "Убито критом: " + this.game.critKills[1];
               break;
            case 6:
            case 7:
            case 8:
               status = "Убито: " + this.game.kills[0];
               break;
            case 9:
               this.splitTime(this.game.timers[8], this.timeParts);
               status = "Ваше время: " + padTwoDigits(this.timeParts[1]) + ":" + padTwoDigits(this.timeParts[2]);
               break;
            case 10:
            case 11:
            case 12:
               status = "Убито: " + this.game.killsForWrath[0];
               break;
            case 13:
               this.splitTime(this.game.timers[7], this.timeParts);
               status = "Ваше время: " + padTwoDigits(this.timeParts[1]) + ":" + padTwoDigits(this.timeParts[2]);
               break;
            case 14:
               status = "Нанесли крита: " + this.game.critScores[1];
               break;
            case 16:
            case 17:
            case 18:
               status = "Открыто: " + this.game.openedPercent() + "%";
               break;
            case 19:
               // missionTime counts 80 ms ticks, so ticks × 80 / 1000 gives seconds: 1250 ticks
               // show 100.
               status = "Ваше время: " + this.game.missionTime[1] * 80 / 1000 + " сек";
               break;
            case 20:
            case 21:
            case 22:
               status = "Активно: " + this.game.activeCount();
               break;
            case 23:
               this.splitTime(this.game.timers[6], this.timeParts);
               status = "Ваше время: " + padTwoDigits(this.timeParts[1]) + ":" + padTwoDigits(this.timeParts[2]);
               break;
            case 24:
               status = "Сделали комбо: " + this.game.comboScores[1] + " КО";
               break;
            case 26:
            case 27:
            case 28:
               status = "Сейчас уровень: " + stats.level[0];
               break;
            case 29:
               status = "Получено травм: " + this.game.injuryScores[1] + ".";
               break;
            case 31:
            case 32:
            case 33:
               this.splitTime(this.game.playTime[1], this.timeParts);
               status = "Ваше время: " + padTwoDigits(this.game.playTime[0]) + ":" + padTwoDigits(this.timeParts[1]) + ":" + padTwoDigits(this.timeParts[2]);
               break;
            case 34:
               this.splitTime(this.game.timers[9], this.timeParts);
               status = "Ваше время: " + padTwoDigits(this.timeParts[1]) + ":" + padTwoDigits(this.timeParts[2]);
               break;
            case 35:
            case 36:
            case 37:
               status = "Деньги: " + stats.gold[0];
               break;
            case 38:
               status = "В процессе";
               break;
            case 39:
               status = "Порйдено уровней: " + this.game.levelsCleared[1] + ".";
               break;
            default:
               break;
            }

            graphics.drawString(status, 28, 250, 20);
            return;
         }

         // Ids from 40 show their full text wrapped in black at lineHeight spacing. Mode 1 makes
         // drawWrappedText keep the colour just set.
         graphics.setColor(0);
         drawWrappedText(graphics, texts[7][charmIds[cursor[0][0]]], 0, 28, 224, this.lineHeight, 184, this.fonts[0], 1);
      }
   }

   // draws the scroll bar track and places the thumb according to index within count
   private void drawScrollBar(Image[] images, int x, int top, int index, int count) {
      // The track frame is anchored at top, converted to drawFrame's bottom-up y as 320 − top. The
      // thumb below uses the same conversion.
      drawFrame(images, AnimationBank.sets[29].frames[14], x, 320 - top, AnimationBank.sets[29].modules, (byte)1, 0, 0, 29, 0, 0, 240, 320);
      // The thumb travels 101 px from top; multiplying before dividing keeps precision. Example:
      // index 2 of 5 with top 49 gives 49 + 202 / 5 = 89. count must not be zero, which is why
      // the caller passes 1 for an empty list.
      int thumbY = top + index * 101 / count;
      // The first and last entries are pinned to the ends of the track (top and top + 101), so
      // rounding never leaves the thumb short of either end.
      if (index == 0) {
         thumbY = top;
      } else if (index == count - 1) {
         thumbY = top + 101;
      }

      drawFrame(images, AnimationBank.sets[29].frames[13], x, 320 - thumbY, AnimationBank.sets[29].modules, (byte)1, 0, 0, 29, 0, 0, 240, 320);
   }

   /**
    * Returns true at the first entry equal to 1 or 2. An empty array, or one holding only other
    * values, gives false.
    */
   public static boolean hasMarkedEntry(int[] values) {
      for (int i = 0; i < values.length; i++) {
         if (values[i] == 1 || values[i] == 2) {
            return true;
         }
      }

      return false;
   }

    // state: 0 item list, 1 item details, 2 purchase confirmation, 3 result message, 4 info page
    public final void drawShopScreen(Image[] images, Sprite sprite, byte mode, int[] bag, byte[] items,
                                      byte state, byte[][] selection, Hero stats, String[][] names) {
        // Buying page. mode is both the result message index in state 3 and the dialog choice in
        // state 0. selection[0] holds [0] the selected index, [1] the highlighted row and [2] the
        // first visible row. Items 21 and 22 switch states 1 to 3 to the quantity layout.
        drawFrame(images, AnimationBank.sets[29].frames[6], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);

        drawShadowedText("Купи", 64, 13, 20, graphics, fonts[0], 0xFFFFFF, 7213836, 0);
        drawShadowedText("Прод", 129, 13, 20, graphics, fonts[0], 0xD1D1D1, 5263440, 0);
        drawShadowedText("Выбор", 3, 301, 20, graphics, fonts[0], 0xFFFFFF, 7213836, 0);
        drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0], 0xFFFFFF, 7213836, 0);

        // The list layout draws for state 0, and for states 2 to 4 with any item other than 21 and
        // 22.
        if (state == 0 || ((state == 2 || state == 3 || state == 4) && (items[selection[0][0]] < 21 || items[selection[0][0]] > 22))) {
            game.drawEffect(sprite.effects[0], 0, 0);
            drawText("Цена", 169, 43, 17, 0, fonts[0]);
            // The value shown as the bag count comes from bag, indexed by item id rather than by
            // row.
            drawText("В сумке: " + bag[items[selection[0][0]]], 123, 173, 20, 0, fonts[0]);

            drawFrame(images, AnimationBank.sets[29].frames[21], 0, 320 - (67 + selection[0][1] * 26), AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);

            // up to three visible rows starting at the scroll offset
            for (int i = 0; i < 3 && selection[0][2] + i < items.length; i++) {
                drawFrame(images, AnimationBank.sets[30].frames[game.itemIcons[items[selection[0][2] + i]]], 25, 320 - (67 + i * 26), AnimationBank.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
                if (i == selection[0][1]) {
                    int color = 16777215;
                    // Items 6 to 15 take their colour from getRankColor(item - 6), an index of 0
                    // to 9. Items 3 to 5 turn grey when their bag entry is 1.
                    if (items[selection[0][2] + i] >= 6 && items[selection[0][2] + i] <= 15) {
                        color = getRankColor(items[selection[0][2] + i] - 6);
                    } else if (items[selection[0][2] + i] >= 3 && items[selection[0][2] + i] <= 5 && bag[items[selection[0][2] + i]] == 1) {
                        color = 4144959;
                    }
                    drawText(names[4][items[selection[0][2] + i]], 105, 68 + i * 26, 17, color, fonts[0]);
                } else {
                    int color = 0;
                    if (items[selection[0][2] + i] >= 6 && items[selection[0][2] + i] <= 15) {
                        color = getRankColor(items[selection[0][2] + i] - 6);
                    } else if (items[selection[0][2] + i] >= 3 && items[selection[0][2] + i] <= 5 && bag[items[selection[0][2] + i]] == 1) {
                        color = 4144959;
                    }
                    drawText(names[4][items[selection[0][2] + i]], 105, 68 + i * 26, 17, color, fonts[0]);
                }
                // Each row's price is game.priceOf(0, item, 1), the plain-item price of one unit.
                // Rows whose game.counts entry is positive get effect 18 as a marker.
                drawText("" + game.priceOf(0, items[selection[0][2] + i], 1), 169, 68 + i * 26, 17, 0, fonts[0]);
                if (game.counts[items[selection[0][2] + i]] > 0) {
                    game.drawEffect(sprite.effects[18], 25, -(67 + i * 26));
                }
            }
            game.drawEffect(sprite.effects[10], 25, -(67 + 26 * selection[0][1]));

            drawScrollBar(images, 200, 49, selection[0][0], items.length);

            // Description line: items 6 to 15 show base damage and their group name, 33 to 48 and
            // 49 to 64 show a fixed info label, and all others use names[5].
            if (items[selection[0][0]] >= 6 && items[selection[0][0]] <= 15) {
                // item - 6 indexes both game.critRates and names[3], so both need at least ten
                // entries.
                drawWrappedText(graphics, "\u0423\u0440\u043e\u043d " + game.critRates[items[selection[0][0]] - 6][0] + " / " + names[3][items[selection[0][0]] - 6], 0, 20, 198, 26, 205, fonts[0], 0);
                drawWrappedText(graphics, "нет навыка, нет магии", 0, 20, 224, 26, 205, fonts[0], 0);
            } else if (items[selection[0][0]] >= 33 && items[selection[0][0]] <= 48) {
                drawWrappedText(graphics, "Инфо о врагах", 0, 20, 198, 26, 205, fonts[0], 0);
            } else if (items[selection[0][0]] >= 49 && items[selection[0][0]] <= 64) {
                drawWrappedText(graphics, "Инфо о навыках героя", 0, 20, 198, 26, 205, fonts[0], 0);
            } else {
                drawWrappedText(graphics, names[5][items[selection[0][0]]], 0, 20, 198, 26, 205, fonts[0], 0);
            }

            drawText("" + stats.gold[0], 80, 264, 20, 0, fonts[0]);

            // In state 0, mode 1 asks whether to apply and mode 2 reports the maximum level. Other
            // modes show the plain list.
            if (state == 0 && mode == 1) {
                drawFrame(images, AnimationBank.sets[29].frames[20], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                drawFrame(images, AnimationBank.sets[29].frames[10], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                drawWrappedText(graphics, "Применить?", 0, 47, 126, 28, 151, fonts[0], 0);
                drawFrame(images, AnimationBank.sets[29].frames[16], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                drawFrame(images, AnimationBank.sets[29].frames[74], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                drawShadowedText(" Ок", 3, 301, 20, graphics, fonts[0], 0xFFFFFF, 7213836, 0);
                drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0], 0xFFFFFF, 7213836, 0);
            } else if (state == 0 && mode == 2) {
                drawFrame(images, AnimationBank.sets[29].frames[20], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                drawFrame(images, AnimationBank.sets[29].frames[10], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                drawWrappedText(graphics, "Уровень максимум.", 0, 47, 126, 28, 151, fonts[0], 0);
                drawFrame(images, AnimationBank.sets[29].frames[16], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                drawFrame(images, AnimationBank.sets[29].frames[74], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                drawShadowedText(" Ок", 3, 301, 20, graphics, fonts[0], 0xFFFFFF, 7213836, 0);
                drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0], 0xFFFFFF, 7213836, 0);
            }
            // Three dots centred just above the bottom edge.
            drawText("...", 120, 320 - lineHeight + 2, 17, 0, fonts[0]);
        } else if (state == 1 || (state == 2 || state == 3) && items[selection[0][0]] >= 21 && items[selection[0][0]] <= 22) {
            // item details with quantity and total cost
            drawFrame(images, AnimationBank.sets[30].frames[game.itemIcons[items[selection[0][0]]]], 28, 260, AnimationBank.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
            drawText(names[4][items[selection[0][0]]] + "    " + game.priceOf(0, items[selection[0][0]], 1), 52, 68, 20, 0, fonts[0]);
            drawText("Количество:", 33, 94, 20, 0, fonts[0]);
            game.drawEffect(sprite.effects[7], 0, 0);
            // game.vars[8] serves as the chosen quantity here and in the state 2 prompt.
            drawText("" + game.vars[8], 114, 145, 17, 0, fonts[0]);
            drawText("Стоимость:" + game.priceOf(0, items[selection[0][0]], game.vars[8]), 33, 199, 20, 0, fonts[0]);
            drawText("Всего: " + bag[items[selection[0][0]]], 33, 226, 20, 0, fonts[0]);
            drawText("" + stats.gold[0], 80, 264, 20, 0, fonts[0]);
        }

        if (state == 2) {
            drawFrame(images, AnimationBank.sets[29].frames[20], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawFrame(images, AnimationBank.sets[29].frames[11], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawText("Вы покупаете " + game.vars[8] + " шт:", 120, 93, 17, 0, fonts[0]);
            drawFrame(images, AnimationBank.sets[30].frames[game.itemIcons[items[selection[0][0]]]], 59, 201, AnimationBank.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
            drawText(names[4][items[selection[0][0]]], 87, 119, 20, 0, fonts[0]);
            // The confirmation prints stats.gold[1] as the amount to pay, so that slot must hold
            // the pending total when state 2 is drawn.
            drawText("На сумму: " + stats.gold[1], 120, 145, 17, 0, fonts[0]);
            drawText("Купить?", 120, 171, 17, 0, fonts[0]);
            drawFrame(images, AnimationBank.sets[29].frames[72], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawFrame(images, AnimationBank.sets[29].frames[74], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawShadowedText("Выбор", 3, 301, 20, graphics, fonts[0], 0xFFFFFF, 7213836, 0);
            drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0], 0xFFFFFF, 7213836, 0);
        }

        if (state == 3) {
            drawFrame(images, AnimationBank.sets[29].frames[20], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawFrame(images, AnimationBank.sets[29].frames[10], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);

            // Indexed by mode, which must be 0 to 12 in state 3. Modes 3, 5 and 11 have two lines
            // and are drawn as a pair at y 126 and 154.
            String[][] messages = {
                {"Купили"}, {"Нет денег"}, {"Достигнут максимум"}, {"Купили", "Уровень повышен."},
                {"Уже есть"}, {"Купили", "Оружие изменено."}, {"Уровень максимум"}, {"Магия максимум"},
                {"Максимум"}, {"Купите магию!"}, {"Купите навык!"}, {"Купили", "Описание магии."},
                {"Уже приобрели"}
            };

            if (mode == 3 || mode == 5 || mode == 11) {
                drawText(messages[mode][0], 120, 126, 17, 0, fonts[0]);
                drawText(messages[mode][1], 120, 154, 17, 0, fonts[0]);
            } else {
                drawText(messages[mode][0], 120, 144, 17, 0, fonts[0]);
            }

            drawFrame(images, AnimationBank.sets[29].frames[16], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawShadowedText(" Ок", 3, 301, 20, graphics, fonts[0], 0xFFFFFF, 7213836, 0);
        }

        // State 4 draws the info page over whatever layout the first branch chose. For items 21
        // and 22, neither layout runs first.
        if (state == 4) {
            drawFrame(images, AnimationBank.sets[29].frames[20], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawFrame(images, AnimationBank.sets[29].frames[76], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            // The info text is game.texts[1][0][5] indexed by item id, wrapped in 225 pixels with
            // 21-pixel line spacing.
            drawWrappedText(graphics, game.texts[1][0][5][items[selection[0][0]]], 0, 10, 172, 21, 225, fonts[0], 0);
            drawFrame(images, AnimationBank.sets[29].frames[16], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawShadowedText(" Ок", 3, 301, 20, graphics, fonts[0], 0xFFFFFF, 7213836, 0);
        }
    }

    /**
     * Size handed to FontTable.drawMarker for the player marker on the level map. drawLevelMap
     * steps it 2, 4, …, 10 and back to 2.
     */
    private int pulse = 2;

    /**
     * Selling page. entries lists plain item ids first, then indexes of equipment rows, and a
     * cursor at or past plainItems.length selects equipment. mode is 0 list, 1 quantity, 2
     * confirm, 3 result; messageType picks the result text.
     */
    public final void drawShop(Image[] images, Sprite sprite, byte messageType, int itemCounts[], byte plainItems[], byte entries[], byte equipment[][], byte mode, byte cursor[][], Hero playerStats
            , String texts[][]) {
        drawFrame(images, AnimationBank.sets[29].frames[7], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        drawShadowedText("Купи", 64, 13, 20, graphics, fonts[0], 0xd1d1d1, 0x505050, 0);
        drawShadowedText("Прод", 129, 13, 20, graphics, fonts[0], 0xffffff, 0x6e130c, 0);
        drawShadowedText(" Ок", 3, 301, 20, graphics, fonts[0], 0xffffff, 0x6e130c, 0);
        drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0], 0xffffff, 0x6e130c, 0);
        // entries past the plain items are pieces of equipment
        boolean isEquipment = cursor[0][0] >= plainItems.length;
        int itemIndex;
        int dataIndex;
        if (isEquipment) {
            // An equipment entry indexes a row of equipment, and its picture and name index is 6
            // plus the row's column 1. Type 2 gives index 8 into texts[4] and itemIcons. dataIndex
            // keeps the row itself for stats and cost.
            itemIndex = 6 + equipment[entries[cursor[0][0]]][1];
        } else {
            itemIndex = entries[cursor[0][0]];
        }
        if (isEquipment) {
            dataIndex = entries[cursor[0][0]];
        } else {
            dataIndex = itemIndex;
        }
        // The list layout serves mode 0 and the confirm and result overlays, except for plain
        // items 21 and 22, which use the quantity layout.
        if (mode == 0 || (mode == 2 || mode == 3) && !(!isEquipment && entries[cursor[0][0]] >= 21 && entries[cursor[0][0]] <= 22)) {
            int rowItem;

            game.drawEffect(sprite.effects[0], 0, 0);
            drawText("Цена", 169, 43, 17, 0, fonts[0]);
            drawText("В сумке: " + itemCounts[itemIndex], 123, 173, 20, 0, fonts[0]);
            drawFrame(images, AnimationBank.sets[29].frames[21], 0, 320 - (67 + 26 * cursor[0][1]), AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            // Each visible row works out its own picture index and data index the same way as the
            // selected entry above.
            for (int row = 0; row < 3 && cursor[0][2] + row < entries.length; row++) {
                final boolean isEquipmentRow = cursor[0][2] + row >= plainItems.length;
                if (isEquipmentRow) {
                    rowItem = 6 + equipment[entries[cursor[0][2] + row]][1];
                } else {
                    rowItem = entries[cursor[0][2] + row];
                }
                final int rowData;
                if (isEquipmentRow) {
                    rowData = entries[cursor[0][2] + row];
                } else {
                    rowData = rowItem;
                }

                drawFrame(images, AnimationBank.sets[30].frames[game.itemIcons[rowItem]], 25, 320 - (67 + row * 26), AnimationBank.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);

                if (row == cursor[0][1]) {
                    final int color;
                    if (isEquipmentRow) {
                        // Equipment names are coloured by group through getRankColor and suffixed
                        // with + rank + 1 from column 11. Plain items stay white.
                        color = getRankColor(equipment[rowData][1]);
                    } else {
                        color = 0xffffff;
                    }
                    if (isEquipmentRow) {
                        drawShadowedText(texts[4][rowItem] + "+" + (equipment[rowData][11] + 1), 105, 68 + row * 26, 17, graphics, fonts[0], color, 0, 0);


                    } else {
                        drawShadowedText(texts[4][rowItem], 105, 68 + row * 26, 17, graphics, fonts[0], color, 0, 0);
                    }
                } else {
                    final int color = isEquipmentRow ? getRankColor(equipment[rowData][1]) : 0xffffff;
                    if (isEquipmentRow) {
                        drawShadowedText(texts[4][rowItem] + "+" + (equipment[rowData][11] + 1), 105, 68 + row * 26, 17, graphics, fonts[0], color, 0, 0);

                    } else {
                        drawShadowedText(texts[4][rowItem], 105, 68 + row * 26, 17, graphics, fonts[0], color, 0, 0);
                    }
                }
                // Equipment rows are priced with kind 1 and their row index, plain items with kind
                // 0 and their id.
                drawText("" + game.priceOf(isEquipmentRow ? 1 : 0, rowData, 1), 169, 68 + row * 26, 17, 0, fonts[0]);
            }
            game.drawEffect(sprite.effects[10], 25, -(67 + 26 * cursor[0][1]));
            drawScrollBar(images, 200, 49, cursor[0][0], entries.length);
            if (isEquipment) {
                // The equipment description gives base damage and the group name from texts[3],
                // then skill and bonus text laid out as on the weapon detail page.
                drawWrappedText(graphics, "Урон " + game.baseAttack[dataIndex] + " / " + texts[3][equipment[dataIndex][1]], 0, 20, 198, 26, 205, fonts[0], 0);
                final byte bonus = equipment[dataIndex][10];
                final byte extra = equipment[dataIndex][12];
                final byte kind = equipment[dataIndex][1];
                if (bonus == -1) {
                    if (extra == -1) {
                        drawWrappedText(graphics, "нет навыка/" + game.texts[1][0][13][kind], 0, 20, 224, 26, 200, fonts[0], 0);
                    } else {
                        drawWrappedText(graphics, "нет навыка/" + game.texts[1][0][13][kind] + "+" + extra, 0, 20, 224, 26, 200, fonts[0], 0);
                    }
                } else if (extra == -1) {
                    // specialSkillNames has three entries, so column 9 must be 0 to 2 whenever column 10
                    // is not -1.
                    drawWrappedText(graphics, specialSkillNames[equipment[dataIndex][9]] + "+" + bonus + " / " + game.texts[1][0][13][kind], 0, 20, 224, 26, 200, fonts[0], 0);
                } else {
                    drawWrappedText(graphics, specialSkillNames[equipment[dataIndex][9]] + "+" + bonus + " / " + game.texts[1][0][13][kind] + "+" + extra, 0, 20, 224, 26, 200, fonts[0], 0);
                }
            } else {
                drawWrappedText(graphics, texts[5][itemIndex], 0, 20, 198, 26, 205, fonts[0], 0);
            }
            drawText("" + playerStats.gold[0], 80, 264, 20, 0, fonts[0]);
        } else if (mode == 1 || (mode == 2 || mode == 3) && itemIndex >= 21 && itemIndex <= 22) {
            drawFrame(images, AnimationBank.sets[30].frames[game.itemIcons[itemIndex]], 28, 260, AnimationBank.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
            drawText(texts[4][itemIndex] + "    " + game.priceOf(0, dataIndex, 1), 52, 68, 20, 0, fonts[0]);
            drawText("Количество:", 33, 94, 20, 0, fonts[0]);
            game.drawEffect(sprite.effects[7], 0, 0);
            drawText("" + game.vars[8], 114, 145, 17, 0, fonts[0]);
            // The sum is the price for the quantity held in game.vars[8].
            drawText("Сумма: " + game.priceOf(0, dataIndex, game.vars[8]), 33, 199, 20, 0, fonts[0]);
            drawText("В наличии: " + itemCounts[entries[cursor[0][0]]], 33, 226, 20, 0, fonts[0]);
            drawText("" + playerStats.gold[0], 80, 264, 20, 0, fonts[0]);
        }
        if (mode == 2) {
            drawFrame(images, AnimationBank.sets[29].frames[20], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawFrame(images, AnimationBank.sets[29].frames[11], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawText("Вы продаёте " + game.vars[8] + " шт:", 120, 93, 17, 0, fonts[0]);
            drawFrame(images, AnimationBank.sets[30].frames[game.itemIcons[itemIndex]], 59, 201, AnimationBank.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
            drawText(texts[4][itemIndex], 87, 119, 20, 0, fonts[0]);
            // As on the buying page, gold[1] is printed as the total.
            drawText("На сумму: " + playerStats.gold[1], 120, 145, 17, 0, fonts[0]);
            drawText("Продать?", 120, 171, 17, 0, fonts[0]);
            drawFrame(images, AnimationBank.sets[29].frames[73], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawFrame(images, AnimationBank.sets[29].frames[74], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawShadowedText(" Ок", 3, 301, 20, graphics, fonts[0], 0xffffff, 0x6e130c, 0);
            drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0], 0xffffff, 0x6e130c, 0);
        }
        if (mode == 3) {
            drawFrame(images, AnimationBank.sets[29].frames[20], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawFrame(images, AnimationBank.sets[29].frames[10], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            // Indexed by messageType, so it must be 0 or 1. Entry 1 is the two-line refusal for an
            // equipped item.
            String[][] messages = {
                    {"Прод"}, {"Экипирован.", "Нельзя продать."}
            };
            if (messageType == 1) {
                drawText(messages[messageType][0], 120, 126, 17, 0, fonts[0]);
                drawText(messages[messageType][1], 120, 154, 17, 0, fonts[0]);
            } else {
                drawText(messages[messageType][0], 120, 144, 17, 0, fonts[0]);
            }
            drawFrame(images, AnimationBank.sets[29].frames[16], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawShadowedText(" Ок", 3, 301, 20, graphics, fonts[0], 0xffffff, 0x6e130c, 0);
        }
    }

    /**
     * Draws the level map. Each room is five bytes in rooms: [0] room type, [1] and [2] cell x and
     * y, [4] kind. The room type indexes roomSizes as width–height pairs and doors as (x, y,
     * flags) triples. Cells are 16 pixels, with the origin at (113, 142) shifted by scrollX and
     * scrollY.
     */
    public final void drawLevelMap(Image[] images, int mode, Sprite sprite, byte rooms[], byte doors[][], byte visited[], byte roomSizes[], int playerX, int playerY, int scrollX,
                                   int scrollY) {
        drawFrame(images, AnimationBank.sets[29].frames[18], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        graphics.setColor(0xd0a460);
        // The clip keeps the rooms inside the map panel. fillRect and drawText later reset it to
        // the full screen, which the legend needs since it lies below this box.
        graphics.setClip(21, 33, 202, 206);
        for (int index = 0; index < rooms.length; index += 5) {
            byte width = roomSizes[(rooms[index] << 1)];
            byte height = roomSizes[(rooms[index] << 1) + 1];
            graphics.setColor(0xffffff);
            // The first pass draws a white rectangle 2 pixels larger on every side for every room,
            // visited or not, so rooms get a light outline where they touch.
            graphics.fillRect(113 + (rooms[index + 1] - scrollX << 4) - 2, 142 - (rooms[index + 2] - scrollY + height << 4) - 2
                    , (width << 4) + 4, (height << 4) + 4);
        }
        for (int index = 0; index < rooms.length; index += 5) {
            byte width = roomSizes[(rooms[index] << 1)];
            byte height = roomSizes[(rooms[index] << 1) + 1];
            graphics.setColor(0x3f3f3f);
            // Unvisited rooms stay dark grey. Visited ones are coloured by kind: 0 green, 1
            // orange, 2 blue, 3 red, matching the legend's portal, save and boss colours.
            if (visited[index / 5] == 1) {
                if (rooms[index + 4] == 0) {
                    graphics.setColor(0x9f3c);
                }
                if (rooms[index + 4] == 1) {
                    graphics.setColor(0xffb700);
                }
                if (rooms[index + 4] == 2) {
                    graphics.setColor(0x3db4eb);
                }
                if (rooms[index + 4] == 3) {
                    graphics.setColor(0xff0000);
                }
            }
            // y grows upward, so the top edge is 142 − ((y − scrollY + height) << 4). A room at
            // cell (2, 1) of size 3 × 2 with no scroll fills x 145 to 193 and y 94 to 126.
            graphics.fillRect(113 + (rooms[index + 1] - scrollX << 4), 142 - (rooms[index + 2] - scrollY + height << 4), width << 4, height << 4);
            if (visited[index / 5] == 1) {
                graphics.setColor(0xffffff);
                graphics.drawRect(113 + (rooms[index + 1] - scrollX << 4), 142 - (rooms[index + 2] - scrollY + height << 4), width << 4, height << 4);
            }
        }
        // door flags: 8 and 4 mark vertical segments, 1 and 2 horizontal ones
        for (int index = 0; index < rooms.length; index += 5) {
            // Door markers are drawn only for visited rooms. Each triple gives the cell within the
            // room and flag bits: 8 on the cell's right edge, 4 on its left, 1 on its top, 2 on
            // its bottom.
            for (int door = 0; door < doors[rooms[index]].length; door += 3) {
                if (visited[index / 5] != 0) {
                    byte x = doors[rooms[index]][door];
                    byte y = doors[rooms[index]][door + 1];
                    if ((doors[rooms[index]][door + 2] & 0x8) == 8) {
                        int x1, x2;
                        x1 = x2 = 113 + (rooms[index + 1] + x + 1 - scrollX << 4);
                        // Segments are inset 3 pixels from the cell corners and get short white
                        // ticks at both ends.
                        int y1 = 142 - (rooms[index + 2] + y + 1 - scrollY << 4) + 3;
                        int y2 = 142 - (rooms[index + 2] + y - scrollY << 4) - 3;
                        graphics.setColor(0x6086);
                        graphics.drawLine(x1, y1, x2, y2);
                        graphics.setColor(0xffffff);
                        graphics.drawLine(x1 - 1, y1, x1 + 1, y1);
                        graphics.drawLine(x1 - 1, y2, x1 + 1, y2);
                    }
                    if ((doors[rooms[index]][door + 2] & 0x4) == 4) {
                        int x1, x2;
                        x1 = x2 = 113 + (rooms[index + 1] + x - scrollX << 4);
                        int y1 = 142 - (rooms[index + 2] + y + 1 - scrollY << 4) + 3;
                        int y2 = 142 - (rooms[index + 2] + y - scrollY << 4) - 3;
                        graphics.setColor(0x6086);
                        graphics.drawLine(x1, y1, x2, y2);
                        graphics.setColor(0xffffff);
                        graphics.drawLine(x1 - 1, y1, x1 + 1, y1);
                        graphics.drawLine(x1 - 1, y2, x1 + 1, y2);
                    }
                    if ((doors[rooms[index]][door + 2] & 0x1) == 1) {
                        int x1 = 113 + (rooms[index + 1] + x - scrollX << 4) + 3;
                        int x2 = 113 + (rooms[index + 1] + x + 1 - scrollX << 4) - 3;
                        int y1, y2;
                        y1 = y2 = 142 - (rooms[index + 2] + y + 1 - scrollY << 4);
                        graphics.setColor(0x6086);
                        graphics.drawLine(x1, y1, x2, y2);
                        graphics.setColor(0xffffff);
                        graphics.drawLine(x1, y1, x1, y2);
                        graphics.drawLine(x2, y1, x2, y2);
                    }
                    if ((doors[rooms[index]][door + 2] & 0x2) == 2) {
                        int x1 = 113 + (rooms[index + 1] + x - scrollX << 4) + 3;
                        int x2 = 113 + (rooms[index + 1] + x + 1 - scrollX << 4) - 3;
                        int y1, y2;
                        y1 = y2 = 142 - (rooms[index + 2] + y - scrollY << 4);
                        graphics.setColor(0x6086);
                        graphics.drawLine(x1, y1, x2, y2);
                        graphics.setColor(0xffffff);
                        graphics.drawLine(x1, y1, x1, y2);
                        graphics.drawLine(x2, y1, x2, y2);
                    }
                }
            }
        }
        graphics.setColor(0xff0000);
        // The player's world position is scaled by 16 / 320, one 16-pixel cell per 320 world
        // units. playerX 640 with scrollX 1 puts the marker at 113 + 32 − 16 = 129.
        int cx = 113 + ((playerX << 4) / 320 - (scrollX << 4));
        // cy uses the same bottom-up conversion as the rooms, since 320 − … − 178 equals 142 − ….
        int cy = 320 - ((playerY << 4) / 320 - (scrollY << 4)) - 178;
        graphics.fillRect(cx, cy, 2, 2);
        FontTable.drawMarker(cx, cy, pulse, 0xffffff, graphics);
        pulse += 2;
        if (pulse > 10) {
            pulse = 2;
        }
        // mode 0 adds the legend, the mastery of the current stage and the back key. mode 1 adds a
        // hint line instead.
        if (mode == 0) {
            fillRect(0, 257, 240, 63, 0);
            graphics.setColor(0xff0000);
            graphics.fillRect(2, 276, 12, 12);
            graphics.setColor(0x3db4eb);
            graphics.fillRect(62, 276, 12, 12);
            graphics.setColor(0xffb700);
            graphics.fillRect(122, 276, 12, 12);
            graphics.setColor(0xd0a460);
            graphics.drawString("босс", 17, 276, 20);
            graphics.drawString("запись", 77, 276, 20);
            graphics.drawString("портал", 137, 276, 20);
            graphics.drawString("Изучено: " + game.mastery[game.currentStage] + "%", 120, 319, 33);
            drawFrame(images, AnimationBank.sets[29].frames[75], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0], 0xffffff, 0x6e130c, 0);
            game.drawEffect(sprite.effects[5], 0, 0);
        } else if (mode == 1) {
            drawText("0 - карта уровня", 120, 260, 17, 0xffffff, fonts[0]);
        }
    }

    /**
     * Draws the title menu over effect 3. When game.vars[73] is 1, it shows the selected label at
     * y 268, with GameMIDlet.GameCenterName on the blank game-centre row. mode 1 adds the restart
     * prompt and hides the corner cursor.
     */
    public final void drawMainMenu(byte menuState[][], int mode, Sprite sprite, Image[] images, Image[] cursorImages) {
        // A positive vars[34] selects menuItemsWithContinue. The game-centre item then sits at index
        // 5, against 4 in menuItems.
        if (game.vars[34] > 0) {
            textLines = menuItemsWithContinue;
        } else {
            textLines = menuItems;
        }
        game.drawEffect(sprite.effects[3], 120, -160);
        if (game.vars[73] == 1) {
            game.drawEffect(sprite.effects[1], 120, -160);
            if (game.vars[34] > 0) {
                if (menuState[0][0] == 5) {
                    drawText(GameMIDlet.GameCenterName, 120, 268, 17, 0xff0000, FontTable.fonts[0]);
                }
            } else if (menuState[0][0] == 4) {
                drawText(GameMIDlet.GameCenterName, 120, 268, 17, 0xff0000, FontTable.fonts[0]);
            }
            drawText(textLines[menuState[0][0]], 120, 268, 17, 0xffffff, fonts[0]);
            if (mode == 1) {
                drawRestartConfirm();
            }
        } else {
            game.drawEffect(sprite.effects[0], 120, -160);
        }
        if (++frameCounter >= 10) {
            frameCounter = 0;
        }
        if (mode != 1) {

            // Anchor 40 is RIGHT|BOTTOM, pinning the blinking cursor image to the bottom-right
            // corner.
            graphics.drawImage(cursorImages[frameCounter % 2], 238, 318, 40);
        }
    }

    /**
     * step 0 shows the saving notice. step 1 shows two lines set half of lineHeight + 4 above and
     * below y 144. Other steps draw nothing.
     */
    public final void drawSaveScreen(Image[] images, int step) {
        if (step == 0) {
            drawFrame(images, AnimationBank.sets[29].frames[20], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawFrame(images, AnimationBank.sets[29].frames[10], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawShadowedText("Запись...", 120, 144, 17, graphics, fonts[0], 0xffffff, 0, 0);
            return;
        }
        if (step == 1) {
            drawFrame(images, AnimationBank.sets[29].frames[20], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawFrame(images, AnimationBank.sets[29].frames[10], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawShadowedText("Игра", 120, 144 - (lineHeight + 4) / 2, 17, graphics, fonts[0], 0xffffff, 0, 0);
            drawShadowedText("сохранена", 120, 144 + (lineHeight + 4) / 2, 17, graphics, fonts[0], 0xffffff, 0, 0);
        }
    }

    /**
     * Lists each stat as old value, arrow, new value. The level, health, mana, attack and defence
     * arrays keep the previous value in [2] and the current one in [0].
     */
    public final void drawLevelUp(Image[] images, Sprite sprite, Hero levelInfo) {
        drawFrame(images, AnimationBank.sets[29].frames[12], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        game.drawEffect(sprite.effects[4], 0, 0);
        drawShadowedText("Новый уровень!", 120, 90, 17, graphics, fonts[0], 0xffffff, 0, 0);
        // #2 switches to colour 2, cyan, for the new value; #n breaks the line and #0 returns to
        // the default colour. The 370-pixel width is wider than the screen, so lines end at the #n
        // markers.
        String s = "Уровень:" + levelInfo.level[2] + "-->#2" + levelInfo.level[0] + "#n#0"
                + "жизнь:" + levelInfo.health[2] + "-->#2" + levelInfo.health[0] + "#n#0"
                + "магия:" + levelInfo.mana[2] + "-->#2" + levelInfo.mana[0] + "#n#0"
                + "урон:" + levelInfo.attack[2] + "-->#2" + levelInfo.attack[0] + "#n#0"
                + "защита:" + levelInfo.defense[2] + "-->#2" + levelInfo.defense[0];
        drawWrappedText(graphics, s, 0, 35, 114, 24, 370, fonts[0], 0);
    }

	// Shows weapon upgrade results
	public final void drawTrialResult(Image[] images, Sprite sprite, int oldLevel, Hero stats) {
		drawFrame(images, AnimationBank.sets[29].frames[12], 0, 320,
			AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
		game.drawEffect(sprite.effects[4], 0, 0);		
		drawShadowedText("Уровень оружия!", 120, 90, 17, graphics, fonts[0],
			16777215, 0, 0);
		// Damage at level n is baseAttack × rate^(n-1) / 100^(n-1), where rate = qualityRate ×
		// elementRate / 100, and it is shown for both the old and the new level. Both powers are
		// taken before the one integer division, so rounding happens only once: base 50, rate 110,
		// level 3 gives 50 × 12100 / 10000 = 60.
		String status =
			"Уровень:" + oldLevel + "-->#2" + stats.weaponLevel 
			+ (stats.weaponLevel >= 4 ? "#1(max)" : "") + "#n#0" + "урон:"
			+ game.baseAttack[stats.equippedItem] * GameState.pow(game.damageGrowth[stats.weaponType]
				* game.multipliers[1][stats.weaponRank] / 100, 
				oldLevel-1)
			/ GameState.pow(100, oldLevel-1)
			+ "-->#2"
			+ game.baseAttack[stats.equippedItem] * GameState.pow(game.damageGrowth[stats.weaponType]
				* game.multipliers[1][stats.weaponRank] / 100,
				stats.weaponLevel - 1)
			/ GameState.pow(100, stats.weaponLevel - 1);
		// #1(max) marks level 4 and above in red. As in drawLevelUp, the 340-pixel width leaves
		// line breaks to the #n marker.
		drawWrappedText(graphics, status, 0, 50, 114, 24, 340, fonts[0], 0);
		drawWrappedText(graphics, "Можно вставить чары", 0, 40, 162, 24, 165, fonts[0], 0);
	}
	
	// Draws the arena record screen for the current raid stats
	public final void drawArenaRecord(Image[] images) {
		// game.timers[0] rises by one per draw and stops at 71. Each line appears at a threshold:
		// 10 the title, 20 the completed line, 30 the result, 40 the record, 50 the record prompt,
		// 60 and 70 the reward.
		if(game.timers[0] <= 70) {
			game.timers[0]++;
		}
		
		drawFrame(images, AnimationBank.sets[29].frames[0], 0, 320,
			AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
		graphics.setClip(0, 0, 240, 320);
		graphics.setFont(fonts[0]);
		graphics.setColor(0);
		
		// The stage selects the arena: 13 timed, 16 kill count, 20 combo, 23 crits, 26 injuries,
		// 29 levels cleared. Index 0 of each score array is this run and index 1 the stored best.
		if(game.currentStage == 13) {
			if(game.timers[0] >= 10) {
				drawShadowedText("Арена: Скорость", 120, 60, 17, graphics, fonts[0],
				16777215, 0xff0000, 0);
			}
			
			if(game.timers[0] >= 30) {
				// missionTime is in 80 ms ticks, so 1250 ticks print 100 seconds.
				String result = "Результат: " + 80 * game.missionTime[0] / 1000 + " сек";
				graphics.drawString(result, 120, 108, 17);
			}
			if(game.timers[0] >= 40) {
				// The record line shows the smaller of the run time and the best time.
				String record = "Рекорд: "
					+ 80 * ((game.missionTime[0] >= game.missionTime[1]) ? game.missionTime[1] : game.missionTime[0])
					/ 1000 + " сек";
				graphics.drawString(record, 120, 132, 17);
			}
			if(game.missionTime[0] < game.missionTime[1] && game.timers[0] >= 50) {
				drawShadowedText("Добейтесь рекорда", 120, 156, 17, graphics,
					fonts[0], 16777215, 0xff0000, 0);
			}
			if(game.timers[0] >= 60) {
				graphics.drawString("За 100 секунд получите:", 120, 180, 17);
			}
			if(game.timers[0] >= 70) {
				graphics.drawString("чары Холода IV", 120, 204, 17);
			}
		} else if(game.currentStage == 16) {
			if(game.timers[0] >= 10) {
				drawShadowedText("Арена: Ярость", 120, 60, 17, graphics, fonts[0],
				16777215, 0xff0000, 0);
			}
			
			if(game.timers[0] >= 30) {
				graphics.drawString("Результат: " + game.killCount[0] + " убито", 120, 108, 17);
			}
			if(game.timers[0] >= 40) {
				String record = "Рекорд: "
					+ ((game.killCount[0] <= game.killCount[1]) ? game.killCount[1] : game.killCount[0])
					+ " убито";
				graphics.drawString(record, 120, 132, 17);
			}
			if(game.killCount[0] > game.killCount[1] && game.timers[0] >= 50) {
				drawShadowedText("Добейтесь рекорда", 120, 156, 17, graphics,
					fonts[0], 16777215, 0xff0000, 0);
			}
			if(game.timers[0] >= 60) {
				graphics.drawString("За 1000 врагов получите:", 120, 180, 17);
			}
			if(game.timers[0] >= 70) {
				graphics.drawString("чары Безумия IV", 120, 204, 17);
			}
		} else if(game.currentStage == 20) {
			if(game.timers[0] >= 10) {
				drawShadowedText("Арена: Цепи", 120, 60, 17, graphics, fonts[0],
				16777215, 0xff0000, 0);
			}
			
			if(game.timers[0] >= 30) {
				graphics.drawString("Результат: " + game.comboScores[0] + " КО", 120, 108, 17);
			}
			if(game.timers[0] >= 40) {
				String record = "Рекорд: "
					+ ((game.comboScores[0] <= game.comboScores[1]) ? game.comboScores[1] : game.comboScores[0])
					+ " КО";
				graphics.drawString(record, 120, 132, 17);
			}
			if(game.comboScores[0] > game.comboScores[1] && game.timers[0] >= 50) {
				drawShadowedText("Добейтесь рекорда", 120, 156, 17, graphics,
					fonts[0], 16777215, 0xff0000, 0);
			}
			if(game.timers[0] >= 60) {
				graphics.drawString("За 1000 КО получите:", 120, 180, 17);
			}
			if(game.timers[0] >= 70) {
				graphics.drawString("чары Цепи IV", 120, 204, 17);
			}
		} else if(game.currentStage == 23) {
			if(game.timers[0] >= 10) {
				drawShadowedText("Арена: Титан", 120, 60, 17, graphics, fonts[0],
				16777215, 0xff0000, 0);
			}
			
			if(game.timers[0] >= 30) {
				graphics.drawString("Результат: " + game.critScores[0] + " крит", 120, 108, 17);
			}
			if(game.timers[0] >= 40) {
				String record = "Рекорд: "
					+ ((game.critScores[0] >= game.critScores[1]) ? game.critScores[1] : game.critScores[0]) + " крит";
				graphics.drawString(record, 120, 132, 17);
			}
			if(game.critScores[0] < game.critScores[1] && game.timers[0] >= 50) {
				drawShadowedText("Добейтесь рекорда", 120, 156, 17, graphics,
					fonts[0], 16777215, 0xff0000, 0);
			}
			if(game.timers[0] >= 60) {
				graphics.drawString("За предел в 10 критов:", 120, 180, 17);
			}
			if(game.timers[0] >= 70) {
				graphics.drawString("чары Гнева IV", 120, 204, 17);
			}
		} else if(game.currentStage == 26) {
			if(game.timers[0] >= 10) {
				drawShadowedText("Арена: Героя", 120, 60, 17, graphics, fonts[0],
				16777215, 0xff0000, 0);
			}
			
			if(game.timers[0] >= 30) {
				graphics.drawString("Результат: " + game.injuryScores[0] + " травм", 120, 108, 17);
			}
			if(game.timers[0] >= 40) {
				String record = "Рекорд: "
					+ ((game.injuryScores[0] >= game.injuryScores[1]) ? game.injuryScores[1] : game.injuryScores[0])
					+ " травм";
				graphics.drawString(record, 120, 132, 17);
			}
			if(game.injuryScores[0] < game.injuryScores[1] && game.timers[0] >= 50) {
				drawShadowedText("Добейтесь рекорда", 120, 156, 17, graphics,
					fonts[0], 16777215, 0xff0000, 0);
			}
			if(game.timers[0] >= 60) {
				graphics.drawString("За травмы ниже 500:", 120, 180, 17);
			}
			if(game.timers[0] >= 70) {
				graphics.drawString("чары Души IV", 120, 204, 17);
			}
		} else if(game.currentStage == 29) {
			if(game.timers[0] >= 10) {
				drawShadowedText("Бесконечность", 120, 60, 17, graphics,
					fonts[0], 16777215, 0xff0000, 0);
			}
			
			if(game.timers[0] >= 30) {
				graphics.drawString("Результат: " + game.levelsCleared[0] + ".", 120, 108, 17);
			}
			if(game.timers[0] >= 40) {
				String record = "Рекорд: "
					+ ((game.levelsCleared[0] <= game.levelsCleared[1]) ? game.levelsCleared[1] : game.levelsCleared[0])
					+ ".";
				graphics.drawString(record, 120, 132, 17);
			}
			if(game.levelsCleared[0] > game.levelsCleared[1] && game.timers[0] >= 50) {
				drawShadowedText("Добейтесь рекорда", 120, 156, 17, graphics,
					fonts[0], 16777215, 0xff0000, 0);
			}
			if(game.timers[0] >= 60) {
				graphics.drawString("За 100 уровней получите:", 120, 180, 17);
			}
			if(game.timers[0] >= 70) {
				graphics.drawString("чары Удачи IV", 120, 204, 17);
			}
		}
		
		if(game.timers[0] >= 20) {
			graphics.drawString("Завершено.", 120, 84, 17);
		}
		
		drawFrame(images, AnimationBank.sets[29].frames[16], 0, 320,
			AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
		drawShadowedText(" Ок", 3, 301, 20, graphics, fonts[0],
			16777215, 7213836, 0);			
	}

	// Shows the hero level-up message
	public final void drawHeroStatus(Image[] images, Sprite sprite) {
		drawFrame(images, AnimationBank.sets[29].frames[12], 0, 320,
			AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
		game.drawEffect(sprite.effects[4], 0, 0);
		String[] info = {
			"Уровень героя",
			"станет " + game.player.level[0],
			"Жизнь и магия",
			"восстановлены."
		};
		setTextStyle(0, fonts[0]);
		for(int i = 0; i < info.length; ++i) {
			graphics.drawString(info[i], 120, 90 + i * 24, 17);
		}
	}
	
	
	// Описание врагов
	public final void drawEnemyInfo(Image[] images, Sprite sprite, short enemy, 
			int weapon) {
		// info[enemy − 14] supplies name, level and damage lines. For enemies other than 14 the
		// page also names the weapon from game.texts[1][0][1][weapon] in that weapon's rank
		// colour.
		drawFrame(images, AnimationBank.sets[29].frames[12], 0, 320,
			AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
		game.drawEffect(sprite.effects[4], 0, 0);
		
		String[][] info = {
		new String[0],
		// Ледяной рыцарь
		{"Враг: Ледяной рыцарь", "Уровень врага: 7",
				"Урон: 90"},
		// Цербер
		{"Враг: Цербер", "Уровень врага: 10",
				"Урон: 180"},
		new String[0],
		// Лилит
		{"Враг: Лилит", "Уровень врага: 15",
				"Урон: 250"},
				new String[0], new String[0],
		// Смерть
		{"Враг: Смерть", "Уровень врага: 35",
				"Урон: 340"},
		// Эмилия
		{"Враг: Эмилия", "Уровень врага: 45",
				"Урон: 400"},
		new String[0],
		// Цербер
		{"Враг: Цербер", "Уровень врага: 63",
				"Урон: 450"},
		// Лилит
		{"Враг: Лилит", "Уровень врага: 72",
				"Урон: 550"},
		// Смерть
		{"Враг: Смерть", "Уровень врага: 100",
				"Урон: 500"},
		// Эмилия
		{"Враг: Эмилия", "Уровень врага: 150",
				"Урон: 250"},
		};
		
		drawShadowedText(
			info[-14 + enemy][0], 120, 90, 17, graphics, fonts[0],
			16777215, 0, 0);
		setTextStyle(0, fonts[0]);
		graphics.drawString(info[-14 + enemy][1], 120, 114, 17);
		if(enemy != 14) {
			graphics.drawString("Оружие:", 40, 138, 20);
			drawShadowedText(
				game.texts[1][0][1][weapon], 120, 162, 17, graphics, fonts[0],
				getRankColor(weapon), 0, 0);
			drawText(info[-14 + enemy][2], 120, 186, 17, 16711680, fonts[0]);
		}
	}
	
	// Shows a play time split into its parts
	public final void drawTimeRecord(Image[] images, int timeMs, short mode) {
		// The value goes through splitTime, so it is a tick count: 50000 ticks read 1, 6 and 40
		// for hours, minutes and seconds. mode 0 labels it as a time and 1 as an achievement;
		// other modes show only the backdrop.
		drawFrame(images, AnimationBank.sets[29].frames[76], 0, 320,
			AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
		splitTime(timeMs, this.timeParts);
		if(mode == 0) {
			drawText("Время: ", 120, 180, 17, 0, fonts[0]);
			drawText(timeParts[0] + " м. " + timeParts[1] + " мин " + timeParts[2] + " сек", 120, 204, 17, 0, fonts[0]);
		} else if(mode == 1) {
			drawText("Достижение!", 120, 180, 17, 0, fonts[0]);
			drawText(timeParts[0] + " м. " + timeParts[1] + " мин " + timeParts[2] + " сек", 120, 204, 17, 0, fonts[0]);
		}
	}
	
	// Reset label in the bottom-right corner
	public final void drawResetButton() {
		// Grey 0x3F3F3F label anchored RIGHT|BOTTOM at the bottom-right corner.
		drawText("Сброс", 240, 320, 40, 4144959, fonts[0]);
	}
	
	// Restart confirmation dialog at the bottom of the screen
	private void drawRestartConfirm() {
		fillRect(0, 244, 240, 76, 0);
		strokeRect(0, 244, 239, 75, 16777215);
		String[] restart = { "Начать игру заново?", "Уверены?" };
		for(int i = 0; i < restart.length; ++i) {
			drawText(restart[i], 120, 254 + i * 22, 17, 16777215, fonts[0]);
		}
		drawText("Да", 5, 320 - lineHeight, 20, 16777215, fonts[0]);
		drawText("Нет", 240 - charWidth - 5, 320 - lineHeight, 20, 16777215, fonts[0]);
	}
	
	// Message panel with an Ok button, plus a back button for story text
	public final void drawMessageList(Image[] images, byte messageId) {
		fillRect(0, 0, 240, 320, 0);
		drawFrame(images, AnimationBank.sets[29].frames[10], 0, 320,
		AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
		// vars[123] selects the content. 1 shows the fixed labels, 2 shows the story page for
		// messageId, and any other value leaves the panel empty.
		if(game.vars[123] == 1) {
			for(int i = 0; i < arenaFailTexts.length; ++i) {
				drawText(arenaFailTexts[i], 120, 122 + i * 24, 17, 0, fonts[0]);
			}
		} else if(game.vars[123] == 2) {
			for(int i = 0; i < this.deathDialogs[messageId].length; ++i) {
				drawText(deathDialogs[messageId][i], 120, 122 + i * 24, 17, 0, fonts[0]);
			}
			// Called on every draw of the page, not just the first.
			game.onDeathPageShown();
		}
		drawFrame(images, AnimationBank.sets[29].frames[16], 0, 320,
			AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
		
		drawShadowedText(" Ок", 3, 301, 20, graphics, fonts[0],
			16777215, 7213836, 0);
			
		// Only the page-2 panel gets the back key next to Ok.
		if(game.vars[123] == 2) {
			drawFrame(images, AnimationBank.sets[29].frames[74], 0, 320,
			AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
			drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0],
				16777215, 7213836, 0);			
		}
	}
	
	// Scrolling picture with a back label, masked above and below while scrolling
	public final void drawFooter(Image[] images) {
		// slideOffset is used as the image's y position, so its initial value of -120 starts the
		// picture above the screen.
		graphics.drawImage(images[game.imageSlots[57][0]], 0, slideOffset, 20);

		drawText("Назад", 240, 320, 40, 16777215, fonts[0]);
		// While the picture is still sliding, black bands cover y 0 to 80 and 200 to 320, leaving
		// a 120-pixel window. The lower band also covers the back label drawn just before, so that
		// label shows once slideOffset reaches 0.
		if(this.slideOffset < 0) {
			fillRect(0, 0, 240, 80, 0);
			fillRect(0, 200, 240, 120, 0);
		}
	}

    /**
     * Label of the right soft key in paintEvent's dialogs.
     */
    private static final String BUTTON_BACK = "Назад";

    // Form size.
    private static final int fw = 240;
    private static final int fh = 320;

    /**
     * Draws the equipped weapon's three charm slots with a staged reveal driven by animTick, then
     * its set bonus once all slots are in. Frames drawn with y 288 land 32 pixels lower than
     * screen-anchored ones.
     */
    public final void paintUnitSlots(Image[] images, byte[][] weaponRows) {
        drawFrame(images, AnimationBank.sets[29].frames[76], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, fw, fh);
        drawFrame(images, AnimationBank.sets[29].frames[31], 0, 288, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, fw, fh);
        if (GameState.setBonusOf(game.slotRanks) != -1) {
            // Reveal timings: the slot highlight appears once animTick reaches 72 and the overlay
            // at 84. The per-slot parts below appear at 12-unit steps (slot 0 tier 12; slot 1 icon
            // 24, tier 36; slot 2 icon 48, tier 60).
            if (animTick >= 3 * 24) {
                drawFrame(images, AnimationBank.sets[29].frames[45 + GameState.setBonusOf(game.slotRanks)], 0, 288, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, fw, fh);
                // Painting also writes game.shownSetBonus, so this value only changes while this
                // screen is drawn with animTick ≥ 72.
                game.shownSetBonus = GameState.setBonusOf(game.slotRanks);
                // skillNames is only indexed for slot values 0..26.
                if (game.shownSetBonus >= 0 && game.shownSetBonus <= 26) {
                    drawShadowedText(skillNames[game.shownSetBonus], 60, 190, 17, graphics, fonts[0], 16777215, 0, 0);
                }
            }
        }
        for (int j = 0; j < 3; j++) {
            if (j == 0) {
                if (animTick >= 12) {
                    // Each slot's charm id is read from column 3 + 2j + 1 of the equipped weapon's
                    // row, which is columns 4, 6 and 8. The tier frames are interleaved: frame 22 +
                    // j + 3 × tier, so tier 1 of slot 2 is frame 27.
                    drawFrame(images, AnimationBank.sets[29].frames[22 + GameState.rankOf(weaponRows[game.player.equippedItem][3 + (j << 1) + 1]) * 3], 0, 288, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, fw, fh);
                }
                // Slot 0's icon and name are drawn from the first frame; only its tier frame waits
                // for animTick 12.
                drawFrame(images, AnimationBank.sets[30].frames[game.enchantIcons[weaponRows[game.player.equippedItem][3 + j * 2 + 1]]], 100, 320 - (170 + j * 24), AnimationBank.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, fw, fh);
                drawShadowedText(game.texts[1][0][6][weaponRows[game.player.equippedItem][3 + (j << 1) + 1]], 140, 178 + 24 * j - 7, 20, graphics, fonts[0], colorForLevel(weaponRows[game.player.equippedItem][3 + (j << 1) + 1]), 0, 0);
            } else if (j == 1) {
                if (animTick >= 3 * 12) {
                    drawFrame(images, AnimationBank.sets[29].frames[23 + GameState.rankOf(weaponRows[game.player.equippedItem][3 + (j << 1) + 1]) * 3], 0, 288, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, fw, fh);
                }
                if (animTick >= 2 * 12) {
                    // Slot icons step 24 pixels lower per slot from 320 − 170, with the coloured
                    // charm name beside them at x 140.
                    drawFrame(images, AnimationBank.sets[30].frames[game.enchantIcons[weaponRows[game.player.equippedItem][3 + j * 2 + 1]]], 100, 320 - (170 + j * 24), AnimationBank.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, fw, fh);
                    drawShadowedText(game.texts[1][0][6][weaponRows[game.player.equippedItem][3 + (j << 1) + 1]], 140, 178 + 24 * j - 7, 20, graphics, fonts[0], colorForLevel(weaponRows[game.player.equippedItem][3 + (j << 1) + 1]), 0, 0);
                }
            } else if (j == 2) {
                if (animTick >= 5 * 12) {
                    drawFrame(images, AnimationBank.sets[29].frames[24 + GameState.rankOf(weaponRows[game.player.equippedItem][3 + (j << 1) + 1]) * 3], 0, 288, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, fw, fh);
                }
                if (animTick >= 4 * 12) {
                    drawFrame(images, AnimationBank.sets[30].frames[game.enchantIcons[weaponRows[game.player.equippedItem][3 + j * 2 + 1]]], 100, 320 - (170 + j * 24), AnimationBank.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, fw, fh);
                    drawShadowedText(game.texts[1][0][6][weaponRows[game.player.equippedItem][3 + (j << 1) + 1]], 140, 178 + 24 * j - 7, 20, graphics, fonts[0], colorForLevel(weaponRows[game.player.equippedItem][3 + (j << 1) + 1]), 0, 0);
                }
            }

        }
        // From animTick 84 the UI sprite's effect 6 plays over the finished panel.
        if (animTick >= 7 * 12) {
            game.drawEffect(game.uiSprite.effects[6], 0, 0);
        }
    }

    /**
     * Clears the screen and draws every visible, non-hidden object of game.objects without camera
     * offset. Then it runs one step of the story fade, draws the current line, and adds scenery
     * frames from sprite set 40 for some stories.
     */
    public final void paintTextPanel(Image[] images, String[][][] info, int textLines, int txtImageId, int maxLines) {
        fillRect(0, 0, fw, fh, 0);

        if (game.objects != null) {
            if (game.objects.length > 0) {
                for (int i = 0; i < game.objects.length; i++) {
                    for (int j = 0; j < game.objects[i].length; j++) {
                        if (game.objects[i][j] != null) {
                            if (!game.objects[i][j].hidden) {
                                if (game.objects[i][j].visible) {
                                    drawSprite(game.objects[i][j], game.objectImages, 0, 0);
                                }
                            }
                        }
                    }
                }
            }
        }

        // selected below 0 means no story is active, and the fade state is left untouched.
        if (selected >= 0) {
            Graphics g = graphics;
            String[][] storyLines = info[selected];
            final int fadeStep = 10;
            // Fade the current line in, hold it, fade it out, then move on to the next line.
            if (animPhase == 0) {
                // Rising by 20 per frame from 0, the grey reaches 255 after 13 frames (260 capped
                // to 255), and then phase 1 starts.
                if (animFrame <= 255) {
                    animFrame += fadeStep * 2;
                    if (animFrame >= 255) {
                        animFrame = 255;
                        animPhase = 1;
                    }
                }
            } else if (animPhase == 1) {
                // Phase 1 holds full brightness and counts frames in cursor[0]. After 5
                // frames it resets that counter to 0 and starts the fade-out.
                animFrame = 255;
                cursor[0]++;
                if (cursor[0] == 5) {
                    animPhase = 2;
                    cursor[0] = 0;
                }
            } else if (animPhase == 2) {
                if (animFrame >= 0) {
                    // Falling by 10 per frame from 255, the grey reaches 0 on the 26th frame.
                    animFrame -= fadeStep;
                    if (animFrame <= 0) {
                        animFrame = 0;
                        animPhase = 0;
                        // On the last line animStep is not advanced, so storyLines[animStep] stays
                        // in range. onStoryEnd is called instead, and it is called again on every
                        // later fade-out.
                        if (animStep < storyLines.length - 1) {
                            animStep++;
                        } else {
                            game.onStoryEnd();
                        }
                    }
                }
            }
            // Text colour is an equal grey level on a black background, so animFrame alone sets how
            // visible the line is.
            g.setColor(animFrame, animFrame, animFrame);
            // The line text is column 1 of the story row, wrapped to 200 pixels from (20, 220).
            // Mode 1 keeps the grey set just above.
            drawWrappedText(g, storyLines[animStep][1], 0, 20, 220, lineHeight, 200, fonts[0], 1);
        }

        // Only stories 1, 3, 6, 8 and 9 get the sheet-40 overlay, and only once that sheet is
        // loaded. scroll[0] and [1] shift the two layers horizontally from x = 120.
        if (selected == 1 || selected == 3 || selected == 6 || selected == 8 || selected == 9) {
            if (AnimationBank.sets[40] != null) {
                drawFrame(images, AnimationBank.sets[40].frames[0], 120, 120, AnimationBank.sets[40].modules, (byte) 1, 0, 0, 40, 0, 0, fw, fh);
                switch (selected) {
                    case 1:
                        drawFrame(images, AnimationBank.sets[40].frames[2], 120 + scroll[0], 120, AnimationBank.sets[40].modules, (byte) 1, 0, 0, 40, 0, 0, fw, fh);
                        drawFrame(images, AnimationBank.sets[40].frames[3], 120 + scroll[1], 120, AnimationBank.sets[40].modules, (byte) 1, 0, 0, 40, 0, 0, fw, fh);
                        break;

                    case 3:
                        drawFrame(images, AnimationBank.sets[40].frames[1], 120, 120, AnimationBank.sets[40].modules, (byte) 1, 0, 0, 40, 0, 0, fw, fh);
                        break;

                    case 6:
                        drawFrame(images, AnimationBank.sets[40].frames[6], 120 + scroll[0], 120, AnimationBank.sets[40].modules, (byte) 1, 0, 0, 40, 0, 0, fw, fh);
                        drawFrame(images, AnimationBank.sets[40].frames[3], 120 + scroll[1], 120, AnimationBank.sets[40].modules, (byte) 1, 0, 0, 40, 0, 0, fw, fh);
                        break;

                    case 8:
                        drawFrame(images, AnimationBank.sets[40].frames[2], 120 + scroll[0], 120, AnimationBank.sets[40].modules, (byte) 1, 0, 0, 40, 0, 0, fw, fh);
                        drawFrame(images, AnimationBank.sets[40].frames[3], 120 + scroll[1], 120, AnimationBank.sets[40].modules, (byte) 1, 0, 0, 40, 0, 0, fw, fh);
                        break;

                    case 9:
                        drawFrame(images, AnimationBank.sets[40].frames[5], 120 + scroll[0], 120, AnimationBank.sets[40].modules, (byte) 1, 0, 0, 40, 0, 0, fw, fh);
                        drawFrame(images, AnimationBank.sets[40].frames[4], 120 + scroll[1], 120, AnimationBank.sets[40].modules, (byte) 1, 0, 0, 40, 0, 0, fw, fh);
                        break;
                }
            }
        }

        // Grey reset label in the bottom-right corner, drawn on top of the story.
        drawText("Сброс", fw, fh, Graphics.RIGHT | Graphics.BOTTOM, 63 << 16 | 63 << 8 | 63, fonts[0]);
    }

    /**
     * Draws the overlay for the current event. eventTable[event][1] is its type: 0 a name over the
     * hero, 8 a text or spell panel, 9 a dialog, and 1 to 6, 15 and 16 a text page from
     * eventTexts; [2] is the entry index. Nothing is drawn for event 0 or below.
     */
    public final void paintEvent(Sprite heroSprite, Sprite panelSprite, short panelShown, short gameImageFlags, int event, short[][] eventTable, String[][][][] eventTexts, Image[] images) {
        if (event > 0) {
            drawText(message, -20, -30, Graphics.TOP | Graphics.RIGHT, 0xFF0000, fonts[0]);

            // Type 0: the name eventNames[event − 18] follows the hero on screen, with y flipped
            // because world y grows upward. Effect 5 is drawn at the hero with y raised by fh / 4
            // = 80.
            if (eventTable[event][1] == 0) {
                if (game.showNames) {
                    drawShadowedText(game.eventNames[event - 18],
                            game.player.x - game.camera[0] - game.vars[19],
                            -game.player.y + 230 + game.camera[1] + game.vars[20],
                            17, graphics, fonts[0],
                            16767232, 0, 0);
                }

                game.drawEffect(heroSprite.effects[5], game.player.x, game.player.y + fh / 4);
            } else if (eventTable[event][1] == 8) {
                // game.vars[43] selects which column of the entry is used, both here and for the
                // text pages below.
                String title = eventTexts[0][0][eventTable[event][2]][game.vars[43]];
                if (panelShown > 0) {
                    // Entries 53 to 79 are spells. A header line, spellInfo[id − 53] and the
                    // spell-name column are joined, and the description below scrolls. Other
                    // entries show the entry text alone.
                    if (eventTable[event][2] < 53 || eventTable[event][2] > 79) {
                        drawFrame(images, AnimationBank.sets[29].frames[76], 0, fh, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, fw, fh);
                        if (gameImageFlags == 0) {
                            game.drawEffect(panelSprite.effects[6], 0, 0);
                        }
                        setTextStyle(0, fonts[0]);
                        drawWrappedText(graphics, title, 0, 10, fh - 2 * 74, 21, fw - 15, fonts[0], 0);
                    } else {
                        drawFrame(images, AnimationBank.sets[29].frames[76], 0, fh, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, fw, fh);
                        if (gameImageFlags == 0) {
                            game.drawEffect(panelSprite.effects[6], 0, 0);
                        }

                        setTextStyle(0, fonts[0]);
                        drawWrappedText(graphics,
                                new StringBuffer().
                                        append("Получили заклятие:#n").append(title)
                                        .append(game.spellInfo[eventTable[event][2] - 53])
                                        .append(game.texts[1][0][2][eventTable[event][2] - 53])
                                        .toString(),
                                0, 10, fh - 2 * 74, 21, fw - 15, fonts[0], 0);

                        drawClippedText(0, 10,
                                214, 220, 21, 10,
                                game.texts[1][0][7][eventTable[event][2] - 53 + 40],
                                0);

                        // The scroll width is set from the description's character count on each
                        // draw, and the offset wraps 220 pixels after it.
                        textOffset[1] =
                            game.texts[1][0][7][eventTable[event][2] - 53 + 40]
                                .length() * charWidth;
                        textOffset[0] += 2;
                        if (textOffset[0] >= textOffset[1] + fw - 20) {
                            textOffset[0] = 0;
                        }
                    }
                }
            } else if (eventTable[event][1] == 9) {
                // Type-9 dialogs are drawn only while currentScreen[0] is 7. The Ок / Назад soft
                // keys below are drawn for every event in that state.
                if (game.currentScreen[0] == 7) {
                    drawFrame(images, AnimationBank.sets[29].frames[20], 0, fh, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, fw, fh);
                    // Events 201 and 202 ask a yes/no question chosen by stage: the hall portal,
                    // stage 29 by arenaPhase, or otherwise the lines of eventTexts[0][1][entry].
                    if ((event == 201) || (event == 202)) {
                        drawFrame(images, AnimationBank.sets[29].frames[20], 0, fh, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, fw, fh);

                        drawFrame(images, AnimationBank.sets[29].frames[10], 0, fh, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, fw, fh);

                        if (game.currentStage == GameState.HALL) {
                            drawText("Зайти в портал?", fw / 2, 147, Graphics.HCENTER | Graphics.TOP, 0, fonts[0]);
                        } else if (game.currentStage == 29 && game.arenaPhase == 0) {
                            drawText("При новой игре", fw / 2, 117, Graphics.HCENTER | Graphics.TOP, 0, fonts[0]);
                            drawText("Прервать бой?", fw / 2, 142, Graphics.HCENTER | Graphics.TOP, 0, fonts[0]);
                            drawText("начинать заново!", fw / 2, 167, Graphics.HCENTER | Graphics.TOP, 0, fonts[0]);
                        } else if (game.currentStage == 29 && game.arenaPhase == 2) {
                            drawText("Продолжать?", fw / 2, 147, Graphics.HCENTER | Graphics.TOP, 0, fonts[0]);
                        } else {
                            for (int j = 0; j < eventTexts[0][1][eventTable[event][2]].length; j++) {
                                drawText(eventTexts[0][1][eventTable[event][2]][j], fw / 2,
                                        126 + j * 26 + 5,
                                        Graphics.HCENTER | Graphics.TOP, 0, fonts[0]);
                            }
                        }
                    } else if (event == 235) {
                        drawFrame(images, AnimationBank.sets[29].frames[20], 0, fh, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, fw, fh);
                        drawFrame(images, AnimationBank.sets[29].frames[12], 0, fh, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, fw, fh);

                        // vars[122] of −1 shows the arena entry offer with its price. Any other
                        // value selects a row of arenaTexts, so it must be a valid row index.
                        if (game.vars[122] == -1) {
                            drawText("Больше опыта в 3 раза!", fw / 2, 90,
                                    Graphics.HCENTER | Graphics.TOP, 0, fonts[0]);

                            drawText("Вам даётся", fw / 2, 114,
                                    Graphics.HCENTER | Graphics.TOP, 0, fonts[0]);
                            drawText("3 минуты на игру.", fw / 2, 138,
                                    Graphics.HCENTER | Graphics.TOP, 0, fonts[0]);
                            drawText("Цена входа: " + game.player.prices[1], fw / 2, 162,
                                    Graphics.HCENTER | Graphics.TOP, 0, fonts[0]);
                            drawText("Войти на арену?", fw / 2, 186,
                                    Graphics.HCENTER | Graphics.TOP, 0, fonts[0]);
                        } else {
                            for (int j = 0; j < game.arenaTexts[game.vars[122]].length; j++) {
                                drawText(game.arenaTexts[game.vars[122]][j], fw / 2, 90 + j * 24,
                                        Graphics.HCENTER | Graphics.TOP, 0, fonts[0]);
                            }
                        }
                    } else if ((event >= 189) && (event <= 198)) {
                        drawFrame(images, AnimationBank.sets[29].frames[12], 0, fh, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, fw, fh);
                        // Events 189 to 198 announce a new weapon. event − 189 is its group, 0 to
                        // 9, while the weapon row itself comes from game.vars[12].
                        int weaponIndex = event - 189;

                        drawText("Новое оружие:",
                                40, 90, Graphics.TOP | Graphics.LEFT, 0, fonts[0]);

                        drawShadowedText(eventTexts[1][0][1][weaponIndex], fw / 2, 114,
                                Graphics.HCENTER | Graphics.TOP, graphics, fonts[0], getRankColor(weaponIndex),
                                0, 0);

                        // vars[12] selects the weapon row. Column 11 is its level: shown as level
                        // + 1, and also the column into multipliers. Crit is integer-scaled by a
                        // percentage, e.g. 30 × 150 / 100 = 45.
                        drawWrappedText(graphics, new StringBuffer().
                                append("Сила +").
                                    append(game.weaponRows[game.vars[12]][11] + 1).
                                append(",").append("Крит ").
                                append(game.critRates[weaponIndex][1] * game.multipliers[0][game.weaponRows[game.vars[12]][11]] / 100).
                                append("%").toString(), 0, 40, 138, 24, 160, fonts[0], 0);

                        // Column 9 is the skill slot, where −1 means none and otherwise it indexes
                        // specialSkillNames (0..2), and column 10 is that skill's bonus. Column 12 is a
                        // separate bonus, where −1 means none.
                        if (game.weaponRows[game.vars[12]][9] == -1) {

                            if (game.weaponRows[game.vars[12]][12] == -1) {
                                drawText(new StringBuffer().
                                        append(eventTexts[1][0][13][weaponIndex]).
                                        append(", навыков нет").toString(), 40,
                                        162,
                                        Graphics.TOP | Graphics.LEFT, 0, fonts[0]);

                            } else {
                                drawText(new StringBuffer().
                                        append(eventTexts[1][0][13][weaponIndex]).
                                        append("+").
                                        append(game.weaponRows[game.vars[12]][12]).
                                        append(", навыков нет").toString(), 40,
                                        162, Graphics.TOP | Graphics.LEFT, 0, fonts[0]);
                            }
                        } else {

                            if (game.weaponRows[game.vars[12]][12] == -1) {
                                drawText(new StringBuffer().
                                        append(eventTexts[1][0][13][weaponIndex]).
                                        append(",").
                                        append(specialSkillNames[game.weaponRows[game.vars[12]][9]]).
                                        append("+").
                                        append(game.weaponRows[game.vars[12]][10]).
                                        toString(), 40, 162, Graphics.TOP | Graphics.LEFT, 0, fonts[0]);

                            } else {
                                drawText(new StringBuffer().
                                        append(eventTexts[1][0][13][weaponIndex]).
                                        append("+").
                                        append(game.weaponRows[game.vars[12]][12]).
                                        append(",").
                                        append(specialSkillNames[game.weaponRows[game.vars[12]][9]]).
                                        append("+").
                                        append(game.weaponRows[game.vars[12]][10]).toString(), 40, 162, Graphics.TOP | Graphics.LEFT, 0, fonts[0]);

                            }
                        }

                        // Levels 6, 7 and 8 read damage from fixed per-weapon tables. Lower levels
                        // compute it from baseAttack and the level percentage, so each table
                        // needs at least 10 entries.
                        if (game.weaponRows[game.vars[12]][11] == 8) {
                            drawText(new StringBuffer().
                                    append("Урон: ").
                                    append(game.rank8Damage[weaponIndex])
                                    .toString(), 40, 186,
                                    Graphics.TOP | Graphics.LEFT, 0, fonts[0]);
                        } else if (game.weaponRows[game.vars[12]][11] == 7) {
                            drawText(new StringBuffer().
                                    append("Урон: ").
                                    append(game.rank7Damage[weaponIndex])
                                    .toString(), 40, 186,
                                    Graphics.TOP | Graphics.LEFT, 0, fonts[0]);
                        } else if (game.weaponRows[game.vars[12]][11] == 6) {
                            drawText(new StringBuffer().
                                    append("Урон: ").
                                    append(game.rank6Damage[weaponIndex])
                                    .toString(), 40, 186,
                                    Graphics.TOP | Graphics.LEFT, 0, fonts[0]);
                        } else {
                            drawText(new StringBuffer().
                                    append("Урон: ").
                                    append(game.baseAttack[game.vars[12]] *
                                        GameState.
                                            pow(game.damageGrowth[weaponIndex] * game.multipliers[1][game.weaponRows[game.vars[12]][11]] / 100, 3) /
                                        GameState.pow(100, 3)
                                    ).toString(), 40, 186,
                                    Graphics.TOP | Graphics.LEFT, 0, fonts[0]);
                        }

                        drawText("Экипировать сразу?", fw / 2, 210, Graphics.HCENTER | Graphics.TOP, 0, fonts[0]);
                    }
                    drawFrame(images, AnimationBank.sets[29].frames[16], 0, fh, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, fw, fh);
                    drawFrame(images, AnimationBank.sets[29].frames[74], 0, fh, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, fw, fh);
                    drawShadowedText(" Ок", fw / 80,
                            301,
                            Graphics.LEFT | Graphics.TOP, graphics, fonts[0],
                            0xffffff, 7213836, 0);
                    drawShadowedText(BUTTON_BACK, fw / 1 - fw / 80,
                            301,
                            Graphics.RIGHT | Graphics.TOP, graphics, fonts[0],
                            0xffffff, 7213836, 0);
                }
            } else if (((eventTable[event][1] > 0) &&
                (eventTable[event][1] <= 6)) ||
                (eventTable[event][1] == 16) || (eventTable[event][1] == 15)) {
                int j = 0;
                // j selects the eventTexts table for each type. Type 16 keeps j at 0, so type-16
                // events other than 14 read eventTexts[0].
                switch (eventTable[event][1]) {
                    case 1:
                        j = 2;
                        break;
                    case 2:
                        j = 5;
                        break;
                    case 3:
                        j = 6;
                        break;
                    case 4:
                        j = 7;
                        break;
                    case 5:
                        j = 8;
                        break;
                    case 6:
                        j = 9;
                        break;
                    case 15:
                        j = 3;
                        break;

                }

                // panelShown 0 draws only effect 9. Otherwise the page gets the panel backdrop, an
                // optional picture and the wrapped text.
                if (panelShown == 0) {
                    game.drawEffect(panelSprite.effects[9], 0, 0);
                } else {
                    drawFrame(images, AnimationBank.sets[29].frames[76], 0, fh, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, fw, fh);
                    if (gameImageFlags == 0) {
                        game.drawEffect(panelSprite.effects[6], 0, 0);
                    }
                    setTextStyle(0, fonts[0]);
                    if (eventTable[event][1] == 16) {
                        // A type-16 event 14 shows the hint chosen by vars[10]. It returns
                        // before the picture and the eventTexts lookup, and j is still 0 here.
                        if (event == 14) {
                            drawWrappedText(graphics, game.hintTexts[game.vars[10]][0], 0, 10, fh - 2 * 74, 21, fw - 15, fonts[0], 0);
                            return;
                        }
                    }

                    short pictureIndex;
                    // Column 0 of the entry is a number in text form naming a frame of sprite set
                    // 33, and a negative value means no picture. It must parse as a short, or
                    // parseShort throws.
                    if ((pictureIndex = Short.parseShort(eventTexts[j]
                        [eventTable[event][2]][game.vars[43]][0])) >= 0) {
                        drawFrame(images, AnimationBank.sets[33].frames[pictureIndex], 0, fh, AnimationBank.sets[33].modules, (byte) 1, 0, 0, 33, 0, 0, fw, fh);
                    }

                    drawWrappedText(graphics,
                            eventTexts[j][eventTable[event][2]]
                            [game.vars[43]][1],
                            0, 10, fh - 2 * 74, 21, fw - 15, fonts[0], 0);
                }
            }
        }
    }

    /**
     * Asks whether to enable sound: a heading centred at y 150, the question at 265, yes and no at
     * the left and right soft-key positions, and a black frame at (40, 60) of 160 × 200.
     */
    public final void paintSoundPrompt(Image[] images) {
        drawFrame(images, AnimationBank.sets[29].frames[0], 0, fh, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, fw, fh);
        drawText("РУССКАЯ ВЕРСИЯ",
                fw / 2,
                150, Graphics.HCENTER | Graphics.TOP, 0, fonts[0]);
        drawText("Да",
                5,
                fh - (lineHeight),
                Graphics.LEFT | Graphics.TOP, 0, fonts[0]);
        drawText("Нет",
                fw - charWidth - 5,
                fh - (lineHeight),
                Graphics.LEFT | Graphics.TOP, 0, fonts[0]);
        drawText("Нужен звук?",
                fw / 2,
                265,
                Graphics.HCENTER | Graphics.TOP, 0, fonts[0]
        );

        strokeRect(
            40,
            60,
            160,
            200,
            0x00
        );
    }

    public static void fillBackground(int alpha, int color, int posX, int width, int posZ, int
            cutoff, Graphics gr) {
        // The whole 240×320 screen is covered through the static context, as a four-corner polygon
        // through DirectGraphics when translucent or a plain fill when opaque.
        gr = GameScreen.graphics;
        int[][] corners = new int[][]{{0, 240, 240, 0}, {0, 0, 320, 320}};
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(gr);
        gr.setClip(0, 0, 240, 320);
        // Below 255, alpha goes into the top byte of an ARGB colour, drawn through
        // DirectGraphics because MIDP Graphics has no alpha fill. For example, 128 with 0x000000
        // gives 0x80000000. color must fit in 24 bits, or the addition alters the alpha byte.
        if (alpha < 255) {       // alphaColor != OPAQUE
            directGraphics.fillPolygon(corners[0], 0, corners[1], 0, 4,
                            (alpha << 24) + color);
        } else {                // alphaColor == OPAQUE
            // At 255 or above the fill is opaque and alpha plays no further part.
            gr.setColor(color);
            gr.fillRect(0, 0, 240, 320);
        }
    }

    /**
     * Splits a time in ticks into hours, minutes and seconds.
     * @param timeInGameTicks Total time in ticks of 80 ms.
     * @param parts Receives the hours, minutes and seconds.
     */
    private void splitTime(int timeInGameTicks, int[] parts) {
        // Ticks become whole seconds first: 50000 × 80 / 1000 = 4000 s. That gives 1 hour, (4000 −
        // 3600) / 60 = 6 minutes and 40 seconds.
        timeInGameTicks = ((timeInGameTicks * 80) / 1000);
        parts[0] = timeInGameTicks / 3600;
        parts[1] = (timeInGameTicks - (parts[0] * 3600)) / 60;
        parts[2] = timeInGameTicks - ((parts[0] * 3600) + (parts[1] * 60));
    }

    /**
     * Returns the number with a leading zero if it has a single digit.
     * @param number Number to show.
     * @return Its text
     */
    private static String padTwoDigits(int number) {
        // 7 gives 07 and 12 stays 12.
        return new StringBuffer()
                .append(number < 10 ? "0" : "")
                    // either an empty string or "0"
                .append(number)
                .toString();
    }

    /**
     * Draws the sound settings: a heading, a volume label, and four outlined bars of rising height
     * to its right. The first `volume` bars are filled, with volume read from
     * SoundSettings.getVolume.
     */
    public final void drawSoundMenu(Image[] spriteImage, SoundSettings sound) {
        drawFrame(spriteImage, AnimationBank.sets[29].frames[0], 0, 320, AnimationBank.sets[29].modules, (byte) 1,
                0, 0, 29, 0, 0,
                240, 320);
        graphics.setFont(fonts[0]);

        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);

        int labelWidth = fonts[0].stringWidth("\u0413\u0440\u043e\u043c\u043a\u043e\u0441\u0442\u044c ");

        graphics.drawString("\u0417\u0432\u0443\u043a", 120, 40, 17);
        graphics.drawString("\u0413\u0440\u043e\u043c\u043a\u043e\u0441\u0442\u044c ", 46, 150, 20);

        byte volume = SoundSettings.getVolume((byte) 1);
        int x1 = labelWidth + 46;
        graphics.setColor(0);
        // The bars share a bottom edge 3 pixels above the label line's bottom. Bar i is 4 × (i +
        // 1) pixels tall and sits 5 pixels right of the one before, so bar 3 is 16 tall at x1 +
        // 15.
        int stripedMaxY = 150 + fonts[0].getHeight() - 3;
        for (int i = 0; i < 4; i++) {
            graphics.drawRect(x1 + i * 5,
                    stripedMaxY - ((i + 1) << 2),
                    4,
                    (i + 1) << 2
            );
        }
        graphics.setColor(0);
        for(int i = 0; i < volume; i++){
            graphics.fillRect(x1 + i * 5,
                    stripedMaxY - ((i + 1) << 2),
                    4,
                    (i + 1) << 2
            );
        }

        graphics.setClip(0, 0, 240, 320);

        drawFrame(spriteImage, AnimationBank.sets[29].frames[75], 0, 320, AnimationBank.sets[29].modules, (byte) 1,
                0, 0, 29, 0, 0,
                240, 320);

        drawShadowedText("\u041d\u0430\u0437\u0430\u0434",
                237, 301, 24,
                graphics, fonts[0],
                0xFFFFFF, 0x6E130C, 0);
    }

    /**
     * Draws the cheat-code menu.
     */
    public final void drawPriceMenu(Image[] spriteImage, Sprite sprite, int index) {
        // Background
        drawFrame(spriteImage, AnimationBank.sets[29].frames[0], 0, 320, AnimationBank.sets[29].modules, (byte) 1,
                0, 0, 29, 0, 0,
                240, 320);

        game.drawEffect(sprite.effects[15], 0, 0);

        // Text
        String[] coinStrings = new String[]{"10 000 \u0434\u0435\u043d\u0435\u0433",
                "100 000 \u0434\u0435\u043d\u0435\u0433",
                "\u0417\u0430\u043a\u043b\u044f\u0442\u0438\u044f"};
        // The highlight moves 26 pixels per index from 128, so it sits behind the row labels at
        // 130 + 26 × i.
        drawFrame(spriteImage, AnimationBank.sets[29].frames[21], 0, 320 - (128 + index * 26),
                AnimationBank.sets[29].modules, (byte) 1,
                0, 0, 29, 0, 0, 240, 320);
        for(int i = 0; i < coinStrings.length; i++){
            drawShadowedText(coinStrings[i],
                        120,
                        130 + i * 26,
                        17,
                        graphics,
                        fonts[0],
                        0xFDFFCA,
                        0, 0
            );
        }
        drawShadowedText("\u0427\u0438\u0442-\u043a\u043e\u0434\u044b",
                    120,
                    66,
                    17,
                    graphics,
                    fonts[0],
                    0xFDFFCA,
                    0, 0
        );

        drawFrame(spriteImage, AnimationBank.sets[29].frames[16], 0, 320, AnimationBank.sets[29].modules, (byte) 1,
                0, 0, 29, 0, 0,
                240, 320);

        drawFrame(spriteImage, AnimationBank.sets[29].frames[75], 0, 320, AnimationBank.sets[29].modules, (byte) 1,
                0, 0, 29, 0, 0,
                240, 320);

        drawShadowedText(" \u041e\u043a",
                3, 301, 20,
                graphics, fonts[0],
                0xFFFFFF, 0x6E130C, 0);
        drawShadowedText("\u041d\u0430\u0437\u0430\u0434",
                237, 301, 24,
                graphics, fonts[0],
                0xFFFFFF, 0x6E130C, 0);
    }

    /**
     * Draws the help page
     */
    public final void drawRulesPage(Image[] spriteImage, Sprite sprite, int index,
                                    int pageCount) {
        // Background
        drawFrame(spriteImage, AnimationBank.sets[29].frames[0], 0, 320, AnimationBank.sets[29].modules, (byte) 1,
                0, 0, 29, 0, 0,
                240, 320);
        // Page 0 lists key bindings spaced lineHeight − 1 apart and page 1 is a wrapped paragraph.
        // Every page then shows an index + 1 of pageCount counter, an animated effect near the
        // bottom and the back key.
        switch (index) {
            case 0: {
                // Text of page 0
                graphics.setFont(fonts[0]);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                String[] strings = new String[]{"5 - \u0430\u0442\u0430\u043a\u0430.",
                        "7 - \u043d\u0430\u0432\u044b\u043a \u043e\u0440\u0443\u0436\u0438\u044f.",
                        "9 - \u043c\u0430\u0433\u0438\u044f \u043e\u0440\u0443\u0436\u0438\u044f.",
                        "2 - \u043f\u0440\u044b\u0436\u043e\u043a \u0432\u0432\u0435\u0440\u0445.",
                        "1 / 3 - \u043f\u0440\u044b\u0433\u0430\u0442\u044c \u0432 \u0431\u043e\u043a.",
                        "2+2 - \u0434\u0432\u043e\u0439\u043d\u043e\u0439 \u043f\u0440\u044b\u0436\u043e\u043a.",
                        "5+4/5+6 - \u0430\u0442\u0430\u043a\u0430 \u0438 \u0443\u043a\u043b\u043e\u043d",
                        "5+2 - \u0443\u0434\u0430\u0440 \u0432\u0432\u0435\u0440\u0445.",
                        "2+5 - \u0430\u0442\u0430\u043a\u0430 \u0432 \u0432\u043e\u0437\u0434\u0443\u0445\u0435.",
                        "2+8 - \u0443\u0434\u0430\u0440 \u0432\u043d\u0438\u0437.",
                        "0 - \u043a\u0430\u0440\u0442\u0430 \u0443\u0440\u043e\u0432\u043d\u044f."};
                for (int i = 0; i < strings.length; i++)
                    graphics.drawString(strings[i], 40, 40 + i * (lineHeight - 1), 20);
                break;
            }

            case 1: {
                graphics.setFont(fonts[0]);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                drawWrappedText(graphics,
                        "\u041f\u0435\u0440\u0435\u0432\u0435\u043b\u0438 \u043d\u0430 \u0440\u0443\u0441\u0441\u043a\u0438\u0439#nKestrel \u0438 Nordlicht.#n\u0417\u0430\u0445\u043e\u0434\u0438\u0442\u0435 \u043d\u0430 \u0444\u043e\u0440\u0443\u043c#n\u0441\u0430\u0439\u0442\u0430 forum.example#n\u0447\u0442\u043e\u0431\u044b \u0441\u043a\u0430\u0447\u0430\u0442\u044c \u0434\u0440\u0443\u0433\u0438\u0435#n\u0438\u0433\u0440\u044b \u043f\u0435\u0440\u0435\u0432\u043e\u0434\u0447\u0438\u043a\u043e\u0432,#n\u043e\u0431\u0441\u0443\u0434\u0438\u0442\u044c \u043f\u0440\u043e\u0445\u043e\u0436\u0434\u0435\u043d\u0438\u0435#n\u0438 \u043d\u0430\u0439\u0442\u0438 \u043c\u043d\u043e\u0433\u043e#n\u043f\u043e\u043b\u0435\u0437\u043d\u043e\u0439 \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u0438.",
                        0,
                        30, 40,
                        lineHeight,
                        185,
                        fonts[0],
                        0
                );
                break;
            }
        }
        graphics.setFont(fonts[0]);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.drawString((index + 1) + "/" + pageCount,
                120,
                320 - lineHeight,
                17
        );
        // Cycles selectedIndex through 0 to 3 on each draw.
        selectedIndex = ++selectedIndex > 3 ? 0 : selectedIndex;
        game.drawEffect(sprite.effects[13],
                0,
                -(320 - lineHeight + 2));
        drawFrame(spriteImage, AnimationBank.sets[29].frames[75], 0, 320, AnimationBank.sets[29].modules,
                (byte) 1,
                0, 0, 29, 0, 0,
                240, 320);
        drawShadowedText("\u041d\u0430\u0437\u0430\u0434",
                237, 301, 24, graphics,
                fonts[0], 0xFFFFFF, 0x6E130C, 0);
    }

    /**
     * Draws the About page
     */
    public final void drawAboutScreen(Image[] spriteImage) {
        drawFrame(spriteImage, AnimationBank.sets[29].frames[0], 0, 320, AnimationBank.sets[29].modules, (byte) 1,
                0, 0, 29, 0, 0,
                240, 320);

        // Text
        String[] aboutStrings = new String[]{"\u041f\u0435\u0440\u0435\u0432\u0435\u043b\u0438 \u0438\u0433\u0440\u0443",
                "Nordlicht \u0438 Kestrel.",
                "\u0411\u043e\u043b\u044c\u0448\u0435 \u043f\u0435\u0440\u0435\u0432\u043e\u0434\u043e\u0432",
                "\u043d\u0430 \u0444\u043e\u0440\u0443\u043c\u0435 forum.example",
                "\u0420\u0430\u0437\u0440\u0430\u0431\u043e\u0442\u0447\u0438\u043a: ACME, \u041a\u0438\u0442\u0430\u0439"};
        graphics.setClip(0, 0, 240, 320);
        graphics.setFont(fonts[0]);
        graphics.setColor(0);
        // Lines are centred from y 40, lineHeight + 2 apart. The anchor 24 − 7 is 17, HCENTER|TOP.
        for (int i = 0; i < aboutStrings.length; i++)
            graphics.drawString(aboutStrings[i],
                    120,
                    40 + i * (lineHeight + 2), 24 - 7);

        drawFrame(spriteImage, AnimationBank.sets[29].frames[75], 0, 320, AnimationBank.sets[29].modules, (byte) 1,
                0, 0, 29, 0, 0,
                240, 320);
        drawShadowedText("\u041d\u0430\u0437\u0430\u0434",
                237, 301, 24,
                graphics, fonts[0],
                0xFFFFFF, 0x6E130C, 0);
    }

    /**
     * Draws the confirmation for leaving to the menu
     */
    public final void drawExitConfirm(Image[] spriteImage) {
        // Four centred lines from y 150 one lineHeight apart, soft-key labels at the bottom, and a
        // black frame at (40, 60) of 160 × 200. The back label starts 2 × charWidth + 5 from the
        // right edge.
        drawFrame(spriteImage, AnimationBank.sets[29].frames[0], 0, 320, AnimationBank.sets[29].modules, (byte) 1,
                0, 0, 29, 0, 0,
                240, 320);

        // Text
        drawText("\u0412\u044b\u0439\u0442\u0438 \u0432 \u043c\u0435\u043d\u044e?", 120,
                150, 17,
                0, fonts[0]);
        drawText("\u041f\u0435\u0440\u0435\u0434 \u0432\u044b\u0445\u043e\u0434\u043e\u043c", 120,
                150 + lineHeight, 17,
                0, fonts[0]);
        drawText("\u043d\u0435 \u0437\u0430\u0431\u0443\u0434\u044c\u0442\u0435", 120,
                150 + lineHeight * 2, 17,
                0, fonts[0]);
        drawText("\u0441\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u0438\u0433\u0440\u0443.", 120,
                150 + lineHeight * 3, 17,
                0, fonts[0]);

        drawText(" \u041e\u043a", 5,
                320 - lineHeight, 20, 0,
                fonts[0]);
        drawText("\u041d\u0430\u0437\u0430\u0434",
                240 - (charWidth << 1) - 5,
                320 - lineHeight, 20, 0, fonts[0]);
        strokeRect(40, 60, 160, 200, 0);
    }

    /**
     * Quit confirmation dialog
     */
    public final void drawQuitConfirm(Image[] spriteImage) {
        // The question is centred at y 150, with yes and no labels 15 pixels in from each edge and
        // a frame drawn through strokeRect.
        drawFrame(spriteImage, AnimationBank.sets[29].frames[0], 0, 320, AnimationBank.sets[29].modules, (byte) 1,
                0, 0, 29, 0, 0,
                240, 320);

        // Text
        drawText("\u0412\u044b\u0439\u0442\u0438 \u0438\u0437 \u0438\u0433\u0440\u044b?", 120,
                150, 17,
                0, fonts[0]);

        drawText("\u0414\u0430", 15, 320 - lineHeight, 20,
                0, fonts[0]);
        drawText("\u041d\u0435\u0442", 240 - charWidth - 15,
                320 - lineHeight, 20, 0, fonts[0]);
        strokeRect(240, 80,
                -240, 140, 0);
    }

    /**
     * Draws the pause screen
     */
    public final void drawPauseScreen(Image[] spriteImage) {
        // Falls back to plain text when the images array, the image slot list of sprite set 29, or
        // its first image is missing. Otherwise it draws the usual backdrop and back key.
        if ((spriteImage == null) || (game.imageSlots[29].length <= 0) || spriteImage[game
                .imageSlots[29][0]] == null) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setFont(fonts[0]);
            graphics.setColor(0);
            graphics.drawString("\u041f\u0430\u0443\u0437\u0430",
                    120,
                    140, 17);
            graphics.drawString("\u041d\u0430\u0437\u0430\u0434",
                    240 - (charWidth << 1) - 2,
                    320 - lineHeight,
                    20);
        } else {
            drawFrame(spriteImage, AnimationBank.sets[29].frames[0], 0, 320, AnimationBank.sets[29].modules, (byte) 1,
                    0, 0, 29, 0, 0,
                    240, 320);
            graphics.setClip(0, 0, 240, 320);
            graphics.setFont(fonts[0]);
            graphics.setColor(0);
            graphics.drawString("\u041f\u0430\u0443\u0437\u0430",
                    120,
                    140, 17);
            drawFrame(spriteImage, AnimationBank.sets[29].frames[75], 0, 320, AnimationBank.sets[29].modules,
                    (byte) 1,
                    0, 0, 29, 0, 0,
                    240, 320);

            drawShadowedText("\u041d\u0430\u0437\u0430\u0434",
                    237, 301,
                    24, graphics, fonts[0], 0xFFFFFF, 0x6E130C, 0);
        }
    }

    // Called when the application becomes visible.
    public final void showNotify() {
        game.resume();
    }

    // Called when the application is hidden.
    public final void hideNotify() {
        game.pause();
    }

    /**
     * Groups levels by fives: 0 to 14 red, 15 to 29 0x00A1E9, 30 to 39 gold, and 40 and above 0.
     * Level 17 gives group 3. Java division truncates toward zero, so −1 to −4 also map to red.
     */
    private static int colorForLevel(int level) {
        int color = 0;
        switch (level / 5) {
            case 0:
            case 1:
            case 2:
                color = 0xFF0000;
                break;
            case 3:
            case 4:
            case 5:
                color = 0xA1E9;
                break;
            case 6:
            case 7:
                color = 0xFED71D;
                break;
        }
        return color;
    }

    /**
     * Returns the colour for the rank.
     */
    public static int getRankColor(int rank) {
        // Rank 0 white, 1–2 green, 3–5 blue, 6–8 purple, 9 orange, anything else 0. Callers pass
        // weapon groups and item offsets here too, so those use the same colour table.
        int color = 0;
        switch (rank) {
            case 0:
                color = 0xFFFFFF;
                break;
            case 2:
            case 1:
                color = 0x65D86D;
                break;

            case 5:
            case 4:
            case 3:
                color = 0x3DB4EB;
                break;

            case 7:
            case 6:
            case 8:
                color = 0xB25FF9;
                break;

            case 9:
                color = 0xFF6600;
                break;
        }
        return color;
    }

    /**
     * Draws the border colour at the axisSteps offsets, then the text in its own colour on top,
     * and restores the previous colour. The clip is reset to the full screen and left that way.
     */
    public final void drawShadowedText(String string,
                                       int x,
                                       int y,
                                       int align,
                                       Graphics g,
                                       Font f,
                                       int color,
                                       int borderColor, int offset) {
        int oldColor = g.getColor();
        g.setFont(f);
        g.setClip(0, 0, 240, 320);
        g.setColor(borderColor);
        for (int i = 0; i < axisSteps.length; i++)
            g.drawString(string, x + axisSteps[i][0], y + axisSteps[i][1], align);
        g.setColor(color);
        g.drawString(string, x, y, align);
        g.setColor(oldColor);
    }

    /**
     * Draws text broken into lines at most maxLineWidth wide.
     * "#n" forces a line break, and "#" followed by a digit picks the colour to use.
     * @param s Text with '#' as the marker.
     * @param color Default text colour.
     * @param lineSpacing Vertical distance between lines.
     * @param maxLineWidth Width of each line.
     * @param font Font to draw with.
     * @param g Target graphics.
     */
    private void drawWrappedText(Graphics g,
                                 String s,
                                 int color,
                                 int x,
                                 int y,
                                 int lineSpacing,
                                 int maxLineWidth,
                                 Font font,
                                 int mode) {
        // Line and caret state: line counts rows drawn so far, and caretX is the width used on the
        // current row.
        int line = 0;
        int caretX = 0;
        int colorMarkerIndex = 0;
        int cMarkersNum = 0;
        int nMarkersNum = 0;
        int breakMarkerIndex = 0;
        int pos = 0;
        // Colour digits index this table: 0 is the caller's colour, 1 red, 2 cyan. Any other digit
        // is out of range.
        int[] colors = new int[]{
                color,
                0xFF0000,
                0x50E9EF
        };
        int colorCode = 0;
        String string = s;
        StringBuffer word = new StringBuffer();
        // Only mode 0 applies the colour. Other modes keep whatever colour the caller set, which
        // the story fade in paintTextPanel relies on.
        if (mode == 0) g.setColor(color);
        g.setFont(font);
        g.setClip(0, 0, 240, 320);
        // counts the line-break and colour markers
        while ((pos = string.indexOf("#")) != -1) {
            // The first pass only counts markers to size the position arrays. Each '#' must be
            // followed by another character, or charAt throws.
            if (string.charAt(pos + 1) == 'n')
                nMarkersNum++;
            else
                cMarkersNum++;
            string = new StringBuffer().append(string.substring(0, pos)).append(string.substring(pos
                    + 2, string.length())).toString();
        }
        int[][] cMarkers = new int[2][cMarkersNum];
        int[] nMarkers = new int[nMarkersNum];
        // records the markers' positions and removes them from the text
        while ((pos = s.indexOf("#")) != -1) {
            // The second pass records positions while stripping each marker, so every position is
            // an index into the final marker-free text. For "ab#ncd#2e" the break is at 2 and the
            // colour change at 4.
            if (s.charAt(pos + 1) == 'n') {
                nMarkers[breakMarkerIndex] = pos;
                breakMarkerIndex++;
            } else {
                cMarkers[0][colorMarkerIndex] = pos;
                cMarkers[1][colorMarkerIndex] = Integer.parseInt(s.substring(pos + 1, pos + 2));
                colorMarkerIndex++;
            }
            s = new StringBuffer().append(s.substring(0, pos)).append(s.substring(pos + 2, s
                    .length())).toString();
        }

        char[] chars = s.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            char curChar = chars[i];
            // A colour change first flushes the pending characters in the old colour, then
            // switches. Colours are used in marker order through colorCode.
            if (FontTable.indexOf(i, cMarkers[0]) >= 0) {
                if (word.length() > 0) {
                    // Anchor 24 is RIGHT|TOP at x + caretX. The buffer holds only the characters
                    // since the last flush, so drawing it right-aligned at the caret places it
                    // just after what is already on the row.
                    g.drawString(word.toString(),
                            x + caretX,
                            y + line * lineSpacing, 24);
                    word.delete(0, word.length());
                }
                g.setColor(colors[cMarkers[1][colorCode]]);
                colorCode++;
            }

            // A break at the start of a row is ignored, so a break right after a wrap does not
            // leave an empty row.
            if (FontTable.indexOf(i, nMarkers) >= 0 && caretX != 0) {
                if (word.length() > 0) {
                    g.drawString(word.toString(), x + caretX, y + line * lineSpacing, 24);
                    word.delete(0, word.length());
                }
                line++;
                caretX = 0;
            }

            // Wrapping is per character, not per word. With maxLineWidth 200 and 10-pixel
            // characters, the 20th character would reach 200 and starts the next row, so 19 fit.
            if (caretX + font.charWidth(curChar) >= maxLineWidth) {
                // punctuation stays on the line that ends
                if (i == chars.length - 1 || FontTable.indexOfChar(chars[i], punctuation) < 0) {
                    g.drawString(word.toString(),
                            x + caretX,
                            y + line * lineSpacing, 24);
                    line++;
                    word.delete(0, word.length());
                    word.append(chars[i]);
                    caretX = 0;
                    caretX += font.charWidth(curChar);
                    if (i == chars.length - 1)
                        g.drawString(word.toString(), x + caretX, y + line * lineSpacing, 24);
                    continue;
                }
                // Overflowing punctuation is appended and the row is ended after it, so it never
                // begins a row.
                word.append(chars[i]);
                caretX += font.charWidth(curChar);
                g.drawString(word.toString(),
                        x + caretX,
                        y + line * lineSpacing, 24);
                line++;
                caretX = 0;
                word.delete(0, word.length());
            } else {
                word.append(curChar);
                caretX += font.charWidth(curChar);

                // The buffer is flushed only at the last character. A last character that wrapped
                // was already drawn in the branch above.
                if (i >= chars.length - 1)
                    g.drawString(word.toString(),
                            x + caretX,
                            y + line * lineSpacing, 24);
            }
        }
    }

    /**
     * Draws an animated centred text: first the underline, then the text rising
     * above it, and last the text shaking for 30 frames.
     */
    public final void animateText(boolean b, int stage, String[][] texts) {
        // vars[87] is the phase (0 underline, 1 rise, 2 shake) and vars[88] the progress
        // within it. Phase 3 or any other value draws nothing, and this method never leaves phase
        // 3.
        if (game.vars[87] < 0 || game.vars[87] > 2) return;
        // Keeps the text centred
        setTextStyle(0xFFFFFF, fonts[0]);
        // The underline is one character wider than the text. 10 characters at charWidth 12 give w
        // 132 and x0 54, and the text starts half a character in.
        int w = (texts[11][stage].length() + 1) * charWidth;
        int x0 = (240 - w) >> 1;

        int textStartX = x0 + charWidth / 2;
        // The underline lies 3 pixels below one line height under y 128, so with lineHeight 16 it
        // is at y 147.
        int textMaxY = 128 + lineHeight + 3;
        int startY = 128;
        switch (game.vars[87]) {
            case 0:{
                // Phase 0 extends the underline 15 pixels per frame. For w 132 it draws at widths
                // 0, 15, …, 120 and switches to phase 1 on the ninth frame.
                if (game.vars[88] <= w) {
                    graphics.fillRect(x0, textMaxY, game.vars[88], 1);
                    game.vars[88] += 15;
                    if (game.vars[88] > w) {
                        game.vars[87] = 1;
                        game.vars[88] = 0;
                    }
                }
                break;
            }
            case 1:{
                if(textMaxY - game.vars[88] >= startY){
                    graphics.fillRect(x0, textMaxY, w, 1);
                    // Phase 1 raises the text 1 pixel per frame inside a clip that ends at the
                    // underline, so the text emerges from the line, with a second copy jittered by
                    // −1 to 1 pixels. It takes lineHeight + 3 frames to reach y 128.
                    graphics.setClip(x0, textMaxY - (game.vars[88] + 1), w, game.vars[88] +
                            1);
                    graphics.drawString(
                            texts[11][stage],
                            textStartX,
                            textMaxY - (game.vars[88] + 1),
                            20
                    );
                    graphics.drawString(
                            texts[11][stage],
                            textStartX + ((game.random.nextInt() & 0x7FFFFFFF) % 3) - 1,
                            (textMaxY - (game.vars[88] + 1)) + ((game.random.nextInt() &
                                    0x7FFFFFFF) % 3) - 1,
                            20
                    );
                    game.vars[88]++;
                    if(textMaxY - game.vars[88] < startY){
                        game.vars[87] = 2;
                        game.vars[88] = 0;
                    }
                }
                break;
            }

            case 2:{
                // Phase 2 draws the text and a copy offset by 0 or 1 pixel on each axis for 30
                // frames, then sets phase 3.
                if (game.vars[88] <= 30) {
                    graphics.fillRect(x0, textMaxY, w, 1);
                    graphics.setClip(x0, startY, w, textMaxY - startY);
                    graphics.drawString(texts[11][stage], textStartX, startY, 20);
                    graphics.drawString(
                            texts[11][stage],
                            textStartX + ((game.random.nextInt() & 0x7FFFFFFF) % 2),
                            startY + ((game.random.nextInt() & 0x7FFFFFFF) % 2),
                            20
                    );
                    game.vars[88]++;
                    if (game.vars[88] >= 30) {
                        game.vars[87] = 3;
                        game.vars[88] = 0;
                    }
                }
                break;
            }
        }
    }

    /**
     * Static end state of animateText with the same geometry: the full underline and the text at y
     * 128 with a black shadow.
     */
    public final void drawCenteredText(int stage, String[][] texts) {
        // Keeps the text centred
        setTextStyle(0xFFFFFF, fonts[0]);
        int w = (texts[11][stage].length() + 1) * charWidth;
        int x0 = (240 - w) >> 1;
        int textStartX = x0 + charWidth / 2;
        int textMaxY = 128 + lineHeight + 3;
        int startY = 128;

        graphics.fillRect(x0, textMaxY, w, 1);
        drawShadowedText(texts[11][stage],
                textStartX,
                startY,
                20,
                graphics,
                fonts[0],
                0xFFFFFF,
                0x000000,
                0);
    }

  // Prepares the scroll start and text extent for the charm, store and gift lists.
  public final void computeTextBounds() {
    if (this.game.currentScreen[0] == 11 && this.game.menuTypes[this.game.menuDepth] == 24 || this.game.currentScreen[0] == 28) {
      // The horizontal scroll restarts at 120 for the charm list (screen 11, menu type 24) and the
      // enchantment screen (28). textOffset[1] becomes the description's character count times
      // charWidth, so 20 characters at 10 pixels give 200.
      this.textOffset[0] = 120;
      if (this.game.menuTypes[this.game.menuDepth] == 24 && this.game.charmList.length > 0) {
        // As elsewhere, ids up to 39 use the shared description texts[7][id / 5], and higher ids
        // their own entry.
        if (this.game.charmList[this.game.menuItems[this.game.menuDepth][this.game.menuCursor[this.game.menuDepth]][0]] <= 39) {
          this.textOffset[1] = this.charWidth
              * this.game.texts[1][0][7][this.game.charmList[this.game.menuItems[this.game.menuDepth][this.game.menuCursor[this.game.menuDepth]][0]]
                  / 5].length();
        } else {
          this.textOffset[1] = this.charWidth
              * this.game.texts[1][0][7][this.game.charmList[this.game.menuItems[this.game.menuDepth][this.game.menuCursor[this.game.menuDepth]][0]]]
                  .length();
        }
      }
      if (this.game.currentScreen[0] == 28 && this.game.enchantList.length > 0) {
        if (this.game.enchantList[this.game.menuItems[this.game.menuDepth][this.game.menuCursor[this.game.menuDepth]][0]] <= 39) {
          this.textOffset[1] = this.charWidth
              * this.game.texts[1][0][7][this.game.enchantList[this.game.menuItems[this.game.menuDepth][this.game.menuCursor[this.game.menuDepth]][0]]
                  / 5].length();
        } else {
          this.textOffset[1] = this.charWidth
              * this.game.texts[1][0][7][this.game.enchantList[this.game.menuItems[this.game.menuDepth][this.game.menuCursor[this.game.menuDepth]][0]]]
                  .length();
        }
      }
    }
    if (this.game.currentScreen[0] == 11 && this.game.menuTypes[this.game.menuDepth] == 25) {
      final int[][] sizes = { { 6, 2 }, { 7, 4 }, { 7, 4 }, { 58, 3 }, { 29, 3 }, { 10, 3 }, { 3, 4 }, { 4, 4 },
          { 4, 4 }, { 4, 4 } };
      // Gift indexes at or past the end of the table are skipped and leave textScroll unchanged.
      if (this.game.statRows[this.game.menuItems[this.game.menuDepth][this.game.menuCursor[this.game.menuDepth]][0]] < sizes.length) {
        // Only rows whose first value exceeds the second set textScroll. Row {58, 3} gives
        // textScroll[1] = 58 * 24 = 1392, and row {6, 2} gives 144. Rows like {3, 4} leave the
        // previous values in place.
        if (sizes[this.game.statRows[this.game.menuItems[this.game.menuDepth][this.game.menuCursor[this.game.menuDepth]][0]]][0] > sizes[this.game.statRows[this.game.menuItems[this.game.menuDepth][this.game.menuCursor[this.game.menuDepth]][0]]][1]) {
          this.textScroll[0] = 30;
          this.textScroll[1] = sizes[this.game.statRows[this.game.menuItems[this.game.menuDepth][this.game.menuCursor[this.game.menuDepth]][0]]][0] * 24;
        }
      }
    }
  }

  // Draws text inside a clip box, scrolled horizontally (mode 0) or vertically (mode 1).
  private void drawClippedText(final int mode, final int x, final int y, final int w, final int h, final int offset, final String text,
      final int color) {
    // Saves the clip and colour and restores both at the end, so the caller's clip survives, while
    // most other helpers reset it to the full screen.
    final int clipX = graphics.getClipX();
    final int clipY = graphics.getClipY();
    final int clipWidth = graphics.getClipWidth();
    final int clipHeight = graphics.getClipHeight();
    final int oldColor = graphics.getColor();
    graphics.setClip(x, y, w, h);
    graphics.setColor(color);
    if (mode == 0) {
      // x = offset + w - textOffset[0], so a growing textOffset[0] moves the text left. With offset
      // 24, w 192 and textOffset[0] 120, x is 96. The x argument is not used in this mode.
      graphics.drawString(text, offset + w - this.textOffset[0], y, 20);
    } else if (mode == 1) {
      // Vertical scroll is driven by textScroll[0] the same way, and the y argument is not used.
      graphics.drawString(text, x, offset + h - this.textScroll[0], 20);
    }
    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    graphics.setColor(oldColor);
  }

  /**
   * Draws the charm-pack card for pack[0]: the header, the set-bonus frame, the pack name, the
   * three charms of charmPacks[pack[0]] with tier frames, icons and coloured names, a scrolling
   * description and a fixed note. Frames drawn with y 350 land 30 pixels higher than
   * screen-anchored ones.
   */
  public final void drawCharacterCard(final Image[] images, final byte[][] charmPacks, final Sprite sprite, final byte[] pack) {
    this.drawFrame(images, AnimationBank.sets[29].frames[9], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
    this.drawShadowedText("\u0427\u0430\u0440\u044b (\u0447\u0438\u0442)", 120, 13, 17, graphics,
        this.fonts[0], 16777215, 7213836, 0);
    this.drawShadowedText("\u0427\u0430\u0440\u044b", 3, 301, 20, graphics, this.fonts[0], 16777215,
        7213836, 0);
    this.drawFrame(images, AnimationBank.sets[29].frames[21], 0, 250, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
    this.drawFrame(images, AnimationBank.sets[29].frames[31], 0, 350, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
    this.drawFrame(images, AnimationBank.sets[29].frames[45 + this.game.packSetBonuses[pack[0]]], 0, 350, AnimationBank.sets[29].modules, (byte) 1, 0, 0,
        29, 0, 0, 240, 320);
    this.game.drawEffect(sprite.effects[1], 0, -9);
    this.drawText(
        new StringBuffer().append("\u0417\u0430\u043a\u043b\u044f\u0442\u0438\u0435: ")
            .append(this.game.charmTexts[0][pack[0]]).toString(),
        120, 70, 17, 0, this.fonts[0]);
    for (int i = 0; i < 3; i++) {
      if (i == 0) {
        this.drawFrame(images, AnimationBank.sets[29].frames[22 + GameState.rankOf(charmPacks[pack[0]][0]) * 3], 0, 350, AnimationBank.sets[29].modules, (byte) 1, 0,
            0, 29, 0, 0, 240, 320);
      } else if (i == 1) {
        this.drawFrame(images, AnimationBank.sets[29].frames[23 + GameState.rankOf(charmPacks[pack[0]][1]) * 3], 0, 350, AnimationBank.sets[29].modules, (byte) 1, 0,
            0, 29, 0, 0, 240, 320);
      } else {
        this.drawFrame(images, AnimationBank.sets[29].frames[24 + GameState.rankOf(charmPacks[pack[0]][2]) * 3], 0, 350, AnimationBank.sets[29].modules, (byte) 1, 0,
            0, 29, 0, 0, 240, 320);
      }
      // The stat rows are 26 px apart, and i must stay below the length of charmPacks[pack[0]].
      this.drawFrame(images, AnimationBank.sets[30].frames[this.game.enchantIcons[charmPacks[pack[0]][i]]], 100, 350 - (140 + i * 26),
          AnimationBank.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
      this.drawShadowedText(this.game.texts[1][0][6][charmPacks[pack[0]][i]], 132, 142 + i * 26 - 30, 20, graphics,
          this.fonts[0], colorForLevel(charmPacks[pack[0]][i]), 0, 0);
    }
    this.setTextStyle(0, this.fonts[0]);
    this.drawClippedText(0, 24, 190, 192, 26, 24, this.game.charmTexts[1][pack[0]], 0);
    this.textOffset[0] += 2;
    // Wraps after the text has scrolled its own width, characters × charWidth, plus 192 pixels.
    if (this.textOffset[0] >= this.game.charmTexts[1][pack[0]].length() * this.charWidth + 240 - 48) {
      this.textOffset[0] = 0;
    }
    drawWrappedText(graphics,
        "\u0427\u0430\u0440\u044b \u0432\u0441\u0442\u0430\u0432\u044f\u0442\u0441\u044f \u0441\u0440\u0430\u0437\u0443#n\u0432 \u043e\u0440\u0443\u0436\u0438\u0435, \u043a\u043e\u0442\u043e\u0440\u044b\u043c#n \u043f\u043e\u043b\u044c\u0437\u0443\u0435\u0442\u0435\u0441\u044c.",
        0, 20, 216, 26, 205, this.fonts[0], 0);
    this.drawFrame(images, AnimationBank.sets[29].frames[75], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
    this.drawShadowedText("\u041d\u0430\u0437\u0430\u0434", 237, 301, 24, graphics,
        this.fonts[0], 16777215, 7213836, 0);
    this.drawShadowedText(this.game.charmTexts[0][pack[0]], 58, 130,
        17, graphics, this.fonts[0], 16777215, 0, 0);
  }

  /**
   * Draws a purchase or cheat summary chosen by code, then the Ok and back keys, then an overlay
   * chosen by state: 1 sending, 2 done (wording by game.payMode), 3 failed, 4 bought with count
   * presses left. Codes 3, 4 and 5 have fixed layouts; others list texts[code] 22 pixels apart.
   */
  public final void drawResultScreen(final Image[] images, final int code, final int state, final int count, final String[][] texts) {
    this.drawFrame(images, AnimationBank.sets[29].frames[0], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
    switch (code) {
      case 5:
        // The weapon slot comes from vars[85], which must be a valid index into weaponIcons
        // and the weapon name table.
        this.drawFrame(images, AnimationBank.sets[30].frames[this.game.weaponIcons[this.game.vars[85]]], 25, 253, AnimationBank.sets[30].modules, (byte) 1, 0, 0,
            30, 0, 0, 240, 320);
        this.drawText("\u041e\u0440\u0443\u0436\u0438\u0435 (\u0447\u0438\u0442)", 120, 48, 17, 0,
            this.fonts[0]);
        this.drawText(
            new StringBuffer()
                .append(this.game.texts[1][0][1][this.game.vars[85]])
                .append("+9").toString(),
            55, 70, 20, getRankColor(this.game.vars[85]), this.fonts[0]);
        this.drawText("\u0423\u0440\u043e\u043d: 2021", 25, 92, 20, 0, this.fonts[0]);
        this.setTextStyle(0, this.fonts[0]);
        graphics.drawString("\u041a\u0440\u0438\u0442: 25%", 25, 114, 20);
        graphics.drawString("\u041d\u0430\u0432\u044b\u043a: \u044f\u0440\u043e\u0441\u0442\u044c +5", 25, 136, 20);
        graphics.drawString("\u041c\u0430\u0433\u0438\u044f \u043e\u0440\u0443\u0436\u0438\u044f: \u043c\u043e\u043b\u043d\u0438\u044f +5", 25, 158, 20);
        this.drawText("\u041f\u043e\u043c\u043d\u0438! \u0427\u0438\u0442 \u0443\u0431\u044c\u0451\u0442", 25, 180, 20, 0, this.fonts[0]);
        this.drawText(new StringBuffer().append("\u0438\u043d\u0442\u0435\u0440\u0435\u0441 \u043a \u0438\u0433\u0440\u0435!").append(GameState.cheatPrices[code][2]).append("!").toString(), 25, 202, 20, 0, this.fonts[0]);
        // cheatPrices[code][2] divided by cheatPrices[code][1] is the number of OK presses shown.
        // When it is 1, a continue prompt replaces the presses-left line.
        this.drawText(new StringBuffer().append("\u041d\u0430\u0436\u043c\u0438\u0442\u0435 ").append(GameState.cheatPrices[code][2] / GameState.cheatPrices[code][1]).append(" \u0440\u0430\u0437\u0430 \u041e\u041a \u0434\u043b\u044f").toString(), 25, 224, 20, 0, this.fonts[0]);
        this.drawText(new StringBuffer().append(GameState.cheatPrices[code][1]).append(" \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0439.").toString(), 25, 246, 20, 0, this.fonts[0]);
        if (GameState.cheatPrices[code][2] / GameState.cheatPrices[code][1] != 1) {
          this.drawText(new StringBuffer().append("\u041e\u0441\u0442\u0430\u043b\u043e\u0441\u044c ").append(count).append(" \u043d\u0430\u0436\u0430\u0442\u0438\u044f.").toString(), 25, 268, 20, 16711680, this.fonts[0]);
        } else {
          this.drawText("\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c?", 25, 268, 20, 0, this.fonts[0]);
        }
        break;
      case 3:
        this.drawText("\u0412\u044b \u043f\u043e\u043b\u0443\u0447\u0438\u0442\u0435:", 25, 48, 20, 0, this.fonts[0]);
        this.drawText("100000 \u0434\u0435\u043d\u0435\u0433;", 25, 70, 20, 0, this.fonts[0]);
        this.drawText("\u0421\u0438\u043b\u0430 \u043c\u0430\u0433\u0438\u0438 \u043e\u0440\u0443\u0436\u0438\u044f 3 \u0448\u0442;", 25, 92, 20, 0, this.fonts[0]);
        this.drawText("\u041a\u0430\u0447\u0435\u0441\u0442\u0432\u043e \u043e\u0440\u0443\u0436\u0438\u044f: 3 \u0448\u0442;", 25, 114, 20, 0, this.fonts[0]);
        this.drawText("\u041e\u043f\u044b\u0442 \u0432 3 \u0440\u0430\u0437\u0430;", 25, 136, 20, 0, this.fonts[0]);
        this.drawText("\u041f\u043e\u043c\u043d\u0438! \u0427\u0438\u0442 \u0443\u0431\u044c\u0451\u0442", 25, 158, 20, 0, this.fonts[0]);
        this.drawText(new StringBuffer().append("\u0438\u043d\u0442\u0435\u0440\u0435\u0441 \u043a \u0438\u0433\u0440\u0435!").append(GameState.cheatPrices[code][2]).append("!").toString(), 25, 180, 20, 0, this.fonts[0]);
        this.drawText(new StringBuffer().append("\u041d\u0430\u0436\u043c\u0438\u0442\u0435 ").append(GameState.cheatPrices[code][2] / GameState.cheatPrices[code][1]).append(" \u0440\u0430\u0437\u0430 \u041e\u041a \u0434\u043b\u044f").toString(), 25, 202, 20, 0, this.fonts[0]);
        this.drawText(new StringBuffer().append(GameState.cheatPrices[code][1]).append(" \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0439.").toString(), 25, 224, 20, 0, this.fonts[0]);
        if (GameState.cheatPrices[code][2] / GameState.cheatPrices[code][1] != 1) {
          this.drawText(new StringBuffer().append("\u041e\u0441\u0442\u0430\u043b\u043e\u0441\u044c ").append(count).append(" \u043d\u0430\u0436\u0430\u0442\u0438\u044f.").toString(), 25, 246, 20, 16711680, this.fonts[0]);
        } else {
          this.drawText("\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c?", 25, 246, 20, 0, this.fonts[0]);
        }
        break;
      case 4:
        // vars[128] selects the charm whose name and three stat lines are shown.
        this.drawText(new StringBuffer().append("\u0417\u0430\u043a\u043b\u044f\u0442\u0438\u0435: ").append(this.game.charmTexts[0][this.game.vars[128]]).toString(), 25, 48, 20, 0, this.fonts[0]);
        this.drawText(this.game.texts[1][0][6][this.game.charmPacks[this.game.vars[128]][0]], 25, 70, 20, 0, this.fonts[0]);
        this.drawText(this.game.texts[1][0][6][this.game.charmPacks[this.game.vars[128]][1]], 25, 92, 20, 0, this.fonts[0]);
        this.drawText(this.game.texts[1][0][6][this.game.charmPacks[this.game.vars[128]][2]], 25, 114, 20, 0, this.fonts[0]);
        this.drawText("\u041f\u043e\u043c\u043d\u0438! \u0427\u0438\u0442 \u0443\u0431\u044c\u0451\u0442", 25, 136, 20, 0, this.fonts[0]);
        this.drawText("\u0438\u043d\u0442\u0435\u0440\u0435\u0441 \u043a \u0438\u0433\u0440\u0435!", 25, 158, 20, 0, this.fonts[0]);
        this.drawText("\u041f\u0435\u0440\u0435\u0432\u0435\u043b\u0438 \u0438\u0433\u0440\u0443", 25, 180, 20, 0, this.fonts[0]);
        this.drawText("NightOwl \u0438 RedFox.", 25, 202, 20, 0, this.fonts[0]);
        this.drawText("\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c?", 25, 224, 20, 0, this.fonts[0]);
        break;
      default:
        this.setTextStyle(0, this.fonts[0]);
        for (int i = 0; i < texts[code].length; i++) {
          graphics.drawString(texts[code][i], 25, 48 + i * 22, 20);
        }
        break;
    }
    this.drawFrame(images, AnimationBank.sets[29].frames[16], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
    this.drawFrame(images, AnimationBank.sets[29].frames[74], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
    this.drawShadowedText(" \u041e\u043a", 3, 301, 20, graphics, this.fonts[0], 16777215,
        7213836, 0);
    this.drawShadowedText("\u041d\u0430\u0437\u0430\u0434", 237, 301, 24, graphics, this.fonts[0],
        16777215, 7213836, 0);
    switch (state) {
      case 1:
        this.drawFrame(images, AnimationBank.sets[29].frames[20], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        this.drawFrame(images, AnimationBank.sets[29].frames[10], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        this.drawText("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c...", 120, 132, 17, 0, this.fonts[0]);
        break;
      case 2:
        this.drawFrame(images, AnimationBank.sets[29].frames[20], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        this.drawFrame(images, AnimationBank.sets[29].frames[10], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        if (this.game.payMode != 0) {
          this.drawText("\u041a\u0443\u043f\u0438\u043b\u0438!", 120, 132, 17, 0, this.fonts[0]);
        } else {
          this.drawText("\u0413\u043e\u0442\u043e\u0432\u043e!", 120, 122, 17, 0, this.fonts[0]);
          this.drawText("\u041f\u0440\u0438\u044f\u0442\u043d\u043e\u0439 \u0438\u0433\u0440\u044b \u043e\u0442", 120, 142, 17, 0,
              this.fonts[0]);
          this.drawText("\u043a\u043e\u043c\u0430\u043d\u0434\u044b TEAM.EXAMPLE!", 120, 162, 17, 0, this.fonts[0]);
        }
        this.drawFrame(images, AnimationBank.sets[29].frames[16], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        this.drawShadowedText(" \u041e\u043a", 3, 301, 20, graphics, this.fonts[0], 16777215, 7213836, 0);
        break;
      case 3:
        this.drawFrame(images, AnimationBank.sets[29].frames[20], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        this.drawFrame(images, AnimationBank.sets[29].frames[10], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        this.drawText("\u041f\u043e\u043a\u0443\u043f\u043a\u0430 \u043d\u0435 \u0443\u0434\u0430\u043b\u0430\u0441\u044c", 120, 132, 17, 0, this.fonts[0]);
        this.drawFrame(images, AnimationBank.sets[29].frames[16], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        this.drawShadowedText(" \u041e\u043a", 3, 301, 20, graphics, this.fonts[0], 16777215, 7213836, 0);
        break;
      case 4:
        this.drawFrame(images, AnimationBank.sets[29].frames[20], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        this.drawFrame(images, AnimationBank.sets[29].frames[11], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        this.drawText("\u041a\u0443\u043f\u0438\u043b\u0438", 120, 116, 17, 0, this.fonts[0]);
        this.drawText(new StringBuffer().append("\u041e\u0441\u0442\u0430\u043b\u043e\u0441\u044c ").append(count).append(" \u043d\u0430\u0436\u0430\u0442\u0438\u0435").toString(), 120, 136, 17, 16711680, this.fonts[0]);
        this.drawText("\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c?", 120, 156, 17, 0, this.fonts[0]);
        this.drawFrame(images, AnimationBank.sets[29].frames[16], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        this.drawFrame(images, AnimationBank.sets[29].frames[74], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        this.drawShadowedText(" \u041e\u043a", 3, 301, 20, graphics, this.fonts[0], 16777215, 7213836, 0);
        this.drawShadowedText("\u041d\u0430\u0437\u0430\u0434", 237, 301, 24, graphics, this.fonts[0], 16777215, 7213836, 0);
        break;
      default:
        break;
    }
  }

  public final void keyPressed(final int keyCode) {
    // Passes the key to the game's handler first, then records it as down.
    this.game.handleKey(keyCode);
    this.game.setKeyState(keyCode, 1);
  }

  public final void keyReleased(final int keyCode) {
    // Lets the game release its key handling before this key is recorded as up.
    this.game.releaseKeys();
    this.game.setKeyState(keyCode, 0);
  }

    public final void drawShopPage(Image[] images, byte[][] weaponRows, byte[] items,
                             Sprite sprite, short[][] unlocks, byte page, byte mode,
                             byte[][] selection, Hero character, String[][] names) {
        // Three rows are drawn, or two when the list is shorter than three.
        int visibleItems = (items.length < 3) ? 2 : 3;

        // The weapon view shows the equipped weapon and its three slots. It also backs page 2 mode
        // 1 (clear all) and page 3 modes 1 to 6. selection[0] is the slot cursor and selection[1]
        // the list cursor ([0] selected, [1] highlighted row, [2] first visible).
        if (page == 0 || ((page == 3 && mode > 0 && mode <= 6) || (page == 2 && mode == 1))) {
            // Weapon view with its three enchantment slots
            drawFrame(images, AnimationBank.sets[29].frames[9], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawShadowedText("Чары (чит)", 120, 13, 17, graphics, fonts[0], 16777215, 7213836, 0);
            drawFrame(images, AnimationBank.sets[29].frames[35 + character.weaponType], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            game.drawEffect(sprite.effects[12], -5, -62);
            drawFrame(images, AnimationBank.sets[29].frames[21], 0, 320 - (140 + 26 * selection[0][1]), AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawFrame(images, AnimationBank.sets[29].frames[31], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawFrame(images, AnimationBank.sets[30].frames[game.weaponIcons[character.weaponType]], 24, 254, AnimationBank.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
            drawShadowedText(new StringBuffer().append(names[1][character.weaponType]).append("+").append(character.weaponRank + 1).toString(),
                    94, 70, 17, graphics, fonts[0], getRankColor(character.weaponType), 0, 0);

            // Price is baseAttack[equippedItem] × (damageGrowth × multipliers[1] / 100)^(weaponLevel − 1)
            // / 100^(weaponLevel − 1), pow(b, n) being b to the n, so the bonus works as a
            // percentage per tier above 1. For example, base 50, a bonus term of 120 and tier 3
            // give 50 × 14400 / 10000 = 72. The product grows fast with tier.
            int price = game.baseAttack[character.equippedItem] * GameState.pow(
                    game.damageGrowth[character.weaponType] * game.multipliers[1][character.weaponRank] / 100, character.weaponLevel - 1)
                    / GameState.pow(100, character.weaponLevel - 1);
            // Negative result: take the fixed value for the weapon's type instead
            if (price < 0) {
                // Column 11 of the weapon's row, its rank, picks the fallback table. Any
                // rank other than 6, 7 or 8 leaves the negative price as it is, and that value is
                // shown.
                if (weaponRows[character.equippedItem][11] == 8) price = game.rank8Damage[character.weaponType];
                else if (weaponRows[character.equippedItem][11] == 6) price = game.rank6Damage[character.weaponType];
                else if (weaponRows[character.equippedItem][11] == 7) price = game.rank7Damage[character.weaponType];
            }

            drawText(new StringBuffer().append("<>").append(price).toString(), 158, 70, 20, 0, fonts[0]);

            for (int slot = 0; slot < 3; ++slot) {
                // Each slot uses two columns of the weapon's row: 3 + 2·slot holds the state (−1
                // locked, 0 empty, anything else filled), and the next column holds the enchantment
                // id. Slot 2 therefore reads columns 7 and 8.
                if (weaponRows[character.equippedItem][3 + (slot << 1)] == -1) {
                    drawFrame(images, AnimationBank.sets[30].frames[72], 140 + slot * 30, 225, AnimationBank.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
                    drawFrame(images, AnimationBank.sets[30].frames[72], 100, 320 - (140 + slot * 26), AnimationBank.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
                    drawText("закрыто", 132, 142 + slot * 26, 20, 0, fonts[0]);
                } else if (weaponRows[character.equippedItem][3 + (slot << 1)] == 0) {
                    drawFrame(images, AnimationBank.sets[30].frames[72], 140 + slot * 30, 225, AnimationBank.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
                    drawFrame(images, AnimationBank.sets[30].frames[72], 100, 320 - (140 + slot * 26), AnimationBank.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
                    drawText("нет чар", 132, 142 + slot * 26, 20, 0, fonts[0]);
                } else {
                    if (slot == 0) {
                        drawFrame(images, AnimationBank.sets[29].frames[22 + GameState.rankOf(weaponRows[character.equippedItem][3 + (slot << 1) + 1]) * 3], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                    } else if (slot == 1) {
                        drawFrame(images, AnimationBank.sets[29].frames[23 + GameState.rankOf(weaponRows[character.equippedItem][3 + (slot << 1) + 1]) * 3], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                    } else if (slot == 2) {
                        drawFrame(images, AnimationBank.sets[29].frames[24 + GameState.rankOf(weaponRows[character.equippedItem][3 + (slot << 1) + 1]) * 3], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                    }

                    drawFrame(images, AnimationBank.sets[30].frames[game.enchantIcons[weaponRows[character.equippedItem][3 + slot * 2 + 1]]], 140 + slot * 30, 225, AnimationBank.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
                    drawFrame(images, AnimationBank.sets[30].frames[game.enchantIcons[weaponRows[character.equippedItem][3 + slot * 2 + 1]]], 100, 320 - (140 + slot * 26), AnimationBank.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
                    drawShadowedText(names[6][weaponRows[character.equippedItem][3 + (slot << 1) + 1]],
                            132, 142 + slot * 26, 20, graphics, fonts[0],
                            colorForLevel(weaponRows[character.equippedItem][3 + (slot << 1) + 1]), 0, 0);
                }
            }

            // Only a slot whose state is exactly 1 shows its scrolling description, texts[7] at
            // charm id / 5.
            if (weaponRows[character.equippedItem][3 + (selection[0][1] << 1)] == 1) {
                setTextStyle(0, fonts[0]);
                drawClippedText(0, 33, 248, 174, 26, 33, names[7][weaponRows[character.equippedItem][3 + 2 * selection[0][1] + 1] / 5], 0);
                // This scroll offset moves 2 px per frame and wraps at textOffset[1] + 174. The
                // same counter is shared with the list page description.
                textOffset[0] += 2;
                if (textOffset[0] >= textOffset[1] + 240 - 66) {
                    textOffset[0] = 0;
                }
            }

            // A set bonus other than −1 adds its frame, its label from skillNames and its
            // description from names[7][setBonus + 40].
            if (game.setBonus != -1) {
                drawFrame(images, AnimationBank.sets[29].frames[45 + game.setBonus], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                game.shownSetBonus = GameState.setBonusOf(game.slotRanks);
                drawShadowedText(skillNames[game.shownSetBonus], 60, 160, 17, graphics, fonts[0], 16777215, 0, 0);
                drawClippedText(0, 33, 274, 174, 26, 33, names[7][game.setBonus + 40], 0);
            }

            drawText("0 - удалить всё", 120, 302, 17, 0, fonts[0]);
            drawFrame(images, AnimationBank.sets[29].frames[17], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawShadowedText("Чары", 3, 301, 20, graphics, fonts[0], 16777215, 7213836, 0);
            drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0], 16777215, 7213836, 0);

        } else if (page == 1 || page == 2 || page == 3) {
            // Enchantment list
            drawFrame(images, AnimationBank.sets[29].frames[9], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawShadowedText("Чары (чит)", 120, 13, 17, graphics, fonts[0], 16777215, 7213836, 0);
            drawShadowedText("Чары", 3, 301, 20, graphics, fonts[0], 16777215, 7213836, 0);
            drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0], 16777215, 7213836, 0);

            game.drawEffect(sprite.effects[0], 0, 0);
            drawFrame(images, AnimationBank.sets[29].frames[21], 0, 320 - (67 + 26 * selection[1][1]), AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);

            for (int slot = 0; slot < visibleItems; ++slot) {
                drawFrame(images, AnimationBank.sets[30].frames[game.enchantIcons[items[selection[1][2] + slot]]], 25, 320 - (67 + slot * 26), AnimationBank.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
                if (slot == selection[1][1]) {
                    drawShadowedText(names[6][items[selection[1][2] + slot]], 103, 69 + slot * 26, 17, graphics, fonts[0],
                            unlocks[items[selection[1][2] + slot]][0] == 1 ? colorForLevel(items[selection[1][2] + slot]) : 4144959, 0, 0);
                } else {
                    drawShadowedText(names[6][items[selection[1][2] + slot]], 103, 69 + slot * 26, 17, graphics, fonts[0],
                            unlocks[items[selection[1][2] + slot]][0] == 1 ? colorForLevel(items[selection[1][2] + slot]) : 4144959, 0, 0);
                }
                drawText(unlocks[items[selection[1][2] + slot]][0] == 1 ? "есть" : "закр.", 151, 69 + slot * 26, 20, 0, fonts[0]);
            }

            drawScrollBar(images, 200, 49, selection[1][0], items.length);
            // The selected charm's name, its description scrolling at y 198, and then either its
            // cost and the hero's money or, while locked, its goal and progress.
            drawText(names[0][items[selection[1][0]]], 120, 172, 17, 0, fonts[0]);

            String extra = "";
            setTextStyle(0, fonts[0]);
            drawClippedText(0, 33, 198, 174, 26, 33, names[7][items[selection[1][0]] / 5], 0);
            textOffset[0] += 2;
            if (textOffset[0] >= textOffset[1] + 240 - 66) {
                textOffset[0] = 0;
            }

            setTextStyle(0, fonts[0]);
            if (unlocks[items[selection[1][0]]][0] == 1) {
                // enchantPrice receives the hero's weapon level, the colour of the weapon type and
                // the charm id.
                graphics.drawString(new StringBuffer().append("Сумма: ").append(
                        game.enchantPrice(game.player.weaponLevel, getRankColor(game.player.weaponType), items[selection[1][0]])).toString(), 33, 224, 20);
                graphics.drawString(new StringBuffer().append("Деньги: ").append(game.player.gold[0]).toString(), 33, 250, 20);
            } else {
                // Locked: scroll the goal text and show the progress towards it
                graphics.setColor(16711680);
                // The goal text scrolls left 2 pixels per draw from x 222, clipped to x 33 to 206.
                // The wrap limit estimates its length as the font height per character plus 162.
                pagePosition[1] = 162 + names[9][items[selection[1][0]]].length() * fonts[0].getHeight();
                graphics.setClip(33, 224, 173, 22);
                graphics.drawString(new StringBuffer().append("Цель:").append(names[9][items[selection[1][0]]]).toString(), -pagePosition[0] + 222, 224, 20);
                pagePosition[0] = (pagePosition[0] += 2) >= pagePosition[1] ? 0 : pagePosition[0];
                graphics.setClip(0, 0, 240, 320);

                switch (items[selection[1][0]]) {
                    case 1:
                    case 2:
                    case 3:
                        extra = new StringBuffer().append("Сейчас урон: ").append(character.attack[1]).toString();
                        break;
                    case 4:
                        extra = new StringBuffer().append("Убито критом: ").append(game.critKills[1]).toString();
                        break;
                    case 6:
                    case 7:
                    case 8:
                        extra = new StringBuffer().append("Убито: ").append(game.kills[0]).toString();
                        break;
                    case 9:
                        splitTime(game.timers[8], timeParts);
                        extra = new StringBuffer()
                                .append("Ваше время: ").append(padTwoDigits(timeParts[1])).append(":").append(padTwoDigits(timeParts[2]))
                                .toString();
                        break;
                    case 10:
                    case 11:
                    case 12:
                        extra = new StringBuffer().append("Убито: ").append(game.killsForWrath[0]).toString();
                        break;
                    case 13:
                        splitTime(game.timers[7], timeParts);
                        extra = new StringBuffer()
                                .append("Ваше время: ").append(padTwoDigits(timeParts[1])).append(":").append(padTwoDigits(timeParts[2]))
                                .toString();
                        break;
                    case 14:
                        extra = new StringBuffer().append("Нанесли крита: ").append(game.critScores[1]).toString();
                        break;
                    case 16:
                    case 17:
                    case 18:
                        extra = new StringBuffer().append("Открыто: ").append(game.openedPercent()).append("%").toString();
                        break;
                    case 19:
                        extra = new StringBuffer().append("Ваше время: ").append(game.missionTime[1] * 80 / 1000).append(" сек").toString();
                        break;
                    case 20:
                    case 21:
                    case 22:
                        extra = new StringBuffer().append("Активно: ").append(game.activeCount()).toString();
                        break;
                    case 23:
                        splitTime(game.timers[6], timeParts);
                        extra = new StringBuffer()
                                .append("Ваше время: ").append(padTwoDigits(timeParts[1])).append(":").append(padTwoDigits(timeParts[2]))
                                .toString();
                        break;
                    case 24:
                        extra = new StringBuffer().append("Сделали комбо: ").append(game.comboScores[1]).append(" КО").toString();
                        break;
                    case 26:
                    case 27:
                    case 28:
                        extra = new StringBuffer().append("Сейчас уровень: ").append(character.level[0]).toString();
                        break;
                    case 29:
                        extra = new StringBuffer().append("Получено травм: ").append(game.injuryScores[1]).append(".").toString();
                        break;
                    case 31:
                    case 32:
                    case 33:
                        splitTime(game.playTime[1], timeParts);
                        extra = new StringBuffer()
                                .append("Ваше время: ").append(padTwoDigits(game.playTime[0]))
                                .append(":").append(padTwoDigits(timeParts[1])).append(":").append(padTwoDigits(timeParts[2]))
                                .toString();
                        break;
                    case 34:
                        splitTime(game.timers[9], timeParts);
                        extra = new StringBuffer()
                                .append("Ваше время: ").append(padTwoDigits(timeParts[1])).append(":").append(padTwoDigits(timeParts[2]))
                                .toString();
                        break;
                    case 35:
                    case 36:
                    case 37:
                        extra = new StringBuffer().append("Деньги: ").append(character.gold[0]).toString();
                        break;
                    case 38:
                        extra = "В процессе";
                        break;
                    case 39:
                        extra = new StringBuffer().append("Порйдено уровней: ").append(game.levelsCleared[1]).append(".").toString();
                        break;
                }
                graphics.drawString(extra, 33, 250, 20);
            }
        }

        // Dialog boxes drawn over the page
        if (page == 1 && mode == 1) {
            // Overlays: page 1 mode 1 draws a notice; page 2 draws the insert or clear prompt with
            // Ok and back and returns early; page 3 draws one result message per mode; any other
            // page returns before the shared Ok key.
            drawFrame(images, AnimationBank.sets[29].frames[20], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawFrame(images, AnimationBank.sets[29].frames[10], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawText("Идите к кристаллу", 120, 126, 17, 0, fonts[0]);
            drawText("Сила магии оружия", 120, 156, 17, 0, fonts[0]);
        } else if (page == 2) {
            drawFrame(images, AnimationBank.sets[29].frames[20], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            if (mode == 0) {
                drawFrame(images, AnimationBank.sets[29].frames[11], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                drawText("Вставить чары", 120, 95, 17, 0, fonts[0]);
                drawText(names[6][items[selection[1][0]]], 120, 119, 17, 16777215, fonts[0]);
                drawText(names[0][items[selection[1][0]]], 120, 143, 17, 16777215, fonts[0]);
                drawText(new StringBuffer().append("Цена ").append(game.enchantPrice(game.player.weaponLevel, getRankColor(character.weaponType), items[selection[1][0]])).append("?").toString(),
                        120, 167, 17, 0, fonts[0]);
            } else if (mode == 1) {
                drawFrame(images, AnimationBank.sets[29].frames[10], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                drawText("Удалить все чары", 120, 126, 17, 0, fonts[0]);
                drawText("из оружия?", 120, 156, 17, 0, fonts[0]);
            }
            drawFrame(images, AnimationBank.sets[29].frames[16], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawFrame(images, AnimationBank.sets[29].frames[75], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawShadowedText(" Ок", 3, 301, 20, graphics, fonts[0], 16777215, 7213836, 0);
            drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0], 16777215, 7213836, 0);
            return;
        } else if (page == 3) {
            drawFrame(images, AnimationBank.sets[29].frames[20], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawFrame(images, AnimationBank.sets[29].frames[10], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);

            if (mode == 0) {
                drawText("Чары вставлены!", 120, 140, 17, 0, fonts[0]);
            } else if (mode == 1) {
                drawText("Не хватает денег!", 120, 140, 17, 0, fonts[0]);
                drawFrame(images, AnimationBank.sets[29].frames[74], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0], 16777215, 7213836, 0);
            } else if (mode == 2) {
                drawText("Очищено!", 120, 140, 17, 0, fonts[0]);
            } else if (mode == 3) {
                drawText("Здесь есть чары.", 120, 120, 17, 0, fonts[0]);
                drawText("Удалить из оружия", 120, 140, 17, 0, fonts[0]);
                drawText("эти чары?", 120, 160, 17, 0, fonts[0]);
                drawFrame(images, AnimationBank.sets[29].frames[74], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0], 16777215, 7213836, 0);
            } else if (mode == 4) {
                drawText("Уровень маленький!", 120, 120, 17, 0, fonts[0]);
                // The cost row is found by looking up the weapon's rank colour in rankColors.
                drawText(new StringBuffer().append("Потратить")
                        .append(game.levelUpCosts[FontTable.indexOf(getRankColor(character.weaponType), game.rankColors)])
                        .append(" монет").toString(), 120, 140, 17, 0, fonts[0]);
                drawText("на поднятие уровня?", 120, 160, 17, 0, fonts[0]);
                drawFrame(images, AnimationBank.sets[29].frames[74], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0], 16777215, 7213836, 0);
            } else if (mode == 5) {
                drawText("Не изучено!", 120, 140, 17, 0, fonts[0]);
            }
        } else {
            return;
        }

        drawFrame(images, AnimationBank.sets[29].frames[16], 0, 320, AnimationBank.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        drawShadowedText(" Ок", 3, 301, 20, graphics, fonts[0], 16777215, 7213836, 0);
    }

	/**
	 * Progress of the current promo page, stepping by 2 each draw. At promoDuration the page
	 * changes and it returns to 0.
	 */
	public int promoTimer = 0;

	/**
	 * With a step of 2, a duration of 90 gives 45 draws per page.
	 */
	private int promoDuration = 90;

	/**
	 * Full width of the promo progress fill, drawn as promoTimer × 108 / 90; 45 gives 54.
	 */
	private int progressBarWidth = 108;

	/**
	 * Counts 0 to 3. Values below 2 draw the arrows 20 pixels in from the edges and others 18, so
	 * the arrows pulse every two draws.
	 */
	private int blinkCounter = 0;

	/**
	 * Draws text line by line: "#n" is a line break, and "#" followed by one digit switches the
	 * colour.
	 *
	 * @param g graphics context
	 * @param s the text
	 * @param textcolor unused, the starting colour is always white
	 * @param x unused
	 * @param y unused
	 * @param lineHeight line height
	 * @param textBoxWidth unused, the line width is always 200
	 * @param font font
	 */
	private static void drawMarkupText(Graphics g, String s, int textcolor, int x, int y, int lineHeight, int textBoxWidth, Font font) {

		char[] punctuation = { '\uff0c', '\u3002', '\uff01', '\uff1f', '\u2026', '\u2014', ',', '.', '!', '?' };
		int lineWidth = 0;
		int colorMarkerCount = 0;
		int breakMarkerCount = 0;
		int line = 0;
		int colorCode = 0;
		int index;
		int hashIndex;

		String rowString = s;
		StringBuffer sb = new StringBuffer();
		int[] colors = { 0xffffff, 0xff0000, 0x50e9ef };
		g.setColor(0xffffff);
		g.setFont(font);
		g.setClip(0, 0, 240, 320);

		// first counts the line-break and colour markers
		while ((index = rowString.indexOf("#")) != -1) {

			if (rowString.charAt(index + 1) == 'n') {
				breakMarkerCount++;
			} else {
				colorMarkerCount++;
			}
			rowString = new StringBuffer().append(rowString.substring(0, index)).append(
					rowString.substring(index + 2, rowString.length())).toString();
		}

		int[][] colorMarkers = new int[2][colorMarkerCount];
		int[] breakMarkers = new int[breakMarkerCount];

		colorMarkerCount = 0;
		breakMarkerCount = 0;

		int i = 0;
		// records each marker's position in the text without markers
		while ((hashIndex = s.indexOf("#")) != -1) {

			if (s.charAt(hashIndex + 1) == 'n') {
				breakMarkers[breakMarkerCount] = hashIndex;
				breakMarkerCount++;
			} else {
				colorMarkers[0][colorMarkerCount] = hashIndex;
				colorMarkers[1][colorMarkerCount] = Integer.parseInt(s.substring(hashIndex + 1, hashIndex + 2));
				colorMarkerCount++;
			}

			s = new StringBuffer().append(s.substring(0, hashIndex)).append(
					s.substring(hashIndex + 2, s.length())).toString();
		}

		char[] chars = s.toCharArray();

		for (i = 0; i < chars.length; i++) {
			char curChar = chars[i];
			if (FontTable.indexOf(i, colorMarkers[0]) >= 0) {

				if (sb.length() > 0) {
					// Anchor RIGHT|TOP at lineWidth + 20 makes the buffered text end at the
					// current row width from a left margin of 20. Rows start at y 60.
					g.drawString(sb.toString(), lineWidth + 20, 60 + line * lineHeight, Graphics.RIGHT | Graphics.TOP);

					sb.delete(0, sb.length());
				}

				g.setColor(colors[colorMarkers[1][colorCode]]);

				colorCode++;
			}
			// A break is ignored at the start of a row, as in drawWrappedText.
			if (FontTable.indexOf(i, breakMarkers) >= 0) {
				if (lineWidth != 0) {
					if (sb.length() > 0) {
						g.drawString(sb.toString(), lineWidth + 20, 60 + line * lineHeight, Graphics.RIGHT | Graphics.TOP);

						sb.delete(0, sb.length());
					}
					lineWidth = 0;
					line++;
				}
			}
			// Wraps at a fixed 200 pixels. Overflowing punctuation stays on the row that is
			// ending.
			if (lineWidth + font.charWidth(curChar) >= 200) {

				// punctuation does not start the next line
				if (i != chars.length - 1 && FontTable.indexOfChar(chars[i], punctuation) >= 0) {
					sb.append(chars[i]);
					lineWidth += font.charWidth(curChar);
					g.drawString(sb.toString(), lineWidth + 20, 60 + line * lineHeight, Graphics.RIGHT | Graphics.TOP);
					line++;
					lineWidth = 0;

					sb.delete(0, sb.length());

				} else {
					g.drawString(sb.toString(), lineWidth + 20, 60 + line * lineHeight, Graphics.RIGHT | Graphics.TOP);
					line++;
					sb.delete(0, sb.length());
					sb.append(chars[i]);
					lineWidth = font.charWidth(curChar);

				}

			} else {
				sb.append(curChar);
				lineWidth += font.charWidth(curChar);
			}
			// Only the final character triggers drawing the remaining buffer, whether it wrapped
			// or not. A break or colour change on the last index is handled in the branches above.
			if (i >= chars.length - 1) {
				g.drawString(sb.toString(), lineWidth + 20, 60 + line * lineHeight, Graphics.RIGHT | Graphics.TOP);
			}

		}
	}

	/**
	 * Creates the client on first use, passing this canvas as both display target and listener,
	 * the full-screen size and key codes −6 and −7. Later calls return the same static instance.
	 */
	public final MBoxClient getMboxClient() {

		if (mboxClient == null) {
			mboxClient = new MBoxClient(midlet, Display.getDisplay(midlet), this, this, 240, 320, -6, -7, 82, 58, "");
		}
		return mboxClient;
	}

	/**
	 * Draws the forum pages: 62 shows the score and notes, 63 the fetched text, 64 the load
	 * failure.
	 *
	 * @param page the page
	 */
	public final void drawForumScreen(int page) {
		int fontHeight = FontTable.fonts[0].getHeight();
		final int width = 240;
		final int height = 320;

		graphics.setClip(0, 0, width, height);
		graphics.setFont(FontTable.fonts[0]);
		graphics.setColor(0xff0000);

		String row = "";

		byte[] softKeyIndex = { 0, 1 };

		switch (page) {
			case 62:
				// Page 62 first stores the larger of game.score and game.highScore in the static
				// GameState.bestScore, then prints it as the first line of the markup text.
				if (game.score > game.highScore) {
					GameState.bestScore = game.score;
				} else {
					GameState.bestScore = game.highScore;
				}
				row = "\u041e\u0447\u043a\u0438: " + GameState.bestScore + "#n\u042D\u0442\u043E \u043c\u0435\u043D\u044E \u0434\u043B\u044F \u041A\u0438\u0442\u0430\u044F#n----" + "#n\u041F\u0435\u0440\u0435\u0432\u0435\u043B\u0438 \u0438\u0433\u0440\u0443#nTranslator1 \u0438 Translator2#n" + "\u0417\u0430\u0445\u043E\u0434\u0438\u0442\u0435 \u043D\u0430 \u0444\u043E\u0440\u0443\u043C#n\u0441\u0430\u0439\u0442\u0430 FORUM.EXAMPLE#n" + "\u0437\u0430 \u0434\u0440\u0443\u0433\u0438\u043C\u0438 \u043F\u0435\u0440\u0435\u0432\u043E\u0434\u0430\u043C\u0438.";

				drawMarkupText(graphics, row, 0xffffff, 20, 60, fontHeight, 200, FontTable.fonts[0]);

				graphics.setColor(0xffffff);
				graphics.drawString("\u0424\u043E\u0440\u0443\u043C", width / 2, 10, Graphics.HCENTER | Graphics.TOP);

				String[] softKeys = { "\u0417\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u044C", "\u041D\u0430\u0437\u0430\u0434" };

				graphics.setColor(0xffffff);
				graphics.drawString(softKeys[softKeyIndex[0]], 2, height - 2, Graphics.LEFT | Graphics.BOTTOM);
				graphics.drawString(softKeys[softKeyIndex[1]], width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
				break;
			case 63:
				String[] okKeys = { " \u041E\u043A", "\u041D\u0430\u0437\u0430\u0434" };

				// drawWrappedMessage clears the whole screen, so the heading and soft keys are
				// drawn after it.
				drawWrappedMessage(graphics, game.forumText, 0, 60, 20, 20);
				graphics.drawString("\u0424\u043E\u0440\u0443\u043C", width / 2, 10, Graphics.HCENTER | Graphics.TOP);

				graphics.setColor(0xffffff);
				graphics.drawString(okKeys[softKeyIndex[0]], 2, height - 2, Graphics.LEFT | Graphics.BOTTOM);
				graphics.drawString(okKeys[softKeyIndex[1]], width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
				break;
			case 64:
				graphics.drawString("\u0424\u043E\u0440\u0443\u043C", 120, 10, 0x11);
				drawMarkupText(graphics, "\u0417\u0430\u0433\u0440\u0443\u0437\u043A\u0430 \u043D\u0435 \u0443\u0434\u0430\u043B\u0430\u0441\u044C", 0xffffff, 20, 60, 20, 200, FontTable.fonts[0]);

				graphics.setColor(0xffffff);
				graphics.drawString("\u041D\u0430\u0437\u0430\u0434", width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
				break;
		}
	}

	/**
	 * Callback with the result of an MBox request: 3 is the link text, 9 the ranking.
	 *
	 * @param requestType the request type
	 * @param response the result
	 */
	public final void notify(final int requestType, final ResponseInfo response) {

		if (requestType == 3) {
			int code;

			// A code of 0 passes the message to the game and −1 reports the failure. Any other
			// code is ignored.
			if ((code = response.getCode()) != 0) {
				if (code == -1) {
					game.onRequestFailed(requestType);
				}
				return;
			}

			final String text = response.getMessage();

			game.onResponseText(text, requestType);

		} else if (requestType == 9) {
			int code;

			// On success the ranking list is stored in the static GameState.topPlayers, which
			// drawTopList reads.
			if ((code = response.getCode()) == 0) {
				GameState.topPlayers = mboxClient.getPlayersInfo();

				return;
			} else if (code == -1) {
				game.onRequestFailed(requestType);
			}
		}
	}

	/**
	 * Draws the ranking window
	 */
	public final void drawTopList() {
		final int fontHeight = FontTable.fonts[0].getHeight();

		graphics.setColor(0xff0000);
		graphics.drawString("\u0420\u0435\u0439\u0442\u0438\u043D\u0433", 240 / 2, 5, Graphics.HCENTER | Graphics.TOP);

		graphics.setFont(FontTable.fonts[0]);
		graphics.setColor(0xffffff);

		final int count = GameState.topPlayers.length;

		graphics.drawString("\u041C\u0435\u0441\u0442\u043E", 10, 10 + 15, Graphics.LEFT | Graphics.TOP);
		graphics.drawString("  \u041E\u0447\u043A\u0438 ", 50, 10 + 15, Graphics.LEFT | Graphics.TOP);
		graphics.drawString("\u0418\u043C\u044F", 100, 10 + 15, Graphics.LEFT | Graphics.TOP);

		// One row per GameState.topPlayers entry from y 45, fontHeight + 1 apart, with the rank
		// shown as position plus 1.
		for (int i = 0; i < count; i++) {
			graphics.drawString("" + (i + 1), 10, 45 + i * (fontHeight + 1), Graphics.LEFT | Graphics.TOP);

			graphics.drawString("" + GameState.topPlayers[i].score, 50, 45 + i * (fontHeight + 1), Graphics.LEFT | Graphics.TOP);

			graphics.drawString(GameState.topPlayers[i].nickName, 100, 45 + i * (fontHeight + 1), Graphics.LEFT | Graphics.TOP);
		}

		graphics.setColor(0xff0000);
		graphics.drawString("0 - \u043E\u0431\u043D\u043E\u0432\u0438\u0442\u044C", 240 / 2, 315, Graphics.HCENTER | Graphics.BOTTOM);

		graphics.setColor(0xffffff);

		graphics.drawString(" \u041E\u043A", 5, 315, Graphics.LEFT | Graphics.BOTTOM);

		graphics.drawString("\u041D\u0430\u0437\u0430\u0434", 235, 315, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * Draws the ranking's loading notice
	 */
	public static void drawLoadingTopList() {
		graphics.setFont(FontTable.fonts[0]);
		graphics.setColor(0xffffff);

		graphics.drawString("\u0417\u0430\u0433\u0440\u0443\u0437\u043A\u0430 \u0440\u0435\u043A\u043E\u0440\u0434\u043E\u0432...", 120, 160, Graphics.HCENTER | Graphics.TOP);

		graphics.drawString("\u041D\u0430\u0437\u0430\u0434", 235, 315, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * Draws the promotion page: rotates the game pictures, scrolls the hint text and shows a
	 * progress bar.
	 *
	 * @param images Image[] game pictures, arrows and the progress bar frame
	 * @param pageMarks Image[] page indicator images
	 * @param num int unused
	 */
	public final void drawPromo(final Image[] images, final Image[] pageMarks, final int num) {

		// blinkCounter drives the arrow pulse, promoTimer the page change and the progress fill.
		blinkCounter++;

		if (blinkCounter >= 4) {
			blinkCounter = 0;
		}

		if (promoTimer < promoDuration) {
			promoTimer += 2;
		} else {
			if (GameState.promoIndex < 2) {
				GameState.promoIndex++;
			} else {
				GameState.promoIndex = 0;
			}
			promoTimer = 0;
		}

		graphics.setColor(0x000000);
		graphics.setClip(0, 0, 240, 320);
		graphics.fillRect(0, 0, 240, 320);

		graphics.setColor(0xffffff);
		graphics.setFont(FontTable.fonts[0]);

		// 240 − width >> 1 parses as (240 − width) >> 1, which centres the picture horizontally.
		graphics.drawImage(images[GameState.promoIndex], 240 - images[GameState.promoIndex].getWidth() >> 1, 4, 0);

		String[] lines = null;

		switch (GameState.promoIndex) {
			case 0:
				lines = new String[3];

				lines[0] = "Water Margin Story";

				lines[1] = "30 \u0432\u0438\u0434\u043e\u0432 \u043e\u0440\u0443\u0436\u0438\u044f!";
				lines[2] = "80 \u043A\u0432\u0435\u0441\u0442\u043E\u0432!";

				for (int l = 0; l < lines.length; l++) {
					graphics.drawString(lines[l], 120, images[0].getHeight() + 5 + l * 20, 0x11);
				}
				break;

			case 1:
				lines = new String[3];

				lines[0] = "Braveman - Jungle Story";

				lines[1] = "\u0414\u0435c\u044f\u0442\u043a\u0438 \u0447\u0430\u0441\u043e\u0432 \u0441\u0442\u0440\u0435\u043b\u044c\u0431\u044b!";
				lines[2] = "130 \u043A\u0432\u0435\u0441\u0442\u043e\u0432, \u0430\u043F\u0433\u0440\u0435\u0439\u0434 \u043E\u0440\u0443\u0436\u0438\u044F!";

				for (int l = 0; l < lines.length; l++) {
					graphics.drawString(lines[l], 120, images[1].getHeight() + 5 + l * 20, 0x11);
				}
				break;

			case 2:
				lines = new String[3];

				lines[0] = "Gundam - Ace Pilot";

				lines[1] = "\u041A\u0438\u0431\u0435\u0440 \u0420\u041F\u0413!";
				lines[2] = "\u041C\u0435\u0445\u043E\u0431\u043E\u0442\u044B, \u041B\u0430\u0437\u0435\u0440\u044B, \u041F\u043B\u0430\u043D\u0435\u0442\u044B.";

				for (int l = 0; l < lines.length; l++) {
					graphics.drawString(lines[l], 120, images[2].getHeight() + 5 + l * 20, 0x11);
				}
				break;
		}
		lines = new String[1];

		lines[0] = "\u0418\u0449\u0438\u0442\u0435 \u044D\u0442\u0438 \u0438\u0433\u0440\u044B \u043D\u0430 \u0444\u043E\u0440\u0443\u043C\u0435 \u043F\u0435\u0440\u0435\u0432\u043E\u0434\u0447\u0438\u043A\u0430!";

		for (int l = 0; l < lines.length; l++) {
			// Anchor 0x11 is HCENTER|TOP. x is 320 + scrollOffset, so the line enters from the
			// right as scrollOffset falls.
			graphics.drawString(lines[l], 240 + 80 + scrollOffset, images[2].getHeight() + 15 + 60, 0x11);
		}

		// once the text has left the screen it starts again from the right
		if (scrollOffset < -lines[0].length() << 4) {
			// Unary minus binds before the shift, so the limit is −(length × 16); a 40-character
			// line resets once the offset drops below −640.
			scrollOffset = 240;
		} else {
			scrollOffset--;
		}

		if (blinkCounter < 2) {

			graphics.drawImage(images[3], 20, 248, 0);
			graphics.drawImage(images[5], fw - 20, 248, Graphics.RIGHT | Graphics.TOP);

		} else {
			graphics.drawImage(images[3], 18, 248, 0);
			graphics.drawImage(images[5], fw - 18, 248, Graphics.RIGHT | Graphics.TOP);
		}

		// pageMarks needs six images. Odd indices are drawn for every page, and the
		// even image is drawn over them for the current page.
		for (int i = 0; i < 3; i++) {

			graphics.drawImage(pageMarks[(i << 1) + 1], 61 + i * 43, 244, 0);

			if (GameState.promoIndex == i)

				graphics.drawImage(pageMarks[i << 1], 61 + i * 43, 244, 0);
		}

		graphics.setColor(0xdf0024);

		graphics.fillRect(66, 281, promoTimer * progressBarWidth / promoDuration, 3);

		// The progress frame image is centred the same way as the pictures, over the red fill at y
		// 281.
		graphics.drawImage(images[4], fw - images[4].getWidth() >> 1, 278, 0);

		graphics.setClip(0, 0, 240, 320);

		graphics.setColor(0xffffff);

		graphics.drawString("forum.example", 2, 320 - 2, Graphics.LEFT | Graphics.BOTTOM);
		graphics.drawString("\u041D\u0430\u0437\u0430\u0434", 240 - 2, 320 - 2, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * Clears the screen and draws white text wrapped to the screen width; color, y, x and
	 * lineHeight are unused
	 */
	private void drawWrappedMessage(Graphics graphics, String s, int color, int y, int x, int lineHeight) {
		int height = FontTable.fonts[0].getHeight();
		// Lines come from FontTable.wrapText at the canvas width minus 50 and are drawn from (20,
		// 60), one font height apart.
		String[] lines = FontTable.wrapText(s, getWidth() - 40 - 10, FontTable.fonts[0]);
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setColor(0xffffff);
		for (int i = 0; i < lines.length; i++) {
			graphics.drawString(lines[i], 20, 60 + i * height, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * Asks the platform to open a link and ignores a failure
	 */
	public final void openUrl(String url) {
		try {
			// The boolean result of platformRequest is not used, and any exception it throws is
			// swallowed.
			midlet.platformRequest(url);
		} catch (Exception e) {
		}
	}

}
