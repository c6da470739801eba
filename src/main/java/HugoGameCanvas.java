/*
 * Runs a full-screen game as a state machine driven by gameLoop, which polls keys, calls
 * updateState twice per frame, repaints and sleeps until an update reports that the loop must
 * stop. State changes go through setGameState, which calls exitState on the old state and
 * enterState on the new one, while paint picks a drawing routine for the current state and draws
 * nothing while stateChanging is set. start must run before initLoading, which uses the menu that
 * start creates. Key events are mapped to seven logical key slots in Main, and highscores and
 * settings are kept in RecordStore under fixed keys.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * FullCanvas draws over the whole screen with no command area. The instance is kept in s_eThis so
 * the static helpers can reach its menu and highscore arrays.
 */
public final class HugoGameCanvas extends FullCanvas {

    /**
     * Must run before initLoading, which calls menu.loadStrings on the menu created here. Coming
     * from the constructor's GAME_STATE_NONE, neither exitState nor enterState has a case for the
     * states involved, so setGameState only updates state and previousState.
     */
    public final void start() {
        menu = new MenuScreen();
        menu.resetFade();
        menu.enter(false);
        s_eThis = this;
        previousState = -1;
        iSleepTime = SLEEP_TIME_MS;
        paused = false;
        painting = false;
        stateChanging = false;
        // The key handlers ignore input until this is set.
        initialized = true;
        setGameState(GAME_STATE_OPTIONS);

    }

    /**
     * Fills the default names from the strings Highscore1 to Highscore10; the fixed bound of 10
     * matches the length of the default name array and of scoreTable.
     */
    private static void loadHighscoreNames() {
        for (int i = 0; i < 10; i++) {
            highscoreNamesDefault[i] = GameLogic.getString("Highscore" + (i + 1));
        }
    }

    //  turns "\\uXXXX" sequences into characters
    private static String unescapeUnicode(String s) {
        // Null passes through as null, so callers can pass getAppProperty results straight in and
        // test for null afterwards.
        if (s == null) {
            return null;
        }

        String r = "";
        int max = s.length();

        for (int i = 0; i < max; i++) {
            if (s.charAt(i) == '\\' && (i + 1) < max && s.charAt(i + 1) == 'u') {
                int c = Integer.parseInt(s.substring(i + 2, i + 6), 16);

                r += (char) c;

                i += 5;
            } else {
                r += s.charAt(i);
            }
        }

        return r;
    }     //  unescapeUnicode()

    /**
     * Shows an operator logo or message for up to five seconds when the Operator-Mode application
     * property parses to a nonzero int. It blocks the calling thread in its own repaint loop, sets
     * state directly rather than through setGameState, so no exitState or enterState runs, and
     * restores the earlier state afterwards.
     */
    private void applyOperatorBranding() {
        int prevState;
        long timeout;
        int op;
        String value;

        op = 0;
        if ((value = Main.Instance.getAppProperty("Operator-Mode")) != null) {
            try {
                // An unparsable value leaves op at 0, which turns branding off.
                op = Integer.parseInt(value);
            } catch (Exception nfe) {
            }
        }

        if (op == 0) {
            return;
        }

        // The unescaped property is used as an image resource path; if loading fails the logo
        // stays null and the message may still be shown.
        if ((value = unescapeUnicode(Main.Instance.getAppProperty("Operator-Logo"))) != null) {
            try {
                operatorLogo = Image.createImage(value);
            } catch (Exception ex) {
            }
        }

        operatorMessage = unescapeUnicode(Main.Instance.getAppProperty("Operator-Message"));

        // Operator-Message-gn is read only when Operator-Message is missing.
        if (operatorMessage == null) {
            operatorMessage = unescapeUnicode(Main.Instance.getAppProperty("Operator-Message-gn"));
        }

        // With nothing to show, state is left untouched.
        if (operatorLogo == null && operatorMessage == null) {
            return;
        }

        // paint reads state, so setting GAME_STATE_OPERATOR here is what makes each repaint call
        // drawOperatorSplash.
        prevState = state;
        state = GAME_STATE_OPERATOR;

        //	5sec
        timeout = System.currentTimeMillis() + 5000;
        // Polls every 30 ms. Key slots 4, 5 and 6, which keyPressed sets for the fire and the two
        // soft key lists, end the wait early.
        while (System.currentTimeMillis() < timeout) {
            repaint();

            Main.updateKeyStates();
            if (Main.isJustPressed(5) ||
                    Main.isJustPressed(4) ||
                    Main.isJustPressed(6)) {
                break;
            }

            try {
                Thread.sleep(30);
            } catch (Exception ex) {
            }
        }

        operatorLogo = null;
        operatorMessage = null;

        Main.getCanvas().state = prevState;
        // Key states are reset through Main after the wait, before control returns to the splash
        // handling in updateState, which itself reacts to slots 4, 5 and 6.
        Main.resetKeyStates();
    }     //  applyOperatorBranding()

    /**
     * Paints the operator screen on black: the logo centered if one loaded, otherwise the message
     * word-wrapped into centered lines starting at y = 10. Frame 0 of the Buttons sprite is then
     * drawn at the bottom-left.
     */
    private static void drawOperatorSplash(Graphics g) {
        Sprite buttons;
        g.setColor(0);
        g.fillRect(0, 0, Main.screenWidth, Main.screenHeight);

        if (operatorLogo != null) {
            g.drawImage(operatorLogo, (Main.screenWidth - operatorLogo.getWidth()) / 2, (Main.screenHeight - operatorLogo.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        } else if (operatorMessage != null) {
            int y, len, last, i;
            String s, string;
            Font font;

            s = "";
            y = 10;
            len = operatorMessage.length();
            last = 0;

            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

            g.setColor(0xffffff);
            g.setFont(font);
            // Words are split at spaces, and i == len flushes the last word. Each candidate is s
            // plus a space plus the word, measured even when s is empty. Example with 40-pixel
            // words, a 5-pixel space and a 100-pixel screen: "aa bb cc" gives " aa" (45, fits),
            // then "aa bb" (85, fits), then "aa bb cc" (130, too wide), so "aa bb" is drawn and
            // "cc" starts the next line.
            for (i = 0; i <= len; i++) {
                if (i == len || operatorMessage.charAt(i) == ' ') {
                    string = s + ' ' + operatorMessage.substring(last, i);

                    if (font.stringWidth(string) < Main.screenWidth) {
                        s += (s.equals("")) ? "" : " ";

                        s += operatorMessage.substring(last, i);
                    } else {
                        // s grows only while the candidate fits, so a line wider than the screen
                        // is a single word placed at the line below. It is cut in half by
                        // character count and drawn on two lines. If the very first word does not
                        // fit, an empty s is drawn here and y still advances.
                        if (font.stringWidth(s) > Main.screenWidth) {
                            String split1, split2;

                            split1 = s.substring(0, s.length() / 2);
                            split2 = s.substring(s.length() / 2, s.length());

                            g.drawString(split1, (Main.screenWidth - font.stringWidth(split1)) / 2, y, Graphics.TOP | Graphics.LEFT);

                            y += font.getHeight();
                            g.drawString(split2, (Main.screenWidth - font.stringWidth(split2)) / 2, y, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawString(s, (Main.screenWidth - font.stringWidth(s)) / 2, y, Graphics.TOP | Graphics.LEFT);
                        }

                        y += font.getHeight();
                        s = operatorMessage.substring(last, i);
                    }

                    last = i + 1;
                }
            }

            // Flushes the final line, which the loop leaves in s.
            if (font.stringWidth(s) > Main.screenWidth) {
                String split1, split2;

                split1 = s.substring(0, s.length() / 2);
                split2 = s.substring(s.length() / 2, s.length());

                g.drawString(split1, (Main.screenWidth - font.stringWidth(split1)) / 2, y, Graphics.TOP | Graphics.LEFT);

                y += font.getHeight();
                g.drawString(split2, (Main.screenWidth - font.stringWidth(split2)) / 2, y, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString(s, (Main.screenWidth - font.stringWidth(s)) / 2, y, Graphics.TOP | Graphics.LEFT);
            }
        }

        // The sprite is requested from SpriteLoader on every paint of this screen, and nothing is
        // drawn if the call returns null.
        if ((buttons = SpriteLoader.loadSprite("Buttons.kspr")) != null) {
            buttons.frame = 0;
            buttons.setPosition(4, Main.screenHeight - 16 - 4);
            buttons.paintIfOnScreen(g);
        }
    }     //  drawOperatorSplash()

    //	advances the current state; false stops the game loop
    private boolean updateState() {
        int newState;

        // newState stays GAME_STATE_NONE (0) unless the menu or the level returns a target; 0
        // means no change.
        newState = 0;

        switch (state) {
            case GAME_STATE_NONE:
                return true;
            case GAME_STATE_MENU:
                // In the menu the level ticks without input (false) as a background, and the
                // menu's return value chooses the next state.
                levelDraw.tick(false);

                newState = menu.update(true);
                break;

            case GAME_STATE_OPTIONS:
                // The options state ignores the menu's result, so this path never changes state.
                menu.update(true);
                break;

            case GAME_STATE_PLAYING:
                // Play input goes to the level only while the game is not paused, the level is not
                // finished and no hold is pending. Otherwise the menu handles input and may return
                // the next state, while the level keeps ticking passively.
                if (!paused && LevelScreen.currentState != LevelScreen.STATE_FINISHED && LevelScreen.pendingState != LevelScreen.STATE_HOLD) {
                    menu.update(false);

                    newState = levelDraw.tick(true);
                } else {
                    newState = menu.update(true);
                    levelDraw.tick(false);
                }
                break;

            case GAME_STATE_LOADING:
                // Stays in loading until assetsLoaded is set. A nextState equal to
                // GAME_STATE_LOADING stops the loop instead of switching.
                if (assetsLoaded) {
                    if (nextState != GAME_STATE_LOADING) {
                        setGameState(nextState);
                    } else {
                        return false;
                    }
                }
                break;

            case GAME_STATE_SPLASH:
                // During the first two phases, holding slot 4, 5 or 6 skips straight to the
                // welcome screen.
                if (splashPhase < 2 && (Main.isHeld(4) || Main.isHeld(5) || Main.isHeld(6))) {
                    splash = SPLASH_READY;
                }

                if (splashPhase < 2) {
                    // splashTimer is counted in drawSplash, so this threshold counts paints, not
                    // updates. For the first 30 paints panelBottom grows 6 pixels per update,
                    // revealing the logo from the top down; on a 208-pixel screen that takes 35
                    // steps (210, clamped to 208). After that, panelTop follows it down and hides
                    // the logo again.
                    if (splashTimer < 30) {
                        if (panelBottom < Main.screenHeight) {
                            panelBottom += 6;
                            if (panelBottom > Main.screenHeight) {
                                panelBottom = Main.screenHeight;
                            }
                        }
                    } else {
                        if (panelTop < Main.screenHeight) {
                            panelTop += 6;
                            if (panelTop >= Main.screenHeight) {
                                panelTop = 0;
                                panelBottom = 0;
                                splashPhase++;

                                // Finishing the second logo triggers the welcome screen.
                                if (splashPhase == 2) {
                                    splash = SPLASH_READY;
                                }

                                splashTimer = 0;
                            }
                        }
                    }
                } else {
                    // Held slots 3 and 2 scroll the welcome bubble. A just-pressed 4, 5 or 6 stops
                    // the audio, hides the bubble and ends the splash.
                    if (Main.isHeld(3)) {
                        SpeechBubble.scrollUp();
                    }
                    if (Main.isHeld(2)) {
                        SpeechBubble.scrollDown();
                    }
                    if (Main.isJustPressed(5) || Main.isJustPressed(4) || Main.isJustPressed(6)) {
                        if (Audio.enabled) {
                            Audio.stop();
                        }
                        SpeechBubble.hide();
                        splash = SPLASH_OFF;
                    } else {
                        SpeechBubble.update();
                    }
                }

                // One-time setup: operator branding runs here and blocks first. Then the band
                // opens to the full screen, audio is enabled and the welcome bubble appears.
                if (splash == SPLASH_READY) {
                    splash = SPLASH_ON;
                    splashPhase = 2;
                    applyOperatorBranding();
                    splashTimer = 0;
                    panelTop = 0;
                    panelBottom = Main.screenHeight;

                    SpeechBubble.initialize();

                    Audio.enabled = true;

                    SpeechBubble.show(0, GameLogic.getString("HugoSaysWelcome"), 40);
                }

                // Ending the splash drops the four splash sprites and switches to loading, so
                // loading is the current state while loadLevelAssets runs on this thread. It then
                // moves to the menu.
                if (splash == SPLASH_OFF) {
                    secondSplashSprite = null;
                    firstSplashSprite = null;
                    logoSprite = null;
                    introSprite = null;
                    SpriteLoader.setGroup(0);
                    setGameState(GAME_STATE_LOADING);
                    repaint();
                    loadLevelAssets();
                    setGameState(GAME_STATE_MENU);
                }
                break;

        }   //  switch state

        // GAME_STATE_EXIT (-1) runs exitState on the current state and stops the loop without
        // changing state.
        if (newState == GAME_STATE_EXIT) {
            exitState();
            return false;
        }

        if (newState != GAME_STATE_NONE) {
            setGameState(newState);
        }

        return true;
    }

    //	called after a new state was entered
    private void enterState() {
        stateChanging = true;

        switch (state) {
            case GAME_STATE_MENU:
                // The menu starts a level behind itself with true, while the playing state starts
                // it with false.
                menu.enter(true);
                levelDraw.startLevel(true);

                // On the first menu entry the records are saved unless RecordStore is already
                // open, and the menu opens at state 1.
                if (firstRun) {
                    if (!RecordStore.isOpen()) {
                        saveRecords();
                    }

                    menu.setState(1);
                    firstRun = false;
                } else {
                    // lives below 0 means game over. lives is clamped to 0 and, when levelComplete
                    // is not set, menu state 6 is chosen if the score beats any highscore, and 1
                    // otherwise.
                    if (lives < 0) {
                        lives = 0;

                        //	if not cheated
                        if (!levelComplete) {
                            if (isNewHighscore()) {
                                menu.setState(6);
                                SpeechBubble.show(0, GameLogic.getString("HugoSaysGameOverNewHighscore"), 20);
                            } else {
                                menu.setState(1);
                                SpeechBubble.show(0, GameLogic.getString("HugoSaysGameOver"), 20);
                            }
                        }
                    } else {
                        menu.setState(1);
                    }

                    // A completed game clears the flag and makes the same highscore choice, but
                    // shows the completion message. When lives is also below 0, this replaces the
                    // game-over branch above.
                    if (levelComplete) {
                        levelComplete = false;
                        if (isNewHighscore()) {
                            menu.setState(6);
                        } else {
                            menu.setState(1);
                        }

                        SpeechBubble.show(0, GameLogic.getString("HugoSaysGameComplete"), 20);
                    }
                }

                break;

            case GAME_STATE_PLAYING:
                menu.enter(true);
                // A new game resets score to 0, lives to 2 and keysTaken to 0; the other counters,
                // such as bonusCount, are not reset here.
                score = 0;
                lives = 2;
                keysTaken = 0;
                levelDraw.startLevel(false);
                break;
        }   //end switch

        stateChanging = false;
    }

    //	called before the current state is left
    private void exitState() {
        // stateChanging keeps paint from drawing while the level is released; only the menu and
        // playing states release a level.
        stateChanging = true;

        switch (state) {
            case GAME_STATE_MENU:
                levelDraw.release();
                break;
            case GAME_STATE_PLAYING:
                levelDraw.release();
                break;
        }   //end switch

        stateChanging = false;
    }

    public final void paint(Graphics g) {
        painting = true;

        // Draws nothing at all while stateChanging is set.
        if (!stateChanging) {
            switch (state) {
                case GAME_STATE_OPERATOR:
                    drawOperatorSplash(g);
                    break;

                case GAME_STATE_LOADING:
                    drawLoadingScreen(g, true);
                    break;

                case GAME_STATE_SPLASH:
                    drawSplash(g);
                    break;

                case GAME_STATE_OPTIONS:
                    g.setColor(0x000000);
                    g.fillRect(0, 0, Main.screenWidth, Main.screenHeight);

                    // Options shows a black screen and draws the menu only once its pendingState
                    // is not 0.
                    if (menu.pendingState != 0) {
                        menu.paint(g);
                    }
                    break;

                case GAME_STATE_PLAYING:
                    levelDraw.paint(g);
                    menu.paint(g);
                    break;

                case GAME_STATE_MENU:
                    levelDraw.paint(g);
                    menu.paint(g);
                    break;
            }   //  switch state

            // While records are read or written, the loading text is drawn over the frame; it gets
            // its own white background only in the options state.
            if (saving) {
                drawLoadingScreen(g, state == GAME_STATE_OPTIONS);
            }
        }

        painting = false;
    }

    /**
     * Releasing a key clears every slot whose key list contains the code. The slots are 0 left, 1
     * right, 2 up, 3 down, 4 fire, 5 soft left and 6 soft right.
     */
    public final synchronized void keyReleased(int iKey) {
        if (initialized) {
            if (containsKey(iKey, Main.leftKeys)) {
                Main.pressedKeys[0] = false;
            }
            if (containsKey(iKey, Main.rightKeys)) {
                Main.pressedKeys[1] = false;
            }
            if (containsKey(iKey, Main.upKeys)) {
                Main.pressedKeys[2] = false;
            }
            if (containsKey(iKey, Main.downKeys)) {
                Main.pressedKeys[3] = false;
            }
            if (containsKey(iKey, Main.fireKeys)) {
                Main.pressedKeys[4] = false;
            }
            if (containsKey(iKey, Main.softLeftKeys)) {
                Main.pressedKeys[5] = false;
            }
            if (containsKey(iKey, Main.softRightKeys)) {
                Main.pressedKeys[6] = false;
            }
        }
    }     //  keyReleased()

    /**
     * A press sets both the held flag and a pending flag, which keyReleased does not clear, and
     * pushes the slot into Main's key buffer. A code listed for several slots sets all of them.
     * idleTicks counts presses even before initialized is set.
     */
    public final synchronized void keyPressed(int iKey) {
        Main.idleTicks++;

        if (initialized) {
            if (containsKey(iKey, Main.leftKeys)) {
                Main.pressedKeys[0] = true;
                Main.pendingKeys[0] = true;
                Main.pushKey(0);
            }

            if (containsKey(iKey, Main.rightKeys)) {
                Main.pressedKeys[1] = true;
                Main.pendingKeys[1] = true;
                Main.pushKey(1);
            }

            if (containsKey(iKey, Main.upKeys)) {
                Main.pressedKeys[2] = true;
                Main.pendingKeys[2] = true;
                Main.pushKey(2);
            }

            if (containsKey(iKey, Main.downKeys)) {
                Main.pressedKeys[3] = true;
                Main.pendingKeys[3] = true;
                Main.pushKey(3);
            }

            if (containsKey(iKey, Main.fireKeys)) {
                Main.pressedKeys[4] = true;
                Main.pendingKeys[4] = true;
                Main.pushKey(4);
            }

            if (containsKey(iKey, Main.softLeftKeys)) {
                Main.pressedKeys[5] = true;
                Main.pendingKeys[5] = true;
                Main.pushKey(5);
            }

            if (containsKey(iKey, Main.softRightKeys)) {
                Main.pressedKeys[6] = true;
                Main.pendingKeys[6] = true;
                Main.pushKey(6);
            }
        }
    }     //  keyPressed()

    /**
     * Linear scan that returns true at the first match.
     */
    private static boolean containsKey(int iKey, int aKeys[]) {
        for (int i = 0; i < aKeys.length; i++) {
            if (aKeys[i] == iKey) {
                return true;
            }
        }

        return false;
    }     //  containsKey()

    private void initSplash() {
        // Cleared so that the loading case in updateState waits until loadSplashAssets sets it
        // again.
        assetsLoaded = false;
        SpriteLoader.init();
    }

    private void loadSplashAssets() {
        SpriteLoader.loadedCount = 0;    //  start progressbar from 0%
        // With totalCount 0, the bar in drawLoadingScreen stays empty while loadedCount is 0 and
        // is drawn full once loadedCount exceeds 0.
        SpriteLoader.totalCount = 0;

        //  preload logos
        SpriteLoader.loadGroup(0, false);

        // All four sprites must load for drawSplash to draw anything beyond its white fill.
        secondSplashSprite = SpriteLoader.loadSprite("splashKiloo.kspr");
        firstSplashSprite = SpriteLoader.loadSprite("splashITE1.kspr");
        logoSprite = SpriteLoader.loadSprite("logo.kspr");
        introSprite = SpriteLoader.loadSprite("introHugo.kspr");

        splashTimer = 0;

        // Lets updateState leave the loading state for nextState.
        assetsLoaded = true;
    }

    private void loadLevelAssets() {
        Actor[] acts;

        SpriteLoader.loadedCount = 0;    //  start progressbar from 0%
        // 6 equals the number of loads issued below: one data file and five sprite groups.
        SpriteLoader.totalCount = 6;

        // Collects garbage and waits half a second before the level buffer is allocated.
        System.gc();
        try {
            Thread.sleep(500);
        } catch (Exception ex) {
        }

        acts = new Actor[1];
        System.out.println(acts.length);
        System.gc();

        // A new buffer of levelDataBytes (4075) bytes is allocated on each call and filled from
        // LevelDataInka.cin.
        levelData = new byte[levelDataBytes];

        SpriteLoader.loadData("LevelDataInka.cin", levelData);

        SpriteLoader.loadGroup(2, false);
        SpriteLoader.loadGroup(3, false);
        SpriteLoader.loadGroup(14, false);
        SpriteLoader.loadGroup(10, false);
        SpriteLoader.loadGroup(13, false);

        splashTimer = 0;

        assetsLoaded = true;
    }

    /**
     * Draws the two-line loading text and a 70-pixel progress bar. When noBackground is true the
     * screen is first cleared to white; when it is false the text goes over the current frame with
     * a black outline.
     */
    private void drawLoadingScreen(Graphics g, boolean noBackground) {
        String sText;
        Font font;
        int y, width;
        int percentage;     //  fixed 8bit decimals

        y = (Main.screenHeight >> 1) - 20;

        // The text is drawn once after each setGameState(GAME_STATE_LOADING), because
        // showLoadingText is cleared after drawing, but on every paint while saving. If
        // LoadingString is missing, the method returns without drawing anything.
        if (showLoadingText || saving) {
            if ((sText = GameLogic.getString("LoadingString")) == null) {
                return;
            }

            int index = 0;

            // Splits the text at its first space into two lines. A string with no space runs
            // charAt past the end and throws StringIndexOutOfBoundsException.
            while (sText.charAt(index) != ' ') {
                index++;
            }

            loadingLine1 = sText.substring(0, index);
            index++;

            loadingLine2 = sText.substring(index, sText.length());

            int x1, x2;

            if (noBackground) {
                g.setColor(0xffffff);
                g.fillRect(0, 0, Main.screenWidth, Main.screenHeight);
            }

            font = Main.getFont(0);

            g.setFont(font);

            x1 = (Main.screenWidth - font.stringWidth(loadingLine1)) >> 1;
            x2 = (Main.screenWidth - font.stringWidth(loadingLine2)) >> 1;

            // Over an existing frame, the text moves 25 pixels down and is first drawn in black at
            // the four one-pixel diagonal offsets, which outlines the white text drawn next.
            if (!noBackground) {
                g.setColor(0);
                y += 25;
                g.drawString(loadingLine1, x1 - 1, y - font.getHeight() - 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(loadingLine2, x2 - 1, y - 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(loadingLine1, x1 + 1, y - font.getHeight() - 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(loadingLine2, x2 + 1, y - 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(loadingLine1, x1 - 1, y - font.getHeight() + 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(loadingLine2, x2 - 1, y + 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(loadingLine1, x1 + 1, y - font.getHeight() + 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(loadingLine2, x2 + 1, y + 1, Graphics.TOP | Graphics.LEFT);
            }

            // Black text is used only on the white background without highlightBar; every other
            // case uses white.
            if (!highlightBar && noBackground) {
                g.setColor(0);
            } else {
                g.setColor(0xffffff);
            }

            g.drawString(loadingLine1, x1, y - font.getHeight(), Graphics.TOP | Graphics.LEFT);
            g.drawString(loadingLine2, x2, y, Graphics.TOP | Graphics.LEFT);

            showLoadingText = false;
        }

        // Saving shows only the text, with no bar.
        if (saving) {
            return;
        }

        percentage = 0;

        if (SpriteLoader.totalCount > 0) {
            // percentage is the bar width of one item in pixels, with 8 fraction bits: with
            // totalCount 6, (70 << 8) / 6 = 2986, about 11.66 pixels.
            percentage = (70 << 8) / SpriteLoader.totalCount;
        }

        if (SpriteLoader.loadedCount > 0 && SpriteLoader.loadedCount <= SpriteLoader.totalCount) {
            // Finished items are loadedCount - 1, and subProgress adds a fraction of the current
            // item in 1/256 steps. Example: loadedCount 3 and subProgress 128 give 2986 * 2 >> 8 =
            // 23 plus 2986 * 128 >> 16 = 5, so the bar is 28 pixels wide.
            width = percentage * (SpriteLoader.loadedCount - 1) >> 8;
            width += percentage * SpriteLoader.subProgress >> 16;
        } else if (SpriteLoader.loadedCount > SpriteLoader.totalCount) {
            width = 70;
        } else {
            width = 0;
        }

        if (highlightBar) {
            g.setColor(0x202020);
        } else {
            g.setColor(0xe0e0e0);
        }

        // Subtraction binds tighter than the shift, so each rectangle is centered as (screenWidth
        // - w) >> 1. The frame is 76 by 13, its border spans 74 by 11 because drawRect adds one
        // pixel, and the bar sits 3 pixels in from the frame on the left and top.
        g.fillRect(Main.screenWidth - 76 >> 1, y + 19, 76, 13);
        if (highlightBar) {
            g.setColor(0xc0c0c0);
        } else {
            g.setColor(0x404040);
        }

        g.drawRect(Main.screenWidth - 74 >> 1, y + 20, 73, 10);
        if (highlightBar) {
            g.setColor(0x87542c);
        } else {
            g.setColor(0x3030a0);
        }

        g.fillRect(Main.screenWidth - 70 >> 1, y + 22, width, 7);
    }

    /**
     * Paints the splash on white and increments splashTimer, which updateState reads. Sprites are
     * clipped to the band from panelTop to panelBottom: phases 0 and 1 each center one logo, and
     * phase 2 draws the title at the top, the intro sprite at the bottom-right and the speech
     * bubble.
     */
    private void drawSplash(Graphics g) {
        int x, y;

        splashTimer++;

        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, Main.screenWidth, Main.screenHeight);

        if (splashTimer < 30 || splashPhase < 3) {
            if (secondSplashSprite != null && firstSplashSprite != null && logoSprite != null && introSprite != null) {
                g.setClip(0, panelTop, Main.screenWidth, panelBottom - panelTop);

                if (splashPhase == 0) {
                    x = (Main.screenWidth - firstSplashSprite.width) >> 1;
                    y = (Main.screenHeight - firstSplashSprite.height) >> 1;
                    firstSplashSprite.setPosition(x, y);
                    firstSplashSprite.paint(g);
                } else if (splashPhase == 1) {
                    x = (Main.screenWidth - secondSplashSprite.width) >> 1;
                    y = (Main.screenHeight - secondSplashSprite.height) >> 1;
                    secondSplashSprite.setPosition(x, y);
                    secondSplashSprite.paint(g);
                } else {
                    logoSprite.setPosition((Main.screenWidth - logoSprite.width) >> 1, 3);
                    logoSprite.paint(g);

                    introSprite.setPosition(Main.screenWidth - introSprite.width, Main.screenHeight - introSprite.height);
                    introSprite.paint(g);

                    SpeechBubble.paint(g);
                }

                // After the full clip is restored, the areas above and below the band are filled
                // with the current color.
                g.setClip(0, 0, Main.screenWidth, Main.screenHeight);

                g.fillRect(0, 0, Main.screenWidth, panelTop);
                g.fillRect(0, panelBottom, Main.screenWidth, Main.screenHeight - panelBottom);
            }
        }
    }     //  drawSplash()

    /**
     * Ignored while a speech bubble is showing or before an instance exists. Pausing sets paused,
     * moves the menu to state 5 and clears the key buffer. Unpausing acts only if paused is set:
     * it moves the menu to state 0 and sets switchPending.
     */
    public static void setPaused(boolean bPaused) {
        if (SpeechBubble.isVisible()) {
            return;
        }

        if (s_eThis != null) {
            if (bPaused) {
                paused = bPaused;
                s_eThis.menu.setState(5);
                Main.clearKeyBuffer();
            } else if (paused) {
                s_eThis.menu.setState(0);
                s_eThis.menu.switchPending = true;
            }
        }
    }     //  setPaused()

    /**
     * Menu state 7 shows the level-complete screen and clears buffered keys; false returns the
     * menu to state 0. Does nothing before an instance exists.
     */
    public static void showLevelCompleteScreen(boolean bShow) {
        if (s_eThis != null) {
            if (bShow) {
                s_eThis.menu.setState(7);
                Main.clearKeyBuffer();
            } else {
                s_eThis.menu.setState(0);
            }
        }
    }     //  showLevelCompleteScreen()

    /**
     * Works the same way as showLevelCompleteScreen, with menu state 8.
     */
    public static void showNewLevelScreen(boolean bShow) {
        if (s_eThis != null) {
            if (bShow) {
                s_eThis.menu.setState(8);
                Main.clearKeyBuffer();
            } else {
                s_eThis.menu.setState(0);
            }
        }
    }     //  showNewLevelScreen()

    /**
     * saving makes paint overlay the loading text. A missing store is first filled with defaults
     * and closed, so every key that readRecords reads has been written.
     */
    public final void loadRecords() {
        saving = true;
        repaint();

        if (!RecordStore.exists()) {
            writeDefaultRecords();
            RecordStore.close();
        }

        readRecords();
        saving = false;
    }

    /**
     * Writes localized names with the scores from scoreTable under the keys high0 to high9 and
     * highi0 to highi9, then writes vibra, sound and lang as 1, 1 and 0.
     */
    private void writeDefaultRecords() {
        loadHighscoreNames();

        //  set default highscore
        for (int i = 0; i < highscoreCount; i++) {
            RecordStore.writeString("high" + i, highscoreNamesDefault[i]);
            RecordStore.writeInt("highi" + i, scoreTable[i]);
        }

        for (int i = 0; i < settingKeys.length; i++) {
            RecordStore.writeInt(settingKeys[i], settingsDefault[i]);
        }
    }

    /**
     * Fills the highscore arrays and settings from the store. Any nonzero vibra or sound value
     * counts as on, while lang is only kept in settingsValues[2].
     */
    private void readRecords() {
        saving = true;
        repaint();

        for (int i = 0; i < highscoreCount; i++) {
            highscoreNames[i] = RecordStore.readString("high" + i);
            highscoreValues[i] = RecordStore.readInt("highi" + i);
        }

        for (int i = 0; i < settingKeys.length; i++) {
            settingsValues[i] = RecordStore.readInt(settingKeys[i]);
        }

        if (settingsValues[0] == 0) {
            vibraOn = false;
        } else {
            vibraOn = true;
        }
        if (settingsValues[1] == 0) {
            soundEnabled = false;
        } else {
            soundEnabled = true;
        }

        saving = false;
    }

    /**
     * Writes highscores and settings back and closes the store. lang is written unchanged from the
     * last read, or as the constructor's 0 if nothing was read.
     */
    public final void saveRecords() {
        saving = true;
        repaint();

        for (int i = 0; i < highscoreCount; i++) {
            RecordStore.writeString("high" + i, highscoreNames[i]);
            RecordStore.writeInt("highi" + i, highscoreValues[i]);
        }

        if (vibraOn) {
            settingsValues[0] = 1;
        } else {
            settingsValues[0] = 0;
        }
        if (soundEnabled) {
            settingsValues[1] = 1;
        } else {
            settingsValues[1] = 0;
        }

        for (int i = 0; i < settingKeys.length; i++) {
            RecordStore.writeInt(settingKeys[i], settingsValues[i]);
        }

        RecordStore.close();
        saving = false;
    }

    /**
     * True when score is strictly greater than at least one stored value; a tie does not count.
     */
    private boolean isNewHighscore() {
        boolean newHighscore = false;

        for (int i = 0; i < highscoreCount; i++) {
            newHighscore = (score > highscoreValues[i]) ? true : newHighscore;
        }

        return newHighscore;
    }

    /**
     * Returns the 1-based rank of the first entry below score and stores it in highscoreRank, or
     * returns 0. With the default descending table, a score of 2700 is not above 4000, 3500 or
     * 3000 and first beats 2500, so it returns 4.
     */
    private int findHighscorePosition() {
        for (int i = 0; i < highscoreValues.length; i++) {
            if (score > highscoreValues[i]) {
                highscoreRank = i + 1;
                return highscoreRank;
            }
        }

        return 0;
    }

    /**
     * Shifts the entries from the rank down by one, dropping the last, then stores the static
     * score with name. For rank 4 in a 10-entry table, indexes 8 down to 3 move to 9 down to 4,
     * and the new entry goes to index 3. Requires s_eThis to be set.
     */
    public static boolean insertHighscore(String name) {
        int pos = s_eThis.findHighscorePosition();

        if (pos > 0) {
            pos--;

            //  make space and replace the bottom score
            for (int i = s_eThis.highscoreValues.length - 2; i >= pos; i--) {
                s_eThis.highscoreValues[i + 1] = s_eThis.highscoreValues[i];
                s_eThis.highscoreNames[i + 1] = s_eThis.highscoreNames[i];
            }

            s_eThis.highscoreValues[pos] = score;
            s_eThis.highscoreNames[pos] = name;

            return true;
        }

        return false;
    }     //  insertHighscore()

    /**
     * Draws number right-aligned in exactly length digits, padding with zeros and dropping higher
     * digits. Each digit is a 6 by 10 clip over the digit strip, shifted left by digit * 6, and
     * digits step 5 pixels so neighbours overlap by one column. Example: 42 with length 3 draws 2
     * at x + 10, 4 at x + 5 and 0 at x.
     */
    public static final void drawNumber(Graphics g, int x, int y, int number, int length) {
        int digitWidth = 6;
        int digitHeight = 10;
        int digit;

        MenuScreen.digitsSprite.frame = 0;
        x = x + (length - 1) * (digitWidth - 1);

        for (; length-- > 0; ) {
            digit = number % 10;

            g.setClip(x, y, digitWidth, digitHeight);
            MenuScreen.digitsSprite.setPosition(x - digit * digitWidth, y);
            MenuScreen.digitsSprite.paint(g);

            if (length > 0) {
                number /= 10;
                x -= digitWidth - 1;
            }
        }

        g.setClip(0, 0, Main.screenWidth, Main.screenHeight);
    }

    /**
     * Draws one digit the same way as drawNumber, then restores the full-screen clip.
     */
    public static final void drawDigit(Graphics g, int x, int y, int digit) {
        int digitWidth = 6;
        int digitHeight = 10;

        g.setClip(x, y, digitWidth, digitHeight);
        MenuScreen.digitsSprite.frame = 0;
        MenuScreen.digitsSprite.setPosition(x - digit * digitWidth, y);
        MenuScreen.digitsSprite.paint(g);

        g.setClip(0, 0, Main.screenWidth, Main.screenHeight);
    }

    /**
     * Created in initLoading and released by exitState when the menu or playing state is left;
     * both of those states tick and paint it.
     */
    private LevelScreen levelDraw;

    /**
     * Filled by loadLevelAssets and cleared by release.
     */
    public static byte[] levelData;
    public static long totalTime;

    public static int diamondsInLevel;
    /**
     * Copied into highlightBar when setGameState returns from loading to the state before it.
     */
    public static boolean soundOn = false;
    /**
     * Switches the loading screen to its alternative text and bar colors.
     */
    private boolean highlightBar;
    /**
     * Set when setGameState enters loading and cleared once drawLoadingScreen has drawn the text.
     */
    private boolean showLoadingText = false;

    //  MENU
    private MenuScreen menu;

    //	ENGINE
    private static HugoGameCanvas s_eThis;
    public static boolean paused;
    /**
     * Set for the duration of paint; gameLoop clears it while the canvas is hidden.
     */
    public static boolean painting;
    /**
     * Set during enterState and exitState and after release; paint draws nothing while it is set.
     */
    public static boolean stateChanging;

    /**
     * Milliseconds that gameLoop sleeps after each frame of two updates and one repaint.
     */
    private static final int SLEEP_TIME_MS = 55;
    private static int iSleepTime;
    private boolean firstRun;
    private boolean initialized = false;
    /**
     * NONE also means "no change" when returned by menu.update or levelDraw.tick, and EXIT stops
     * the loop.
     */
    private static final int GAME_STATE_NONE = 0;
    private static final int GAME_STATE_LOADING = 3;
    private static final int GAME_STATE_OPERATOR = 6;

    private static final int GAME_STATE_PLAYING = 2;
    private static final int GAME_STATE_MENU = 1;
    private static final int GAME_STATE_SPLASH = 4;
    private static final int GAME_STATE_OPTIONS = 5;
    private static final int GAME_STATE_EXIT = -1;
    public int state;
    /**
     * The state before the last change; setGameState compares it with the target to detect a
     * return from loading.
     */
    public int previousState;
    /**
     * Tracks visibility, so gameLoop pauses only once per hide.
     */
    private boolean wasShown;
    private boolean assetsLoaded;
    /**
     * The state that the loading case switches to once assets are loaded; GAME_STATE_LOADING here
     * stops the loop.
     */
    public int nextState;
    private static String operatorMessage;
    private static Image operatorLogo = null;

    private static int levelDataBytes = 4075;

    public static int score;
    /**
     * lives below 0 on entering the menu is read as game over; a new game starts at 2.
     */
    public static int lives;
    public static int keysTaken;
    public static int bonusCount;
    public static int moneyBags;
    public static int goldCoins;
    public static int diamondsTaken;
    public static int secondsLeft;
    public static int bouncingDiamondsTaken;

    /**
     * Set when the game is completed; enterState shows the completion message and clears it.
     */
    public static boolean levelComplete;
    /**
     * splash starts at 0. READY triggers the welcome-screen setup, ON keeps it running and OFF
     * ends the splash.
     */
    private final int SPLASH_READY = 1;
    private final int SPLASH_ON = 2;
    private final int SPLASH_OFF = 3;
    private byte splash;
    /**
     * Counted per paint in drawSplash and reset at each phase change.
     */
    private int splashTimer;
    private Sprite secondSplashSprite;
    private Sprite firstSplashSprite;
    private Sprite logoSprite;
    private Sprite introSprite;
    /**
     * The vertical band in which drawSplash shows sprites; updateState grows it and then closes it
     * by 6 pixels per update.
     */
    private int panelTop;
    private int panelBottom;
    /**
     * 0 and 1 show the two logos; 2 is the welcome screen.
     */
    private int splashPhase;
    private String loadingLine1;
    private String loadingLine2;

    //	HIGHSCORE
    private static final int[] scoreTable = {4000, 3500, 3000, 2500, 2000, 1500, 1000, 750, 500, 250};
    /**
     * Taken from scoreTable's 10 default scores, which are in descending order as
     * findHighscorePosition expects.
     */
    public static int highscoreCount;
    public static int highscoreRank;
    public String[] highscoreNames = null;
    public int[] highscoreValues = null;
    /**
     * Replaced by localized strings before the defaults are written.
     */
    private static String[] highscoreNamesDefault = {"", "", "", "", "", "", "", "", "", ""};

    /**
     * Record keys for the three settings, in the same order as settingsDefault and settingsValues.
     */
    private final String[] settingKeys = {"vibra", "sound", "lang"};
    private int[] settingsDefault = {1, 1, 0};
    private int[] settingsValues;

    public static boolean vibraOn = true;
    public static boolean soundEnabled = true;

    /**
     * Makes paint draw the loading text over the current screen while records are read or written.
     */
    public static boolean saving = false;

    /**
     * Leaves state at GAME_STATE_NONE and sizes the highscore arrays from scoreTable; the menu and
     * level screen are created later, by start and initLoading.
     */
    public HugoGameCanvas() {
        settingsValues = new int[3];
        firstRun = true;

        initialized = false;

        state = GAME_STATE_NONE;
        wasShown = true;

        score = 0;
        lives = 0;
        levelComplete = false;

        highscoreCount = scoreTable.length;
        highscoreNames = new String[highscoreCount];
        highscoreValues = new int[highscoreCount];
    }

    //  LoadingScreen
    public final boolean initLoading() {
        // Key input is ignored until the splash assets are loaded at the end.
        initialized = false;

        levelDraw = new LevelScreen();
        menu.loadStrings();

        s_eThis = this;
        previousState = -1;

        // The loading case in updateState switches to the splash once assetsLoaded is set.
        nextState = GAME_STATE_SPLASH;

        String sText = GameLogic.getString("LoadingString");

        int index = 0;

        // Uses the same first-space split as drawLoadingScreen, so LoadingString must contain a
        // space.
        while (sText.charAt(index) != ' ') {
            index++;
        }

        loadingLine1 = sText.substring(0, index);
        index++;

        loadingLine2 = sText.substring(index, sText.length());

        // Entering loading from options leaves previousState at options, so the later switch to
        // the splash runs enterState normally.
        setGameState(GAME_STATE_LOADING);

        repaint();
        initSplash();
        loadSplashAssets();

        initialized = true;

        return true;
    }

    /**
     * Drops the level data, highscore arrays, menu and level screen and clears SpriteLoader.
     * stateChanging stays true, so later paints draw nothing.
     */
    public final void release() {
        painting = false;
        stateChanging = true;

        levelData = null;
        highscoreNames = null;
        highscoreValues = null;
        menu = null;
        levelDraw = null;

        SpriteLoader.clear();
    }

    //	update all objects
    public final void gameLoop() {
        int i;
        boolean updated;

        do {
            // Hiding the canvas during play or the menu, outside a finished level, pauses once.
            // wasShown then stays false, which also stops repaints until the canvas is shown
            // again.
            if (!isShown() && wasShown && (state == GAME_STATE_PLAYING || state == GAME_STATE_MENU) && LevelScreen.currentState != LevelScreen.STATE_FINISHED) {
                setPaused(true);
                wasShown = false;
            } else {
                if (isShown() && !wasShown) {
                    wasShown = true;
                }
            }

            updated = true;

            // Runs two updates per frame, each after polling keys, so game logic runs twice per
            // repaint; a false result stops the loop.
            for (i = 0; i < 2; i++) {
                Main.updateKeyStates();

                // update game state
                updated &= updateState();

                if (!updated) {
                    break;
                }
            }

            if (!updated) {
                return;
            }

            if (wasShown) {
                repaint();
            } else {
                painting = false;
            }

            if (iSleepTime != 0) {
                try {
                    Thread.sleep(iSleepTime);
                } catch (Exception e) {
                }
            }

        } while (true);
    }     //  gameLoop()

    /**
     * Returns false for GAME_STATE_NONE and does nothing for the current state. Entering loading
     * does not call exitState on the state being left, while every other target does. When loading
     * returns to the state it was entered from, that state is restored without enterState, so menu
     * → loading → menu does not restart the menu; otherwise enterState runs for the new state.
     */
    private boolean setGameState(int state) {
        if (state == GAME_STATE_NONE) {
            return false;
        } else if (state == this.state) {
            return true;
        }

        SpriteLoader.subProgress = 0;

        switch (state) {
            case GAME_STATE_LOADING:
                showLoadingText = true;
                break;

            default:
                exitState();
                break;
        }

        if (this.state == GAME_STATE_LOADING && previousState == state) {
            //	goto prev. state
            highlightBar = soundOn;

            previousState = this.state;
            this.state = state;
            return true;
        }

        previousState = this.state;
        this.state = state;

        enterState();

        return true;
    }     //  setGameState()

}
