import com.nokia.mid.ui.FullCanvas;
import com.tencent.mbox.cp.InfoListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that paints the game's screens. Every draw method paints through the static Graphics g,
 * which must be set before it is called.
 */
public final class GameScreen extends FullCanvas implements InfoListener, Runnable {

    private int lineHeight;
    private Font fonts[] = FontTable.fonts;

    /**
     * Marker pulse size, kept in 2..10 by drawLevelMap.
     */
    private int pulse = 2;

    /**
     * Shop screen. Mode 0 is the item list and mode 1 the quantity and sum view. Mode 2 adds a
     * sell confirmation and mode 3 a message box over one of those two views. Entries at or past
     * plainItems.length refer to equipment rows.
     */
    public final void drawShop(Image[] images, Sprite sprite, byte messageType, int itemCounts[], byte plainItems[], byte entries[], byte equipment[][], byte mode, byte cursor[][], PlayerStats playerStats
            , String texts[][]) {
        drawSprites(images, ImageBank.spriteSets[29].frames[7], 0, 320, ImageBank.spriteSets[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        drawShadowedText("Купи", 64, 13, 20, g, fonts[0], 0xd1d1d1, 0x505050, 0);
        drawShadowedText("Прод", 129, 13, 20, g, fonts[0], 0xffffff, 0x6e130c, 0);
        drawShadowedText(" Ок", 3, 301, 20, g, fonts[0], 0xffffff, 0x6e130c, 0);
        drawShadowedText("Назад", 237, 301, 24, g, fonts[0], 0xffffff, 0x6e130c, 0);
        // entries past the plain items are pieces of equipment
        boolean flag = cursor[0][0] >= plainItems.length;
        short tmp = cursor[0][0];
        int itemIndex;
        int dataIndex;
        if (tmp >= plainItems.length) {
            // An equipment entry indexes a row of equipment, and its picture and name index is 6
            // plus the row's column 1. Type 2 gives index 8 into texts[4] and partIndex. dataIndex
            // keeps the row itself for stats and cost.
            itemIndex = 6 + equipment[entries[cursor[0][0]]][1];
        } else {
            itemIndex = entries[cursor[0][0]];
        }
        if (tmp >= plainItems.length) {
            dataIndex = entries[cursor[0][0]];
        } else {
            dataIndex = itemIndex;
        }
        // Mode 0 is the list. Modes 2 and 3 draw their dialog over the list, except when the
        // cursor is on plain item 21 or 22, which use the quantity view instead.
        if (mode == 0 || (mode == 2 || mode == 3) && !(!flag && entries[cursor[0][0]] >= 21 && entries[cursor[0][0]] <= 22)) {
            byte equipType;
            int bagOffset;
            int count;
            int rowItem;
            String stringNames;
            String s;

            state.drawPart(sprite.parts[0], 0, 0);
            drawText("Цена", 169, 43, 17, 0, fonts[0]);
            if (flag) {
                equipType = equipment[entries[cursor[0][0]]][1];

                stringNames = "В сумке: ";

                bagOffset = 6;

                count = itemCounts[bagOffset + equipType];

                s = stringNames + count;
            } else {
                s = "В сумке: " + itemCounts[entries[cursor[0][0]]];
            }
            drawText(s, 123, 173, 20, 0, fonts[0]);
            // The highlight bar moves 26 px per row: row 1 gives 320 - 93 = 227.
            drawSprites(images, ImageBank.spriteSets[29].frames[21], 0, 320 - (67 + 26 * cursor[0][1]), ImageBank.spriteSets[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            // cursor[0][0] is the absolute entry, cursor[0][2] the first visible entry and
            // cursor[0][1] the highlighted row within a three-row window. The loop stops early
            // when the list ends.
            for (int row = 0; row < 3 && cursor[0][2] + row < entries.length; row++) {
                final boolean flag2 = cursor[0][2] + row >= plainItems.length;
                if (flag2) {
                    rowItem = 6 + equipment[entries[cursor[0][2] + row]][1];
                } else {
                    rowItem = entries[cursor[0][2] + row];
                }
                final int rowData;
                if (flag2) {
                    rowData = entries[cursor[0][2] + row];
                } else {
                    rowData = rowItem;
                }

                drawSprites(images, ImageBank.spriteSets[30].frames[state.partIndex[rowItem]], 25, 320 - (67 + row * 26), ImageBank.spriteSets[30].layout, (byte) 1, 0, 0, 30, 0, 0, 240, 320);

                if (row == cursor[0][1]) {
                    final int color;
                    if (flag2) {
                        color = getRankColor(equipment[rowData][1]);
                    } else {
                        color = 0xffffff;
                    }
                    if (flag2) {
                        // Column 11 is shown one higher, so a stored 0 reads "+1".
                        drawShadowedText(texts[4][rowItem] + "+" + (equipment[rowData][11] + 1), 105, 68 + row * 26, 17, g, fonts[0], color, 0, 0);


                    } else {
                        drawShadowedText(texts[4][rowItem], 105, 68 + row * 26, 17, g, fonts[0], color, 0, 0);
                    }
                } else {
                    final int color = flag2 ? getRankColor(equipment[rowData][1]) : 0xffffff;
                    if (flag2) {
                        drawShadowedText(texts[4][rowItem] + "+" + (equipment[rowData][11] + 1), 105, 68 + row * 26, 17, g, fonts[0], color, 0, 0);

                    } else {
                        drawShadowedText(texts[4][rowItem], 105, 68 + row * 26, 17, g, fonts[0], color, 0, 0);
                    }
                }
                // The first argument is 1 for equipment rows and 0 for plain items.
                drawText("" + state.formatCost(flag2 ? 1 : 0, (byte) rowData, 1), 169, 68 + row * 26, 17, 0, fonts[0]);
            }
            state.drawPart(sprite.parts[10], 25, -(67 + 26 * cursor[0][1]));
            paintScrollbar(images, 200, 49, cursor[0][0], entries.length);
            if (flag) {
                drawWrappedText(g, "Урон " + state.enemyNames[dataIndex] + " / " + texts[3][equipment[dataIndex][1]], 0, 20, 198, 26, 205, fonts[0], 0);
                final byte bonus = equipment[dataIndex][10];
                final byte extra = equipment[dataIndex][12];
                final byte kind = equipment[dataIndex][1];
                // A value of -1 in column 10 or 12 means "none". With no skill the text reads "нет
                // навыка".
                if (bonus == -1) {
                    if (extra == -1) {
                        drawWrappedText(g, "нет навыка/" + state.skillNames[1][0][13][kind], 0, 20, 224, 26, 200, fonts[0], 0);
                    } else {
                        drawWrappedText(g, "нет навыка/" + state.skillNames[1][0][13][kind] + "+" + extra, 0, 20, 224, 26, 200, fonts[0], 0);
                    }
                } else if (extra == -1) {
                    // shopLabels has three entries, so column 9 must be 0 to 2 whenever column 10
                    // is not -1.
                    drawWrappedText(g, shopLabels[equipment[dataIndex][9]] + "+" + bonus + " / " + state.skillNames[1][0][13][kind], 0, 20, 224, 26, 200, fonts[0], 0);
                } else {
                    drawWrappedText(g, shopLabels[equipment[dataIndex][9]] + "+" + bonus + " / " + state.skillNames[1][0][13][kind] + "+" + extra, 0, 20, 224, 26, 200, fonts[0], 0);
                }
            } else {
                drawWrappedText(g, texts[5][itemIndex], 0, 20, 198, 26, 205, fonts[0], 0);
            }
            drawText("" + playerStats.totals[0], 80, 264, 20, 0, fonts[0]);
        } else if (mode == 1 || (mode == 2 || mode == 3) && itemIndex >= 21 && itemIndex <= 22) {
            drawSprites(images, ImageBank.spriteSets[30].frames[state.partIndex[itemIndex]], 28, 260, ImageBank.spriteSets[30].layout, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
            drawText("" + texts[4][itemIndex] + "    " + state.formatCost(0, (byte) dataIndex, 1), 52, 68, 20, 0, fonts[0]);
            drawText("Количество:", 33, 94, 20, 0, fonts[0]);
            state.drawPart(sprite.parts[7], 0, 0);
            drawText("" + state.counters[8], 114, 145, 17, 0, fonts[0]);
            drawText("Сумма: " + state.formatCost(0, (byte) dataIndex, state.counters[8]), 33, 199, 20, 0, fonts[0]);
            drawText("В наличии: " + itemCounts[entries[cursor[0][0]]], 33, 226, 20, 0, fonts[0]);
            drawText("" + playerStats.totals[0], 80, 264, 20, 0, fonts[0]);
        }
        if (mode == 2) {
            drawSprites(images, ImageBank.spriteSets[29].frames[20], 0, 320, ImageBank.spriteSets[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawSprites(images, ImageBank.spriteSets[29].frames[11], 0, 320, ImageBank.spriteSets[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawText("Вы продаёте " + state.counters[8] + " шт:", 120, 93, 17, 0, fonts[0]);
            drawSprites(images, ImageBank.spriteSets[30].frames[state.partIndex[itemIndex]], 59, 201, ImageBank.spriteSets[30].layout, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
            drawText(texts[4][itemIndex], 87, 119, 20, 0, fonts[0]);
            drawText("На сумму: " + playerStats.totals[1], 120, 145, 17, 0, fonts[0]);
            drawText("Продать?", 120, 171, 17, 0, fonts[0]);
            drawSprites(images, ImageBank.spriteSets[29].frames[73], 0, 320, ImageBank.spriteSets[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawSprites(images, ImageBank.spriteSets[29].frames[74], 0, 320, ImageBank.spriteSets[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawShadowedText(" Ок", 3, 301, 20, g, fonts[0], 0xffffff, 0x6e130c, 0);
            drawShadowedText("Назад", 237, 301, 24, g, fonts[0], 0xffffff, 0x6e130c, 0);
        }
        if (mode == 3) {
            drawSprites(images, ImageBank.spriteSets[29].frames[20], 0, 320, ImageBank.spriteSets[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawSprites(images, ImageBank.spriteSets[29].frames[10], 0, 320, ImageBank.spriteSets[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            String[][] messages = {
                    {"Прод"}, {"Экипирован.", "Нельзя продать."}
            };
            // Type 1 has two lines placed at 126 and 154 around the centre line 144. Any other
            // type must be 0, because messages has only two rows.
            if (messageType == 1) {
                drawText(messages[messageType][0], 120, 126, 17, 0, fonts[0]);
                drawText(messages[messageType][1], 120, 154, 17, 0, fonts[0]);
            } else {
                drawText(messages[messageType][0], 120, 144, 17, 0, fonts[0]);
            }
            drawSprites(images, ImageBank.spriteSets[29].frames[16], 0, 320, ImageBank.spriteSets[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawShadowedText(" Ок", 3, 301, 20, g, fonts[0], 0xffffff, 0x6e130c, 0);
        }
    }

    public final void drawLevelMap(Image[] images, int mode, Sprite sprite, byte rooms[], byte doors[][], byte visited[], byte roomSizes[], int playerX, int playerY, int scrollX,
                                   int scrollY) {
        drawSprites(images, ImageBank.spriteSets[29].frames[18], 0, 320, ImageBank.spriteSets[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        g.setColor(0xd0a460);
        g.setClip(21, 33, 202, 206);
        for (int index = 0; index < rooms.length; index += 5) {
            // rooms holds 5 bytes per room: a type index, x, y, an unread byte, and a kind at +4.
            // roomSizes holds one width,height pair per type, hence the index type * 2.
            byte sizeNumber = roomSizes[(rooms[index] << 1)];
            byte sizeNumber2 = roomSizes[(rooms[index] << 1) + 1];
            g.setColor(0xffffff);
            // Shift binds looser than addition, so this is (room x - scrollX) * 16. Each map cell
            // is 16 px, with origin (113, 142) and y growing upward: a room one cell right of
            // scrollX starts at x 129. This first pass paints white rectangles 2 px larger on each
            // side, and the fill below covers their middle, so the two passes must stay in this
            // order to leave a white border.
            g.fillRect(113 + (rooms[index + 1] - scrollX << 4) - 2, 142 - (rooms[index + 2] - scrollY + sizeNumber2 << 4) - 2
                    , (sizeNumber << 4) + 4, (sizeNumber2 << 4) + 4);
        }
        for (int index_2 = 0; index_2 < rooms.length; index_2 += 5) {
            byte width = roomSizes[(rooms[index_2] << 1)];
            byte height = roomSizes[(rooms[index_2] << 1) + 1];
            g.setColor(0x3f3f3f);
            // Unvisited rooms stay dark grey. Visited rooms take their colour from the kind byte:
            // 3 is red and 2 is blue, matching the boss and save legend entries below; 1 is
            // orange, matching portal; 0 is green.
            if (visited[index_2 / 5] == 1) {
                if (rooms[index_2 + 4] == 0) {
                    g.setColor(0x9f3c);
                }
                if (rooms[index_2 + 4] == 1) {
                    g.setColor(0xffb700);
                }
                if (rooms[index_2 + 4] == 2) {
                    g.setColor(0x3db4eb);
                }
                if (rooms[index_2 + 4] == 3) {
                    g.setColor(0xff0000);
                }
            }
            g.fillRect(113 + (rooms[index_2 + 1] - scrollX << 4), 142 - (rooms[index_2 + 2] - scrollY + height << 4), width << 4, height << 4);
            if (visited[index_2 / 5] == 1) {
                g.setColor(0xffffff);
                g.drawRect(113 + (rooms[index_2 + 1] - scrollX << 4), 142 - (rooms[index_2 + 2] - scrollY + height << 4), width << 4, height << 4);
            }
        }
        // door flags: 8 and 4 mark vertical segments, 1 and 2 horizontal ones
        for (int index_3 = 0; index_3 < rooms.length; index_3 += 5) {
            // doors[type] holds 3 bytes per door: cell x and y inside the room, then a flag byte.
            // Doors are drawn only for visited rooms.
            for (int index_4 = 0; index_4 < doors[rooms[index_3]].length; index_4 += 3) {
                if (visited[index_3 / 5] != 0) {
                    byte x = doors[rooms[index_3]][index_4];
                    byte y = doors[rooms[index_3]][index_4 + 1];
                    if ((doors[rooms[index_3]][index_4 + 2] & 0x8) == 8) {
                        int x1, x2;
                        // Flag 8 sits on the cell's right edge (x + 1), flag 4 on its left edge,
                        // flag 1 on its top edge (y + 1, since y grows upward) and flag 2 on its
                        // bottom edge. Each segment is inset 3 px and capped with short white
                        // ticks.
                        x1 = x2 = 113 + (rooms[index_3 + 1] + x + 1 - scrollX << 4);
                        int y1 = 142 - (rooms[index_3 + 2] + y + 1 - scrollY << 4) + 3;
                        int y2 = 142 - (rooms[index_3 + 2] + y - scrollY << 4) - 3;
                        g.setColor(0x6086);
                        g.drawLine(x1, y1, x2, y2);
                        g.setColor(0xffffff);
                        g.drawLine(x1 - 1, y1, x1 + 1, y1);
                        g.drawLine(x1 - 1, y2, x1 + 1, y2);
                    }
                    if ((doors[rooms[index_3]][index_4 + 2] & 0x4) == 4) {
                        int x1, x2;
                        x1 = x2 = 113 + (rooms[index_3 + 1] + x - scrollX << 4);
                        int y1 = 142 - (rooms[index_3 + 2] + y + 1 - scrollY << 4) + 3;
                        int y2 = 142 - (rooms[index_3 + 2] + y - scrollY << 4) - 3;
                        g.setColor(0x6086);
                        g.drawLine(x1, y1, x2, y2);
                        g.setColor(0xffffff);
                        g.drawLine(x1 - 1, y1, x1 + 1, y1);
                        g.drawLine(x1 - 1, y2, x1 + 1, y2);
                    }
                    if ((doors[rooms[index_3]][index_4 + 2] & 0x1) == 1) {
                        int x1 = 113 + (rooms[index_3 + 1] + x - scrollX << 4) + 3;
                        int x2 = 113 + (rooms[index_3 + 1] + x + 1 - scrollX << 4) - 3;
                        int y1, y2;
                        y1 = y2 = 142 - (rooms[index_3 + 2] + y + 1 - scrollY << 4);
                        g.setColor(0x6086);
                        g.drawLine(x1, y1, x2, y2);
                        g.setColor(0xffffff);
                        g.drawLine(x1, y1, x1, y2);
                        g.drawLine(x2, y1, x2, y2);
                    }
                    if ((doors[rooms[index_3]][index_4 + 2] & 0x2) == 2) {
                        int x1 = 113 + (rooms[index_3 + 1] + x - scrollX << 4) + 3;
                        int x2 = 113 + (rooms[index_3 + 1] + x + 1 - scrollX << 4) - 3;
                        int y1, y2;
                        y1 = y2 = 142 - (rooms[index_3 + 2] + y - scrollY << 4);
                        g.setColor(0x6086);
                        g.drawLine(x1, y1, x2, y2);
                        g.setColor(0xffffff);
                        g.drawLine(x1, y1, x1, y2);
                        g.drawLine(x2, y1, x2, y2);
                    }
                }
            }
        }
        g.setColor(0xff0000);
        // Player coordinates run 320 units per cell, so (p * 16) / 320 gives map pixels: playerX
        // 640 is 32 px, two cells. 320 - ... - 178 equals the room origin of 142.
        int cx = 113 + ((playerX << 4) / 320 - (scrollX << 4));
        int cy = 320 - ((playerY << 4) / 320 - (scrollY << 4)) - 178;
        g.fillRect(cx, cy, 2, 2);
        // pulse steps 2, 4, … 10, then wraps to 2, one step per paint, so the player marker
        // throbs.
        FontTable.drawMarker(cx, cy, pulse, 0xffffff, g);
        pulse += 2;
        if (pulse > 10) {
            pulse = 2;
        }
        // Mode 0 shows the legend, percent explored and a back label. Mode 1 shows only the key
        // hint.
        if (mode == 0) {
            fillRectColored(0, 257, 240, 63, 0);
            g.setColor(0xff0000);
            g.fillRect(2, 276, 12, 12);
            g.setColor(0x3db4eb);
            g.fillRect(62, 276, 12, 12);
            g.setColor(0xffb700);
            g.fillRect(122, 276, 12, 12);
            g.setColor(0xd0a460);
            g.drawString("босс", 17, 276, 20);
            g.drawString("запись", 77, 276, 20);
            g.drawString("портал", 137, 276, 20);
            g.drawString("Изучено: " + state.studyPercents[state.studyIndex] + "%", 120, 319, 33);
            drawSprites(images, ImageBank.spriteSets[29].frames[75], 0, 320, ImageBank.spriteSets[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawShadowedText("Назад", 237, 301, 24, g, fonts[0], 0xffffff, 0x6e130c, 0);
            state.drawPart(sprite.parts[5], 0, 0);
        } else if (mode == 1) {
            drawText("0 - карта уровня", 120, 260, 17, 0xffffff, fonts[0]);
        }
    }

    public final void drawMainMenu(byte menuState[][], int mode, Sprite sprite, Image[] images, Image[] cursorImages) {
        // A positive counters[34] selects mainMenuLabels. The game-centre item then sits at index
        // 5, against 4 in optionMenuLabels.
        if (state.counters[34] > 0) {
            activeTexts = mainMenuLabels;
        } else {
            activeTexts = optionMenuLabels;
        }
        state.drawPart(sprite.parts[3], 120, -160);
        if (state.counters[73] == 1) {
            state.drawPart(sprite.parts[1], 120, -160);
            if (state.counters[34] > 0) {
                if (menuState[0][0] == 5) {
                    drawText("" + GameMIDlet.GameCenterName, 120, 268, 17, 0xff0000, FontTable.fonts[0]);
                }
            } else if (menuState[0][0] == 4) {
                drawText("" + GameMIDlet.GameCenterName, 120, 268, 17, 0xff0000, FontTable.fonts[0]);
            }
            drawText(activeTexts[menuState[0][0]], 120, 268, 17, 0xffffff, fonts[0]);
            if (mode == 1) {
                drawRestartConfirm();
            }
        } else {
            state.drawPart(sprite.parts[0], 120, -160);
        }
        // frameCounter cycles 0 to 9 and is static, so every instance shares it. The cursor image
        // alternates on each paint through % 2.
        if (++frameCounter >= 10) {
            frameCounter = 0;
        }
        if (mode != 1) {

            // Anchor 40 is BOTTOM | RIGHT, pinning the image to the bottom-right corner (238,
            // 318).
            g.drawImage(cursorImages[frameCounter % 2], 238, 318, 40);
        }
    }

    public final void drawSaveScreen(Image[] images, int step) {
        if (step == 0) {
            drawSprites(images, ImageBank.spriteSets[29].frames[20], 0, 320, ImageBank.spriteSets[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawSprites(images, ImageBank.spriteSets[29].frames[10], 0, 320, ImageBank.spriteSets[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawShadowedText("Запись...", 120, 144, 17, g, fonts[0], 0xffffff, 0, 0);
            return;
        }
        if (step == 1) {
            drawSprites(images, ImageBank.spriteSets[29].frames[20], 0, 320, ImageBank.spriteSets[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawSprites(images, ImageBank.spriteSets[29].frames[10], 0, 320, ImageBank.spriteSets[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            // The two lines sit half a line height plus 2 above and below y 144.
            drawShadowedText("Игра", 120, 144 - (lineHeight + 4) / 2, 17, g, fonts[0], 0xffffff, 0, 0);
            drawShadowedText("сохранена", 120, 144 + (lineHeight + 4) / 2, 17, g, fonts[0], 0xffffff, 0, 0);
        }
    }

    public final void drawLevelUp(Image[] images, Sprite sprite, ImageBank levelInfo) {
        drawSprites(images, ImageBank.spriteSets[29].frames[12], 0, 320, ImageBank.spriteSets[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        state.drawPart(sprite.parts[4], 0, 0);
        drawShadowedText("Новый уровень!", 120, 90, 17, g, fonts[0], 0xffffff, 0, 0);
        // In each line, index 2 is shown before the arrow and index 0 after it. The # sequences
        // are markup for drawWrappedText.
        String s = "Уровень:" + levelInfo.levels[2] + "-->#2" + levelInfo.levels[0] + "#n#0"
                + "жизнь:" + levelInfo.lives[2] + "-->#2" + levelInfo.lives[0] + "#n#0"
                + "магия:" + levelInfo.magic[2] + "-->#2" + levelInfo.magic[0] + "#n#0"
                + "урон:" + levelInfo.damage[2] + "-->#2" + levelInfo.damage[0] + "#n#0"
                + "защита:" + levelInfo.armor[2] + "-->#2" + levelInfo.armor[0];
        drawWrappedText(g, s, 0, 35, 114, 24, 370, fonts[0], 0);
    }

    private String[] activeTexts = new String[0];
    private static int frameCounter = 0;

    private GameState state;
    public boolean finished;
    static Graphics g;
    private long lastTime;
    private String[] shopLabels = {
            "Молот", "Шквал", "ярость"
    };
    private int current = 0;
    private int offset = 108;

}
