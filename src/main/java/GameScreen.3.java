import com.nokia.mid.ui.FullCanvas;
import com.tencent.mbox.cp.InfoListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements InfoListener, Runnable {
   private GameState game;
   public GameMIDlet midlet;
   private long lastTime;
   static Graphics graphics;
   private int mode = 2;
   private int lineHeight;
   private Font[] fonts = Fonts.list;
   private int[] timeParts = {0, 0, 0};
   private int[] textScroll = {0, 0};
   private int frame = 0;
   private int panelY = 108;
   private int panelX = 0;

   public final void drawCharmsScreen(Image[] images, Sprite sprite, byte[] charmIds, short[][] charmStates, byte[][] cursor, PlayerStats stats, String[][] texts) {
      int visibleRows = 3;
      drawFrame(images, ImageBank.sets[29].frames[4], 0, 320, ImageBank.sets[29].layout, (byte)1, 0, 0, 29, 0, 0, 240, 320);
      drawOutlinedString("Чары", 139, 13, 20, graphics, this.fonts[0], 16777215, 7213836, 0);
      drawOutlinedString("Назад", 237, 301, 24, graphics, this.fonts[0], 16777215, 7213836, 0);
      // Show at most three rows, but never more rows than there are charms.
      if (charmIds.length < 3) {
         visibleRows = 2;
      }

      if (charmIds.length < 2) {
         visibleRows = 1;
      }

      if (charmIds.length > 0) {
         this.game.draw(sprite.parts[0], 0, 0);
         // Rows are 26 px apart starting at 67, and these frames take their y as 320 minus that
         // offset. Example: cursor row 2 gives 320 - 119 = 201.
         drawFrame(images, ImageBank.sets[29].frames[21], 0, 320 - (67 + 26 * cursor[0][1]), ImageBank.sets[29].layout, (byte)1, 0, 0, 29, 0, 0, 240, 320);

         for (int row = 0; row < visibleRows; row++) {
            // cursor[0][2] is the first listed index, so cursor[0][2] + visibleRows - 1 must stay
            // inside charmIds.
            drawFrame(images, ImageBank.sets[30].frames[this.game.iconIndex[charmIds[cursor[0][2] + row]]], 25, 320 - (67 + row * 26), ImageBank.sets[30].layout, (byte)1, 0, 0, 30, 0, 0, 240, 320);
            // Ids up to 39 take their state from charmStates. Higher ids use game.unlocked shifted
            // by 40, so id 42 reads unlocked[2].
            if (charmIds[cursor[0][2] + row] <= 39) {
               if (row == cursor[0][1]) {
                  // Unlocked names use the charm colour and locked ones grey (4144959).
                  drawOutlinedString(texts[6][charmIds[cursor[0][2] + row]], 105, 68 + row * 26, 17, graphics, this.fonts[0], charmStates[charmIds[cursor[0][2] + row]][0] == 1 ? charmColor(charmIds[cursor[0][2] + row]) : 4144959, 0, 0);
               } else {
                  drawOutlinedString(texts[6][charmIds[cursor[0][2] + row]], 105, 68 + row * 26, 17, graphics, this.fonts[0], charmStates[charmIds[cursor[0][2] + row]][0] == 1 ? charmColor(charmIds[cursor[0][2] + row]) : 4144959, 0, 0);
               }

               drawText(charmStates[charmIds[cursor[0][2] + row]][0] == 1 ? "есть" : "закр.", 150, 68 + row * 26, 20, 0, this.fonts[0]);
            } else {
               if (row == cursor[0][1]) {
                  drawOutlinedString(texts[6][charmIds[cursor[0][2] + row]], 105, 68 + row * 26, 17, graphics, this.fonts[0], this.game.unlocked[charmIds[cursor[0][2] + row] - 40][0] == 1 ? 0 : 16711680, 0, 0);
               } else {
                  drawText(texts[6][charmIds[cursor[0][2] + row]], 105, 68 + row * 26, 17, this.game.unlocked[charmIds[cursor[0][2] + row] - 40][0] == 1 ? 0 : 16711680, this.fonts[0]);
               }

               drawText(this.game.unlocked[charmIds[cursor[0][2] + row] - 40][0] == 1 ? "есть" : "закр.", 150, 68 + row * 26, 20, 0, this.fonts[0]);
            }
         }

         this.game.draw(sprite.parts[10], 25, -(67 + 26 * cursor[0][1]));
         // Passing 1 for an empty list keeps the scroll bar from dividing by zero.
         drawScrollBar(images, 200, 49, cursor[0][0], charmIds.length == 0 ? 1 : charmIds.length);
         drawText(texts[0][charmIds[cursor[0][0]]], 120, 172, 17, 0, this.fonts[0]);
         String status = "";
         setTextStyle(0, this.fonts[0]);
         if (charmIds[cursor[0][0]] <= 39) {
            // Five consecutive ids share one texts[7] entry. Example: id 12 reads entry 2.
            drawScrollingText(0, 28, 198, 184, 26, 28, texts[7][charmIds[cursor[0][0]] / 5], 0);
         } else {
            graphics.drawString(texts[9][charmIds[cursor[0][0]]], 28, 198, 20);
         }

         // advance the scrolling text offset and wrap it around
         this.textScroll[0] += 2;
         // The offset grows 2 px per frame and restarts once it passes textScroll[1] + 184.
         if (this.textScroll[0] >= this.textScroll[1] + 240 - 56) {
            this.textScroll[0] = 0;
         }

         setTextStyle(0, this.fonts[0]);
         if (charmIds[cursor[0][0]] <= 39) {
            // An unlocked charm returns here, so the progress line below is only built for locked
            // ones.
            if (charmStates[charmIds[cursor[0][0]]][0] == 1) {
               drawScrollingText(0, 68, 224, 144, 26, 78, texts[9][charmIds[cursor[0][0]]], 0);
               graphics.drawString("Цель:", 28, 224, 20);
               graphics.drawString("Получили", 28, 250, 20);
               return;
            }

            graphics.setColor(16711680);
            drawScrollingText(0, 68, 224, 144, 26, 78, texts[9][charmIds[cursor[0][0]]], 0);
            graphics.drawString("Цель:", 28, 224, 20);
            // progress towards the goal of a charm that is still locked
            switch(charmIds[cursor[0][0]]) {
            case 1:
            case 2:
            case 3:
               status = "Сейчас урон: " + stats.damage[1];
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
               status = "Ваше время: " + twoDigits(this.timeParts[1]) + ":" + twoDigits(this.timeParts[2]);
               break;
            case 10:
            case 11:
            case 12:
               status = "Убито: " + this.game.extraKills[0];
               break;
            case 13:
               this.splitTime(this.game.timers[7], this.timeParts);
               status = "Ваше время: " + twoDigits(this.timeParts[1]) + ":" + twoDigits(this.timeParts[2]);
               break;
            case 14:
               status = "Нанесли крита: " + this.game.critHits[1];
               break;
            case 16:
            case 17:
            case 18:
               status = "Открыто: " + this.game.openedPercent() + "%";
               break;
            case 19:
               // Each tick is counted as 80 ms. Example: 250 ticks gives 20 sec.
               status = "Ваше время: " + this.game.elapsedTicks[1] * 80 / 1000 + " сек";
               break;
            case 20:
            case 21:
            case 22:
               status = "Активно: " + this.game.activeCount();
               break;
            case 23:
               this.splitTime(this.game.timers[6], this.timeParts);
               status = "Ваше время: " + twoDigits(this.timeParts[1]) + ":" + twoDigits(this.timeParts[2]);
               break;
            case 24:
               status = "Сделали комбо: " + this.game.combos[1] + " КО";
               break;
            case 26:
            case 27:
            case 28:
               status = "Сейчас уровень: " + stats.level[0];
               break;
            case 29:
               status = "Получено травм: " + this.game.injuries[1] + ".";
               break;
            case 31:
            case 32:
            case 33:
               this.splitTime(this.game.playTime[1], this.timeParts);
               // playTime[0] is printed as a leading field ahead of the two parts that splitTime
               // yields from playTime[1].
               status = "Ваше время: " + twoDigits(this.game.playTime[0]) + ":" + twoDigits(this.timeParts[1]) + ":" + twoDigits(this.timeParts[2]);
               break;
            case 34:
               this.splitTime(this.game.timers[9], this.timeParts);
               status = "Ваше время: " + twoDigits(this.timeParts[1]) + ":" + twoDigits(this.timeParts[2]);
               break;
            case 35:
            case 36:
            case 37:
               status = "Деньги: " + stats.money[0];
               break;
            case 38:
               status = "В процессе";
               break;
            case 39:
               status = "Порйдено уровней: " + this.game.levelsPassed[1] + ".";
               break;
            default:
               break;
            }

            graphics.drawString(status, 28, 250, 20);
            return;
         }

         // Only ids of 40 and above reach here. Unlike the /5 lookup above, texts[7] is indexed by
         // the id itself.
         graphics.setColor(0);
         drawWrappedText(graphics, texts[7][charmIds[cursor[0][0]]], 0, 28, 224, this.lineHeight, 184, this.fonts[0], 1);
      }
   }

   // draws the scroll bar track and places the thumb according to index within count
   private void drawScrollBar(Image[] images, int x, int top, int index, int count) {
      drawFrame(images, ImageBank.sets[29].frames[14], 200, 271, ImageBank.sets[29].layout, (byte)1, 0, 0, 29, 0, 0, 240, 320);
      // The thumb travels 101 px from 49; multiplying before dividing keeps precision. Example:
      // index 2 of 5 gives 49 + 202 / 5 = 89. count must not be zero, which is why the caller
      // passes 1 for an empty list.
      int thumbY = 49 + index * 101 / count;
      // The first and last entries are pinned to the ends of the track (49 and 150), so rounding
      // never leaves the thumb short of either end.
      if (index == 0) {
         thumbY = 49;
      } else if (index == count - 1) {
         thumbY = 150;
      }

      drawFrame(images, ImageBank.sets[29].frames[13], 200, 320 - thumbY, ImageBank.sets[29].layout, (byte)1, 0, 0, 29, 0, 0, 240, 320);
   }

   /**
    * True when any entry equals 1 or 2. An empty array gives false.
    */
   public static boolean hasMarkedEntry(int[] values) {
      for (int i = 0; i < values.length; i++) {
         if (values[i] == 1 || values[i] == 2) {
            return true;
         }
      }

      return false;
   }
}
