import com.nokia.mid.ui.FullCanvas;
import com.tencent.mbox.cp.InfoListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that draws the pause menu, hero sheet and weapon info through the shared
 * static graphics. All layout assumes a 240x320 screen.
 */
public final class GameCanvas extends FullCanvas implements InfoListener, Runnable {

    private GameState game;

    public boolean active;

    static Graphics graphics;

    private int menuIndex = 2;

    private int lineHeight;

    private Font[] fonts = FontTable.fonts;

    // Item skill names, indexed by the item's skill type.
    private String[] shopLabels = {"Молот", "Шквал", "ярость"};

    private int cursor = 0;

    private int baseY = 108;

    // Draws a number from the digit frames of sprite sheet 28.
    // align: 0 left, 1 right, 2 center.
    private void drawTileRow(Image[] images, int idx, int y, int value, int x, int rawY, int menuY, int align) {
        int digits = FontTable.digitCount(value);
        int drawX = x;
        // Right alignment places the last digit at x. Centre alignment shifts by half that
        // distance. With 3 digits and spacing 10, right alignment starts at x - 20 and centre at x
        // - 10.
        if (align == 1) drawX -= (digits - 1) * menuY;
        else if (align == 2) drawX -= ((digits - 1) * menuY) / 2;
        // Each pass takes one digit of value through FontTable.power and moves one spacing step to
        // the right.
        for (int i = 0; i < digits; i++) {
            int digit = (value % FontTable.power(digits + 1 - i)) / FontTable.power(digits - i);
            // Digit frames of sheet 28 start at frame 23, so digit d uses frame 23 + d.
            drawSprites(images, ImageBank.sprites[28].frames[digit + 23], drawX + i * menuY, 320 - rawY, ImageBank.sprites[28].tiles, (byte) 1, 0, 0, 28, 0, 0, 240, 320);
        }
    }

    // Draws a two-colour progress bar.
    private void drawBar(int x, int y, int value, int maxValue, int w, int h, int valueColor, int maxColor) {
        fillRectColored(x, y, value * w / h, 7, valueColor);
        fillRectColored(x, y + 1, value * w / h, 5, maxColor);
    }

    public final void drawMenu(Image[] images, Sprite sprite, byte[] menuRows, byte[] selected) {
        drawSprites(images, ImageBank.sprites[29].frames[0], 0, 320, ImageBank.sprites[29].tiles, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        game.drawPart(sprite.parts[15], 0, 0);
        String[] rowLabel = {"Чит-коды", "Карта", "Магазин", "Продолжить", "Справка", "Настройки", "Форум", "Выйти в меню"};
        // The highlight uses 64 + 26 * row so it lines up with the row text drawn at 66 + 26 * i.
        drawSprites(images, ImageBank.sprites[29].frames[21], 0, 320 - (64 + 26 * selected[0]), ImageBank.sprites[29].tiles, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        // rowLabel has eight entries, so menuRows must not be longer than eight.
        for (int i = 0; i < menuRows.length; i++) {
            // Anchor 17 is HCENTER | TOP, so labels are centred on x = 120.
            drawShadowedText(rowLabel[i], 120, 66 + i * 26, 17, graphics, fonts[0], 0x00FDFFCA, 0, 0);
        }
        if (game.locks[3] == 0) {
            // Row code 33 is the shop. Its label at y 118 (66 + 2 * 26) is redrawn grey while it
            // is selected and unavailable.
            if (menuRows[selected[0]] == 33) {
                // The message sits lineHeight above the bottom of the 320-pixel screen.
                drawText("Пока закрыто", 120, 320 - lineHeight, 17, 0x00FF0000, fonts[0]);
                drawText(rowLabel[2], 120, 118, 17, 0x003F3F3F, fonts[0]);
            }
        } else if (game.stage == 13 || game.stage == 16 || game.stage == 20 || game.stage == 23 || game.stage == 26 || game.stage == 29) {
            if (menuRows[selected[0]] == 33) {
                drawText("Не доступно", 120, 320 - lineHeight, 17, 0x00FF0000, fonts[0]);
                drawText(rowLabel[2], 120, 118, 17, 0x003F3F3F, fonts[0]);
            }
        }
        // These frames are drawn after the rows so they sit on top of the list.
        drawSprites(images, ImageBank.sprites[29].frames[16], 0, 320, ImageBank.sprites[29].tiles, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        drawSprites(images, ImageBank.sprites[29].frames[75], 0, 320, ImageBank.sprites[29].tiles, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        // Anchor 20 places Ok at the top left. Anchor 24 places Back at the top right, against the
        // right edge.
        drawShadowedText(" Ок", 3, 301, 20, graphics, fonts[0], 0x00FFFFFF, 0x006E130C, 0);
        drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0], 0x00FFFFFF, 0x006E130C, 0);
    }

    private void drawText(String text, int x, int run, int depth, int color, Font font) {
        setTextStyle(color, font);
        graphics.drawString(text, x, run, depth);
    }

    /**
     * The clip is reset to the whole 240x320 screen so a clip left by earlier drawing does not cut
     * the text.
     */
    private static void setTextStyle(int color, Font font) {
        graphics.setColor(color);
        graphics.setFont(font);
        graphics.setClip(0, 0, 240, 320);
    }

    public final void drawHeroStats(Image[] images, int[] equipBonuses, byte[][] itemData, PlayerStats stats) {
        drawSprites(images, ImageBank.sprites[29].frames[1], 0, 320, ImageBank.sprites[29].tiles, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        drawShadowedText("Герой", 21, 13, 20, graphics, fonts[0], 0x00FFFFFF, 0x006E130C, 0);
        drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0], 0x00FFFFFF, 0x006E130C, 0);
        drawSprites(images, ImageBank.sprites[33].frames[10], 0, 320, ImageBank.sprites[33].tiles, (byte) 1, 0, 0, 33, 0, 0, 240, 320);
        setTextStyle(0x00000000, fonts[0]);
        graphics.drawString("Уровень:" + stats.level[0] + " <", 98, 69, 20);
        graphics.drawString("Жизнь:" + stats.health[0] + "/" + stats.health[1], 98, 96, 20);
        graphics.drawString("Магия:" + stats.mana[0] + "/" + stats.mana[1], 98, 123, 20);
        int damage;
        damage = game.baseAttack[stats.equippedItem] * GameState.scale(game.skillPower[stats.weaponType] * game.multipliers[1][stats.weaponRank] / 100, stats.weaponLevel - 1) / GameState.scale(100, stats.weaponLevel - 1);
        // A negative result falls back to the fixed damage of the special ranks.
        if (damage < 0) {
            // The rank is read from row weaponType + 1 of itemData, one row past the weapon type.
            if (itemData[stats.weaponType + 1][11] == 8) damage = game.bonusA[stats.weaponType];
            else if (itemData[stats.weaponType + 1][11] == 6) damage = game.bonusB[stats.weaponType];
            else if (itemData[stats.weaponType + 1][11] == 7) damage = game.bonusC[stats.weaponType];
        }
        graphics.drawString("Урон: " + stats.attack[0] + "+" + damage, 43, 150, 20);
        graphics.drawString("Защита: " + stats.defense[0], 43, 177, 20);
        graphics.drawString("Опыт: " + stats.experience[0] + "/" + stats.experience[1], 43, 204, 20);
        // The percentage is 100 plus the weapon bonus, plus equipBonuses[2] when health is at most
        // a fifth of max, plus equipBonus[3] at full health, plus equipBonus[6] when status 115 is
        // 3 or less. With 19/100 health, 100 / 5 = 20 and 19 <= 20, so the low-health bonus
        // applies. With a max of 4, 4 / 5 = 0, so it applies only at 0 health.
        graphics.drawString("Сила оружия: " + (equipBonuses[0] + ((stats.health[0] <= stats.health[1] / 5) ? equipBonuses[2] : 0) + 100 + ((stats.health[0] == stats.health[1]) ? game.equipBonus[3] : 0) + ((game.statusCodes[115] <= 3) ? game.equipBonus[6] : 0)) + "%", 43, 231, 20);
        graphics.drawString("Сила магии: " + (equipBonuses[1] + ((stats.health[0] <= stats.health[1] / 5) ? equipBonuses[2] : 0) + 100 + ((stats.health[0] == stats.health[1]) ? game.equipBonus[3] : 0) + ((game.statusCodes[115] <= 3) ? game.equipBonus[6] : 0)) + "%", 43, 258, 20);
    }

    public final void drawItemInfo(Image[] images, byte context, byte kind, Sprite sprite, byte[][] itemData, int[] slotExp, byte[] checked, byte[][] selectedSlots, PlayerStats stats, String[][][] itemText) {
        drawSprites(images, ImageBank.sprites[29].frames[2], 0, 320, ImageBank.sprites[29].tiles, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        drawShadowedText("Меч", 62, 13, 20, graphics, fonts[0], 0x00FFFFFF, 0x006E130C, 0);
        drawShadowedText(" Ок", 3, 301, 20, graphics, fonts[0], 0x00FFFFFF, 0x006E130C, 0);
        drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0], 0x00FFFFFF, 0x006E130C, 0);
        drawSprites(images, ImageBank.sprites[29].frames[31], 0, 320, ImageBank.sprites[29].tiles, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        // Each itemData row holds the skill group at [1], level at [2], skill type at [9], stat
        // value at [10], rank at [11] and extra at [12]. A -1 at [10] or [12] means the item has
        // none.
        byte itemCode = checked[selectedSlots[0][0]];
        byte skillGroup = itemData[itemCode][1];
        byte rank = itemData[itemCode][11];
        byte statValue = itemData[itemCode][10];
        byte extra = itemData[itemCode][12];
        // -1 marks a slot with no rank, so findChecked ignores it.
        int[] iconIds = new int[3];
        iconIds[0] = -1;
        iconIds[1] = -1;
        iconIds[2] = -1;
        drawSprites(images, ImageBank.sprites[29].frames[21], 0, 257, ImageBank.sprites[29].tiles, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        drawSprites(images, ImageBank.sprites[29].frames[skillGroup + 35], 0, 315, ImageBank.sprites[29].tiles, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        if (itemCode == stats.equippedItem) {
            game.drawPart(sprite.parts[8], 0, 0);
        }
        game.drawPart(sprite.parts[1], 0, -4);
        drawSprites(images, ImageBank.sprites[30].frames[game.iconIndex[skillGroup]], 25, 257, ImageBank.sprites[30].tiles, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
        if (itemCode == stats.equippedItem) {
            // Ranks are stored from zero, so rank 0 is shown as "+1".
            drawShadowedText(itemText[0][1][skillGroup] + "+" + (rank + 1), 60, 65, 20, graphics, fonts[0], getRankColor(skillGroup), 0, 0);
            drawSprites(images, ImageBank.sprites[30].frames[73], 25, 257, ImageBank.sprites[30].tiles, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
        } else {
            drawShadowedText(itemText[0][1][skillGroup] + "+" + (rank + 1), 60, 65, 20, graphics, fonts[0], getRankColor(skillGroup), 0, 0);
        }
        int damage;
        damage = game.baseAttack[itemCode] * GameState.scale(game.skillPower[skillGroup] * game.multipliers[1][rank] / 100, itemData[itemCode][2] - 1) / GameState.scale(100, itemData[itemCode][2] - 1);
        // A negative result falls back to the fixed damage of the special ranks.
        if (damage < 0) {
            if (rank == 8) damage = game.bonusA[skillGroup];
            else if (rank == 6) damage = game.bonusB[skillGroup];
            else if (rank == 7) damage = game.bonusC[skillGroup];
        }
        drawText("<>" + damage, 170, 65, 20, 0, fonts[0]);
        drawText("Уровень:" + itemData[itemCode][2], 33, 215, 20, 0, fonts[0]);
        // Experience toward the next level shows only below level 4. From level 4 on it shows
        // "----".
        drawText("Опыт: " + (itemData[itemCode][2] < 4 ? (slotExp[itemCode] + "/" + game.expNeeded(itemData[itemCode][1], itemData[itemCode][2])) : "----"), 105, 215, 20, 0, fonts[0]);
        if (rank == 8) {
            // Crit is the group rate scaled by a percentage multiplier. For example, 20 * 150 /
            // 100 gives 30%.
            drawWrappedText(graphics, "Урон " + game.bonusA[skillGroup] + " / " + "Крит " + ((game.critRates[skillGroup][1] * game.multipliers[0][stats.weaponRank]) / 100) + "%", 0, 33, 214 + 27, 26, 174, fonts[0], 0);
        } else if (rank == 6 && skillGroup == 9) {
            drawWrappedText(graphics, "Урон " + game.bonusB[skillGroup] + " / " + "Крит " + ((game.critRates[skillGroup][1] * game.multipliers[0][stats.weaponRank]) / 100) + "%", 0, 33, 214 + 27, 26, 174, fonts[0], 0);
        } else if (rank == 7 && skillGroup == 9) {
            drawWrappedText(graphics, "Урон " + game.bonusC[skillGroup] + " / " + "Крит " + ((game.critRates[skillGroup][1] * game.multipliers[0][stats.weaponRank]) / 100) + "%", 0, 33, 214 + 27, 26, 174, fonts[0], 0);
        } else {
            // Other ranks use the general formula with scale exponent 3, the same as level 4 in
            // the level - 1 form of the damage line above.
            drawWrappedText(graphics, "Урон " + (game.baseAttack[itemCode] * GameState.scale(game.skillPower[skillGroup] * game.multipliers[1][rank] / 100, 3) / GameState.scale(100, 3)) + " / " + "Крит " + ((game.critRates[skillGroup][1] * game.multipliers[0][stats.weaponRank]) / 100) + "%", 0, 33, 214 + 27, 26, 174, fonts[0], 0);
        }
        if (statValue == -1) {
            if (extra == -1) {
                drawWrappedText(graphics, "нет навыка/" + itemText[0][13][skillGroup], 0, 33, 214 + 53, 26, 174, fonts[0], 0);
            } else {
                drawWrappedText(graphics, "нет навыка/" + itemText[0][13][skillGroup] + "+" + extra, 0, 33, 214 + 53, 26, 174, fonts[0], 0);
            }
        } else {
            if (extra == -1) {
                // The skill type at [9] indexes shopLabels, so it must be 0 to 2.
                drawWrappedText(graphics, shopLabels[itemData[itemCode][9]] + "+" + statValue + " / " + itemText[0][13][skillGroup], 0, 33, 214 + 53, 26, 174, fonts[0], 0);
            } else {
                drawWrappedText(graphics, shopLabels[itemData[itemCode][9]] + "+" + statValue + " / " + itemText[0][13][skillGroup] + "+" + extra, 0, 33, 214 + 53, 26, 174, fonts[0], 0);
            }
        }
        for (int i = 0; i < 3; i++) {
            // Slot i keeps its state at byte 3 + 2i, where -1 means locked and 0 means empty. Its
            // enchant id is at byte 4 + 2i.
            if (itemData[itemCode][3 + (i << 1)] == -1) {
                drawSprites(images, ImageBank.sprites[30].frames[72], 135 + i * 26, 220, ImageBank.sprites[30].tiles, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
                drawSprites(images, ImageBank.sprites[30].frames[72], 100, 320 - (134 + i * 26), ImageBank.sprites[30].tiles, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
                drawText("закрыто", 130, 143 + i * 26 - 7, 20, 0, fonts[0]);
            } else if (itemData[itemCode][3 + (i << 1)] == 0) {
                drawSprites(images, ImageBank.sprites[30].frames[72], 135 + i * 26, 220, ImageBank.sprites[30].tiles, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
                drawSprites(images, ImageBank.sprites[30].frames[72], 100, 320 - (134 + i * 26), ImageBank.sprites[30].tiles, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
                drawText("нет чар", 130, 143 + i * 26 - 7, 20, 0, fonts[0]);
            } else {
                if (i == 0) {
                    // Each rank has three frames, one per slot position. For example, rank 2 in
                    // slot 1 uses frame 23 + 2 * 3 = 29.
                    drawSprites(images, ImageBank.sprites[29].frames[22 + GameState.rankOf(itemData[itemCode][3 + (i << 1) + 1]) * 3], 0, 320, ImageBank.sprites[29].tiles, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                } else if (i == 1) {
                    drawSprites(images, ImageBank.sprites[29].frames[23 + GameState.rankOf(itemData[itemCode][3 + (i << 1) + 1]) * 3], 0, 320, ImageBank.sprites[29].tiles, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                } else if (i == 2) {
                    drawSprites(images, ImageBank.sprites[29].frames[24 + GameState.rankOf(itemData[itemCode][3 + (i << 1) + 1]) * 3], 0, 320, ImageBank.sprites[29].tiles, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                }
                drawSprites(images, ImageBank.sprites[30].frames[game.iconRow[itemData[itemCode][3 + i * 2 + 1]]], 135 + i * 26, 220, ImageBank.sprites[30].tiles, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
                drawSprites(images, ImageBank.sprites[30].frames[game.iconRow[itemData[itemCode][3 + i * 2 + 1]]], 100, 320 - (134 + i * 26), ImageBank.sprites[30].tiles, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
                drawShadowedText(itemText[0][6][itemData[itemCode][3 + (i << 1) + 1]], 130, 143 + i * 26 - 7, 20, graphics, fonts[0], colorForLevel(itemData[itemCode][3 + (i << 1) + 1]), 0, 0);
                // Only filled slots record a rank. Locked and empty slots stay at -1 for
                // findChecked.
                iconIds[i] = GameState.rankOf(itemData[itemCode][3 + (i << 1) + 1]);
            }
        }
        drawSprites(images, ImageBank.sprites[29].frames[16], 0, 320, ImageBank.sprites[29].tiles, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        drawShadowedText(" Ок", 3, 301, 20, graphics, fonts[0], 0x00FFFFFF, 0x006E130C, 0);
        if (GameState.findChecked(iconIds) != -1) {
            drawSprites(images, ImageBank.sprites[29].frames[45 + GameState.findChecked(iconIds)], 0, 320, ImageBank.sprites[29].tiles, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            game.selectedSkill = GameState.findChecked(iconIds);
            // The range check keeps the lookup inside the label table. A findChecked result of -1
            // is already excluded above.
            if (game.selectedSkill >= 0 && game.selectedSkill <= 26) {
                drawShadowedText("" + menuLabels[game.selectedSkill], 60, 160, 17, graphics, fonts[0], 0x00FFFFFF, 0x00000000, 0);
            }
        }
        game.drawPart(sprite.parts[11], 40, -265);
        // Context 3 draws a message box over the info screen. The bottom bar and Ok are redrawn so
        // they stay above it.
        if (context == 3) {
            drawSprites(images, ImageBank.sprites[29].frames[20], 0, 320, ImageBank.sprites[29].tiles, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            switch (kind) {
                case 0:
                    drawSprites(images, ImageBank.sprites[29].frames[10], 0, 320, ImageBank.sprites[29].tiles, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                    drawText("Экипирован", 120, 142, 17, 0x00000000, fonts[0]);
                    drawSprites(images, ImageBank.sprites[29].frames[16], 0, 320, ImageBank.sprites[29].tiles, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                    drawShadowedText(" Ок", 3, 301, 20, graphics, fonts[0], 0x00FFFFFF, 0x006E130C, 0);
                    return;
                case 1:
                    drawSprites(images, ImageBank.sprites[29].frames[10], 0, 320, ImageBank.sprites[29].tiles, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                    drawText("Уже оборудован", 120, 142, 17, 0x00000000, fonts[0]);
                    drawSprites(images, ImageBank.sprites[29].frames[16], 0, 320, ImageBank.sprites[29].tiles, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                    drawShadowedText(" Ок", 3, 301, 20, graphics, fonts[0], 0x00FFFFFF, 0x006E130C, 0);
                    break;
            }
        }
    }
}
