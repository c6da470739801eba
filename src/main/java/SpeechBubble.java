/*
 * Shows a small rounded speech box of wrapped, centred words in the lower-left of the screen. show
 * starts it, update must be called once per frame to count its lifetime and reveal delay, and
 * paint draws it. scrollUp and scrollDown move the words within a 33 pixel high text window. All
 * state is static, so only one bubble exists at a time, and initialize must run first so the arrow
 * sprite and box position are set.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SpeechBubble {
    private static boolean visible = false;
    private static boolean persistent;
    private static boolean timed;
    private static boolean finished;
    /**
     * Frames left before the bubble hides itself; used only when persistent is false.
     */
    private static int countdown;
    /**
     * Frames left before the box is first drawn and the audio is stopped.
     */
    private static int timer;
    private static int[] boxPos = new int[2];
    private static String[] words;
    private static int[] wordX;
    private static int[] wordWidths;
    private static int[] wordY;
    private static int lineCount;
    private static int scrollOffset = 0;
    /**
     * Upper bound for scrollOffset; layoutText always sets it to 0.
     */
    private static int maxScroll;
    /**
     * How far scrollOffset may go below zero: the text height minus the 33 pixel window, e.g. 5
     * lines of 12 pixels give 60 - 33 = 27, so the offset ranges from -27 to 0.
     */
    private static int scrollLimit;
    private static Sprite arrow = null;

    public static void initialize() {
        arrow = SpriteLoader.loadSprite("introArrow.kspr");
        boxPos[0] = 4;
        boxPos[1] = Main.screenHeight - 70 - 10;
        visible = false;
        persistent = false;
        timed = false;
        countdown = -1;
    }

    public static void scrollDown() {
        scrollOffset += 3;
        if (scrollOffset > maxScroll) scrollOffset = maxScroll;
    }

    public static void scrollUp() {
        scrollOffset -= 3;
        if (scrollOffset < -scrollLimit) scrollOffset = -scrollLimit;
    }

    public static boolean isReady() {
        return true;
    }

    /**
     * Ignored while a bubble is already visible. A delay of 0 keeps the bubble until hide is
     * called. Empty text leaves timed false, so paint never draws the box.
     */
    public static void show(int delay, String text, int time) {
        if (!visible) {
            if (delay == 0) {
                persistent = true;
            } else {
                persistent = false;
                countdown = delay;
            }
            visible = true;
            if (text.length() > 0) {
                timed = true;
                timer = time;
                layoutText(text);
            } else {
                timed = false;
            }
            finished = false;
        }
    }

    public static void hide() {
        timed = false;
        finished = false;
        visible = false;
    }

    public static boolean isVisible() {
        return visible;
    }

    public static void update() {
        if (!persistent) {
            // With delay 3 the count goes 2, 1, 0, -1, so the bubble hides on the fourth call.
            countdown--;
            if (countdown < 0) {
                hide();
            }
        }
        if (timed) {
            timer--;
            if (timer < 0) {
                // Audio.stop runs only on the first frame the timer passes below zero; finished
                // then stays true until hide or show resets it.
                if (!finished) {
                    Audio.stop();
                }
                finished = true;
            }
        }
    }

    public static void paint(Graphics g) {
        // The box only appears after the timer runs out, not when show is called.
        if (visible && timed && finished) {
            g.setColor(0xffffff);
            g.fillRoundRect(boxPos[0], boxPos[1], 70, 70, 20, 20);
            g.setColor(0);
            g.drawRoundRect(boxPos[0], boxPos[1], 70, 70, 20, 20);
            drawText(g);
        }
    }

    private static void drawText(Graphics g) {
        if (g != null) {
            Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(f);
            int ty = 0;
            // Short text is centred vertically and cannot scroll, e.g. 2 lines of 12 pixels give
            // ty = (33 - 24) / 2 = 4.
            if (lineCount * f.getHeight() < 33) {
                ty = (33 - lineCount * f.getHeight()) / 2;
                scrollOffset = 0;
            }
            g.setClip(0, 55, 176, 53);
            for (int i = 0; i < words.length; i++) {
                int y = wordY[i] + scrollOffset;
                g.setColor(0, 0, 0);
                // fade words out towards the top and bottom edges of the text area
                if (y < 0) {
                    // Above the window the colour fades to white (the box colour): at y = -5, diff
                    // is 5 and c is 5, giving grey 127; at -10 or less it is fully white.
                    int diff = y + 10;
                    if (diff <= 0) diff = 0;
                    int c = 10 - diff;
                    g.setColor((c * 255) / 10, (c * 255) / 10, (c * 255) / 10);
                }
                if (y > 23) {
                    // Below the window the same fade runs downwards, with diff capped at 10, e.g.
                    // y = 28 gives grey 127.
                    int diff = y - 23;
                    if (diff <= 0) diff = 0;
                    if (diff > 10) diff = 10;
                    g.setColor((diff * 255) / 10, (diff * 255) / 10, (diff * 255) / 10);
                }
                g.drawString(words[i], 11 + wordX[i], 65 + wordY[i] + scrollOffset + ty, Graphics.TOP | Graphics.LEFT);
            }
            g.setClip(0, 0, Main.screenWidth, Main.screenHeight);

            // The lower arrow shows while more text lies below, and the upper one while scrolled
            // away from the top.
            if ((lineCount * f.getHeight()) > 33) {
                arrow.frame = 0;
                arrow.setPosition(11 + (60 - arrow.width) / 2, 107);
                if (scrollOffset > -scrollLimit) arrow.paint(g);
                arrow.frame = 1;
                arrow.setPosition(11 + (60 - arrow.width) / 2, 58 - arrow.height - 2);
                if (scrollOffset < maxScroll) arrow.paint(g);
            }
        }
    }

    /**
     * Each word keeps its trailing space, so "ab cd" becomes "ab " and "cd", and widths include
     * that space.
     */
    private static void layoutText(String text) {
        lineCount = 0;
        int count = 0;
        for (int i = 0;
             i < text.length();
             i++) {
            if (text.charAt(i) == ' ') count++;
        }
        count++;
        words = new String[count];
        wordX = new int[count];
        wordWidths = new int[count];
        wordY = new int[count];
        int word = 0;
        String w = "";
        for (int j = 0;
             j < text.length();
             j++) {
            w += text.charAt(j);
            if (text.charAt(j) == ' ') {
                words[word++] = w;
                w = "";
            }
        }
        words[word] = w;

        int x = 0, y = 0;
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        for (int k = 0; k < words.length; k++) {
            // A word that would pass the 60 pixel row width starts a new row one font height
            // lower.
            if (x + f.stringWidth(words[k]) > 60) {
                x = 0;
                y += f.getHeight();
            }
            wordX[k] = x;
            wordY[k] = y;
            wordWidths[k] = f.stringWidth(words[k]);
            x += f.stringWidth(words[k]);
        }

        // centre each row of words within the 60 pixel wide text area
        int l = 0;
        while (l < words.length) {
            int startl = l;
            // Advances l past every word sharing the row of startl; the pre-increment in the
            // condition stops it at the array end.
            for (; (wordY[l] == wordY[startl]) && (++l < words.length);
                 ){
            }
            int lw = 0;
            for (int i = startl; i < l; i++) {
                lw += wordWidths[i];
            }
            for (int i = startl; i < l; i++) {
                // A row 40 pixels wide is shifted right by (60 - 40) / 2 = 10.
                wordX[i] += (60 - lw) / 2;
            }
            lineCount++;
        }

        maxScroll = 0;
        scrollLimit = lineCount * f.getHeight() - 33;
        scrollOffset = 0;
    }
}
