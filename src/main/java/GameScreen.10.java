import com.nokia.mid.ui.FullCanvas;
import com.tencent.mbox.cp.InfoListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements InfoListener, Runnable {

    /**
     * Every draw in this class goes through this shared context, so it must be set before
     * drawShopPage runs.
     */
    static Graphics graphics;

    private GameState state;
    public boolean finished;
    private int menuIndex = 2;
    private Font[] fonts = Assets.fonts;

    /**
     * timeParts is a scratch buffer reused by splitTime every frame instead of allocating a new
     * one.
     */
    private int[] timeParts = {0, 0, 0};
    private int[] positionA = {0, 0};
    /**
     * positionC[0] is the goal text scroll offset and positionC[1] its wrap point, which is
     * recomputed every frame.
     */
    private int[] positionC = new int[2];

    private int cursor = 0;
    private int baseY = 108;
    private int blinkFrame = 0;

    /**
     * Draws the enchantment shop for the given page and mode: first the weapon view or the
     * enchantment list, then any dialog over it, then the soft key labels.
     */
    public final void drawShopPage(Image[] images, byte[][] layout, byte[] items,
                             Scene shopState, short[][] unlocks, byte page, byte mode,
                             byte[][] selection, Hero character, String[][] names) {
        // The list shows three rows, or two when there are fewer than three items. Rows read items
        // from selection[1][2] onwards, so items must hold selection[1][2] + visibleItems entries.
        int visibleItems = (items.length < 3) ? 2 : 3;

        // The weapon view is drawn for page 0, for page 3 dialogs with mode 1 to 6, and under the
        // page 2 "remove all" confirmation.
        if (page == 0 || ((page == 3 && mode > 0 && mode <= 6) || (page == 2 && mode == 1))) {
            // Weapon view with its three enchantment slots
            drawSprites(images, SpriteData.sets[29].frames[9], 0, 320, SpriteData.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawShadowedText("Чары (чит)", 120, 13, 17, graphics, fonts[0], 16777215, 7213836, 0);
            drawSprites(images, SpriteData.sets[29].frames[35 + character.weapon], 0, 320, SpriteData.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            state.drawElement(shopState.elements[12], -5, -62);
            // Sprite calls pass y as 320 minus the row position. Row 1 passes 154 for the bar and
            // sits next to text at 142 + 26 = 168.
            drawSprites(images, SpriteData.sets[29].frames[21], 0, 320 - (140 + 26 * selection[0][1]), SpriteData.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawSprites(images, SpriteData.sets[29].frames[31], 0, 320, SpriteData.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawSprites(images, SpriteData.sets[30].frames[state.weaponIcons[character.weapon]], 24, 254, SpriteData.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
            drawShadowedText(new StringBuffer().append(names[1][character.weapon]).append("+").append(character.upgrade + 1).toString(),
                    94, 70, 17, graphics, fonts[0], getRankColor(character.weapon), 0, 0);

            // Price is basePower[itemRow] × (weaponBonus × upgradeRate / 100)^(tier − 1) /
            // 100^(tier − 1), reading power(b, n) as b to the n, so the bonus works as a
            // percentage per tier above 1. For example, base 50, a bonus term of 120 and tier 3
            // give 50 × 14400 / 10000 = 72. The product grows fast with tier.
            int price = state.basePower[character.itemRow] * GameState.power(
                    state.weaponBonus[character.weapon] * state.upgradeRates[1][character.upgrade] / 100, character.tier - 1)
                    / GameState.power(100, character.tier - 1);
            // Negative result: take the fixed value for the weapon's type instead
            if (price < 0) {
                // Column 11 of the weapon's layout row (weapon + 1) picks the fallback table. Any
                // type other than 6, 7 or 8 leaves the negative price as it is, and that value is
                // shown.
                if (layout[character.weapon + 1][11] == 8) price = state.typeEightPower[character.weapon];
                else if (layout[character.weapon + 1][11] == 6) price = state.typeSixPower[character.weapon];
                else if (layout[character.weapon + 1][11] == 7) price = state.typeSevenPower[character.weapon];
            }

            drawText(new StringBuffer().append("<>").append(price).toString(), 158, 70, 20, 0, fonts[0]);

            for (int slot = 0; slot < 3; ++slot) {
                // Each slot uses two layout columns: 3 + 2·slot holds the state (−1 locked, 0
                // empty, anything else filled), and the next column holds the enchantment id. Slot
                // 2 therefore reads columns 7 and 8.
                if (layout[character.itemRow][3 + (slot << 1)] == -1) {
                    drawSprites(images, SpriteData.sets[30].frames[72], 140 + slot * 30, 225, SpriteData.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
                    drawSprites(images, SpriteData.sets[30].frames[72], 100, 320 - (140 + slot * 26), SpriteData.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
                    drawText("закрыто", 132, 142 + slot * 26, 20, 0, fonts[0]);
                } else if (layout[character.itemRow][3 + (slot << 1)] == 0) {
                    drawSprites(images, SpriteData.sets[30].frames[72], 140 + slot * 30, 225, SpriteData.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
                    drawSprites(images, SpriteData.sets[30].frames[72], 100, 320 - (140 + slot * 26), SpriteData.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
                    drawText("нет чар", 132, 142 + slot * 26, 20, 0, fonts[0]);
                } else {
                    if (slot == 0) {
                        // Enchant frames come in groups of three per tier, one frame per slot.
                        // Slot 1 at tier 2 uses frame 23 + 6 = 29.
                        drawSprites(images, SpriteData.sets[29].frames[22 + GameState.enchantTier(layout[character.itemRow][3 + (slot << 1) + 1]) * 3], 0, 320, SpriteData.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                    } else if (slot == 1) {
                        drawSprites(images, SpriteData.sets[29].frames[23 + GameState.enchantTier(layout[character.itemRow][3 + (slot << 1) + 1]) * 3], 0, 320, SpriteData.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                    } else if (slot == 2) {
                        drawSprites(images, SpriteData.sets[29].frames[24 + GameState.enchantTier(layout[character.itemRow][3 + (slot << 1) + 1]) * 3], 0, 320, SpriteData.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                    }

                    drawSprites(images, SpriteData.sets[30].frames[state.enchantIcons[layout[character.itemRow][3 + slot * 2 + 1]]], 140 + slot * 30, 225, SpriteData.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
                    drawSprites(images, SpriteData.sets[30].frames[state.enchantIcons[layout[character.itemRow][3 + slot * 2 + 1]]], 100, 320 - (140 + slot * 26), SpriteData.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
                    drawShadowedText(names[6][layout[character.itemRow][3 + (slot << 1) + 1]],
                            132, 142 + slot * 26, 20, graphics, fonts[0],
                            colorForLevel(layout[character.itemRow][3 + (slot << 1) + 1]), 0, 0);
                }
            }

            // The description appears only when the selected slot's state is exactly 1. Five
            // consecutive ids share one text, so id 13 reads description 2.
            if (layout[character.itemRow][3 + (selection[0][1] << 1)] == 1) {
                setTextStyle(0, fonts[0]);
                drawClippedText(0, 33, 248, 174, 26, 33, names[7][layout[character.itemRow][3 + 2 * selection[0][1] + 1] / 5], 0);
                // This scroll offset moves 2 px per frame and wraps at positionA[1] + 174. The
                // same counter is shared with the list page description.
                positionA[0] += 2;
                if (positionA[0] >= positionA[1] + 240 - 66) {
                    positionA[0] = 0;
                }
            }

            if (state.activeEffect != -1) {
                drawSprites(images, SpriteData.sets[29].frames[45 + state.activeEffect], 0, 320, SpriteData.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                // The label index is picked again every frame before it is used.
                state.labelIndex = GameState.pickLabel(state.labelSource);
                drawShadowedText(new StringBuffer().append("").append(menuLabels[state.labelIndex]).toString(), 60, 160, 17, graphics, fonts[0], 16777215, 0, 0);
                drawClippedText(0, 33, 274, 174, 26, 33, names[7][state.activeEffect + 40], 0);
            }

            drawText("0 - удалить всё", 120, 302, 17, 0, fonts[0]);
            drawSprites(images, SpriteData.sets[29].frames[17], 0, 320, SpriteData.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawShadowedText("Чары", 3, 301, 20, graphics, fonts[0], 16777215, 7213836, 0);
            drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0], 16777215, 7213836, 0);

        } else if (page == 1 || page == 2 || page == 3) {
            // Enchantment list
            drawSprites(images, SpriteData.sets[29].frames[9], 0, 320, SpriteData.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawShadowedText("Чары (чит)", 120, 13, 17, graphics, fonts[0], 16777215, 7213836, 0);
            drawShadowedText("Чары", 3, 301, 20, graphics, fonts[0], 16777215, 7213836, 0);
            drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0], 16777215, 7213836, 0);

            state.drawElement(shopState.elements[0], 0, 0);
            // In the list, selection[1][1] is the highlighted row, selection[1][2] is the first
            // item shown, and selection[1][0] indexes the item whose details are drawn below.
            drawSprites(images, SpriteData.sets[29].frames[21], 0, 320 - (67 + 26 * selection[1][1]), SpriteData.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);

            for (int slot = 0; slot < visibleItems; ++slot) {
                drawSprites(images, SpriteData.sets[30].frames[state.enchantIcons[items[selection[1][2] + slot]]], 25, 320 - (67 + slot * 26), SpriteData.sets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
                if (slot == selection[1][1]) {
                    drawShadowedText(names[6][items[selection[1][2] + slot]], 103, 69 + slot * 26, 17, graphics, fonts[0],
                            unlocks[items[selection[1][2] + slot]][0] == 1 ? colorForLevel(items[selection[1][2] + slot]) : 4144959, 0, 0);
                } else {
                    drawShadowedText(names[6][items[selection[1][2] + slot]], 103, 69 + slot * 26, 17, graphics, fonts[0],
                            unlocks[items[selection[1][2] + slot]][0] == 1 ? colorForLevel(items[selection[1][2] + slot]) : 4144959, 0, 0);
                }
                drawText(unlocks[items[selection[1][2] + slot]][0] == 1 ? "есть" : "закр.", 151, 69 + slot * 26, 20, 0, fonts[0]);
            }

            paintScrollbar(images, 200, 49, selection[1][0], items.length);
            drawText(names[0][items[selection[1][0]]], 120, 172, 17, 0, fonts[0]);

            // Ids with no case (0, 5, 15, 25, 30 and above 39) leave this empty, so an empty line
            // is drawn at line 239.
            String extra = "";
            setTextStyle(0, fonts[0]);
            drawClippedText(0, 33, 198, 174, 26, 33, names[7][items[selection[1][0]] / 5], 0);
            positionA[0] += 2;
            if (positionA[0] >= positionA[1] + 240 - 66) {
                positionA[0] = 0;
            }

            setTextStyle(0, fonts[0]);
            if (unlocks[items[selection[1][0]]][0] == 1) {
                graphics.drawString(new StringBuffer().append("Сумма: ").append(
                        state.enchantPrice(state.hero.tier, getRankColor(state.hero.weapon), items[selection[1][0]])).toString(), 33, 224, 20);
                graphics.drawString(new StringBuffer().append("Деньги: ").append(state.hero.money[0]).toString(), 33, 250, 20);
            } else {
                // Locked: scroll the goal text and show the progress towards it
                graphics.setColor(16711680);
                // The wrap point estimates the text width as characters × font height plus 162.
                // Ten characters at height 16 wrap at 322.
                positionC[1] = 162 + names[9][items[selection[1][0]]].length() * fonts[0].getHeight();
                // Clipping to the 173×22 goal box keeps the scrolling text inside it. The full
                // 240×320 clip is restored straight after so later drawing is not cut off.
                graphics.setClip(33, 224, 173, 22);
                // The text starts at x = 222 and moves left by the offset.
                graphics.drawString(new StringBuffer().append("Цель:").append(names[9][items[selection[1][0]]]).toString(), -positionC[0] + 222, 224, 20);
                // The offset grows by 2 per frame and returns to 0 once it reaches the wrap point.
                positionC[0] = (positionC[0] += 2) >= positionC[1] ? 0 : positionC[0];
                graphics.setClip(0, 0, 240, 320);

                switch (items[selection[1][0]]) {
                    case 1:
                    case 2:
                    case 3:
                        extra = new StringBuffer().append("Сейчас урон: ").append(character.damage[1]).toString();
                        break;
                    case 4:
                        extra = new StringBuffer().append("Убито критом: ").append(state.critKills[1]).toString();
                        break;
                    case 6:
                    case 7:
                    case 8:
                        extra = new StringBuffer().append("Убито: ").append(state.kills[0]).toString();
                        break;
                    case 9:
                        // splitTime fills the shared timeParts array. Only parts 1 and 2 are
                        // shown, as two two-digit fields.
                        splitTime(state.recordTimes[8], timeParts);
                        extra = new StringBuffer()
                                .append("Ваше время: ").append(padTwoDigits(timeParts[1])).append(":").append(padTwoDigits(timeParts[2]))
                                .toString();
                        break;
                    case 10:
                    case 11:
                    case 12:
                        extra = new StringBuffer().append("Убито: ").append(state.otherKills[0]).toString();
                        break;
                    case 13:
                        splitTime(state.recordTimes[7], timeParts);
                        extra = new StringBuffer()
                                .append("Ваше время: ").append(padTwoDigits(timeParts[1])).append(":").append(padTwoDigits(timeParts[2]))
                                .toString();
                        break;
                    case 14:
                        extra = new StringBuffer().append("Нанесли крита: ").append(state.critsDealt[1]).toString();
                        break;
                    case 16:
                    case 17:
                    case 18:
                        extra = new StringBuffer().append("Открыто: ").append(state.openedPercent()).append("%").toString();
                        break;
                    case 19:
                        // This counts 80 ms steps: 250 ticks show as 20 sec.
                        extra = new StringBuffer().append("Ваше время: ").append(state.elapsedTicks[1] * 80 / 1000).append(" сек").toString();
                        break;
                    case 20:
                    case 21:
                    case 22:
                        extra = new StringBuffer().append("Активно: ").append(state.activeCount()).toString();
                        break;
                    case 23:
                        splitTime(state.recordTimes[6], timeParts);
                        extra = new StringBuffer()
                                .append("Ваше время: ").append(padTwoDigits(timeParts[1])).append(":").append(padTwoDigits(timeParts[2]))
                                .toString();
                        break;
                    case 24:
                        extra = new StringBuffer().append("Сделали комбо: ").append(state.comboCount[1]).append(" КО").toString();
                        break;
                    case 26:
                    case 27:
                    case 28:
                        extra = new StringBuffer().append("Сейчас уровень: ").append(character.level[0]).toString();
                        break;
                    case 29:
                        extra = new StringBuffer().append("Получено травм: ").append(state.injuries[1]).append(".").toString();
                        break;
                    case 31:
                    case 32:
                    case 33:
                        // Here playTime[0] is printed as a leading field in front of the two
                        // fields split from playTime[1].
                        splitTime(state.playTime[1], timeParts);
                        extra = new StringBuffer()
                                .append("Ваше время: ").append(padTwoDigits(state.playTime[0]))
                                .append(":").append(padTwoDigits(timeParts[1])).append(":").append(padTwoDigits(timeParts[2]))
                                .toString();
                        break;
                    case 34:
                        splitTime(state.recordTimes[9], timeParts);
                        extra = new StringBuffer()
                                .append("Ваше время: ").append(padTwoDigits(timeParts[1])).append(":").append(padTwoDigits(timeParts[2]))
                                .toString();
                        break;
                    case 35:
                    case 36:
                    case 37:
                        extra = new StringBuffer().append("Деньги: ").append(character.money[0]).toString();
                        break;
                    case 38:
                        extra = "В процессе";
                        break;
                    case 39:
                        extra = new StringBuffer().append("Порйдено уровней: ").append(state.levelsCleared[1]).append(".").toString();
                        break;
                }
                graphics.drawString(extra, 33, 250, 20);
            }
        }

        // Dialog boxes drawn over the page
        if (page == 1 && mode == 1) {
            drawSprites(images, SpriteData.sets[29].frames[20], 0, 320, SpriteData.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawSprites(images, SpriteData.sets[29].frames[10], 0, 320, SpriteData.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawText("Идите к кристаллу", 120, 126, 17, 0, fonts[0]);
            drawText("Сила магии оружия", 120, 156, 17, 0, fonts[0]);
        } else if (page == 2) {
            drawSprites(images, SpriteData.sets[29].frames[20], 0, 320, SpriteData.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            if (mode == 0) {
                drawSprites(images, SpriteData.sets[29].frames[11], 0, 320, SpriteData.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                drawText("Вставить чары", 120, 95, 17, 0, fonts[0]);
                drawText(names[6][items[selection[1][0]]], 120, 119, 17, 16777215, fonts[0]);
                drawText(names[0][items[selection[1][0]]], 120, 143, 17, 16777215, fonts[0]);
                drawText(new StringBuffer().append("Цена ").append(state.enchantPrice(state.hero.tier, getRankColor(character.weapon), items[selection[1][0]])).append("?").toString(),
                        120, 167, 17, 0, fonts[0]);
            } else if (mode == 1) {
                drawSprites(images, SpriteData.sets[29].frames[10], 0, 320, SpriteData.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                drawText("Удалить все чары", 120, 126, 17, 0, fonts[0]);
                drawText("из оружия?", 120, 156, 17, 0, fonts[0]);
            }
            drawSprites(images, SpriteData.sets[29].frames[16], 0, 320, SpriteData.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawSprites(images, SpriteData.sets[29].frames[75], 0, 320, SpriteData.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawShadowedText(" Ок", 3, 301, 20, graphics, fonts[0], 16777215, 7213836, 0);
            drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0], 16777215, 7213836, 0);
            return;
        } else if (page == 3) {
            drawSprites(images, SpriteData.sets[29].frames[20], 0, 320, SpriteData.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawSprites(images, SpriteData.sets[29].frames[10], 0, 320, SpriteData.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);

            if (mode == 0) {
                drawText("Чары вставлены!", 120, 140, 17, 0, fonts[0]);
            } else if (mode == 1) {
                drawText("Не хватает денег!", 120, 140, 17, 0, fonts[0]);
                drawSprites(images, SpriteData.sets[29].frames[74], 0, 320, SpriteData.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0], 16777215, 7213836, 0);
            } else if (mode == 2) {
                drawText("Очищено!", 120, 140, 17, 0, fonts[0]);
            } else if (mode == 3) {
                drawText("Здесь есть чары.", 120, 120, 17, 0, fonts[0]);
                drawText("Удалить из оружия", 120, 140, 17, 0, fonts[0]);
                drawText("эти чары?", 120, 160, 17, 0, fonts[0]);
                drawSprites(images, SpriteData.sets[29].frames[74], 0, 320, SpriteData.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0], 16777215, 7213836, 0);
            } else if (mode == 4) {
                drawText("Уровень маленький!", 120, 120, 17, 0, fonts[0]);
                // The cost row is found by looking up the weapon's rank colour in levelUpSteps.
                drawText(new StringBuffer().append("Потратить")
                        .append(state.levelUpCosts[Assets.indexOf(getRankColor(character.weapon), state.levelUpSteps)])
                        .append(" монет").toString(), 120, 140, 17, 0, fonts[0]);
                drawText("на поднятие уровня?", 120, 160, 17, 0, fonts[0]);
                drawSprites(images, SpriteData.sets[29].frames[74], 0, 320, SpriteData.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0], 16777215, 7213836, 0);
            } else if (mode == 5) {
                drawText("Не изучено!", 120, 140, 17, 0, fonts[0]);
            }
        } else {
            // Page 0, and page 1 outside mode 1, end here without a dialog or the Ok label.
            return;
        }

        // This Ok label is shared by the page 1 mode 1 dialog and every page 3 dialog.
        drawSprites(images, SpriteData.sets[29].frames[16], 0, 320, SpriteData.sets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        drawShadowedText(" Ок", 3, 301, 20, graphics, fonts[0], 16777215, 7213836, 0);
    }

}
