import com.nokia.mid.ui.FullCanvas;
import com.tencent.mbox.cp.InfoListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen layout assumes a 240x320 canvas; the clip bounds 240, 320 are passed to every drawSprites
 * call.
 */
public final class GameScreen extends FullCanvas implements InfoListener, Runnable {
    private GameState game;
    static Graphics graphics;
    private int menuIndex = 2;
    private Font[] fonts = FontTable.fonts;
    private int[] timeParts = {0, 0, 0};
    private int[] positionB = {0, 0};
    private int cursor = 0;

    // Draws the item menu: the item list with the active row highlighted, the count,
    // and a live description block for the item under the cursor.
    public final void drawItemDialog(Image[] gfx, byte selColumn, Sprite sprite, byte[] itemList, byte[][] curIndices, int[] itemCounts, String[][] texts) {
        drawSprites(gfx, ImageBank.pages[29].frames[3], 0, 320, ImageBank.pages[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        drawShadowedText("Вещи", 103, 13, 20, graphics, fonts[0], 16777215, 7213836, 0);
        drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0], 16777215, 7213836, 0);
        game.drawLayer(sprite.layers[0], 0, 0);
        // The bar y is given as 320 minus the row's top, so it lines up with text rows at 68 +
        // 26*i. For example, row 1 gives 320 - 93 = 227.
        drawSprites(gfx, ImageBank.pages[29].frames[21], 0, 320 - (67 + 26 * curIndices[0][1]), ImageBank.pages[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        // The length test keeps lists shorter than three rows from being read past their end. [2]
        // + i must still stay below itemList.length.
        for (int i = 0; i < 3 && i < itemList.length; i++) {
            drawSprites(gfx, ImageBank.pages[30].frames[game.itemIcons[itemList[curIndices[0][2] + i]]], 25, 320 - (67 + i * 26), ImageBank.pages[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
            if (i == curIndices[0][1]) {
                // The highlighted row is drawn in white (0xFFFFFF) with a shadow, and the other
                // rows are drawn plain. Anchor 17 is TOP|HCENTER.
                drawShadowedText(texts[4][itemList[curIndices[0][2] + i]], 105, 68 + i * 26, 17, graphics, fonts[0], 16777215, 0, 0);
            } else {
                drawText(texts[4][itemList[curIndices[0][2] + i]], 105, 68 + i * 26, 17, 0, fonts[0]);
            }
            // The count is looked up by item id, not by list position, so itemCounts must be
            // indexed over all ids.
            drawText("X" + itemCounts[itemList[curIndices[0][2] + i]], 149, 68 + i * 26, 20, 0, fonts[0]);
        }
        // Layer 10 is drawn after the rows, so it sits on top and follows the cursor row. Its
        // offset has the same 67 + 26*row as the bar.
        game.drawLayer(sprite.layers[10], 25, -(67 + 26 * curIndices[0][1]));
        paintScrollbar(gfx, 200, 49, curIndices[0][0], itemList.length);
        drawWrappedText(graphics, texts[5][itemList[curIndices[0][0]]], 0, 20, 197, 26, 205, fonts[0], 0);
        // The Ok soft key is offered only for ids 16–22 and 24–29. Id 23 and everything outside
        // these ranges get only Назад.
        if (itemList[curIndices[0][0]] >= 16 && itemList[curIndices[0][0]] <= 22 || itemList[curIndices[0][0]] >= 24 && itemList[curIndices[0][0]] <= 29) {
            drawSprites(gfx, ImageBank.pages[29].frames[15], 0, 320, ImageBank.pages[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawShadowedText(" Ок", 3, 301, 20, graphics, fonts[0], 16777215, 7213836, 0);
        }
        // Column 2 is the "use?" confirmation, drawn over the list, which stays painted
        // underneath.
        if (selColumn == 2) {
            drawSprites(gfx, ImageBank.pages[29].frames[20], 0, 320, ImageBank.pages[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawSprites(gfx, ImageBank.pages[29].frames[10], 0, 320, ImageBank.pages[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawSprites(gfx, ImageBank.pages[30].frames[game.itemIcons[itemList[curIndices[0][0]]]], 50, 200, ImageBank.pages[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
            drawText(texts[4][itemList[curIndices[0][0]]], 80, 122, 20, 0, fonts[0]);
            drawText("Использовать?", 120, 152, 17, 0, fonts[0]);
            drawSprites(gfx, ImageBank.pages[29].frames[15], 0, 320, ImageBank.pages[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawSprites(gfx, ImageBank.pages[29].frames[74], 0, 320, ImageBank.pages[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawShadowedText(" Ок", 3, 301, 20, graphics, fonts[0], 16777215, 7213836, 0);
            drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0], 16777215, 7213836, 0);
        }
        // Column 3 reports the outcome of using the item. The text depends on both the item id and
        // game.useResult (0, 1 or 2). Combinations with no case draw only the frame.
        if (selColumn == 3) {
            drawSprites(gfx, ImageBank.pages[29].frames[20], 0, 320, ImageBank.pages[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawSprites(gfx, ImageBank.pages[29].frames[10], 0, 320, ImageBank.pages[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            if (game.useResult == 0) {
                switch (itemList[curIndices[0][0]]) {
                    case 16:
                    case 17:
                    case 18:
                        drawText("Жизнь", 120, 122, 17, 0, fonts[0]);
                        // Life and magic show current/max from index 0 and 1.
                        drawText("" + game.hero.life[0] + "/" + game.hero.life[1], 120, 152, 17, 0, fonts[0]);
                        break;
                    case 19:
                        drawText("Пополнение магии", 120, 122, 17, 0, fonts[0]);
                        drawText("" + game.hero.magic[0] + "/" + game.hero.magic[1], 120, 152, 17, 0, fonts[0]);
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
            drawSprites(gfx, ImageBank.pages[29].frames[16], 0, 320, ImageBank.pages[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawShadowedText(" Ок", 3, 301, 20, graphics, fonts[0], 16777215, 7213836, 0);
        }
    }

    // Draws the stats tab. The page depends on the selected stat; afterwards the
    // scroll offset in positionB is advanced and wrapped.
    public final void drawStatsTab(Image[] gfx, Sprite sprite, byte[] statRows, byte[][] curIndices, String[][] texts) {
        drawSprites(gfx, ImageBank.pages[29].frames[5], 0, 320, ImageBank.pages[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        drawShadowedText("Стат", 179, 13, 20, graphics, fonts[0], 16777215, 7213836, 0);
        drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0], 16777215, 7213836, 0);
        game.drawLayer(sprite.layers[0], 0, 0);
        drawSprites(gfx, ImageBank.pages[29].frames[21], 0, 320 - (67 + 26 * curIndices[0][1]), ImageBank.pages[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        // Unlike the item list, this loop has no length guard. statRows needs at least three
        // entries from the window top onward.
        for (int i = 0; i < 3; i++) {
            if (i == curIndices[0][1]) {
                drawShadowedText(texts[8][statRows[curIndices[0][2] + i]], 104, 68 + i * 26, 17, graphics, fonts[0], 16777215, 0, 0);
            } else {
                drawText(texts[8][statRows[curIndices[0][2] + i]], 104, 68 + i * 26, 17, 0, fonts[0]);
            }
        }
        paintScrollbar(gfx, 200, 49, curIndices[0][0], statRows.length);
        // Sets the font and color that the plain graphics.drawString calls below rely on. Moving
        // it after them would draw with whatever style was left from before.
        setTextStyle(0, fonts[0]);
        switch (statRows[curIndices[0][0]]) {
            case 0:
                graphics.drawString("Время игры:", 15, 172, 20);
                // timeParts is a shared scratch array. splitTime must fill it right before its [1]
                // and [2] slots are read, or values from an earlier call would show.
                splitTime(game.playTime[1], timeParts);
                // Hours come straight from playTime[0]. Only the two lower fields come from
                // splitting playTime[1].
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
                drawClippedText(1, 15, 172, 210, 96, 172, "Убито: " + game.killsForPower[0], 0);
                drawClippedText(1, 15, 172, 210, 96, 196, "За 200 получите:", 0);
                drawClippedText(1, 70, 172, 210, 96, 220, "чары Сила I", 0);
                drawClippedText(1, 15, 172, 210, 96, 244, "За 500 получите:", 0);
                drawClippedText(1, 70, 172, 210, 96, 268, "чары Сила II", 0);
                drawClippedText(1, 15, 172, 210, 96, 292, "За 1000 получите:", 0);
                drawClippedText(1, 70, 172, 210, 96, 316, "чары Сила III", 0);
                break;
            case 3:
                graphics.drawString("Открыто: " + game.entriesPercent() + "%", 15, 172, 20);
                // The loop bound is fixed at 29, so entryFlags, texts[11] and texts[12] must each
                // hold at least 29 entries.
                for (int i = 0; i < 29; i++) {
                    if (game.entryFlags[i][0] == 0) {
                        // Each entry takes two 24-pixel lines, 2i and 2i+1. For example, i = 1
                        // lands at 244 and 268. Entries with flag 0 are drawn in red (0xFF0000)
                        // with their text from texts[12].
                        drawClippedText(1, 15, 196, 210, 72, 196 + (i << 1) * 24, texts[11][i], 16711680);
                        drawClippedText(1, 15, 196, 210, 72, 196 + ((i << 1) + 1) * 24, texts[12][i], 16711680);
                    } else {
                        drawClippedText(1, 15, 196, 210, 72, 196 + (i << 1) * 24, texts[11][i], 0);
                        drawClippedText(1, 15, 196, 210, 72, 196 + ((i << 1) + 1) * 24, "-открыто-", 0);
                    }
                }
                break;
            case 4:
                // The division is integer, so the percentage is truncated, not rounded.
                graphics.drawString("Изучено: " + game.masteryTotal() / 30 + "%", 15, 172, 20);
                for (int i = 0; i < 29; i++) {
                    drawClippedText(1, 15, 196, 210, 72, 196 + i * 24, "" + texts[11][i] + " " + game.mastery[i] + "%", 0);
                }
                break;
            case 5:
                graphics.drawString("Открыто: " + game.collectionPercent() + "%", 15, 172, 20);
                for (int i = 0; i < 10; i++) {
                    // Items not yet collected (value 0) are shown in red.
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
                // Boss best times use bossTimes slots 6 to 9, and only the two lower time fields
                // are shown.
                splitTime(game.bossTimes[6], timeParts);
                graphics.drawString("Лучшее время: " + padTwoDigits(timeParts[1]) + ":" + padTwoDigits(timeParts[2]), 15, 196, 20);
                graphics.drawString("Победа менее 30 сек:", 15, 220, 20);
                graphics.drawString("чары Цепь III", 70, 244, 20);
                break;
            case 8:
                graphics.drawString("Победа над Лилит", 15, 172, 20);
                splitTime(game.bossTimes[7], timeParts);
                graphics.drawString("Лучшее время: " + padTwoDigits(timeParts[1]) + ":" + padTwoDigits(timeParts[2]), 15, 196, 20);
                graphics.drawString("Победа менее 30 сек:", 15, 220, 20);
                graphics.drawString("чары Гнев III", 70, 244, 20);
                break;
            case 9:
                graphics.drawString("Победа над Смертью", 15, 172, 20);
                splitTime(game.bossTimes[8], timeParts);
                graphics.drawString("Лучшее время: " + padTwoDigits(timeParts[1]) + ":" + padTwoDigits(timeParts[2]), 15, 196, 20);
                graphics.drawString("Победа менее 30 сек:", 15, 220, 20);
                graphics.drawString("чары Силы IV", 70, 244, 20);
                break;
            case 10:
                graphics.drawString("Победа над Эмилией", 15, 172, 20);
                splitTime(game.bossTimes[9], timeParts);
                graphics.drawString("Лучшее время: " + padTwoDigits(timeParts[1]) + ":" + padTwoDigits(timeParts[2]), 15, 196, 20);
                graphics.drawString("Победа менее 30 сек:", 15, 220, 20);
                graphics.drawString("чары Опыта IV", 70, 244, 20);
                break;
            case 11:
                splitTime(game.bestTime[1], timeParts);
                graphics.drawString("Лучшее время: " + padTwoDigits(timeParts[1]) + ":" + padTwoDigits(timeParts[2]), 120, 196, 17);
                break;
            case 12:
                // Totals in this and the following cases are read from index 1 of their arrays.
                graphics.drawString("Убито врагов: " + game.enemiesKilled[1], 120, 196, 17);
                break;
            case 13:
                graphics.drawString("Лучшее комбо: " + game.bestCombo[1], 120, 196, 17);
                break;
            case 14:
                graphics.drawString("Нанесли критов: " + game.critsDealt[1], 120, 196, 17);
                break;
            case 15:
                graphics.drawString("Получено травм: " + game.hitsTaken[1], 120, 196, 17);
                break;
            case 16:
                graphics.drawString("Пройдено локаций: " + game.areasCleared[1], 120, 196, 17);
                break;
            default:
                break;
        }
        // This runs on every draw, whatever stat is selected. It advances 2 per frame and returns
        // to 0 once it reaches positionB[1] + 72. With positionB[1] at 0, that happens after 36
        // frames.
        positionB[0] += 2;
        if (positionB[0] >= positionB[1] + 72) {
            positionB[0] = 0;
        }
    }
}
