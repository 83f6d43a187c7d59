import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import com.tencent.mbox.cp.InfoListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All layout assumes a 240×320 screen, with sizes, clips and positions written as literals.
 */
public final class GameScreen extends FullCanvas implements InfoListener, Runnable {
    private GameState game;
    public boolean finished;
    private long lastTime;
    /**
     * Shared by every drawing method, so it must be set before any of them runs.
     */
    static Graphics graphics;
    private int stepSize = 2;
    private int charWidth;
    private int lineHeight;
    private int frame = 0;
    private Font[] fonts = Constants_modulo.fonts;
    private int[] codeSequence = {7, 33, 1, 33, 5, 33, 33, 6, 7, 33, 1, 5, 6, 7};
    int mode = 0;
    private int[][] directionsA = new int[][]{{0, 1}, {1, 0}};
    private int counter = 0;

    public static void fillBackground(int posY, int isWhite, int posX, int width, int posZ, int
            cutoff, Graphics gr) {
        // The Graphics argument is replaced by the shared static one, so what the caller passes
        // has no effect.
        gr = GameScreen.graphics;
        int[][] points1 = new int[][]{{0, 240, 240, 0}, {0, 0, 320, 320}};
        DirectGraphics duster = DirectUtils.getDirectGraphics(gr);
        gr.setClip(0, 0, 240, 320);
        // posY acts as alpha. Below 255 it goes into the top byte of an ARGB colour, drawn through
        // DirectGraphics because MIDP Graphics has no alpha fill. For example, 128 with 0x000000
        // gives 0x80000000. isWhite must fit in 24 bits, or the addition alters the alpha byte.
        if (posY < 255) {       // alphaColor != OPAQUE
            duster.fillPolygon(points1[0], 0, points1[1], 0, 4,
                            (posY << 24) + isWhite);
        } else {                // alphaColor == OPAQUE
            // At 255 or above the fill is opaque and posY plays no further part.
            gr.setColor(isWhite);
            gr.fillRect(0, 0, 240, 320);
        }
    }

    /**
     * Converte un tempo in tick in ore, minuti e secondi.
     * @param timeInGameTicks Tempo totale in tick da 80 ms.
     * @param timeInSeconds Riceve ore, minuti e secondi.
     */
    private void splitTime(int timeInGameTicks, int[] timeInSeconds) {
        // Ticks are 80 ms each, truncated to whole seconds. For example, 46000 ticks → 3680 s → 1
        // h 1 min 20 s. The product leaves int range above about 26.8 million ticks.
        timeInGameTicks = ((timeInGameTicks * 80) / 1000);
        // Hours are not wrapped at 24.
        timeInSeconds[0] = timeInGameTicks / 3600;
        timeInSeconds[1] = (timeInGameTicks - (timeInSeconds[0] * 3600)) / 60;
        timeInSeconds[2] = timeInGameTicks - ((timeInSeconds[0] * 3600) + (timeInSeconds[1] * 60));
    }

    /**
     * Restituisce il numero con lo zero iniziale se ha una sola cifra.
     * @param number Numero da rappresentare.
     * @return Rappresentazione testuale
     */
    private static String padTwoDigits(int number) {
        // Only values below 10 get the prefix: 7 → "07", while 123 stays "123".
        return new StringBuffer()
                .append(number < 10 ? "0" : "")
                    // oppure: stringa vuota oppure "0"
                .append(number)
                .toString();
    }

    public final void drawSoundMenu(Image[] spriteImage, SoundSettings sound) {
        drawSprites(spriteImage, ImageBank.sprites[29].frames[0], 0, 320, ImageBank.sprites[29].tiles, (byte) 1,
                0, 0, 29, 0, 0,
                240, 320);
        graphics.setFont(fonts[0]);

        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);

        // The measured string must stay identical to the drawn label, because the volume bars
        // start right after its width, trailing space included.
        int labelWidth = fonts[0].stringWidth("\u0413\u0440\u043e\u043c\u043a\u043e\u0441\u0442\u044c ");

        graphics.drawString("\u0417\u0432\u0443\u043a", 120, 40, 17);
        graphics.drawString("\u0413\u0440\u043e\u043c\u043a\u043e\u0441\u0442\u044c ", 46, 150, 20);

        byte volume = SoundSettings.getVolume((byte) 1);
        int x1 = labelWidth + 46;
        graphics.setColor(0);
        int stripedMaxY = 150 + fonts[0].getHeight() - 3;
        // Four outlined bars, 4 px wide on a 5 px pitch and 4, 8, 12 and 16 px tall, with bottoms
        // aligned at stripedMaxY.
        for (int i = 0; i < 4; i++) {
            graphics.drawRect(x1 + i * 5,
                    stripedMaxY - ((i + 1) << 2),
                    4,
                    (i + 1) << 2
            );
        }
        graphics.setColor(0);
        // One filled bar per volume step. volume must stay in 0..4 to remain within the outlines.
        for(int i = 0; i < volume; i++){
            graphics.fillRect(x1 + i * 5,
                    stripedMaxY - ((i + 1) << 2),
                    4,
                    (i + 1) << 2
            );
        }

        graphics.setClip(0, 0, 240, 320);

        // Drawn after the bars so it lies on top of them.
        drawSprites(spriteImage, ImageBank.sprites[29].frames[75], 0, 320, ImageBank.sprites[29].tiles, (byte) 1,
                0, 0, 29, 0, 0,
                240, 320);

        // Anchor 24 is TOP|RIGHT, so the label ends 3 px from the right edge. Elsewhere, 17 is
        // TOP|HCENTER and 20 is TOP|LEFT.
        drawShadowedText("\u041d\u0430\u0437\u0430\u0434",
                237, 301, 24,
                graphics, fonts[0],
                0xFFFFFF, 0x6E130C, 0);
    }

    /**
     * Disegna il menu dei codici.
     */
    public final void drawPriceMenu(Image[] spriteImage, Sprite spriteArr_21, int index) {
        // sfondo
        drawSprites(spriteImage, ImageBank.sprites[29].frames[0], 0, 320, ImageBank.sprites[29].tiles, (byte) 1,
                0, 0, 29, 0, 0,
                240, 320);

        game.drawLayer(spriteArr_21.tiles[15], 0, 0);

        // Testo
        String[] coinStrings = new String[]{"10 000 \u0434\u0435\u043d\u0435\u0433",
                "100 000 \u0434\u0435\u043d\u0435\u0433",
                "\u0417\u0430\u043a\u043b\u044f\u0442\u0438\u044f"};
        // The highlight moves 26 px per index, the same pitch as the rows at 130 + i * 26, so
        // index 0..2 lines up with coinStrings.
        drawSprites(spriteImage, ImageBank.sprites[29].frames[21], 0, 320 - (128 + index * 26),
                ImageBank.sprites[29].tiles, (byte) 1,
                0, 0, 29, 0, 0, 240, 320);
        for(int i = 0; i < coinStrings.length; i++){
            drawShadowedText(coinStrings[i],
                        120,
                        130 + i * 26,
                        17,
                        graphics,
                        fonts[0],
                        0xFDFFCA,
                        0, 0
            );
        }
        drawShadowedText("\u0427\u0438\u0442-\u043a\u043e\u0434\u044b",
                    120,
                    66,
                    17,
                    graphics,
                    fonts[0],
                    0xFDFFCA,
                    0, 0
        );

        drawSprites(spriteImage, ImageBank.sprites[29].frames[16], 0, 320, ImageBank.sprites[29].tiles, (byte) 1,
                0, 0, 29, 0, 0,
                240, 320);

        drawSprites(spriteImage, ImageBank.sprites[29].frames[75], 0, 320, ImageBank.sprites[29].tiles, (byte) 1,
                0, 0, 29, 0, 0,
                240, 320);

        drawShadowedText(" \u041e\u043a",
                3, 301, 20,
                graphics, fonts[0],
                0xFFFFFF, 0x6E130C, 0);
        drawShadowedText("\u041d\u0430\u0437\u0430\u0434",
                237, 301, 24,
                graphics, fonts[0],
                0xFFFFFF, 0x6E130C, 0);
    }

    /**
     * Disegna la pagina HELP
     */
    public final void drawRulesPage(Image[] spriteImage, Sprite spriteArr_21, int index,
                                    int helpMenuMaxPage) {
        // Sfondo
        drawSprites(spriteImage, ImageBank.sprites[29].frames[0], 0, 320, ImageBank.sprites[29].tiles, (byte) 1,
                0, 0, 29, 0, 0,
                240, 320);
        // Only pages 0 and 1 have content. Any other index shows just the page number and the
        // footer.
        switch (index) {
            case 0: {
                // Testo pagina 0
                graphics.setFont(fonts[0]);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                String[] strings = new String[]{"5 - \u0430\u0442\u0430\u043a\u0430.",
                        "7 - \u043d\u0430\u0432\u044b\u043a \u043e\u0440\u0443\u0436\u0438\u044f.",
                        "9 - \u043c\u0430\u0433\u0438\u044f \u043e\u0440\u0443\u0436\u0438\u044f.",
                        "2 - \u043f\u0440\u044b\u0436\u043e\u043a \u0432\u0432\u0435\u0440\u0445.",
                        "1 / 3 - \u043f\u0440\u044b\u0433\u0430\u0442\u044c \u0432 \u0431\u043e\u043a.",
                        "2+2 - \u0434\u0432\u043e\u0439\u043d\u043e\u0439 \u043f\u0440\u044b\u0436\u043e\u043a.",
                        "5+4/5+6 - \u0430\u0442\u0430\u043a\u0430 \u0438 \u0443\u043a\u043b\u043e\u043d",
                        "5+2 - \u0443\u0434\u0430\u0440 \u0432\u0432\u0435\u0440\u0445.",
                        "2+5 - \u0430\u0442\u0430\u043a\u0430 \u0432 \u0432\u043e\u0437\u0434\u0443\u0445\u0435.",
                        "2+8 - \u0443\u0434\u0430\u0440 \u0432\u043d\u0438\u0437.",
                        "0 - \u043a\u0430\u0440\u0442\u0430 \u0443\u0440\u043e\u0432\u043d\u044f."};
                // The tighter pitch of lineHeight - 1 makes room for eleven lines.
                for (int i = 0; i < strings.length; i++)
                    graphics.drawString(strings[i], 40, 40 + i * (lineHeight - 1), 20);
                break;
            }

            case 1: {
                graphics.setFont(fonts[0]);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                drawWrappedText(graphics,
                        "\u041f\u0435\u0440\u0435\u0432\u0435\u043b\u0438 \u043d\u0430 \u0440\u0443\u0441\u0441\u043a\u0438\u0439#nKestrel \u0438 Nordlicht.#n\u0417\u0430\u0445\u043e\u0434\u0438\u0442\u0435 \u043d\u0430 \u0444\u043e\u0440\u0443\u043c#n\u0441\u0430\u0439\u0442\u0430 forum.example#n\u0447\u0442\u043e\u0431\u044b \u0441\u043a\u0430\u0447\u0430\u0442\u044c \u0434\u0440\u0443\u0433\u0438\u0435#n\u0438\u0433\u0440\u044b \u043f\u0435\u0440\u0435\u0432\u043e\u0434\u0447\u0438\u043a\u043e\u0432,#n\u043e\u0431\u0441\u0443\u0434\u0438\u0442\u044c \u043f\u0440\u043e\u0445\u043e\u0436\u0434\u0435\u043d\u0438\u0435#n\u0438 \u043d\u0430\u0439\u0442\u0438 \u043c\u043d\u043e\u0433\u043e#n\u043f\u043e\u043b\u0435\u0437\u043d\u043e\u0439 \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u0438.",
                        0,
                        30, 40,
                        lineHeight,
                        185,
                        fonts[0],
                        0
                );
                break;
            }
        }
        graphics.setFont(fonts[0]);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        // The page number is shown 1-based.
        graphics.drawString((index + 1) + "/" + helpMenuMaxPage,
                120,
                320 - lineHeight,
                17
        );
        // Cycles 0..3: from 3 it increments to 4 and resets to 0.
        frame = ++frame > 3 ? 0 : frame;
        game.drawLayer(spriteArr_21.tiles[13],
                0,
                -(320 - lineHeight + 2));
        drawSprites(spriteImage, ImageBank.sprites[29].frames[75], 0, 320, ImageBank.sprites[29].tiles,
                (byte) 1,
                0, 0, 29, 0, 0,
                240, 320);
        drawShadowedText("\u041d\u0430\u0437\u0430\u0434",
                237, 301, 24, graphics,
                fonts[0], 0xFFFFFF, 0x6E130C, 0);
    }

    /**
     * Disegna la pagina About
     */
    public final void drawAboutScreen(Image[] spriteImage) {
        drawSprites(spriteImage, ImageBank.sprites[29].frames[0], 0, 320, ImageBank.sprites[29].tiles, (byte) 1,
                0, 0, 29, 0, 0,
                240, 320);

        // Testo
        String[] aboutStrings = new String[]{"\u041f\u0435\u0440\u0435\u0432\u0435\u043b\u0438 \u0438\u0433\u0440\u0443",
                "Nordlicht \u0438 Kestrel.",
                "\u0411\u043e\u043b\u044c\u0448\u0435 \u043f\u0435\u0440\u0435\u0432\u043e\u0434\u043e\u0432",
                "\u043d\u0430 \u0444\u043e\u0440\u0443\u043c\u0435 forum.example",
                "\u0420\u0430\u0437\u0440\u0430\u0431\u043e\u0442\u0447\u0438\u043a: ACME, \u041a\u0438\u0442\u0430\u0439"};
        graphics.setClip(0, 0, 240, 320);
        graphics.setFont(fonts[0]);
        graphics.setColor(0);
        // 24 - 7 is 17, TOP|HCENTER.
        for (int i = 0; i < aboutStrings.length; i++)
            graphics.drawString(aboutStrings[i],
                    120,
                    40 + i * (lineHeight + 2), 24 - 7);

        drawSprites(spriteImage, ImageBank.sprites[29].frames[75], 0, 320, ImageBank.sprites[29].tiles, (byte) 1,
                0, 0, 29, 0, 0,
                240, 320);
        drawShadowedText("\u041d\u0430\u0437\u0430\u0434",
                237, 301, 24,
                graphics, fonts[0],
                0xFFFFFF, 0x6E130C, 0);
    }

    /**
     * Disegna la conferma di uscita al menu
     */
    public final void drawExitConfirm(Image[] spriteImage) {
        drawSprites(spriteImage, ImageBank.sprites[29].frames[0], 0, 320, ImageBank.sprites[29].tiles, (byte) 1,
                0, 0, 29, 0, 0,
                240, 320);

        // Testo
        drawText("\u0412\u044b\u0439\u0442\u0438 \u0432 \u043c\u0435\u043d\u044e?", 120,
                150, 17,
                0, fonts[0]);
        drawText("\u041f\u0435\u0440\u0435\u0434 \u0432\u044b\u0445\u043e\u0434\u043e\u043c", 120,
                150 + lineHeight, 17,
                0, fonts[0]);
        drawText("\u043d\u0435 \u0437\u0430\u0431\u0443\u0434\u044c\u0442\u0435", 120,
                150 + lineHeight * 2, 17,
                0, fonts[0]);
        drawText("\u0441\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u0438\u0433\u0440\u0443.", 120,
                150 + lineHeight * 3, 17,
                0, fonts[0]);

        drawText(" \u041e\u043a", 5,
                320 - lineHeight, 20, 0,
                fonts[0]);
        // Left-anchored, so the label's left edge sits 2 * charWidth + 5 px from the right edge. A
        // wider label runs past the screen.
        drawText("\u041d\u0430\u0437\u0430\u0434",
                240 - (charWidth << 1) - 5,
                320 - lineHeight, 20, 0, fonts[0]);
        drawRectOutline(40, 60, 160, 200, 0);
    }

    /**
     * Dialogo di uscita QUIT-Conferma
     */
    public final void drawQuitConfirm(Image[] spriteImage) {
        drawSprites(spriteImage, ImageBank.sprites[29].frames[0], 0, 320, ImageBank.sprites[29].tiles, (byte) 1,
                0, 0, 29, 0, 0,
                240, 320);

        // Testo
        drawText("\u0412\u044b\u0439\u0442\u0438 \u0438\u0437 \u0438\u0433\u0440\u044b?", 120,
                150, 17,
                0, fonts[0]);

        drawText("\u0414\u0430", 15, 320 - lineHeight, 20,
                0, fonts[0]);
        drawText("\u041d\u0435\u0442", 240 - charWidth - 15,
                320 - lineHeight, 20, 0, fonts[0]);
        drawRectOutline(240, 80,
                -240, 140, 0);
    }

    /**
     * Disegna la schermata di pausa
     */
    public final void drawPauseScreen(Image[] spriteImage) {
        // Falls back to plain text when the sprite images are not loaded. The checks run in this
        // order so that a null array or an empty index list is caught before indexing.
        if ((spriteImage == null) || (game.spriteIndex[29].length <= 0) || spriteImage[game
                .spriteIndex[29][0]] == null) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setFont(fonts[0]);
            graphics.setColor(0);
            graphics.drawString("\u041f\u0430\u0443\u0437\u0430",
                    120,
                    140, 17);
            graphics.drawString("\u041d\u0430\u0437\u0430\u0434",
                    240 - (charWidth << 1) - 2,
                    320 - lineHeight,
                    20);
        } else {
            drawSprites(spriteImage, ImageBank.sprites[29].frames[0], 0, 320, ImageBank.sprites[29].tiles, (byte) 1,
                    0, 0, 29, 0, 0,
                    240, 320);
            graphics.setClip(0, 0, 240, 320);
            graphics.setFont(fonts[0]);
            graphics.setColor(0);
            graphics.drawString("\u041f\u0430\u0443\u0437\u0430",
                    120,
                    140, 17);
            drawSprites(spriteImage, ImageBank.sprites[29].frames[75], 0, 320, ImageBank.sprites[29].tiles,
                    (byte) 1,
                    0, 0, 29, 0, 0,
                    240, 320);

            drawShadowedText("\u041d\u0430\u0437\u0430\u0434",
                    237, 301,
                    24, graphics, fonts[0], 0xFFFFFF, 0x6E130C, 0);
        }
    }

    // Chiamato quando l'applicazione diventa visibile.
    public final void showNotify() {
        // game must be set before the canvas is first shown, because these callbacks use it
        // directly.
        game.resume();
    }

    // Chiamato quando l'applicazione viene nascosta.
    public final void hideNotify() {
        game.pause();
    }

    private static int colorForLevel(int level) {
        int color = 0;
        // Levels fall into bands of five: 0–14 red, 15–29 0xA1E9, 30–39 0xFED71D. Levels from 40
        // up, and below -4, give 0. For example, 17 → band 3 → 0xA1E9.
        switch (level / 5) {
            case 0:
            case 1:
            case 2:
                color = 0xFF0000;
                break;
            case 3:
            case 4:
            case 5:
                color = 0xA1E9;
                break;
            case 6:
            case 7:
                color = 0xFED71D;
                break;
        }
        return color;
    }

    /**
     * Restituisci il colore per il rango.
     */
    public static int getRankColor(int rank) {
        int color = 0;
        // Ranks outside 0..9 give 0.
        switch (rank) {
            case 0:
                color = 0xFFFFFF;
                break;
            case 2:
            case 1:
                color = 0x65D86D;
                break;

            case 5:
            case 4:
            case 3:
                color = 0x3DB4EB;
                break;

            case 7:
            case 6:
            case 8:
                color = 0xB25FF9;
                break;

            case 9:
                color = 0xFF6600;
                break;
        }
        return color;
    }

    public final void drawShadowedText(String string,
                                       int x,
                                       int y,
                                       int align,
                                       Graphics g,
                                       Font f,
                                       int color,
                                       int borderColor, int offset) {
        int oldColor = g.getColor();
        g.setFont(f);
        // The clip is reset to the full screen and only the colour is restored, so font and clip
        // stay changed for the caller.
        g.setClip(0, 0, 240, 320);
        g.setColor(borderColor);
        // The border colour is drawn one pixel down and one pixel right, then the main colour on
        // top, giving a drop shadow.
        for (int i = 0; i < directionsA.length; i++)
            g.drawString(string, x + directionsA[i][0], y + directionsA[i][1], align);
        g.setColor(color);
        g.drawString(string, x, y, align);
        g.setColor(oldColor);
    }

    /**
     * Disegna il testo suddiviso in più righe larghe al massimo maxLineWidth.
     * "#n" forza un a capo, "#" seguito da una cifra sceglie il colore da usare.
     * @param s Stringa con '#' come marcatore.
     * @param color Colore del carattere predefinito.
     * @param lineSpacing Spazio verticale tra le linee.
     * @param maxLineWidth Larghezza di ogni riga.
     * @param font Font con cui disegnare.
     * @param g Grafica dell'obiettivo.
     */
    private void drawWrappedText(Graphics g,
                                 String s,
                                 int color,
                                 int x,
                                 int y,
                                 int lineSpacing,
                                 int maxLineWidth,
                                 Font font,
                                 int mode) {
        int lineHeightCounter = 0;
        int carretPositX = 0;
        int wordsCounter = 0;
        int cMarkersNum = 0;
        int nMarkersNum = 0;
        int shiftWidth = 0;
        int pos = 0;
        int[] colors = new int[]{
                color,
                0xFF0000,
                0x50E9EF
        };
        int colorCode = 0;
        String string = s;
        StringBuffer word = new StringBuffer();
        // With any mode other than 0, the current colour of g is kept until the first colour
        // marker.
        if (mode == 0) g.setColor(color);
        g.setFont(font);
        g.setClip(0, 0, 240, 320);
        // conta i marcatori di a capo e di colore
        while ((pos = string.indexOf("#")) != -1) {
            // A '#' must be followed by one more character. "#n" is a line break and anything else
            // counts as a colour marker. This pass only sizes the arrays, and it works on a copy
            // so s stays whole for the next pass.
            if (string.charAt(pos + 1) == 'n')
                nMarkersNum++;
            else
                cMarkersNum++;
            string = new StringBuffer().append(string.substring(0, pos)).append(string.substring(pos
                    + 2, string.length())).toString();
        }
        int[][] cMarkers = new int[2][cMarkersNum];
        int[] nMarkers = new int[nMarkersNum];
        // registra le posizioni dei marcatori e li toglie dal testo
        while ((pos = s.indexOf("#")) != -1) {
            if (s.charAt(pos + 1) == 'n') {
                nMarkers[shiftWidth] = pos;
                shiftWidth++;
            } else {
                cMarkers[0][wordsCounter] = pos;
                // The colour code is a single digit that indexes colors, so only 0, 1 or 2 fit. 0
                // selects the caller's colour.
                cMarkers[1][wordsCounter] = Integer.parseInt(s.substring(pos + 1, pos + 2));
                wordsCounter++;
            }
            s = new StringBuffer().append(s.substring(0, pos)).append(s.substring(pos + 2, s
                    .length())).toString();
        }

        char[] chars = s.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            char curChar = chars[i];
            // The pending run is flushed in the old colour before switching. colorCode walks
            // cMarkers in order, which matches text order because markers were recorded left to
            // right.
            if (Constants_modulo.indexOf(i, cMarkers[0]) >= 0) {
                if (word.length() > 0) {
                    // Anchor 24 is TOP|RIGHT, so the run is drawn ending at the caret, which has
                    // already advanced past it.
                    g.drawString(word.toString(),
                            x + carretPositX,
                            y + lineHeightCounter * lineSpacing, 24);
                    word.delete(0, word.length());
                }
                g.setColor(colors[cMarkers[1][colorCode]]);
                colorCode++;
            }

            // A break is skipped when the caret is already at column 0, so "#n" at the start or
            // right after a wrap adds no blank line.
            if (Constants_modulo.indexOf(i, nMarkers) >= 0 && carretPositX != 0) {
                if (word.length() > 0) {
                    g.drawString(word.toString(), x + carretPositX, y + lineHeightCounter * lineSpacing, 24);
                    word.delete(0, word.length());
                }
                lineHeightCounter++;
                carretPositX = 0;
            }

            // Wrapping is per character, not per word: the run is flushed whenever the next glyph
            // would reach maxLineWidth.
            if (carretPositX + font.charWidth(curChar) >= maxLineWidth) {
                // la punteggiatura resta sulla riga che finisce
                if (i == chars.length - 1 || Constants_modulo.indexOfChar(chars[i], punctuation) < 0) {
                    g.drawString(word.toString(),
                            x + carretPositX,
                            y + lineHeightCounter * lineSpacing, 24);
                    lineHeightCounter++;
                    word.delete(0, word.length());
                    word.append(chars[i]);
                    carretPositX = 0;
                    carretPositX += font.charWidth(curChar);
                    continue;
                }
                word.append(chars[i]);
                carretPositX += font.charWidth(curChar);
                g.drawString(word.toString(),
                        x + carretPositX,
                        y + lineHeightCounter * lineSpacing, 24);
                lineHeightCounter++;
                carretPositX = 0;
                word.delete(0, word.length());
            } else {
                word.append(curChar);
                carretPositX += font.charWidth(curChar);

                // The final run is drawn here, since no later character triggers a flush.
                if (i >= chars.length - 1)
                    g.drawString(word.toString(),
                            x + carretPositX,
                            y + lineHeightCounter * lineSpacing, 24);
            }
        }
    }

    /**
     * These characters may overhang the line end instead of opening a new line. Both full-width
     * and ASCII forms are listed.
     */
    private char[] punctuation = new char[]{'\uff0c', '\u3002', '\uff01', '\uff1f', '\u2026', '\u2014', ',', '.', '!',
            '?'};

    /**
     * Disegna un testo centrato animato: prima la sottolineatura, poi il testo
     * che sale sopra di essa, infine il testo che trema per 30 frame.
     */
    public final void animateText(boolean b, int currentScreen, String[][] stringBank_03) {
        // counters[87] is the phase (0 underline, 1 rise, 2 shake) and counters[88] the progress
        // within it. Phase 3 or any other value draws nothing, and this method never leaves phase
        // 3.
        if (game.counters[87] < 0 || game.counters[87] > 2) return;
        // Lascia che il testo sia centrato
        setTextStyle(0xFFFFFF, fonts[0]);
        // One extra character of width lets the text, which starts half a character in, sit
        // centred. For example, 9 characters at charWidth 10 give w = 100, x0 = 70 and the text at
        // 75. This assumes a fixed-width font.
        int w = (stringBank_03[11][currentScreen].length() + 1) * charWidth;
        int x0 = (240 - w) >> 1;

        int textStartX = x0 + charWidth / 2;
        int textMaxY = 128 + lineHeight + 3;
        int startY = 128;
        switch (game.counters[87]) {
            case 0:{
                // The underline grows 15 px per call. With w = 100 it is drawn at widths 0, 15 …
                // 90, and the phase switches once the counter reaches 105.
                if (game.counters[88] <= w) {
                    graphics.fillRect(x0, textMaxY, game.counters[88], 1);
                    game.counters[88] += 15;
                    if (game.counters[88] > w) {
                        game.counters[87] = 1;
                        game.counters[88] = 0;
                    }
                }
                break;
            }
            case 1:{
                // The text rises one pixel per call, clipped to the band above the underline so it
                // seems to emerge from it. With lineHeight 16 the band is 19 px and the phase
                // lasts 20 calls.
                if(textMaxY - game.counters[88] >= startY){
                    graphics.fillRect(x0, textMaxY, w, 1);
                    graphics.setClip(x0, textMaxY - (game.counters[88] + 1), w, game.counters[88] +
                            1);
                    graphics.drawString(
                            stringBank_03[11][currentScreen],
                            textStartX,
                            textMaxY - (game.counters[88] + 1),
                            20
                    );
                    graphics.drawString(
                            stringBank_03[11][currentScreen],
                            textStartX + ((game.random.nextInt() & 0x7FFFFFFF) % 3) - 1,
                            (textMaxY - (game.counters[88] + 1)) + ((game.random.nextInt() &
                                    0x7FFFFFFF) % 3) - 1,
                            20
                    );
                    game.counters[88]++;
                    if(textMaxY - game.counters[88] < startY){
                        game.counters[87] = 2;
                        game.counters[88] = 0;
                    }
                }
                break;
            }

            case 2:{
                if (game.counters[88] <= 30) {
                    graphics.fillRect(x0, textMaxY, w, 1);
                    // The text shakes 0..1 px for 30 calls. This clip, like the one in phase 1, is
                    // left in place after the method returns.
                    graphics.setClip(x0, startY, w, textMaxY - startY);
                    graphics.drawString(stringBank_03[11][currentScreen], textStartX, startY, 20);
                    graphics.drawString(
                            stringBank_03[11][currentScreen],
                            textStartX + ((game.random.nextInt() & 0x7FFFFFFF) % 2),
                            startY + ((game.random.nextInt() & 0x7FFFFFFF) % 2),
                            20
                    );
                    game.counters[88]++;
                    if (game.counters[88] >= 30) {
                        game.counters[87] = 3;
                        game.counters[88] = 0;
                    }
                }
                break;
            }
        }
    }

    public final void drawCenteredText(int currentScreen, String[][] stringBank_03) {
        // Lascia che il testo sia centrato
        setTextStyle(0xFFFFFF, fonts[0]);
        int w = (stringBank_03[11][currentScreen].length() + 1) * charWidth;
        int x0 = (240 - w) >> 1;
        int textStartX = x0 + charWidth / 2;
        int textMaxY = 128 + lineHeight + 3;
        int startY = 128;

        // Static final form of the animateText layout, with a one-pixel shadow instead of the
        // shaking copy.
        graphics.fillRect(x0, textMaxY, w, 1);
        drawShadowedText(stringBank_03[11][currentScreen],
                textStartX,
                startY,
                20,
                graphics,
                fonts[0],
                0xFFFFFF,
                0x000000,
                0);
    }

}
