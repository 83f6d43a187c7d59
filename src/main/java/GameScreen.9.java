import com.nokia.mid.ui.FullCanvas;
import com.tencent.mbox.MBoxClient;
import com.tencent.mbox.cp.InfoListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that draws the menu, card and purchase screens into the shared static
 * graphics and forwards key events to the game state.
 */
public final class GameScreen extends FullCanvas implements InfoListener, Runnable {

  private GameState game;

  private int[] coords = new int[4];

  private int menuIndex = 2;

  private int charWidth;

  public boolean finished;

  private long lastTime;

  static Graphics graphics;

  private Font[] fonts = FontTable.fonts;

  int counter = 0;

  /**
   * [0] is the horizontal scroll position and [1] the text width in pixels.
   */
  private int[] positionA = {0, 0};

  /**
   * [0] is the vertical scroll position used by drawClippedText mode 1.
   */
  private int[] positionB = {0, 0};

  public static MBoxClient mboxClient;

  private int cursor = 0;

  // Prepares the scroll start and text extent for the charm, store and gift lists.
  public final void computeTextBounds() {
    // && binds tighter than ||, so screen 28 qualifies whatever the menu type, while screen 11
    // needs menu type 24.
    if (this.game.screenStack[0] == 11 && this.game.menuTypes[this.game.menuDepth] == 24 || this.game.screenStack[0] == 28) {
      this.positionA[0] = 120;
      if (this.game.menuTypes[this.game.menuDepth] == 24 && this.game.charmList.length > 0) {
        // Entries up to 39 index the name table by value / 5, so 37 reads name 7. Larger entries
        // index it directly. Width is charWidth times the character count, which fits only
        // fixed-width text.
        if (this.game.charmList[this.game.menuItems[this.game.menuDepth][this.game.menuCursor[this.game.menuDepth]][0]] <= 39) {
          this.positionA[1] = this.charWidth
              * this.game.texts[1][0][7][this.game.charmList[this.game.menuItems[this.game.menuDepth][this.game.menuCursor[this.game.menuDepth]][0]]
                  / 5].length();
        } else {
          this.positionA[1] = this.charWidth
              * this.game.texts[1][0][7][this.game.charmList[this.game.menuItems[this.game.menuDepth][this.game.menuCursor[this.game.menuDepth]][0]]]
                  .length();
        }
      }
      // This runs after the charm branch, so on screen 28 with menu type 24 the store width
      // replaces the charm width.
      if (this.game.screenStack[0] == 28 && this.game.storeList.length > 0) {
        if (this.game.storeList[this.game.menuItems[this.game.menuDepth][this.game.menuCursor[this.game.menuDepth]][0]] <= 39) {
          this.positionA[1] = this.charWidth
              * this.game.texts[1][0][7][this.game.storeList[this.game.menuItems[this.game.menuDepth][this.game.menuCursor[this.game.menuDepth]][0]]
                  / 5].length();
        } else {
          this.positionA[1] = this.charWidth
              * this.game.texts[1][0][7][this.game.storeList[this.game.menuItems[this.game.menuDepth][this.game.menuCursor[this.game.menuDepth]][0]]]
                  .length();
        }
      }
    }
    if (this.game.screenStack[0] == 11 && this.game.menuTypes[this.game.menuDepth] == 25) {
      final int[][] sizes = { { 6, 2 }, { 7, 4 }, { 7, 4 }, { 58, 3 }, { 29, 3 }, { 10, 3 }, { 3, 4 }, { 4, 4 },
          { 4, 4 }, { 4, 4 } };
      // Gift indexes at or past the end of the table are skipped and leave positionB unchanged.
      if (this.game.giftList[this.game.menuItems[this.game.menuDepth][this.game.menuCursor[this.game.menuDepth]][0]] < sizes.length) {
        // Only rows whose first value exceeds the second set positionB. Row {58, 3} gives
        // positionB[1] = 58 * 24 = 1392, and row {6, 2} gives 144. Rows like {3, 4} leave the
        // previous values in place.
        if (sizes[this.game.giftList[this.game.menuItems[this.game.menuDepth][this.game.menuCursor[this.game.menuDepth]][0]]][0] > sizes[this.game.giftList[this.game.menuItems[this.game.menuDepth][this.game.menuCursor[this.game.menuDepth]][0]]][1]) {
          this.positionB[0] = 30;
          this.positionB[1] = sizes[this.game.giftList[this.game.menuItems[this.game.menuDepth][this.game.menuCursor[this.game.menuDepth]][0]]][0] * 24;
        }
      }
    }
  }

  // Draws text inside a clip box, scrolled horizontally (mode 0) or vertically (mode 1).
  private void drawClippedText(final int mode, final int x, final int y, final int w, final int h, final int offset, final String text,
      final int color) {
    // The current clip and color are saved so the text clip does not leak into later drawing.
    final int clipX = graphics.getClipX();
    final int clipY = graphics.getClipY();
    final int clipWidth = graphics.getClipWidth();
    final int clipHeight = graphics.getClipHeight();
    final int oldColor = graphics.getColor();
    graphics.setClip(x, y, w, h);
    graphics.setColor(color);
    if (mode == 0) {
      // x = offset + w - positionA[0], so a growing positionA[0] moves the text left. With offset
      // 24, w 192 and positionA[0] 120, x is 96. The x argument is not used in this mode.
      graphics.drawString(text, offset + w - this.positionA[0], y, 20);
    } else if (mode == 1) {
      // Vertical scroll is driven by positionB[0] the same way, and the y argument is not used.
      graphics.drawString(text, x, offset + h - this.positionB[0], 20);
    }
    // The caller's clip and color are restored even when mode is neither 0 nor 1 and nothing is
    // drawn.
    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    graphics.setColor(oldColor);
  }

  public final void drawCharacterCard(final Image[] images, final byte[][] stats, final Sprite sprite, final byte[] heroIndex) {
    this.drawSprites(images, Resources.banks[29].frames[9], 0, 320, Resources.banks[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
    // Anchor 17 is TOP | HCENTER, 20 is TOP | LEFT and 24 is TOP | RIGHT. 16777215 is white,
    // 0xFFFFFF.
    this.drawShadowedText("\u0427\u0430\u0440\u044b (\u0447\u0438\u0442)", 120, 13, 17, graphics,
        this.fonts[0], 16777215, 7213836, 0);
    this.drawShadowedText("\u0427\u0430\u0440\u044b", 3, 301, 20, graphics, this.fonts[0], 16777215,
        7213836, 0);
    this.drawSprites(images, Resources.banks[29].frames[21], 0, 250, Resources.banks[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
    this.drawSprites(images, Resources.banks[29].frames[31], 0, 350, Resources.banks[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
    this.drawSprites(images, Resources.banks[29].frames[45 + this.game.charmGrades[heroIndex[0]]], 0, 350, Resources.banks[29].layout, (byte) 1, 0, 0,
        29, 0, 0, 240, 320);
    this.game.placeFrame(sprite.parts[1], 0, -9);
    this.drawText(
        new StringBuffer().append("\u0417\u0430\u043a\u043b\u044f\u0442\u0438\u0435: ")
            .append(this.game.charmTexts[0][heroIndex[0]]).toString(),
        120, 70, 17, 0, this.fonts[0]);
    for (int i = 0; i < 3; i++) {
      if (i == 0) {
        // Each grade takes three consecutive frames, one per stat slot: frame = 22 + slot + grade
        // * 3, so grade 2 in slot 1 uses frame 29.
        this.drawSprites(images, Resources.banks[29].frames[22 + GameState.gradeOf(stats[heroIndex[0]][0]) * 3], 0, 350, Resources.banks[29].layout, (byte) 1, 0,
            0, 29, 0, 0, 240, 320);
      } else if (i == 1) {
        this.drawSprites(images, Resources.banks[29].frames[23 + GameState.gradeOf(stats[heroIndex[0]][1]) * 3], 0, 350, Resources.banks[29].layout, (byte) 1, 0,
            0, 29, 0, 0, 240, 320);
      } else {
        this.drawSprites(images, Resources.banks[29].frames[24 + GameState.gradeOf(stats[heroIndex[0]][2]) * 3], 0, 350, Resources.banks[29].layout, (byte) 1, 0,
            0, 29, 0, 0, 240, 320);
      }
      // The stat rows are 26 px apart, and i must stay below the length of stats[heroIndex[0]].
      this.drawSprites(images, Resources.banks[30].frames[this.game.statIcons[stats[heroIndex[0]][i]]], 100, 350 - (140 + i * 26),
          Resources.banks[30].layout, (byte) 1, 0, 0, 30, 0, 0, 240, 320);
      this.drawShadowedText(this.game.texts[1][0][6][stats[heroIndex[0]][i]], 132, 142 + i * 26 - 30, 20, graphics,
          this.fonts[0], colorForLevel(stats[heroIndex[0]][i]), 0, 0);
    }
    this.setTextStyle(0, this.fonts[0]);
    // The clip box spans x 24 to 216 and y 190 to 216, with the scroll base at x = 24.
    this.drawClippedText(0, 24, 190, 192, 26, 24, this.game.charmTexts[1][heroIndex[0]], 0);
    // Scrolls 2 px per call. From 0 the text starts at the box's right edge, x = 24 + 192 = 216.
    // It restarts once it has moved its own width plus 192 (240 - 48), which puts its right end at
    // the box's left edge, x = 24.
    this.positionA[0] += 2;
    if (this.positionA[0] >= this.game.charmTexts[1][heroIndex[0]].length() * this.charWidth + 240 - 48) {
      this.positionA[0] = 0;
    }
    drawWrappedText(graphics,
        "\u0427\u0430\u0440\u044b \u0432\u0441\u0442\u0430\u0432\u044f\u0442\u0441\u044f \u0441\u0440\u0430\u0437\u0443#n\u0432 \u043e\u0440\u0443\u0436\u0438\u0435, \u043a\u043e\u0442\u043e\u0440\u044b\u043c#n \u043f\u043e\u043b\u044c\u0437\u0443\u0435\u0442\u0435\u0441\u044c.",
        0, 20, 216, 26, 205, this.fonts[0], 0);
    this.drawSprites(images, Resources.banks[29].frames[75], 0, 320, Resources.banks[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
    this.drawShadowedText("\u041d\u0430\u0437\u0430\u0434", 237, 301, 24, graphics,
        this.fonts[0], 16777215, 7213836, 0);
    this.drawShadowedText(new StringBuffer().append("").append(this.game.charmTexts[0][heroIndex[0]]).toString(), 58, 130,
        17, graphics, this.fonts[0], 16777215, 0, 0);
  }

  /**
   * code chooses the body text and state the overlay drawn on top of it. count is the number of
   * presses still needed.
   */
  public final void drawResultScreen(final Image[] images, final int code, final int state, final int count, final String[][] texts) {
    this.drawSprites(images, Resources.banks[29].frames[0], 0, 320, Resources.banks[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
    switch (code) {
      case 5:
        // The weapon slot comes from saveData[85], which must be a valid index into weaponIcons
        // and the weapon name table.
        this.drawSprites(images, Resources.banks[30].frames[this.game.weaponIcons[this.game.saveData[85]]], 25, 253, Resources.banks[30].layout, (byte) 1, 0, 0,
            30, 0, 0, 240, 320);
        this.drawText("\u041e\u0440\u0443\u0436\u0438\u0435 (\u0447\u0438\u0442)", 120, 48, 17, 0,
            this.fonts[0]);
        this.drawText(
            new StringBuffer()
                .append(this.game.texts[1][0][1][this.game.saveData[85]])
                .append("+9").toString(),
            55, 70, 20, getRankColor(this.game.saveData[85]), this.fonts[0]);
        this.drawText("\u0423\u0440\u043e\u043d: 2021", 25, 92, 20, 0, this.fonts[0]);
        this.setTextStyle(0, this.fonts[0]);
        graphics.drawString("\u041a\u0440\u0438\u0442: 25%", 25, 114, 20);
        graphics.drawString("\u041d\u0430\u0432\u044b\u043a: \u044f\u0440\u043e\u0441\u0442\u044c +5", 25, 136, 20);
        graphics.drawString("\u041c\u0430\u0433\u0438\u044f \u043e\u0440\u0443\u0436\u0438\u044f: \u043c\u043e\u043b\u043d\u0438\u044f +5", 25, 158, 20);
        this.drawText("\u041f\u043e\u043c\u043d\u0438! \u0427\u0438\u0442 \u0443\u0431\u044c\u0451\u0442", 25, 180, 20, 0, this.fonts[0]);
        this.drawText(new StringBuffer().append("\u0438\u043d\u0442\u0435\u0440\u0435\u0441 \u043a \u0438\u0433\u0440\u0435!").append(GameState.cheatPrices[code][2]).append("!").toString(), 25, 202, 20, 0, this.fonts[0]);
        // Integer division gives the number of OK presses, so 6 / 2 shows 3. cheatPrices[code][1]
        // must not be 0, or this throws ArithmeticException.
        this.drawText(new StringBuffer().append("\u041d\u0430\u0436\u043c\u0438\u0442\u0435 ").append(GameState.cheatPrices[code][2] / GameState.cheatPrices[code][1]).append(" \u0440\u0430\u0437\u0430 \u041e\u041a \u0434\u043b\u044f").toString(), 25, 224, 20, 0, this.fonts[0]);
        this.drawText(new StringBuffer().append(GameState.cheatPrices[code][1]).append(" \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0439.").toString(), 25, 246, 20, 0, this.fonts[0]);
        // A quotient of 1 means one press is enough, so "continue?" replaces the remaining count
        // shown in red (0xFF0000).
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
        // saveData[128] selects the charm whose name and three stat lines are shown.
        this.drawText(new StringBuffer().append("\u0417\u0430\u043a\u043b\u044f\u0442\u0438\u0435: ").append(this.game.charmTexts[0][this.game.saveData[128]]).toString(), 25, 48, 20, 0, this.fonts[0]);
        this.drawText(this.game.texts[1][0][6][this.game.charmStats[this.game.saveData[128]][0]], 25, 70, 20, 0, this.fonts[0]);
        this.drawText(this.game.texts[1][0][6][this.game.charmStats[this.game.saveData[128]][1]], 25, 92, 20, 0, this.fonts[0]);
        this.drawText(this.game.texts[1][0][6][this.game.charmStats[this.game.saveData[128]][2]], 25, 114, 20, 0, this.fonts[0]);
        this.drawText("\u041f\u043e\u043c\u043d\u0438! \u0427\u0438\u0442 \u0443\u0431\u044c\u0451\u0442", 25, 136, 20, 0, this.fonts[0]);
        this.drawText("\u0438\u043d\u0442\u0435\u0440\u0435\u0441 \u043a \u0438\u0433\u0440\u0435!", 25, 158, 20, 0, this.fonts[0]);
        this.drawText("\u041f\u0435\u0440\u0435\u0432\u0435\u043b\u0438 \u0438\u0433\u0440\u0443", 25, 180, 20, 0, this.fonts[0]);
        this.drawText("NightOwl \u0438 RedFox.", 25, 202, 20, 0, this.fonts[0]);
        this.drawText("\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c?", 25, 224, 20, 0, this.fonts[0]);
        break;
      default:
        this.setTextStyle(0, this.fonts[0]);
        // Codes other than 3, 4 and 5 need texts[code] to exist. Its lines are drawn 22 px apart
        // from y = 48.
        for (int i = 0; i < texts[code].length; i++) {
          graphics.drawString(texts[code][i], 25, 48 + i * 22, 20);
        }
        break;
    }
    this.drawSprites(images, Resources.banks[29].frames[16], 0, 320, Resources.banks[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
    this.drawSprites(images, Resources.banks[29].frames[74], 0, 320, Resources.banks[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
    this.drawShadowedText(" \u041e\u043a", 3, 301, 20, graphics, this.fonts[0], 16777215,
        7213836, 0);
    this.drawShadowedText("\u041d\u0430\u0437\u0430\u0434", 237, 301, 24, graphics, this.fonts[0],
        16777215, 7213836, 0);
    // Overlays for states 1 to 4 are drawn after the base screen so they cover it. State 4 redraws
    // both soft keys, states 2 and 3 only the left one, and state 1 keeps the ones drawn above.
    switch (state) {
      case 1:
        this.drawSprites(images, Resources.banks[29].frames[20], 0, 320, Resources.banks[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        this.drawSprites(images, Resources.banks[29].frames[10], 0, 320, Resources.banks[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        this.drawText("\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c...", 120, 132, 17, 0, this.fonts[0]);
        break;
      case 2:
        this.drawSprites(images, Resources.banks[29].frames[20], 0, 320, Resources.banks[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        this.drawSprites(images, Resources.banks[29].frames[10], 0, 320, Resources.banks[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        // A payMode of 0 shows three lines centred at y 122, 142 and 162 in place of the single
        // line at 132.
        if (this.game.payMode != 0) {
          this.drawText("\u041a\u0443\u043f\u0438\u043b\u0438!", 120, 132, 17, 0, this.fonts[0]);
        } else {
          this.drawText("\u0413\u043e\u0442\u043e\u0432\u043e!", 120, 122, 17, 0, this.fonts[0]);
          this.drawText("\u041f\u0440\u0438\u044f\u0442\u043d\u043e\u0439 \u0438\u0433\u0440\u044b \u043e\u0442", 120, 142, 17, 0,
              this.fonts[0]);
          this.drawText("\u043a\u043e\u043c\u0430\u043d\u0434\u044b TEAM.EXAMPLE!", 120, 162, 17, 0, this.fonts[0]);
        }
        this.drawSprites(images, Resources.banks[29].frames[16], 0, 320, Resources.banks[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        this.drawShadowedText(" \u041e\u043a", 3, 301, 20, graphics, this.fonts[0], 16777215, 7213836, 0);
        break;
      case 3:
        this.drawSprites(images, Resources.banks[29].frames[20], 0, 320, Resources.banks[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        this.drawSprites(images, Resources.banks[29].frames[10], 0, 320, Resources.banks[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        this.drawText("\u041f\u043e\u043a\u0443\u043f\u043a\u0430 \u043d\u0435 \u0443\u0434\u0430\u043b\u0430\u0441\u044c", 120, 132, 17, 0, this.fonts[0]);
        this.drawSprites(images, Resources.banks[29].frames[16], 0, 320, Resources.banks[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        this.drawShadowedText(" \u041e\u043a", 3, 301, 20, graphics, this.fonts[0], 16777215, 7213836, 0);
        break;
      case 4:
        this.drawSprites(images, Resources.banks[29].frames[20], 0, 320, Resources.banks[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        this.drawSprites(images, Resources.banks[29].frames[11], 0, 320, Resources.banks[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        this.drawText("\u041a\u0443\u043f\u0438\u043b\u0438", 120, 116, 17, 0, this.fonts[0]);
        this.drawText(new StringBuffer().append("\u041e\u0441\u0442\u0430\u043b\u043e\u0441\u044c ").append(count).append(" \u043d\u0430\u0436\u0430\u0442\u0438\u0435").toString(), 120, 136, 17, 16711680, this.fonts[0]);
        this.drawText("\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c?", 120, 156, 17, 0, this.fonts[0]);
        this.drawSprites(images, Resources.banks[29].frames[16], 0, 320, Resources.banks[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        this.drawSprites(images, Resources.banks[29].frames[74], 0, 320, Resources.banks[29].layout, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
        this.drawShadowedText(" \u041e\u043a", 3, 301, 20, graphics, this.fonts[0], 16777215, 7213836, 0);
        this.drawShadowedText("\u041d\u0430\u0437\u0430\u0434", 237, 301, 24, graphics, this.fonts[0], 16777215, 7213836, 0);
        break;
      default:
        break;
    }
  }

  public final void keyPressed(final int keyCode) {
    // handleKey runs before the key is marked down, so the handler still sees the key's previous
    // state.
    this.game.handleKey(keyCode);
    this.game.setKeyState(keyCode, 1);
  }

  public final void keyReleased(final int keyCode) {
    // releaseKeys runs before this key is marked up.
    this.game.releaseKeys();
    this.game.setKeyState(keyCode, 0);
  }
}
