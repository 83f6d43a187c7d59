import com.nokia.mid.ui.FullCanvas;
import com.tencent.mbox.cp.InfoListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws every screen on a fixed 240 × 320 layout. Positions are absolute pixels, not derived from
 * the canvas size.
 */
public final class GameScreen extends FullCanvas
        implements InfoListener, Runnable {

    private GameState game;
    public boolean isRunning;
    private long timestamp;
    static Graphics graphics;
    private int menuIndex = 2;
    private int charWidth;
    private int lineHeight;
    /**
     * This is the same array object as FontTable.fonts, not a copy.
     */
    private Font[] fonts = FontTable.fonts;
    private int[] screenEndings = {0, 0, 0};
    /**
     * Indexed by column 9 of a weapon row, so that column must stay in 0..2.
     */
    private String[] shopLabels = {"Молот", "Шквал", "ярость"};
    private static final String BUTTON_BACK = "Назад";
    /**
     * Drives the staged reveal in paintUnitSlots in steps of 12.
     */
    int offsetY = 0;
    /**
     * counterC is the story text grey level (0..255), counterD the current story line, and
     * counterE the fade phase (0 in, 1 hold, 2 out).
     */
    int counterC = 0;
    int counterD = 0;
    int counterE = 0;
    int[] cursorPositions = new int[2];
    int[] cursorSizes = new int[2];
    /**
     * −1 means no story is shown.
     */
    int lastIndex = -1;
    private String message = "";

    // Form size.
    private static final int fw = 240;
    private static final int fh = 320;
    /**
     * [0] is the current scroll offset in pixels and [1] the estimated text width.
     */
    private int[] positionA = {0, 0};
    private int cursor = 0;

    public final void paintUnitSlots(Image[] images, byte[][] unitData) {
        drawSprites(images, ImageBank.sheets[29].frames[76], 0, 320, ImageBank.sheets[29].parts, (byte) 1, 0, 0, 29, 0, 0, fw, fh);
        drawSprites(images, ImageBank.sheets[29].frames[31], 0, 288, ImageBank.sheets[29].parts, (byte) 1, 0, 0, 29, 0, 0, fw, fh);
        if (GameState.toSlotIndex(game.slotCursor) != -1) {
            // Reveal timings: the slot highlight appears once offsetY reaches 72 and the overlay
            // at 84. The per-slot parts below appear at 12-unit steps (slot 0 tier 12; slot 1 icon
            // 24, tier 36; slot 2 icon 48, tier 60).
            if (offsetY >= 3 * 24) {
                drawSprites(images, ImageBank.sheets[29].frames[45 + GameState.toSlotIndex(game.slotCursor)], 0, 288, ImageBank.sheets[29].parts, (byte) 1, 0, 0, 29, 0, 0, fw, fh);
                // Painting also writes game.selectedSlot, so this value only changes while this
                // screen is drawn with offsetY ≥ 72.
                game.selectedSlot = GameState.toSlotIndex(game.slotCursor);
                // menuLabels is only indexed for slot values 0..26.
                if (game.selectedSlot >= 0 && game.selectedSlot <= 26) {
                    drawShadowedText("" + menuLabels[game.selectedSlot], 60, 190, 17, graphics, fonts[0], 16777215, 0, 0);
                }
            }
        }
        for (int j = 0; j < 3; j++) {
            if (j == 0) {
                if (offsetY >= 12) {
                    // Each slot's unit id is read from column 3 + 2j + 1 of the hero's row, which
                    // is columns 4, 6 and 8. The tier frames are interleaved: frame 22 + j + 3 ×
                    // tier, so tier 1 of slot 2 is frame 27.
                    drawSprites(images, ImageBank.sheets[29].frames[22 + GameState.tierOf(unitData[game.player.heroIndex][3 + (j << 1) + 1]) * 3], 0, 288, ImageBank.sheets[29].parts, (byte) 1, 0, 0, 29, 0, 0, fw, fh);
                }
                // Icons step 24 pixels per slot: y = 320 − (170 + 24j) gives 150, 126 and 102.
                // Text y = 171 + 24j gives 171, 195 and 219.
                drawSprites(images, ImageBank.sheets[30].frames[game.unitFrames[unitData[game.player.heroIndex][3 + j * 2 + 1]]], 100, 320 - (170 + j * 24), ImageBank.sheets[30].parts, (byte) 1, 0, 0, 30, 0, 0, fw, fh);
                drawShadowedText(game.texts[1][0][6][unitData[game.player.heroIndex][3 + (j << 1) + 1]], 140, 178 + 24 * j - 7, 20, graphics, fonts[0], colorForLevel(unitData[game.player.heroIndex][3 + (j << 1) + 1]), 0, 0);
            } else if (j == 1) {
                if (offsetY >= 3 * 12) {
                    drawSprites(images, ImageBank.sheets[29].frames[23 + GameState.tierOf(unitData[game.player.heroIndex][3 + (j << 1) + 1]) * 3], 0, 288, ImageBank.sheets[29].parts, (byte) 1, 0, 0, 29, 0, 0, fw, fh);
                }
                if (offsetY >= 2 * 12) {
                    drawSprites(images, ImageBank.sheets[30].frames[game.unitFrames[unitData[game.player.heroIndex][3 + j * 2 + 1]]], 100, 320 - (170 + j * 24), ImageBank.sheets[30].parts, (byte) 1, 0, 0, 30, 0, 0, fw, fh);
                    drawShadowedText(game.texts[1][0][6][unitData[game.player.heroIndex][3 + (j << 1) + 1]], 140, 178 + 24 * j - 7, 20, graphics, fonts[0], colorForLevel(unitData[game.player.heroIndex][3 + (j << 1) + 1]), 0, 0);
                }
            } else if (j == 2) {
                if (offsetY >= 5 * 12) {
                    drawSprites(images, ImageBank.sheets[29].frames[24 + GameState.tierOf(unitData[game.player.heroIndex][3 + (j << 1) + 1]) * 3], 0, 288, ImageBank.sheets[29].parts, (byte) 1, 0, 0, 29, 0, 0, fw, fh);
                }
                if (offsetY >= 4 * 12) {
                    drawSprites(images, ImageBank.sheets[30].frames[game.unitFrames[unitData[game.player.heroIndex][3 + j * 2 + 1]]], 100, 320 - (170 + j * 24), ImageBank.sheets[30].parts, (byte) 1, 0, 0, 30, 0, 0, fw, fh);
                    drawShadowedText(game.texts[1][0][6][unitData[game.player.heroIndex][3 + (j << 1) + 1]], 140, 178 + 24 * j - 7, 20, graphics, fonts[0], colorForLevel(unitData[game.player.heroIndex][3 + (j << 1) + 1]), 0, 0);
                }
            }

        }
        if (offsetY >= 7 * 12) {
            game.drawFrame(game.uiSprite.frames[6], 0, 0);
        }
    }

    public final void paintTextPanel(Image[] images, String[][][] info, int textLines, int txtImageId, int maxLines) {
        // The screen is cleared to black before scene objects, so the story text drawn later lands
        // on top of them.
        fillRectColored(0, 0, fw, fh, 0);

        if (game.objects != null) {
            if (game.objects.length > 0) {
                for (int i = 0; i < game.objects.length; i++) {
                    for (int j = 0; j < game.objects[i].length; j++) {
                        if (game.objects[i][j] != null) {
                            // An object is drawn only when it is both not hidden and visible. The
                            // two flags are checked separately.
                            if (!game.objects[i][j].hidden) {
                                if (game.objects[i][j].visible) {
                                    drawObject(game.objects[i][j], game.objectImages, 0, 0);
                                }
                            }
                        }
                    }
                }
            }
        }

        // lastIndex below 0 means no story is active, and the fade state is left untouched.
        if (lastIndex >= 0) {
            Graphics g = graphics;
            String[][] storyLines = info[lastIndex];
            final int fadeStep = 10;
            // Fade the current line in, hold it, fade it out, then move on to the next line.
            if (counterE == 0) {
                if (counterC <= 255) {
                    counterC += fadeStep * 2;
                    if (counterC >= 255) {
                        counterC = 255;
                        counterE = 1;
                    }
                }
            } else if (counterE == 1) {
                // Phase 1 holds full brightness and counts frames in cursorPositions[0]. After 5
                // frames it resets that counter to 0 and starts the fade-out.
                counterC = 255;
                cursorPositions[0]++;
                if (cursorPositions[0] == 5) {
                    counterE = 2;
                    cursorPositions[0] = 0;
                }
            } else if (counterE == 2) {
                // Phase 2 fades out at half the fade-in speed: 255 reaches 0 after 26 frames. Then
                // the next line starts in phase 0.
                if (counterC >= 0) {
                    counterC -= fadeStep;
                    if (counterC <= 0) {
                        counterC = 0;
                        counterE = 0;
                        // On the last line counterD is not advanced, so storyLines[counterD] stays
                        // in range. onStoryEnd is called instead, and it is called again on every
                        // later fade-out.
                        if (counterD < storyLines.length - 1) {
                            counterD++;
                        } else {
                            game.onStoryEnd();
                        }
                    }
                }
            }
            // Text colour is an equal grey level on a black background, so counterC alone sets how
            // visible the line is.
            g.setColor(counterC, counterC, counterC);
            drawWrappedText(g, storyLines[counterD][1], 0, 20, 220, lineHeight, 200, fonts[0], 1);
        }

        // Only stories 1, 3, 6, 8 and 9 get the sheet-40 overlay, and only once that sheet is
        // loaded. cursorSizes[0] and [1] shift the two layers horizontally from x = 120.
        if (lastIndex == 1 || lastIndex == 3 || lastIndex == 6 || lastIndex == 8 || lastIndex == 9) {
            if (ImageBank.sheets[40] != null) {
                drawSprites(images, ImageBank.sheets[40].frames[0], 120, 120, ImageBank.sheets[40].parts, (byte) 1, 0, 0, 40, 0, 0, fw, fh);
                switch (lastIndex) {
                    case 1:
                        drawSprites(images, ImageBank.sheets[40].frames[2], 120 + cursorSizes[0], 120, ImageBank.sheets[40].parts, (byte) 1, 0, 0, 40, 0, 0, fw, fh);
                        drawSprites(images, ImageBank.sheets[40].frames[3], 120 + cursorSizes[1], 120, ImageBank.sheets[40].parts, (byte) 1, 0, 0, 40, 0, 0, fw, fh);
                        break;

                    case 3:
                        drawSprites(images, ImageBank.sheets[40].frames[1], 120, 120, ImageBank.sheets[40].parts, (byte) 1, 0, 0, 40, 0, 0, fw, fh);
                        break;

                    case 6:
                        drawSprites(images, ImageBank.sheets[40].frames[6], 120 + cursorSizes[0], 120, ImageBank.sheets[40].parts, (byte) 1, 0, 0, 40, 0, 0, fw, fh);
                        drawSprites(images, ImageBank.sheets[40].frames[3], 120 + cursorSizes[1], 120, ImageBank.sheets[40].parts, (byte) 1, 0, 0, 40, 0, 0, fw, fh);
                        break;

                    case 8:
                        drawSprites(images, ImageBank.sheets[40].frames[2], 120 + cursorSizes[0], 120, ImageBank.sheets[40].parts, (byte) 1, 0, 0, 40, 0, 0, fw, fh);
                        drawSprites(images, ImageBank.sheets[40].frames[3], 120 + cursorSizes[1], 120, ImageBank.sheets[40].parts, (byte) 1, 0, 0, 40, 0, 0, fw, fh);
                        break;

                    case 9:
                        drawSprites(images, ImageBank.sheets[40].frames[5], 120 + cursorSizes[0], 120, ImageBank.sheets[40].parts, (byte) 1, 0, 0, 40, 0, 0, fw, fh);
                        drawSprites(images, ImageBank.sheets[40].frames[4], 120 + cursorSizes[1], 120, ImageBank.sheets[40].parts, (byte) 1, 0, 0, 40, 0, 0, fw, fh);
                        break;
                }
            }
        }

        // 63 << 16 | 63 << 8 | 63 is 0x3F3F3F, a dark grey.
        drawText("Сброс", fw, fh, Graphics.RIGHT | Graphics.BOTTOM, 63 << 16 | 63 << 8 | 63, fonts[0]);
    }

    public final void paintEvent(Sprite mainMenuSprite, Sprite panelSprite, short gameImageRotation, short gameImageFlags, int event, short[][] eventTable, String[][][][] eventTexts, Image[] images) {
        if (event > 0) {
            drawText(message, -20, -30, Graphics.TOP | Graphics.RIGHT, 0xFF0000, fonts[0]);

            if (eventTable[event][1] == 0) {
                if (game.showNames) {
                    // eventNames is indexed by event − 18, so type-0 events must have numbers ≥
                    // 18. The name follows the player on screen: x is relative to the camera, and
                    // y is flipped around 230.
                    drawShadowedText(game.eventNames[event - 18],
                            game.player.x - game.camera[0] - game.state[19],
                            -game.player.y + 230 + game.camera[1] + game.state[20],
                            17, graphics, fonts[0],
                            16767232, 0, 0);
                }

                // Frame 5 is drawn fh / 4 = 80 units above the player position.
                game.drawFrame(mainMenuSprite.frames[5], game.player.x, game.player.y + fh / 4);
            } else if (eventTable[event][1] == 8) {
                String title = eventTexts[0][0][eventTable[event][2]][game.state[43]];
                if (gameImageRotation > 0) {
                    // Indices 53..79 are spells. They subtract 53 to index spellInfo and
                    // texts[1][0][2], and use offset 40 in texts[1][0][7].
                    if (eventTable[event][2] < 53 || eventTable[event][2] > 79) {
                        drawSprites(images, ImageBank.sheets[29].frames[76], 0, fh, ImageBank.sheets[29].parts, (byte) 1, 0, 0, 29, 0, 0, fw, fh);
                        if (gameImageFlags == 0) {
                            game.drawFrame(panelSprite.frames[6], 0, 0);
                        }
                        setTextStyle(0, fonts[0]);
                        // The text block starts at y = fh − 148 = 172, 10 px from the left, with
                        // 21 px lines wrapped to fw − 15 = 225 px.
                        drawWrappedText(graphics, title, 0, 10, fh - 2 * 74, 21, fw - 15, fonts[0], 0);
                    } else {
                        drawSprites(images, ImageBank.sheets[29].frames[76], 0, fh, ImageBank.sheets[29].parts, (byte) 1, 0, 0, 29, 0, 0, fw, fh);
                        if (gameImageFlags == 0) {
                            game.drawFrame(panelSprite.frames[6], 0, 0);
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

                        // The scroll width is an estimate: character count × charWidth, which
                        // assumes every glyph has the same width.
                        positionA[1] =
                            game.texts[1][0][7][eventTable[event][2] - 53 + 40]
                                .length() * charWidth;
                        // The scroll offset advances 2 px per frame. It wraps to 0 once it passes
                        // text width + 220 px, so the text fully leaves the 240 px form before
                        // restarting.
                        positionA[0] += 2;
                        if (positionA[0] >= positionA[1] + fw - 20) {
                            positionA[0] = 0;
                        }
                    }
                }
            } else if (eventTable[event][1] == 9) {
                // Type-9 dialogs are drawn only while screenState[0] is 7. The Ок / Назад soft
                // keys below are drawn for every event in that state.
                if (game.screenState[0] == 7) {
                    drawSprites(images, ImageBank.sheets[29].frames[20], 0, fh, ImageBank.sheets[29].parts, (byte) 1, 0, 0, 29, 0, 0, fw, fh);
                    if ((event == 201) || (event == 202)) {
                        drawSprites(images, ImageBank.sheets[29].frames[20], 0, fh, ImageBank.sheets[29].parts, (byte) 1, 0, 0, 29, 0, 0, fw, fh);

                        drawSprites(images, ImageBank.sheets[29].frames[10], 0, fh, ImageBank.sheets[29].parts, (byte) 1, 0, 0, 29, 0, 0, fw, fh);

                        if (game.currentMap == 2) {
                            drawText("Зайти в портал?", fw / 2, 147, Graphics.HCENTER | Graphics.TOP, 0, fonts[0]);
                        } else if (game.currentMap == 29 && game.mapPhase == 0) {
                            drawText("При новой игре", fw / 2, 117, Graphics.HCENTER | Graphics.TOP, 0, fonts[0]);
                            drawText("Прервать бой?", fw / 2, 142, Graphics.HCENTER | Graphics.TOP, 0, fonts[0]);
                            drawText("начинать заново!", fw / 2, 167, Graphics.HCENTER | Graphics.TOP, 0, fonts[0]);
                        } else if (game.currentMap == 29 && game.mapPhase == 2) {
                            drawText("Продолжать?", fw / 2, 147, Graphics.HCENTER | Graphics.TOP, 0, fonts[0]);
                        } else {
                            for (int j = 0; j < eventTexts[0][1][eventTable[event][2]].length; j++) {
                                drawText(eventTexts[0][1][eventTable[event][2]][j], fw / 2,
                                        126 + j * 26 + 5,
                                        Graphics.HCENTER | Graphics.TOP, 0, fonts[0]);
                            }
                        }
                    } else if (event == 235) {
                        drawSprites(images, ImageBank.sheets[29].frames[20], 0, fh, ImageBank.sheets[29].parts, (byte) 1, 0, 0, 29, 0, 0, fw, fh);
                        drawSprites(images, ImageBank.sheets[29].frames[12], 0, fh, ImageBank.sheets[29].parts, (byte) 1, 0, 0, 29, 0, 0, fw, fh);

                        // state[122] of −1 shows the arena entry offer with its price. Any other
                        // value selects a row of arenaTexts, so it must be a valid row index.
                        if (game.state[122] == -1) {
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
                            for (int j = 0; j < game.arenaTexts[game.state[122]].length; j++) {
                                drawText(game.arenaTexts[game.state[122]][j], fw / 2, 90 + j * 24,
                                        Graphics.HCENTER | Graphics.TOP, 0, fonts[0]);
                            }
                        }
                    } else if ((event >= 189) && (event <= 198)) {
                        drawSprites(images, ImageBank.sheets[29].frames[12], 0, fh, ImageBank.sheets[29].parts, (byte) 1, 0, 0, 29, 0, 0, fw, fh);
                        // Events 189..198 map to weapon indices 0..9.
                        int weaponIndex = event - 189;

                        drawText("Новое оружие:",
                                40, 90, Graphics.TOP | Graphics.LEFT, 0, fonts[0]);

                        drawShadowedText(eventTexts[1][0][1][weaponIndex], fw / 2, 114,
                                Graphics.HCENTER | Graphics.TOP, graphics, fonts[0], getRankColor(weaponIndex),
                                0, 0);

                        // state[12] selects the weapon row. Column 11 is its level: shown as level
                        // + 1, and also the column into levelPercents. Crit is integer-scaled by a
                        // percentage, e.g. 30 × 150 / 100 = 45.
                        drawWrappedText(graphics, new StringBuffer().
                                append("Сила +").
                                    append(game.weapons[game.state[12]][11] + 1).
                                append(",").append("Крит ").
                                append(game.weaponStats[weaponIndex][1] * game.levelPercents[0][game.weapons[game.state[12]][11]] / 100).
                                append("%").toString(), 0, 40, 138, 24, 160, fonts[0], 0);

                        // Column 9 is the skill slot, where −1 means none and otherwise it indexes
                        // shopLabels (0..2), and column 10 is that skill's bonus. Column 12 is a
                        // separate bonus, where −1 means none.
                        if (game.weapons[game.state[12]][9] == -1) {

                            if (game.weapons[game.state[12]][12] == -1) {
                                drawText(new StringBuffer().
                                        append(eventTexts[1][0][13][weaponIndex]).
                                        append(", навыков нет").toString(), 40,
                                        162,
                                        Graphics.TOP | Graphics.LEFT, 0, fonts[0]);

                            } else {
                                drawText(new StringBuffer().
                                        append(eventTexts[1][0][13][weaponIndex]).
                                        append("+").
                                        append(game.weapons[game.state[12]][12]).
                                        append(", навыков нет").toString(), 40,
                                        162, Graphics.TOP | Graphics.LEFT, 0, fonts[0]);
                            }
                        } else {

                            if (game.weapons[game.state[12]][12] == -1) {
                                drawText(new StringBuffer().
                                        append(eventTexts[1][0][13][weaponIndex]).
                                        append(",").
                                        append(shopLabels[game.weapons[game.state[12]][9]]).
                                        append("+").
                                        append(game.weapons[game.state[12]][10]).
                                        toString(), 40, 162, Graphics.TOP | Graphics.LEFT, 0, fonts[0]);

                            } else {
                                drawText(new StringBuffer().
                                        append(eventTexts[1][0][13][weaponIndex]).
                                        append("+").
                                        append(game.weapons[game.state[12]][12]).
                                        append(",").
                                        append(shopLabels[game.weapons[game.state[12]][9]]).
                                        append("+").
                                        append(game.weapons[game.state[12]][10]).toString(), 40, 162, Graphics.TOP | Graphics.LEFT, 0, fonts[0]);

                            }
                        }

                        // Levels 6, 7 and 8 read damage from fixed per-weapon tables. Lower levels
                        // compute it from attackPower and the level percentage, so each table
                        // needs at least 10 entries.
                        if (game.weapons[game.state[12]][11] == 8) {
                            drawText(new StringBuffer().
                                    append("Урон: ").
                                    append(game.typeEightDamage[weaponIndex])
                                    .toString(), 40, 186,
                                    Graphics.TOP | Graphics.LEFT, 0, fonts[0]);
                        } else if (game.weapons[game.state[12]][11] == 7) {
                            drawText(new StringBuffer().
                                    append("Урон: ").
                                    append(game.typeSevenDamage[weaponIndex])
                                    .toString(), 40, 186,
                                    Graphics.TOP | Graphics.LEFT, 0, fonts[0]);
                        } else if (game.weapons[game.state[12]][11] == 6) {
                            drawText(new StringBuffer().
                                    append("Урон: ").
                                    append(game.typeSixDamage[weaponIndex])
                                    .toString(), 40, 186,
                                    Graphics.TOP | Graphics.LEFT, 0, fonts[0]);
                        } else {
                            drawText(new StringBuffer().
                                    append("Урон: ").
                                    append(game.attackPower[game.state[12]] *
                                        GameState.
                                            scale(game.weaponBaseDamage[weaponIndex] * game.levelPercents[1][game.weapons[game.state[12]][11]] / 100, 3) /
                                        GameState.scale(100, 3)
                                    ).toString(), 40, 186,
                                    Graphics.TOP | Graphics.LEFT, 0, fonts[0]);
                        }

                        drawText("Экипировать сразу?", fw / 2, 210, Graphics.HCENTER | Graphics.TOP, 0, fonts[0]);
                    }
                    drawSprites(images, ImageBank.sheets[29].frames[16], 0, fh, ImageBank.sheets[29].parts, (byte) 1, 0, 0, 29, 0, 0, fw, fh);
                    drawSprites(images, ImageBank.sheets[29].frames[74], 0, fh, ImageBank.sheets[29].parts, (byte) 1, 0, 0, 29, 0, 0, fw, fh);
                    // Soft keys sit 3 px from the edges: fw / 80 = 3 on the left, and 240 − 3 =
                    // 237 right-anchored.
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
                // Maps the event type to its group in eventTexts: types 1–6 use groups 2 and 5–9,
                // and type 15 uses group 3. Type 16 keeps j = 0.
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

                // With rotation 0 only the panel frame is drawn, with no picture or text.
                if (gameImageRotation == 0) {
                    game.drawFrame(panelSprite.frames[9], 0, 0);
                } else {
                    drawSprites(images, ImageBank.sheets[29].frames[76], 0, fh, ImageBank.sheets[29].parts, (byte) 1, 0, 0, 29, 0, 0, fw, fh);
                    if (gameImageFlags == 0) {
                        game.drawFrame(panelSprite.frames[6], 0, 0);
                    }
                    setTextStyle(0, fonts[0]);
                    if (eventTable[event][1] == 16) {
                        // A type-16 event 14 shows the hint chosen by progress[10]. It returns
                        // before the picture and the eventTexts lookup, and j is still 0 here.
                        if (event == 14) {
                            drawWrappedText(graphics, game.hintTexts[game.progress[10]][0], 0, 10, fh - 2 * 74, 21, fw - 15, fonts[0], 0);
                            return;
                        }
                    }

                    short pictureIndex;
                    // Column 0 of the text entry holds a picture number as a decimal string, and a
                    // negative value means no picture. A non-numeric string makes Short.parseShort
                    // throw NumberFormatException.
                    if ((pictureIndex = Short.parseShort(eventTexts[j]
                        [eventTable[event][2]][game.state[43]][0])) >= 0) {
                        drawSprites(images, ImageBank.sheets[33].frames[pictureIndex], 0, fh, ImageBank.sheets[33].parts, (byte) 1, 0, 0, 33, 0, 0, fw, fh);
                    }

                    drawWrappedText(graphics,
                            eventTexts[j][eventTable[event][2]]
                            [game.state[43]][1],
                            0, 10, fh - 2 * 74, 21, fw - 15, fonts[0], 0);
                }
            }
        }
    }

    public final void paintSoundPrompt(Image[] images) {
        drawSprites(images, ImageBank.sheets[29].frames[0], 0, fh, ImageBank.sheets[29].parts, (byte) 1, 0, 0, 29, 0, 0, fw, fh);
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

        drawRectOutline(
            40,
            60,
            160,
            200,
            0x00
        );
    }
}
