import com.nokia.mid.ui.FullCanvas;
import com.tencent.mbox.cp.InfoListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Renders game menus, dialogs and narrative screens
public final class GameScreen extends FullCanvas implements InfoListener, Runnable {

	private GameState game;
	public boolean finished;
	private long lastTime;
	static Graphics graphics;
	private int[] coords = new int[4]; // rect coordinates buffer
	private int menuIndex = 2;
	private int charWidth;
	private int lineHeight;
	private Font[] fonts = FontTable.fonts;
	private int[] timeParts = { 0, 0, 0 };
	private String[] prisonerLabels = { "Провал арены!", "портал" };
	int offsetX = -120;
	private int cursor = 0;
	
	// Shows weapon upgrade results
	public final void drawTrialResult(Image[] frames, Sprite portal, int trialNumber, ImageBank portalCtrl) {
		drawSprites(frames, ImageBank.entries[29].frameSets[12], 0, 320,
			ImageBank.entries[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
		game.drawFrame(portal.parts[4], 0, 0);		
		drawShadowedText("Уровень оружия!", 120, 90, 17, graphics, fonts[0],
			16777215, 0, 0);
		// Damage at level n is baseDamage × rate^(n-1) / 100^(n-1), where rate = qualityRate ×
		// elementRate / 100, and it is shown for both the old and the new level. Both powers are
		// taken before the one integer division, so rounding happens only once: base 50, rate 110,
		// level 3 gives 50 × 12100 / 10000 = 60.
		String status =
			"Уровень:" + trialNumber + "-->#2" + portalCtrl.level 
			+ (portalCtrl.level >= 4 ? "#1(max)" : "") + "#n#0" + "урон:"
			+ game.baseDamage[portalCtrl.kind] * GameState.power(game.qualityRates[portalCtrl.quality]
				* game.elementRates[1][portalCtrl.element] / 100, 
				trialNumber-1)
			/ GameState.power(100, trialNumber-1)
			+ "-->#2"
			+ game.baseDamage[portalCtrl.kind] * GameState.power(game.qualityRates[portalCtrl.quality]
				* game.elementRates[1][portalCtrl.element] / 100,
				portalCtrl.level - 1)
			/ GameState.power(100, portalCtrl.level - 1);
		drawWrappedText(graphics, status, 0, 50, 114, 24, 340, fonts[0], 0);
		drawWrappedText(graphics, "Можно вставить чары", 0, 40, 162, 24, 165, fonts[0], 0);
	}
	
	// Draws the arena record screen for the current raid stats
	public final void drawArenaRecord(Image[] frames) {
		// timers[0] counts frames and stops at 71, so the staggered reveal below runs once and
		// then holds.
		if(game.timers[0] <= 70) {
			game.timers[0]++;
		}
		
		drawSprites(frames, ImageBank.entries[29].frameSets[0], 0, 320,
			ImageBank.entries[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
		graphics.setClip(0, 0, 240, 320);
		graphics.setFont(fonts[0]);
		graphics.setColor(0);
		
		// Only stages 13, 16, 20, 23, 26 and 29 have a record block. Any other stage shows just
		// "Завершено." and the Ok bar.
		if(game.stage == 13) {
			if(game.timers[0] >= 10) {
				drawShadowedText("Арена: Скорость", 120, 60, 17, graphics, fonts[0],
				16777215, 0xff0000, 0);
			}
			
			if(game.timers[0] >= 30) {
				// Index 0 holds this run and index 1 the stored record. Seconds are score × 80 /
				// 1000 with truncation, so 1250 gives 100.
				String result = "Результат: " + 80 * game.speedScores[0] / 1000 + " сек";
				graphics.drawString(result, 120, 108, 17);
			}
			if(game.timers[0] >= 40) {
				// On speed, crit and injury arenas the lower value is the record. On kill, combo
				// and floor arenas it is the higher one.
				String record = "Рекорд: "
					+ 80 * ((game.speedScores[0] >= game.speedScores[1]) ? game.speedScores[1] : game.speedScores[0])
					/ 1000 + " сек";
				graphics.drawString(record, 120, 132, 17);
			}
			// Shown only when this run beat the stored value. For speed that means a lower score.
			if(game.speedScores[0] < game.speedScores[1] && game.timers[0] >= 50) {
				drawShadowedText("Добейтесь рекорда", 120, 156, 17, graphics,
					fonts[0], 16777215, 0xff0000, 0);
			}
			if(game.timers[0] >= 60) {
				graphics.drawString("За 100 секунд получите:", 120, 180, 17);
			}
			if(game.timers[0] >= 70) {
				graphics.drawString("чары Холода IV", 120, 204, 17);
			}
		} else if(game.stage == 16) {
			if(game.timers[0] >= 10) {
				drawShadowedText("Арена: Ярость", 120, 60, 17, graphics, fonts[0],
				16777215, 0xff0000, 0);
			}
			
			if(game.timers[0] >= 30) {
				graphics.drawString("Результат: " + game.killScores[0] + " убито", 120, 108, 17);
			}
			if(game.timers[0] >= 40) {
				String record = "Рекорд: "
					+ ((game.killScores[0] <= game.killScores[1]) ? game.killScores[1] : game.killScores[0])
					+ " убито";
				graphics.drawString(record, 120, 132, 17);
			}
			if(game.killScores[0] > game.killScores[1] && game.timers[0] >= 50) {
				drawShadowedText("Добейтесь рекорда", 120, 156, 17, graphics,
					fonts[0], 16777215, 0xff0000, 0);
			}
			if(game.timers[0] >= 60) {
				graphics.drawString("За 1000 врагов получите:", 120, 180, 17);
			}
			if(game.timers[0] >= 70) {
				graphics.drawString("чары Безумия IV", 120, 204, 17);
			}
		} else if(game.stage == 20) {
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
		} else if(game.stage == 23) {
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
		} else if(game.stage == 26) {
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
		} else if(game.stage == 29) {
			if(game.timers[0] >= 10) {
				drawShadowedText("Бесконечность", 120, 60, 17, graphics,
					fonts[0], 16777215, 0xff0000, 0);
			}
			
			if(game.timers[0] >= 30) {
				graphics.drawString("Результат: " + game.floorScores[0] + ".", 120, 108, 17);
			}
			if(game.timers[0] >= 40) {
				String record = "Рекорд: "
					+ ((game.floorScores[0] <= game.floorScores[1]) ? game.floorScores[1] : game.floorScores[0])
					+ ".";
				graphics.drawString(record, 120, 132, 17);
			}
			if(game.floorScores[0] > game.floorScores[1] && game.timers[0] >= 50) {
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
		
		// This is drawn after the stage text but placed at y 84, between the title and the result
		// line, so the 10-frame steps still read top to bottom.
		if(game.timers[0] >= 20) {
			graphics.drawString("Завершено.", 120, 84, 17);
		}
		
		// The bottom bar is drawn after the text so it sits under the Ok label.
		drawSprites(frames, ImageBank.entries[29].frameSets[16], 0, 320,
			ImageBank.entries[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
		drawShadowedText(" Ок", 3, 301, 20, graphics, fonts[0],
			16777215, 7213836, 0);			
	}

	// Shows the hero level-up message
	public final void drawHeroStatus(Image[] frames, Sprite portal) {
		drawSprites(frames, ImageBank.entries[29].frameSets[12], 0, 320,
			ImageBank.entries[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
		game.drawFrame(portal.parts[4], 0, 0);
		String[] info = {
			"Уровень героя",
			"станет " + game.hero.levelInfo[0],
			"Жизнь и магия",
			"восстановлены."
		};
		setTextStyle(0, fonts[0]);
		for(int i = 0; i < info.length; ++i) {
			graphics.drawString(info[i], 120, 90 + i * 24, 17);
		}
	}
	
	
	// Описание врагов
	public final void drawEnemyInfo(Image[] frames, Sprite portal, short enemy, 
			int weapon) {
		drawSprites(frames, ImageBank.entries[29].frameSets[12], 0, 320,
			ImageBank.entries[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
		game.drawFrame(portal.parts[4], 0, 0);
		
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
		
		// The row is enemy - 14. Only 15, 16, 18, 21, 22 and 24–27 have text. Other ids hit an
		// empty row, and reading [0] from it throws ArrayIndexOutOfBoundsException.
		drawShadowedText(
			info[-14 + enemy][0], 120, 90, 17, graphics, fonts[0],
			16777215, 0, 0);
		setTextStyle(0, fonts[0]);
		graphics.drawString(info[-14 + enemy][1], 120, 114, 17);
		if(enemy != 14) {
			graphics.drawString("Оружие:", 40, 138, 20);
			drawShadowedText(
				game.textTable[1][0][1][weapon], 120, 162, 17, graphics, fonts[0],
				getRankColor(weapon), 0, 0);
			drawText(info[-14 + enemy][2], 120, 186, 17, 16711680, fonts[0]);
		}
	}
	
	// Shows a play time split into its parts
	public final void drawTimeRecord(Image[] frames, int timeMs, short mode) {
		drawSprites(frames, ImageBank.entries[29].frameSets[76], 0, 320,
			ImageBank.entries[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
		// splitTime writes into the shared timeParts buffer, so no array is allocated per frame.
		splitTime(timeMs, this.timeParts);
		// A mode other than 0 or 1 draws only the background.
		if(mode == 0) {
			drawText("Время: ", 120, 180, 17, 0, fonts[0]);
			String time = timeParts[0] + " м. " + timeParts[1] + " мин " + timeParts[2] + " сек";
			drawText(time, 120, 204, 17, 0, fonts[0]);
		} else if(mode == 1) {
			drawText("Достижение!", 120, 180, 17, 0, fonts[0]);
			String time2 = timeParts[0] + " м. " + timeParts[1] + " мин " + timeParts[2] + " сек";
			drawText(time2, 120, 204, 17, 0, fonts[0]);
		}
	}
	
	// Reset label in the bottom-right corner
	public final void drawResetButton() {
		// Anchor 40 is RIGHT|BOTTOM, which pins the label to the corner. Elsewhere 17 is
		// HCENTER|TOP, 20 is LEFT|TOP and 24 is RIGHT|TOP.
		drawText("Сброс", 240, 320, 40, 4144959, fonts[0]);
	}
	
	// Restart confirmation dialog at the bottom of the screen
	private void drawRestartConfirm() {
		fillRectColored(0, 244, 240, 76, 0);
		// drawRect covers width+1 by height+1 pixels, so 239×75 makes the outline end exactly at
		// the 240×320 screen edge.
		drawRectOutline(0, 244, 239, 75, 16777215);
		String[] restart = { "Начать игру заново?", "Уверены?" };
		for(int i = 0; i < restart.length; ++i) {
			drawText(restart[i], 120, 254 + i * 22, 17, 16777215, fonts[0]);
		}
		drawText("Да", 5, 320 - lineHeight, 20, 16777215, fonts[0]);
		// This stays 5 pixels from the right edge only if charWidth is at least the label's width.
		drawText("Нет", 240 - charWidth - 5, 320 - lineHeight, 20, 16777215, fonts[0]);
	}
	
	// Message panel with an Ok button, plus a back button for story text
	public final void drawMessageList(Image[] frames, byte messageId) {
		fillRectColored(0, 0, 240, 320, 0);
		drawSprites(frames, ImageBank.entries[29].frameSets[10], 0, 320,
		ImageBank.entries[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
		// flags[123] selects the content. 1 shows the fixed labels, 2 shows the story page for
		// messageId, and any other value leaves the panel empty.
		if(game.flags[123] == 1) {
			for(int i = 0; i < prisonerLabels.length; ++i) {
				drawText(prisonerLabels[i], 120, 122 + i * 24, 17, 0, fonts[0]);
			}
		} else if(game.flags[123] == 2) {
			for(int i = 0; i < this.storyLines[messageId].length; ++i) {
				drawText(storyLines[messageId][i], 120, 122 + i * 24, 17, 0, fonts[0]);
			}
			// This is called on every frame the story page is drawn, not just once.
			game.onStoryShown();
		}
		drawSprites(frames, ImageBank.entries[29].frameSets[16], 0, 320,
			ImageBank.entries[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
		
		drawShadowedText(" Ок", 3, 301, 20, graphics, fonts[0],
			16777215, 7213836, 0);
			
		// The back button exists only for story pages.
		if(game.flags[123] == 2) {
			drawSprites(frames, ImageBank.entries[29].frameSets[74], 0, 320,
			ImageBank.entries[29].modules, (byte) 1, 0, 0, 29, 0, 0, 240, 320);
			drawShadowedText("Назад", 237, 301, 24, graphics, fonts[0],
				16777215, 7213836, 0);			
		}
	}
	
	// Scrolling picture with a back label, masked above and below while scrolling
	public final void drawFooter(Image[] frames) {
		// offsetX is used as the image's y position, so its initial value of -120 starts the
		// picture above the screen.
		graphics.drawImage(frames[game.imageIndex[57][0]], 0, offsetX, 20);

		drawText("Назад", 240, 320, 40, 16777215, fonts[0]);
		// While scrolling, everything except the band from y 80 to 200 is blacked out. The masks
		// are drawn after the image so they cover it.
		if(this.offsetX < 0) {
			fillRectColored(0, 0, 240, 80, 0);
			fillRectColored(0, 200, 240, 120, 0);
		}
	}

}
