import com.nokia.mid.ui.FullCanvas;
import com.tencent.mbox.MBoxClient;
import com.tencent.mbox.cp.InfoListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main canvas of the game: owns the frame loop thread and draws sprites, tiles, bars, text and the HUD.
public final class GameScreen extends FullCanvas implements InfoListener, Runnable {

    private GameState game;
    public GameMIDlet midlet;
    public boolean paused;

    private long frameStart;
    private long frameEnd;

    static Graphics graphics;

    private int[] timers = new int[4];
    private int screenMode;
    private int charWidth;
    private int lineHeight;
    private int selectedIndex;

    private Font[] fonts;

    private boolean quit;

    private int blinkTick;

    private int[] timeParts;

    private int[] hudIconFrames;

    private String[] skillNames;
    private String[] specialSkillNames;

    private String[] textLines;

    private String[] menuItemsWithContinue;

    private String[] menuItems;

    private String[][] deathDialogs;

    private String[] arenaFailTexts;
    int slideOffset;
    int animTick;
    int animFrame;
    int animStep;
    int animPhase;

    int[] cursor;
    int[] scroll;
    int selected;

    public static int messageDelay = 150;

    int scrollOffset;

    private String message;
    public int messageTimer;

    private int[][] axisSteps;

    private int[][] directions;

    private char[] punctuation;
    private int[] textOffset;

    private int[] textScroll;
    private int[] pagePosition;

    public static MBoxClient mboxClient;

    private int loadStep;
    public int pressedKey;
    private int boxX;
    private int boxY;
    private int frameX;
    private int frameY;
    private static int frameCounter = 0;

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
        this.game = new GameState(this);
        (new Thread(this)).start();
        this.charWidth = FontTable.charWidth(this.fonts[0]);
        this.lineHeight = this.fonts[0].getHeight();
    }

    public final void run() {
        while(!this.quit) {
            while(!this.paused) {
                this.frameStart = System.currentTimeMillis();
                this.game.update();
                this.repaint();
                this.serviceRepaints();
                this.frameEnd = System.currentTimeMillis();
                // Sleeps only for what is left of frameDelay, so a frame delay of 50 with a 30 ms
                // frame sleeps 20 ms; a frame that overruns gets no sleep.
                if (this.frameEnd - this.frameStart < (long)this.game.frameDelay) {
                    try {
                        Thread.sleep((long)this.game.frameDelay - (this.frameEnd - this.frameStart));
                    } catch (Exception e) {
                    }
                }
            }
        }

        this.midlet.destroyApp(true);
        this.midlet.notifyDestroyed();
    }

    /**
     * Setting both flags ends the inner frame loop and then the outer loop, so the frame thread
     * reaches destroyApp and notifyDestroyed.
     */
    public final void stop() {
        this.quit = true;
        this.paused = true;
    }

    /**
     * Stores the context in the static field that every static drawing helper uses, so those
     * helpers only work while a paint call is in progress.
     */
    public final void paint(Graphics g) {
        graphics = g;
        if (g != null) {
            // Clears the whole 240x320 screen to black before the game draws over it.
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            this.game.render();
        }

    }

    private static void strokeRect(int x, int y, int width, int height, int color) {
        // The clip is narrowed to the rectangle and then reset to the full screen, so later
        // drawing is not cut off by it.
        graphics.setClip(x, y, width + 1, height + 1);
        graphics.setColor(color);
        graphics.drawRect(x, y, width, height);
        graphics.setClip(0, 0, 240, 320);
    }

    public static void fillRect(int x, int y, int width, int height, int color) {
        graphics.setClip(x, y, width + 1, height + 1);
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Sprites draw in the band from y 20 to 304, leaving the 20-pixel top and 16-pixel bottom HUD
     * strips untouched.
     */
    public final void drawSprite(Sprite sprite, Image[] images, int cameraX, int cameraY) {
        // Sprite types 1..27 are only drawn while active
        if (sprite.typeId <= 0 || sprite.typeId >= 28 || ((Hero)sprite).active) {
            int type = sprite.typeId;
            int frame = sprite.frame;
            byte action = sprite.state[0];
            if (AnimationBank.sets[type].actions[action].length >= 0) {
                short frameIndex = AnimationBank.sets[type].actions[action][frame][1];
                drawFrame(images, AnimationBank.sets[type].frames[frameIndex], sprite.x, sprite.y, AnimationBank.sets[type].modules, sprite.facing, cameraX, cameraY, type, 0, 20, 240, 284);
            }
        }
    }

    public final void drawAnimation(int[] anim, int x, int y, int z, Image[] images, int cameraX, int cameraY) {
        // Layout used here: [0] set, [1] action, [2] frame, [5] and [6] offsets, [7] flip, [8]
        // visibility flag, [11] placement mode. Actions with one entry or fewer are skipped.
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
                // Adding the camera cancels the camera subtraction in drawFrame, which fixes the
                // animation to the screen. A mirrored frame is drawn leftward from x, so it is
                // shifted right by the screen width.
                if ((byte)anim[7] == 2) {
                    drawX = x + anim[5] + 240 + cameraX;
                } else {
                    drawX = x + anim[5] + cameraX;
                }

                drawY = y + anim[6] + cameraY;
            }

            drawFrame(images, AnimationBank.sets[set].frames[frameIndex], drawX, drawY, AnimationBank.sets[set].modules, (byte)anim[7], cameraX, cameraY, set, 0, clipY, 240, clipHeight);
        }

    }

    /**
     * Parts rows are [module, dx, dy, transform]; module rows are [image slot, source x, source y,
     * width, height]. Images are found through game.imageSlots[set].
     */
    public final void drawFrame(Image[] images, short[][] parts, int x, int y, short[][] modules, byte flip, int cameraX, int cameraY, int set, int layer, int clipY, int clipWidth, int clipHeight) {
        // Level 27 widens the clip to 300 pixels tall whatever the caller passed.
        if (this.game.currentLevel[0] == 27) {
            clipHeight = 300;
        }

        graphics.setClip(0, clipY, 240, clipHeight);
        int part = 0;

        while(true) {
            int transform;
            if (part >= parts.length) {
                return;
            }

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
                // When mirrored, the part's offset and width are flipped around x, so its right
                // edge lands at x - dx.
                drawX = x - (parts[part][1] + width) - cameraX;
            } else {
                drawX = x + parts[part][1] - cameraX;
            }

            // World y grows upward from the bottom of the clip band. With clipY 20, height 284, y
            // 100, dy 10 and camera 0, this gives 284 - 90 + 20 = 214.
            int drawY = clipHeight - (y - parts[part][2] - cameraY) + clipY;
            // Parts wholly outside the clip band are skipped.
            if (FontTable.intersects(drawX, drawY, width, height, 0, clipY, 240, clipHeight)) {
                FontTable.drawRegion(graphics, images[this.game.imageSlots[set][modules[parts[part][0]][0]]], drawX, drawY, 20, transform, modules[parts[part][0]][1], modules[parts[part][0]][2], modules[parts[part][0]][3], modules[parts[part][0]][4]);
            }

            ++part;
        }
    }

    /**
     * An empty tile array returns at once and leaves the clip unchanged.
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

                    // Tiles sit on a 20-pixel grid. With row 2, camera 0 and a 20-pixel tile,
                    // worldY is 40 and drawY is 284 - 60 + 20 = 244.
                    int drawX = tiles[index] * 20 - cameraX;
                    int worldY = tiles[index + 1] * 20 - cameraY;
                    int drawY = 284 - (worldY + height) + 20;
                    if (FontTable.intersects(drawX, drawY, width, height, 0, 20, 240, 284)) {
                        FontTable.drawRegion(graphics, images[modules[module][0]], drawX, drawY, 20, FontTable.transforms[transform], modules[module][1], modules[module][2], modules[module][3], modules[module][4]);
                    }
                }
            }
        }

    }

    public static void drawSplash(Image[] images, int variant) {
        graphics.setClip(0, 0, 240, 320);
        // Falls back to whichever splash image exists. When both are missing, or the variant is
        // neither 1 nor 2, a red text message is drawn instead.
        if (images[2] == null && images[1] == null) {
            variant = 0;
        }

        if (variant == 1 && images[1] == null) {
            variant = 2;
        }

        if (variant == 2 && images[2] == null) {
            variant = 1;
        }

        // Variant 1 uses a black background; every other variant uses white.
        graphics.setColor(variant == 1 ? 0 : 16777215);
        graphics.fillRect(0, 0, 240, 320);
        if (variant == 2 || variant == 1) {
            // Anchor 3 is HCENTER | VCENTER, so the image is centred on the screen.
            graphics.drawImage(images[variant], 120, 160, 3);
        } else {
            graphics.setColor(16711680);
            graphics.drawString("Нет рисунков", 120, 160, 17);
        }

    }

    public final void drawLogo(Image[] images) {
        // The logo is drawn only while the first timer is under 20; after that nothing is painted
        // here.
        if (this.timers[0] < 20) {
            graphics.setColor(255, 144, 0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(images[1], 120, 40, 17);
        }

    }

    public final void drawLoadingBar(Image[] images, int progress, int total) {
        if (this.game.vars[115] != 0) {
            this.game.vars[115] = 0;
        }

        int left = (240 - images[this.game.imageSlots[36][0]].getWidth()) / 2;
        graphics.setColor(14811163);
        // The fill is 195 pixels at full progress, so 3 of 6 gives 97. total must not be zero. The
        // bar image is drawn afterwards so it sits on top of the fill.
        graphics.fillRect(left + 4, 288, 195 * progress / total, 4);
        graphics.drawImage(images[this.game.imageSlots[36][0]], left, 280, 20);
    }

    public final void drawCaption(String[][] texts, int index) {
        // A null table draws nothing. Only the first string of the chosen row is shown.
        if (texts != null) {
            this.setTextStyle(16777215, this.fonts[0]);
            this.drawWrappedText(graphics, texts[index][0], 16777215, 16, 140, this.lineHeight + 2, 210, this.fonts[0], 0);
        }

    }

    public final void setTimers(int[] values) {
        // Keeps the caller's array itself, so later changes to it show up in drawLogo.
        this.timers = values;
    }

    public final void drawHud(Image[] images, Sprite player, PlayerStats stats, short bossId, short[][][] enemyDefs) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setFont(this.fonts[0]);
        fillRect(0, 0, 240, 20, 0);
        fillRect(0, 304, 240, 16, 0);
        // Bar widths divide by the maximum values, so health[1] and mana[1] must not be zero.
        this.drawBar(57, 2, 119, 7, stats.health[0], stats.health[1], 10747904, 15349274);
        this.drawBar(54, 12, 112, 7, stats.mana[0], stats.mana[1], 30121, 46591);
        // Health below 40%: flash the health bar
        if (stats.health[0] < (stats.health[1] << 1) / 5) {
            // blinkTick alternates 0 and 1, so the white overlay shows on every other frame.
            this.blinkTick = ++this.blinkTick > 1 ? 0 : this.blinkTick;
            if (this.blinkTick % 2 == 0) {
                fillRect(57, 2, 119 * stats.health[0] / stats.health[1], 7, 16777215);
            }
        }

        // A positive even vars[6] flashes the mana bar white.
        if (this.game.vars[6] > 0 && this.game.vars[6] % 2 == 0) {
            fillRect(54, 12, 112 * stats.mana[0] / stats.mana[1], 7, 16777215);
        }

        drawFrame(images, AnimationBank.sets[28].frames[0], 0, 320, AnimationBank.sets[28].modules, (byte)1, 0, 0, 28, 0, 0, 240, 320);
        this.drawTileRow(images, 28, 23, stats.health[0], 200, 2, 6, 1);
        this.drawTileRow(images, 28, 23, stats.health[1], 209, 2, 6, 0);
        this.drawTileRow(images, 28, 23, stats.mana[0], 190, 12, 6, 1);
        this.drawTileRow(images, 28, 23, stats.mana[1], 199, 12, 6, 0);
        this.drawTileRow(images, 28, 23, stats.gold[0], 85, 40, 6, 1);
        // The gold icon moves 6 pixels left for each digit after the first, so 1234 gold puts it
        // at 81 - 18 = 63.
        drawFrame(images, AnimationBank.sets[28].frames[4], 81 - (FontTable.digitCount(stats.gold[0]) - 1) * 6, 282, AnimationBank.sets[28].modules, (byte)1, 0, 0, 28, 0, 0, 240, 320);
        this.drawTileRow(images, 28, 23, stats.levelNumber[0], 82, 26, 6, 0);
        int item = this.game.activeHealItem();
        int icon = 0;
        // With no active heal item (-1), the icon and count fall back to item 16.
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
        // The count reads itemCounts[16] when no heal item is active.
        this.drawTileRow(images, 28, 23, item < 0 ? this.game.itemCounts[16] : this.game.itemCounts[item], 40, 57, 8, 0);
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
        if (this.game.missionType == 10) {
            this.splitTime(this.game.vars[51], this.timeParts);
            this.drawText("Таймер: " + this.timeParts[1] + " мин " + this.timeParts[2] + " сек", 120, 80, 17, 16777215, this.fonts[0]);
        } else if (this.game.missionType == 13) {
            this.splitTime(this.game.missionTime[0], this.timeParts);
            this.drawText("Время миссии: " + this.timeParts[1] + " мин " + this.timeParts[2] + " сек", 120, 80, 17, 16777215, this.fonts[0]);
        } else if (this.game.missionType == 16) {
            this.drawText("Убито врагов: " + this.game.killCount[0], 120, 80, 17, 16777215, this.fonts[0]);
        } else if (this.game.missionType == 20) {
            this.splitTime(this.game.vars[117], this.timeParts);
            this.drawText("Время: " + this.timeParts[1] + " мин " + this.timeParts[2] + " сек", 120, 80, 17, 16777215, this.fonts[0]);
        } else if (this.game.missionType == 29) {
            this.drawText("Пройдено уровней: " + this.game.levelsCleared[0], 7, 93, 20, 16777215, this.fonts[0]);
        }

        // This battle timer is drawn at the same spot as the mission timers above, so it covers
        // them for boss types 24..27.
        if (this.game.missionType != 26 && this.game.missionType != 29 && this.game.vars[22] >= 0 && (this.game.bosses[0].typeId == 24 || this.game.bosses[0].typeId == 25 || this.game.bosses[0].typeId == 26 || this.game.bosses[0].typeId == 27)) {
            this.splitTime(this.game.battleTime, this.timeParts);
            this.drawText("Время боя: " + this.timeParts[1] + " мин " + this.timeParts[2] + " сек", 120, 80, 17, 16777215, this.fonts[0]);
        }

        if (this.game.skillTable[this.game.player.skillId][9] != -1 || this.game.weaponTable[this.game.player.weaponId][0] != -1) {
            if (this.game.skillTable[this.game.player.skillId][9] == -1) {
                drawFrame(images, AnimationBank.sets[28].frames[35], 0, 320, AnimationBank.sets[28].modules, (byte)1, 0, 0, 28, 0, 0, 240, 320);
            } else {
                drawFrame(images, AnimationBank.sets[28].frames[36 + this.game.skillTable[this.game.player.skillId][9]], 0, 320, AnimationBank.sets[28].modules, (byte)1, 0, 0, 28, 0, 0, 240, 320);
                this.game.drawEffect(player.effects[16], this.game.hudOrigin[0] + this.game.vars[19], this.game.hudOrigin[1] + this.game.vars[20] + 320 - 20);
                // Cooldown shade over the slot
                fillRect(94, 284, 24, 19 * this.game.vars[108] / (this.game.vars[118] == 0 ? 1 : this.game.vars[118]), 0);
            }

            if (this.game.weaponTable[this.game.player.weaponId][0] == -1) {
                drawFrame(images, AnimationBank.sets[28].frames[39], 0, 320, AnimationBank.sets[28].modules, (byte)1, 0, 0, 28, 0, 0, 240, 320);
            } else {
                drawFrame(images, AnimationBank.sets[28].frames[40 + this.game.weaponTable[this.game.player.weaponId][0]], 0, 320, AnimationBank.sets[28].modules, (byte)1, 0, 0, 28, 0, 0, 240, 320);
                this.game.drawEffect(player.effects[17], this.game.hudOrigin[0] + this.game.vars[19], this.game.hudOrigin[1] + this.game.vars[20] + 320 - 20);
                // Same cooldown shade for the weapon slot, using vars[109] over vars[119].
                fillRect(121, 284, 24, 19 * this.game.vars[109] / (this.game.vars[119] == 0 ? 1 : this.game.vars[119]), 0);
            }

            drawFrame(images, AnimationBank.sets[28].frames[34], 0, 320, AnimationBank.sets[28].modules, (byte)1, 0, 0, 28, 0, 0, 240, 320);
        }

        if (bossId >= 0 && this.game.bosses != null && this.game.bosses.length > 0) {
            // The result indexes hudIconFrames, so it must fall in 0..13.
            int iconIndex = enemyDefs[bossId][1][1] - 14;
            // Mission types 8 and 9 show the last boss's health; all others show the first boss's.
            if (this.game.missionType != 8 && this.game.missionType != 9) {
                this.drawBar(4, 305, 179, 7, this.game.bosses[0].health[0], this.game.bosses[0].health[1], 10747904, 15349274);
            } else {
                this.drawBar(4, 305, 179, 7, this.game.bosses[this.game.bosses.length - 1].health[0], this.game.bosses[this.game.bosses.length - 1].health[1], 10747904, 15349274);
            }

            if (this.hudIconFrames[iconIndex] != -1) {
                drawFrame(images, AnimationBank.sets[28].frames[this.hudIconFrames[iconIndex]], 0, 320, AnimationBank.sets[28].modules, (byte)1, 0, 0, 28, 0, 0, 240, 320);
            }
        } else {
            this.drawBar(60, 308, 59, 7, stats.experience[0], stats.experience[1], 24084, 5148928);
            // From rank 4 up the rank bar is drawn full as 1 of 1.
            if (stats.rank >= 4) {
                this.drawBar(121, 308, 59, 7, 1, 1, 13199360, 15443456);
            } else {
                this.drawBar(121, 308, 59, 7, this.game.skillProgress[stats.skillId], this.game.rankThreshold(stats.weaponId, stats.rank), 13199360, 15443456);
            }

            drawFrame(images, AnimationBank.sets[28].frames[2], 0, 320, AnimationBank.sets[28].modules, (byte)1, 0, 0, 28, 0, 0, 240, 320);
        }
    }

}
