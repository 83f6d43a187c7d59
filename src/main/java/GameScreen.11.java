import com.nokia.mid.ui.FullCanvas;
import com.tencent.mbox.MBoxClient;
import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.ResponseInfo;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements InfoListener, Runnable {
	private GameState game;

	public GameMIDlet midlet;

	private long lastTime;

	static Graphics canvasGraphics;

	private int mode = 2;

	private int[] counters = { 0, 0, 0 };

	private int[] sequence = { 7, 33, 1, 33, 5, 33, 33, 6, 7, 33, 1, 5, 6, 7 };

	public static MBoxClient mboxClient;

	public int promoTimer = 0;

	private int promoDuration = 90;

	private int progressBarWidth = 108;

	private int blinkCounter = 0;

	private int scrollOffset = 0;

	/**
	 * 逐行绘制文字，"#n" 表示换行，"#" 后跟一位数字表示切换颜色
	 *
	 * @param g 图形上下文
	 * @param s 字符串
	 * @param textcolor 未使用，起始颜色固定为白色
	 * @param x 未使用
	 * @param y 未使用
	 * @param lineHeight 行高
	 * @param textBoxWidth 未使用，行宽固定为 200
	 * @param font 字体
	 */
	private static void drawMarkupText(Graphics g, String s, int textcolor, int x, int y, int lineHeight, int textBoxWidth, Font font) {

		char[] pcut = { '\uff0c', '\u3002', '\uff01', '\uff1f', '\u2026', '\u2014', ',', '.', '!', '?' };
		int lineCurrentWith = 0;
		int pt = 0;
		int nt = 0;
		int line = 0;
		int pcount = 0;
		int index;
		int hashIndex;

		String rowString = s;
		StringBuffer sb = new StringBuffer();
		int[] colors = { 0xffffff, 0xff0000, 0x50e9ef };
		g.setColor(0xffffff);
		g.setFont(font);
		g.setClip(0, 0, 240, 320);

		// 先统计换行标记和颜色标记的数量
		while ((index = rowString.indexOf("#")) != -1) {

			if (rowString.charAt(index + 1) == 'n') {
				nt++;
			} else {
				pt++;
			}
			rowString = new StringBuffer().append(rowString.substring(0, index)).append(
					rowString.substring(index + 2, rowString.length())).toString();
		}

		int[][] pos = new int[2][pt];
		int[] position2 = new int[nt];

		pt = 0;
		nt = 0;

		int index2 = 0;
		// 记录标记在去除标记后的文字中的位置
		while ((hashIndex = s.indexOf("#")) != -1) {

			if (s.charAt(hashIndex + 1) == 'n') {
				position2[nt] = hashIndex;
				nt++;
			} else {
				pos[0][pt] = hashIndex;
				// The colour digit must parse as an int and be 0 to 2, because it indexes the
				// three-entry colors array.
				pos[1][pt] = Integer.parseInt(s.substring(hashIndex + 1, hashIndex + 2));
				pt++;
			}

			s = new StringBuffer().append(s.substring(0, hashIndex)).append(
					s.substring(hashIndex + 2, s.length())).toString();
		}

		char[] chars = s.toCharArray();

		for (index2 = 0; index2 < chars.length; index2++) {
			char key = chars[index2];
			if (FontTable.indexOf(index2, pos[0]) >= 0) {

				// Flush buffered text before changing colour so that text keeps the previous
				// colour.
				if (sb.length() > 0) {
					// Anchored RIGHT at width+20, so each line's left edge sits at x=20. Lines
					// start at y=60.
					g.drawString(sb.toString(), lineCurrentWith + 20, 60 + line * lineHeight, Graphics.RIGHT | Graphics.TOP);

					sb.delete(0, sb.length());
				}

				g.setColor(colors[pos[1][pcount]]);

				pcount++;
			}
			if (FontTable.indexOf(index2, position2) >= 0) {
				// A break on an empty line is skipped, so leading or repeated "#n" markers never
				// produce blank lines.
				if (lineCurrentWith != 0) {
					if (sb.length() > 0) {
						g.drawString(sb.toString(), lineCurrentWith + 20, 60 + line * lineHeight, Graphics.RIGHT | Graphics.TOP);

						sb.delete(0, sb.length());
					}
					lineCurrentWith = 0;
					line++;
				}
			}
			// The line width limit is fixed at 200 px, whatever textBoxWidth says.
			if (lineCurrentWith + font.charWidth(key) >= 200) {

				// 标点不放到下一行开头
				if (index2 != chars.length - 1 && FontTable.indexOfChar(chars[index2], pcut) >= 0) {
					sb.append(chars[index2]);
					lineCurrentWith += font.charWidth(key);
					g.drawString(sb.toString(), lineCurrentWith + 20, 60 + line * lineHeight, Graphics.RIGHT | Graphics.TOP);
					line++;
					lineCurrentWith = 0;

					sb.delete(0, sb.length());

				} else {
					g.drawString(sb.toString(), lineCurrentWith + 20, 60 + line * lineHeight, Graphics.RIGHT | Graphics.TOP);
					line++;
					sb.delete(0, sb.length());
					sb.append(chars[index2]);
					lineCurrentWith = 0 + font.charWidth(key);

				}

			} else {
				sb.append(key);
				lineCurrentWith += font.charWidth(key);
				// Only the final character triggers drawing the remaining buffer. A break or
				// colour change on the last index is handled in the branches above.
				if (index2 >= chars.length - 1) {
					g.drawString(sb.toString(), lineCurrentWith + 20, 60 + line * lineHeight, Graphics.RIGHT | Graphics.TOP);
				}
			}

		}
	}

	public final MBoxClient getMboxClient() {

		// Created once and kept in a static field, so it is shared by every GameScreen.
		if (mboxClient == null) {
			mboxClient = new MBoxClient(midlet, Display.getDisplay(midlet), this, this, 240, 320, -6, -7, 82, 58, "");
		}
		return mboxClient;
	}

	/**
	 * 绘制论坛页面：62 显示分数与说明，63 显示获取到的文字，64 显示加载失败
	 *
	 * @param lineType 页面类型
	 */
	public final void drawForumScreen(int lineType) {
		int selfH = FontTable.fonts[0].getHeight();
		final int width = 240;
		final int height = 320;

		canvasGraphics.setClip(0, 0, width, height);
		canvasGraphics.setFont(FontTable.fonts[0]);
		canvasGraphics.setColor(0xff0000);

		String row = "";

		String leftD = "";
		String rightD = "";

		byte[] softKeyIndex = { 0, 1 };

		switch (lineType) {
			case 62:
				// The value shown is the larger of the current score and highScore.
				if (game.score > game.highScore) {
					GameState.bestScore = game.score;
				} else {
					GameState.bestScore = game.highScore;
				}
				row = "\u041e\u0447\u043a\u0438: " + GameState.bestScore + "#n\u042D\u0442\u043E \u043c\u0435\u043D\u044E \u0434\u043B\u044F \u041A\u0438\u0442\u0430\u044F#n----" + "#n\u041F\u0435\u0440\u0435\u0432\u0435\u043B\u0438 \u0438\u0433\u0440\u0443#nTranslator1 \u0438 Translator2#n" + "\u0417\u0430\u0445\u043E\u0434\u0438\u0442\u0435 \u043D\u0430 \u0444\u043E\u0440\u0443\u043C#n\u0441\u0430\u0439\u0442\u0430 FORUM.EXAMPLE#n" + "\u0437\u0430 \u0434\u0440\u0443\u0433\u0438\u043C\u0438 \u043F\u0435\u0440\u0435\u0432\u043E\u0434\u0430\u043C\u0438.";

				drawMarkupText(canvasGraphics, row, 0xffffff, 20, 60, selfH, 200, FontTable.fonts[0]);

				canvasGraphics.setColor(0xffffff);
				canvasGraphics.drawString("\u0424\u043E\u0440\u0443\u043C", width / 2, 10, Graphics.HCENTER | Graphics.TOP);

				String[] softKeys = { "\u0417\u0430\u0433\u0440\u0443\u0437\u0438\u0442\u044C", "\u041D\u0430\u0437\u0430\u0434" };

				canvasGraphics.setColor(0xffffff);
				canvasGraphics.drawString(softKeys[softKeyIndex[0]], 2, height - 2, Graphics.LEFT | Graphics.BOTTOM);
				canvasGraphics.drawString(softKeys[softKeyIndex[1]], width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
				break;
			case 63:
				canvasGraphics.drawString("\u0424\u043E\u0440\u0443\u043C", width / 2, 10, Graphics.HCENTER | Graphics.TOP);

				String[] okKeys = { " \u041E\u043A", "\u041D\u0430\u0437\u0430\u0434" };

				drawWrappedMessage(canvasGraphics, game.forumText, 0, 60, 20, 20);

				canvasGraphics.setColor(0xffffff);
				canvasGraphics.drawString(okKeys[softKeyIndex[0]], 2, height - 2, Graphics.LEFT | Graphics.BOTTOM);
				canvasGraphics.drawString(okKeys[softKeyIndex[1]], width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
				break;
			case 64:
				canvasGraphics.drawString("\u0424\u043E\u0440\u0443\u043C", 120, 10, 0x11);
				drawMarkupText(canvasGraphics, "\u0417\u0430\u0433\u0440\u0443\u0437\u043A\u0430 \u043D\u0435 \u0443\u0434\u0430\u043B\u0430\u0441\u044C", 0xffffff, 20, 60, 20, 200, FontTable.fonts[0]);

				canvasGraphics.setColor(0xffffff);
				canvasGraphics.drawString(rightD = "\u041D\u0430\u0437\u0430\u0434", width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
				break;
		}
	}

	/**
	 * MBox 请求结果回调：3 为链接文字，9 为排行榜
	 *
	 * @param lineType 请求类型
	 * @param proposalType 返回结果
	 */
	public final void notify(final int lineType, final ResponseInfo proposalType) {

		if (lineType == 3) {
			int state2;

			if ((state2 = proposalType.getCode()) != 0) {
				// Only code -1 is reported as a failure. Other non-zero codes are ignored without
				// any callback.
				if (state2 == 0xFFFFFFFF) {
					game.onRequestFailed(lineType);
				}
				return;
			}

			final String nickN = proposalType.getMessage();

			game.onResponseText(nickN, lineType);

		} else if (lineType == 9) {
			int state;

			if ((state = proposalType.getCode()) == 0) {
				proposalType.getMessage();

				// Reads the static mboxClient directly, so getMboxClient must have been called
				// before a type 9 response arrives.
				GameState.topPlayers = mboxClient.getPlayersInfo();

				return;
			} else if (state == 0xFFFFFFFF) {
				game.onRequestFailed(lineType);
			}
		}
	}

	/**
	 * 绘制排行榜窗口
	 */
	public final void drawTopList() {
		final int selfH = FontTable.fonts[0].getHeight();

		canvasGraphics.setColor(0xff0000);
		canvasGraphics.drawString("\u0420\u0435\u0439\u0442\u0438\u043D\u0433", 240 / 2, 5, Graphics.HCENTER | Graphics.TOP);

		canvasGraphics.setFont(FontTable.fonts[0]);
		canvasGraphics.setColor(0xffffff);

		final int s = GameState.topPlayers.length;

		canvasGraphics.drawString("\u041C\u0435\u0441\u0442\u043E", 10, 10 + 15, Graphics.LEFT | Graphics.TOP);
		canvasGraphics.drawString("  \u041E\u0447\u043A\u0438 ", 50, 10 + 15, Graphics.LEFT | Graphics.TOP);
		canvasGraphics.drawString("\u0418\u043C\u044F", 100, 10 + 15, Graphics.LEFT | Graphics.TOP);

		// Rows start at y=45 and step by font height plus 1. topPlayers must be non-null here.
		for (int i = 0; i < s; i++) {
			canvasGraphics.drawString("" + (i + 1), 10, 45 + i * (selfH + 1), Graphics.LEFT | Graphics.TOP);

			canvasGraphics.drawString("" + GameState.topPlayers[i].score, 50, 45 + i * (selfH + 1), Graphics.LEFT | Graphics.TOP);

			canvasGraphics.drawString(GameState.topPlayers[i].nickName, 100, 45 + i * (selfH + 1), Graphics.LEFT | Graphics.TOP);
		}

		canvasGraphics.setColor(0xff0000);
		canvasGraphics.drawString("0 - \u043E\u0431\u043D\u043E\u0432\u0438\u0442\u044C", 240 / 2, 315, Graphics.HCENTER | Graphics.BOTTOM);

		canvasGraphics.setColor(0xffffff);

		canvasGraphics.drawString(" \u041E\u043A", 5, 315, Graphics.LEFT | Graphics.BOTTOM);

		canvasGraphics.drawString("\u041D\u0430\u0437\u0430\u0434", 235, 315, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * 绘制排行榜加载提示
	 */
	public static void drawLoadingTopList() {
		canvasGraphics.setFont(FontTable.fonts[0]);
		canvasGraphics.setColor(0xffffff);

		canvasGraphics.drawString("\u0417\u0430\u0433\u0440\u0443\u0437\u043A\u0430 \u0440\u0435\u043A\u043E\u0440\u0434\u043E\u0432...", 120, 160, Graphics.HCENTER | Graphics.TOP);

		canvasGraphics.drawString("\u041D\u0430\u0437\u0430\u0434", 235, 315, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * 推广页面的绘制：轮播游戏图片、滚动提示文字并显示进度条
	 *
	 * @param animationFrame Image[] 游戏图片、箭头和进度条框
	 * @param stroleCurrentLineNumber Image[] 页码指示图片
	 * @param num int 未使用
	 */
	public final void drawPromo(final Image[] animationFrame, final Image[] stroleCurrentLineNumber, final int num) {

		// blinkCounter runs 0 to 3, and the arrows below shift by 2 px during half of that cycle.
		blinkCounter++;

		if (blinkCounter >= 4) {
			blinkCounter = 0;
		}

		// promoTimer grows by 2 per call up to 90, so each page lasts 45 calls. promoIndex cycles
		// 0, 1, 2, 0.
		if (promoTimer < promoDuration) {
			promoTimer += 2;
		} else if (promoTimer >= promoDuration) {
			if (GameState.promoIndex < 2) {
				GameState.promoIndex++;
			} else if (GameState.promoIndex >= 2) {
				GameState.promoIndex = 0;
			}
			promoTimer = 0;
		}

		canvasGraphics.setColor(0x000000);
		canvasGraphics.setClip(0, 0, 240, 320);
		canvasGraphics.fillRect(0, 0, 240, 320);

		canvasGraphics.setColor(0xffffff);
		canvasGraphics.setFont(FontTable.fonts[0]);

		// Subtraction binds tighter than >>, so this is (240 - width) / 2, which centres the
		// image.
		canvasGraphics.drawImage(animationFrame[GameState.promoIndex], 240 - animationFrame[GameState.promoIndex].getWidth() >> 1, 4, 0);

		String[] formsName = null;

		switch (GameState.promoIndex) {
			case 0:
				formsName = new String[3];

				formsName[0] = "Water Margin Story";

				formsName[1] = "30 \u0432\u0438\u0434\u043e\u0432 \u043e\u0440\u0443\u0436\u0438\u044f!";
				formsName[2] = "80 \u043A\u0432\u0435\u0441\u0442\u043E\u0432!";

				for (int l = 0; l < formsName.length; l++) {
					canvasGraphics.drawString(formsName[l], 120, animationFrame[0].getHeight() + 5 + l * 20, 0x11);
				}
				break;

			case 1:
				formsName = new String[3];

				formsName[0] = "Braveman - Jungle Story";

				formsName[1] = "\u0414\u0435c\u044f\u0442\u043a\u0438 \u0447\u0430\u0441\u043e\u0432 \u0441\u0442\u0440\u0435\u043b\u044c\u0431\u044b!";
				formsName[2] = "130 \u043A\u0432\u0435\u0441\u0442\u043e\u0432, \u0430\u043F\u0433\u0440\u0435\u0439\u0434 \u043E\u0440\u0443\u0436\u0438\u044F!";

				for (int l = 0; l < formsName.length; l++) {
					canvasGraphics.drawString(formsName[l], 120, animationFrame[1].getHeight() + 5 + l * 20, 0x11);
				}
				break;

			case 2:
				formsName = new String[3];

				formsName[0] = "Gundam - Ace Pilot";

				formsName[1] = "\u041A\u0438\u0431\u0435\u0440 \u0420\u041F\u0413!";
				formsName[2] = "\u041C\u0435\u0445\u043E\u0431\u043E\u0442\u044B, \u041B\u0430\u0437\u0435\u0440\u044B, \u041F\u043B\u0430\u043D\u0435\u0442\u044B.";

				for (int l = 0; l < formsName.length; l++) {
					canvasGraphics.drawString(formsName[l], 120, animationFrame[2].getHeight() + 5 + l * 20, 0x11);
				}
				break;
		}
		formsName = new String[1];

		formsName[0] = "\u0418\u0449\u0438\u0442\u0435 \u044D\u0442\u0438 \u0438\u0433\u0440\u044B \u043D\u0430 \u0444\u043E\u0440\u0443\u043C\u0435 \u043F\u0435\u0440\u0435\u0432\u043E\u0434\u0447\u0438\u043A\u0430!";

		for (int l = 0; l < formsName.length; l++) {
			// Anchor 0x11 is HCENTER | TOP. The text centre starts at x=320 and moves one pixel
			// left per call.
			canvasGraphics.drawString(formsName[l], 240 + 80 + scrollOffset, animationFrame[2].getHeight() + 15 + 60, 0x11);
		}

		// 文字滚出屏幕后从右侧重新开始
		if (scrollOffset < -formsName[0].length() << 4) {
			// Restarting at 240 puts the text centre at x=560, off the right edge.
			scrollOffset = 240;
		} else {
			scrollOffset--;
		}

		final int borderWidth = 240;

		if (blinkCounter < 2) {

			canvasGraphics.drawImage(animationFrame[3], 20, 248, 0);
			canvasGraphics.drawImage(animationFrame[5], borderWidth - 20, 248, Graphics.RIGHT | Graphics.TOP);

		} else {
			canvasGraphics.drawImage(animationFrame[3], 18, 248, 0);
			canvasGraphics.drawImage(animationFrame[5], borderWidth - 18, 248, Graphics.RIGHT | Graphics.TOP);
		}

		// stroleCurrentLineNumber needs six images. Odd indices are drawn for every page, and the
		// even image is drawn over them for the current page.
		for (int i = 0; i < 3; i++) {

			canvasGraphics.drawImage(stroleCurrentLineNumber[(i << 1) + 1], 61 + i * 43, 244, 0);

			if (GameState.promoIndex == i)

				canvasGraphics.drawImage(stroleCurrentLineNumber[i << 1], 61 + i * 43, 244, 0);
		}

		canvasGraphics.setColor(0xdf0024);

		// Bar width scales 0 to 90 onto 0 to 108 px. For example, promoTimer 45 gives 54 px.
		canvasGraphics.fillRect(66, 281, promoTimer * progressBarWidth / promoDuration, 3);

		// Same precedence as above: this centres the bar frame horizontally.
		canvasGraphics.drawImage(animationFrame[4], borderWidth - animationFrame[4].getWidth() >> 1, 278, 0);

		canvasGraphics.setClip(0, 0, 240, 320);

		canvasGraphics.setColor(0xffffff);

		String leftD = "forum.example";
		String rightD = "\u041D\u0430\u0437\u0430\u0434";

		canvasGraphics.drawString(leftD, 2, 320 - 2, Graphics.LEFT | Graphics.BOTTOM);
		canvasGraphics.drawString(rightD, 240 - 2, 320 - 2, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * 清屏后按屏幕宽度自动换行绘制白色文字，color、y、x、lineHeight 未使用
	 */
	private void drawWrappedMessage(Graphics graphics, String s, int color, int y, int x, int lineHeight) {
		int height = FontTable.fonts[0].getHeight();
		// Wrap width is screen width minus 50, while lines are drawn from x=20.
		String[] lines = FontTable.wrapText(s, getWidth() - 40 - 10, FontTable.fonts[0]);
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0x000000);
		// Clears the whole screen first, so anything drawn earlier in the same frame is erased.
		graphics.fillRect(0, 0, 240, 320);
		graphics.setColor(0xffffff);
		for (int i = 0; i < lines.length; i++) {
			graphics.drawString(lines[i], 20, 60 + i * height, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * 请求平台打开链接，失败时忽略
	 */
	public final void openUrl(String url) {
		// Any exception from platformRequest is swallowed, so the caller gets no signal when the
		// request fails.
		try {
			midlet.platformRequest(url);
			return;
		} catch (Exception e) {
			return;
		}
	}

}
