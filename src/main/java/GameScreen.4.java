import com.nokia.mid.ui.FullCanvas;
import com.tencent.mbox.cp.InfoListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements InfoListener, Runnable {
    private GameState game;
    public boolean finished;
    private int menuIndex = 2;
    private int lineHeight;
    static Graphics graphics;
    private Font[] fonts = FontTable.fonts;
    private int cursor = 0;
    private int baseY = 108;

    // state: 0 item list, 1 item details, 2 purchase confirmation, 3 result message, 4 info page
    public final void drawShopScreen(Image[] images, Sprite sprite, byte mode, int[] costs, byte[] items,
                                      byte state, byte[][] selection, PlayerStats stats, String[][] names) {
        // The background frame is drawn first and every later call paints over it. The dialogs
        // further down therefore appear on top only because they are drawn last.
        drawSprites(images, ImageBank.sheets[29].frames[6], 0, 320, ImageBank.sheets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);

        String opt1 = "Купи";
        // Anchor 20 is TOP|LEFT, 17 is TOP|HCENTER and 24 is TOP|RIGHT from MIDP Graphics, so x is
        // the left edge, centre or right edge of the text.
        drawShadowedText(opt1, 64, 13, 20, graphics, fonts[0], 0xFFFFFF, 7213836, 0);
        String opt2 = "Прод";
        drawShadowedText(opt2, 129, 13, 20, graphics, fonts[0], 0xD1D1D1, 5263440, 0);
        String selectLabel = "Выбор";
        drawShadowedText(selectLabel, 3, 301, 20, graphics, fonts[0], 0xFFFFFF, 7213836, 0);
        String backLabel = "Назад";
        drawShadowedText(backLabel, 237, 301, 24, graphics, fonts[0], 0xFFFFFF, 7213836, 0);

        // Items 21 and 22 use the details layout while confirming (state 2) or showing a result
        // (state 3); all other items keep the list layout. Every state indexes items by
        // selection[0][0] here or below, so items must not be empty and that index must be in
        // range.
        if (state == 0 || ((state == 2 || state == 3 || state == 4) && (items[selection[0][0]] < 21 || items[selection[0][0]] > 22))) {
            game.drawImage(sprite.modules[0], 0, 0);
            String priceLabel = "Цена";
            drawText(priceLabel, 169, 43, 17, 0, fonts[0]);
            String cartLabel = "В сумке: ";
            // The value shown as the bag count comes from costs, indexed by item id rather than by
            // row.
            int cartVal = costs[items[selection[0][0]]];
            drawText(cartLabel + cartVal, 123, 173, 20, 0, fonts[0]);

            // Row i is drawn at y = 68 + i * 26, and sprite calls take it as 320 - (67 + i * 26).
            // For row 1 that is 320 - 93 = 227.
            drawSprites(images, ImageBank.sheets[29].frames[21], 0, 320 - (67 + selection[0][1] * 26), ImageBank.sheets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);

            // up to three visible rows starting at the scroll offset
            for (int i = 0; i < 3 && selection[0][2] + i < items.length; i++) {
                drawSprites(images, ImageBank.sheets[30].frames[game.unitIndex[items[selection[0][2] + i]]], 25, 320 - (67 + i * 26), ImageBank.sheets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
                if (i == selection[0][1]) {
                    int color = 16777215;
                    // Items 6 to 15 take their colour from getRankColor(item - 6), an index of 0
                    // to 9. Items 3 to 5 turn grey when their costs entry is 1.
                    if (items[selection[0][2] + i] >= 6 && items[selection[0][2] + i] <= 15) {
                        color = getRankColor(items[selection[0][2] + i] - 6);
                    } else if (items[selection[0][2] + i] >= 3 && items[selection[0][2] + i] <= 5 && costs[items[selection[0][2] + i]] == 1) {
                        color = 4144959;
                    }
                    drawText(names[4][items[selection[0][2] + i]], 105, 68 + i * 26, 17, color, fonts[0]);
                } else {
                    int color = 0;
                    if (items[selection[0][2] + i] >= 6 && items[selection[0][2] + i] <= 15) {
                        color = getRankColor(items[selection[0][2] + i] - 6);
                    } else if (items[selection[0][2] + i] >= 3 && items[selection[0][2] + i] <= 5 && costs[items[selection[0][2] + i]] == 1) {
                        color = 4144959;
                    }
                    drawText(names[4][items[selection[0][2] + i]], 105, 68 + i * 26, 17, color, fonts[0]);
                }
                drawText("" + game.formatValue(items[selection[0][2] + i], 1), 169, 68 + i * 26, 17, 0, fonts[0]);
                // The marker appears only for items with a positive count in game.counts.
                if (game.counts[items[selection[0][2] + i]] > 0) {
                    game.drawImage(sprite.modules[18], 25, -(67 + i * 26));
                }
            }
            // The cursor is drawn after the rows so it sits above the highlighted one.
            game.drawImage(sprite.modules[10], 25, -(67 + 26 * selection[0][1]));

            paintScrollbar(images, 200, 49, selection[0][0], items.length);

            // The description uses selection[0][0] while the rows use selection[0][2] + i. If
            // these drift apart, the text no longer matches the highlighted row.
            if (items[selection[0][0]] >= 6 && items[selection[0][0]] <= 15) {
                // item - 6 indexes both game.rankNames and names[3], so both need at least ten
                // entries.
                drawWrappedText(graphics, "\u0423\u0440\u043e\u043d " + game.rankNames[items[selection[0][0]] - 6][0] + " / " + names[3][items[selection[0][0]] - 6], 0, 20, 198, 26, 205, fonts[0], 0);
                drawWrappedText(graphics, "нет навыка, нет магии", 0, 20, 224, 26, 205, fonts[0], 0);
            } else if (items[selection[0][0]] >= 33 && items[selection[0][0]] <= 48) {
                drawWrappedText(graphics, "Инфо о врагах", 0, 20, 198, 26, 205, fonts[0], 0);
            } else if (items[selection[0][0]] >= 49 && items[selection[0][0]] <= 64) {
                drawWrappedText(graphics, "Инфо о навыках героя", 0, 20, 198, 26, 205, fonts[0], 0);
            } else {
                drawWrappedText(graphics, names[5][items[selection[0][0]]], 0, 20, 198, 26, 205, fonts[0], 0);
            }

            drawText("" + stats.gold[0], 80, 264, 20, 0, fonts[0]);

            // Modes 1 and 2 put a dialog over the list only in state 0, with the Ок and Назад soft
            // keys redrawn above it.
            if (state == 0 && mode == 1) {
                drawSprites(images, ImageBank.sheets[29].frames[20], 0, 320, ImageBank.sheets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                drawSprites(images, ImageBank.sheets[29].frames[10], 0, 320, ImageBank.sheets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                drawWrappedText(graphics, "Применить?", 0, 47, 126, 28, 151, fonts[0], 0);
                drawSprites(images, ImageBank.sheets[29].frames[16], 0, 320, ImageBank.sheets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                drawSprites(images, ImageBank.sheets[29].frames[74], 0, 320, ImageBank.sheets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                String ok = " Ок";
                drawShadowedText(ok, 3, 301, 20, graphics, fonts[0], 0xFFFFFF, 7213836, 0);
                String backLabel2 = "Назад";
                drawShadowedText(backLabel2, 237, 301, 24, graphics, fonts[0], 0xFFFFFF, 7213836, 0);
            } else if (state == 0 && mode == 2) {
                drawSprites(images, ImageBank.sheets[29].frames[20], 0, 320, ImageBank.sheets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                drawSprites(images, ImageBank.sheets[29].frames[10], 0, 320, ImageBank.sheets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                drawWrappedText(graphics, "Уровень максимум.", 0, 47, 126, 28, 151, fonts[0], 0);
                drawSprites(images, ImageBank.sheets[29].frames[16], 0, 320, ImageBank.sheets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                drawSprites(images, ImageBank.sheets[29].frames[74], 0, 320, ImageBank.sheets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
                String ok2 = " Ок";
                drawShadowedText(ok2, 3, 301, 20, graphics, fonts[0], 0xFFFFFF, 7213836, 0);
                String backLabel3 = "Назад";
                drawShadowedText(backLabel3, 237, 301, 24, graphics, fonts[0], 0xFFFFFF, 7213836, 0);
            }
            drawText("...", 120, 320 - lineHeight + 2, 17, 0, fonts[0]);
        } else if (state == 1 || (state == 2 || state == 3) && items[selection[0][0]] >= 21 && items[selection[0][0]] <= 22) {
            // item details with quantity and total cost
            drawSprites(images, ImageBank.sheets[30].frames[game.unitIndex[items[selection[0][0]]]], 28, 260, ImageBank.sheets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
            drawText("" + names[4][items[selection[0][0]]] + "    " + game.formatValue(items[selection[0][0]], 1), 52, 68, 20, 0, fonts[0]);
            drawText("Количество:", 33, 94, 20, 0, fonts[0]);
            game.drawImage(sprite.modules[7], 0, 0);
            // game.prices[8] serves as the chosen quantity here and in the state 2 prompt.
            drawText("" + game.prices[8], 114, 145, 17, 0, fonts[0]);
            drawText("Стоимость:" + game.formatValue(items[selection[0][0]], game.prices[8]), 33, 199, 20, 0, fonts[0]);
            drawText("Всего: " + costs[items[selection[0][0]]], 33, 226, 20, 0, fonts[0]);
            drawText("" + stats.gold[0], 80, 264, 20, 0, fonts[0]);
        }

        if (state == 2) {
            drawSprites(images, ImageBank.sheets[29].frames[20], 0, 320, ImageBank.sheets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawSprites(images, ImageBank.sheets[29].frames[11], 0, 320, ImageBank.sheets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawText("Вы покупаете " + game.prices[8] + " шт:", 120, 93, 17, 0, fonts[0]);
            drawSprites(images, ImageBank.sheets[30].frames[game.unitIndex[items[selection[0][0]]]], 59, 201, ImageBank.sheets[30].modules, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
            drawText(names[4][items[selection[0][0]]], 87, 119, 20, 0, fonts[0]);
            // stats.gold[1] is the purchase total, while stats.gold[0] is the current gold shown
            // in the other layouts.
            drawText("На сумму: " + stats.gold[1], 120, 145, 17, 0, fonts[0]);
            drawText("Купить?", 120, 171, 17, 0, fonts[0]);
            drawSprites(images, ImageBank.sheets[29].frames[72], 0, 320, ImageBank.sheets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawSprites(images, ImageBank.sheets[29].frames[74], 0, 320, ImageBank.sheets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            String selectLabel2 = "Выбор";
            drawShadowedText(selectLabel2, 3, 301, 20, graphics, fonts[0], 0xFFFFFF, 7213836, 0);
            String backLabel4 = "Назад";
            drawShadowedText(backLabel4, 237, 301, 24, graphics, fonts[0], 0xFFFFFF, 7213836, 0);
        }

        if (state == 3) {
            drawSprites(images, ImageBank.sheets[29].frames[20], 0, 320, ImageBank.sheets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawSprites(images, ImageBank.sheets[29].frames[10], 0, 320, ImageBank.sheets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);

            // In state 3, mode indexes this table and must be 0 to 12.
            String[][] messages = {
                {"Купили"}, {"Нет денег"}, {"Достигнут максимум"}, {"Купили", "Уровень повышен."},
                {"Уже есть"}, {"Купили", "Оружие изменено."}, {"Уровень максимум"}, {"Магия максимум"},
                {"Максимум"}, {"Купите магию!"}, {"Купите навык!"}, {"Купили", "Описание магии."},
                {"Уже приобрели"}
            };

            // Only modes 3, 5 and 11 have a second line. A new two-line entry must be added to
            // this test or its second line is never drawn. A one-line entry added here would throw
            // an ArrayIndexOutOfBoundsException.
            if (mode == 3 || mode == 5 || mode == 11) {
                drawText(messages[mode][0], 120, 126, 17, 0, fonts[0]);
                drawText(messages[mode][1], 120, 154, 17, 0, fonts[0]);
            } else {
                drawText(messages[mode][0], 120, 144, 17, 0, fonts[0]);
            }

            drawSprites(images, ImageBank.sheets[29].frames[16], 0, 320, ImageBank.sheets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            String okLabel = " Ок";
            drawShadowedText(okLabel, 3, 301, 20, graphics, fonts[0], 0xFFFFFF, 7213836, 0);
        }

        // State 4 draws the info page over whatever layout line 32 chose. For items 21 and 22,
        // neither layout runs first.
        if (state == 4) {
            drawSprites(images, ImageBank.sheets[29].frames[20], 0, 320, ImageBank.sheets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawSprites(images, ImageBank.sheets[29].frames[76], 0, 320, ImageBank.sheets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            drawWrappedText(graphics, game.infoPages[1][0][5][items[selection[0][0]]], 0, 10, 172, 21, 225, fonts[0], 0);
            drawSprites(images, ImageBank.sheets[29].frames[16], 0, 320, ImageBank.sheets[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
            String okLabel2 = " Ок";
            drawShadowedText(okLabel2, 3, 301, 20, graphics, fonts[0], 0xFFFFFF, 7213836, 0);
        }
    }
}
