import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen {
    public static int[] lightColors = new int[3];
    public static int[] darkColors = new int[3];
    private static final int rowHeight = Main.lineHeight * 2 + 4;
    public int inputLength;
    public char[] inputChars;
    public StringBuffer inputBuffer;
    private int frameCounter;
    public int pendingState;
    public int currentState;
    public int previousState;
    private int boxScale = 0;
    private int boxLeft;
    private int boxRight;
    private int boxTop;
    private int boxBottom;
    private boolean idleTimeout;
    private int[] savedSelections = new int[12];
    private int selection;
    private int cursorX;
    private int cursorY;
    private int scrollOffset;
    private boolean canScrollDown;
    private boolean canScrollUp;
    public String playLabel;
    public String highscoreLabel;
    public String instructionsLabel;
    public String creditsLabel;
    public String exitLabel;
    public String continueLabel;
    public String pauseTitle;
    public String levelLabel;
    public String scoreLabel;
    public String instructionsText;
    public String creditsTitle;
    public String confirmLabel;
    public String newHighscoreTitle;
    public String deleteLabel;
    public String endLabel;
    public String newLevelLabel;
    public String menuTitle;
    private boolean playRequested;
    private boolean quitRequested;
    private boolean menuRequested;
    public boolean switchPending;
    private boolean needsRepaint;
    private boolean fadeActive;
    private int fadeLevel;
    private int fadeTarget;
    private int startMoneyBags;
    private int startGoldCoins;
    private int startSecondsLeft;
    private long stateStartTime;
    public static int menuLightColor;
    public static int menuDarkColor;
    public static int[][] stateLayouts;
    private boolean inputActive;
    private Sprite timeSprite;
    private Sprite coinSprite;
    private Sprite bagSprite;
    private Sprite buttonsSprite;
    private int leftButtonOffset = 20;
    private int rightButtonOffset = 20;
    public static boolean overlayVisible = false;
    private int lineCount;
    private String[] wrappedLines;
    private int[] lineWidths;
    private Sprite arrowSprite;
    public static Sprite digitsSprite;
    private int sequenceStep;
    private int sequenceStartFrame;
    private boolean sequenceSkip;

    public final void resetFade() {
        menuLightColor = 0x333333;
        menuDarkColor = 0x111111;
        fadeLevel = 256;
        fadeTarget = 0;
        fadeActive = true;
    }

    public final void loadStrings() {
        menuTitle = GameLogic.getString("Menu");
        this.playLabel = GameLogic.getString("MenuMainPlay");
        this.highscoreLabel = GameLogic.getString("MenuMainHighscore");
        this.instructionsLabel = GameLogic.getString("MenuMainInstructions");
        GameLogic.getString("MenuMainOptions");
        this.creditsLabel = GameLogic.getString("MenuMainCredits");
        this.exitLabel = GameLogic.getString("MenuMainExit");
        GameLogic.getString("MenuOptionsSoundsOn");
        GameLogic.getString("MenuOptionsSoundsOff");
        GameLogic.getString("MenuOptionsVibrationOn");
        GameLogic.getString("MenuOptionsVibrationOff");
        GameLogic.getString("MenuOptionsBack");
        this.continueLabel = GameLogic.getString("MenuPauseContinue");
        this.pauseTitle = GameLogic.getString("MenuPause");
        this.levelLabel = GameLogic.getString("MenuScoreboardLevel");
        this.scoreLabel = GameLogic.getString("MenuScoreboardScore");
        this.instructionsText = GameLogic.getString("MenuInstructionsText");
        this.creditsTitle = GameLogic.getString("Credits");
        this.confirmLabel = GameLogic.getString("Confirm");
        this.newHighscoreTitle = GameLogic.getString("MenuNewHighscore");
        this.deleteLabel = GameLogic.getString("MenuNewHighscoreDel");
        this.endLabel = GameLogic.getString("MenuNewHighscoreEnd");
        this.newLevelLabel = GameLogic.getString("NewLevel");

        String hex = GameLogic.getString("MenuLightColor1");
        lightColors[0] = Integer.parseInt(hex, 16);
        hex = GameLogic.getString("MenuLightColor2");
        lightColors[1] = Integer.parseInt(hex, 16);
        hex = GameLogic.getString("MenuLightColor3");
        lightColors[2] = Integer.parseInt(hex, 16);

        menuLightColor = lightColors[0];

        hex = GameLogic.getString("MenuDarkColor1");
        darkColors[0] = Integer.parseInt(hex, 16);
        hex = GameLogic.getString("MenuDarkColor2");
        darkColors[1] = Integer.parseInt(hex, 16);
        hex = GameLogic.getString("MenuDarkColor3");
        darkColors[2] = Integer.parseInt(hex, 16);

        menuDarkColor = darkColors[0];
    }

    private void prepareText(int stateId) {
        String text = stateId == 3 ? this.instructionsText : (stateId == 9 ? this.creditsTitle : "");
        if (text != null) {
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            this.lineCount = countLines(text, font, MenuScreen.stateLayouts[3][1] - 6);
            this.wrappedLines = new String[this.lineCount];
            this.lineWidths = new int[this.lineCount];
            wrapLines(text, this.wrappedLines, this.lineWidths, font, MenuScreen.stateLayouts[3][1] - 6);
        }
    }

    public final void enter(boolean fullInit) {
        currentState = 0;
        boxScale = 0;
        playRequested = false;
        quitRequested = false;
        menuRequested = false;
        switchPending = false;
        needsRepaint = true;
        idleTimeout = false;
        Main.idleTicks = 0;
        if (fullInit) {
            SpriteLoader.loadSprite("logo.kspr");
            arrowSprite = SpriteLoader.loadSprite("introArrow.kspr");
            digitsSprite = SpriteLoader.loadSprite("digits.kspr");
            timeSprite = SpriteLoader.loadSprite("Time.kspr");
            coinSprite = SpriteLoader.loadSprite("PowerUpCoinGold.kspr");
            bagSprite = SpriteLoader.loadSprite("PowerUpMoneyBag.kspr");
            buttonsSprite = SpriteLoader.loadSprite("Buttons.kspr");
            leftButtonOffset = 20;
            rightButtonOffset = 20;
        }
    }

    public final void setState(int newState) {
        if (newState != currentState) {
            if (newState == 5) {
                switchPending = false;
                previousState = currentState;
                Main.resetKeyStates();
            }
            if (newState == 6) {
                cursorY = 0;
                cursorX = 0;
                inputLength = 0;
                for (int i = 0; i < 12; i++) {
                    inputChars[i] = '.';
                    inputBuffer.setCharAt(i, '\u0000');
                }
            }
            if (newState == 3) {
                prepareText(3);
            }
            if (newState == 9) {
                prepareText(9);
            }
            if (newState == 11) {
                prepareText(11);
            }
            pendingState = newState;
        }
        if (newState == 7) {
            sequenceStep = 0;
            sequenceStartFrame = frameCounter;
            sequenceSkip = false;
        }
        if (newState == 8) {
            stateStartTime = System.currentTimeMillis();
        }
    }

    private void updateLayout() {
        if (this.currentState != 5) {
            if (Main.idleTicks > 200 && this.currentState != 7 && this.currentState != 8) {
                this.idleTimeout = true;
            } else {
                this.idleTimeout = false;
            }
        }

        if (!this.idleTimeout && !SpeechBubble.isVisible()) {
            if (this.currentState != this.pendingState) {
                boxScale -= 40;
                if (boxScale <= 0) {
                    if (this.currentState == 4 || this.currentState == 6) {
                        Main.getCanvas().saveRecords();
                    }
                    this.savedSelections[this.currentState] = this.selection;
                    this.currentState = this.pendingState;
                    this.scrollOffset = 0;

                    if (this.currentState != 5) {
                        this.selection = this.savedSelections[this.currentState];
                    } else {
                        this.selection = 0;
                    }
                }
            } else if (this.currentState != 0) {
                boxScale += 40;
                if (boxScale >= 256) {
                    boxScale = 256;
                }
            }
        } else {
            boxScale -= 40;
            if (boxScale <= 0) {
                boxScale = 0;
            }
        }

        int centerX = Main.screenWidth >> 1;
        int centerY = (MenuScreen.stateLayouts[this.currentState][2] >> 1) + MenuScreen.stateLayouts[this.currentState][0];
        int halfWidth = MenuScreen.stateLayouts[this.currentState][1] >> 1;
        int halfHeight = (MenuScreen.stateLayouts[this.currentState][2] * boxScale) >> 9;

        this.boxLeft = centerX - halfWidth;
        this.boxRight = centerX + halfWidth;
        this.boxTop = centerY - halfHeight;
        this.boxBottom = centerY + halfHeight;
    }

    private void handleSelection() {
        switch (this.currentState) {
            case 1:
                switch (this.selection) {
                    case 0:
                        this.setState(0);
                        this.playRequested = true;
                        break;
                    case 1:
                        this.setState(2);
                        break;
                    case 2:
                        this.setState(3);
                        break;
                    case 3:
                        this.setState(9);
                        break;
                    case 4:
                        this.setState(0);
                        this.fadeActive = true;
                        this.fadeTarget = 256;
                        this.quitRequested = true;
                }
                break;
            case 2:
            case 3:
            case 9:
                this.setState(1);
                break;
            case 5:
                switch (this.selection) {
                    case 0:
                        this.setState(Main.getCanvas().state == 2 ? 0 : this.previousState);
                        this.switchPending = true;
                        break;
                    case 1:
                        if (Main.getCanvas().state == 2) {
                            this.setState(11);
                        } else {
                            this.setState(0);
                            this.fadeActive = true;
                            this.fadeTarget = 256;
                            this.quitRequested = true;
                        }
                }
                break;
            case 7:
                if (this.sequenceStep == 6) {
                    this.setState(0);
                    LevelScreen.currentState = LevelScreen.STATE_RESTARTING;
                } else {
                    this.sequenceSkip = true;
                }
                break;
            case 8:
                this.setState(0);
                LevelScreen.pendingState = LevelScreen.STATE_PAUSED;
                break;
            case 11:
                this.setState(0);
                this.menuRequested = true;
        }
    }

    public final int update(boolean visible) {
        if (this.quitRequested && this.currentState == 0 && this.fadeLevel == 256) {
            return -1;
        }
        this.inputActive = visible;

        // Slide left button in/out
        if (visible && this.pendingState != 0 && !SpeechBubble.isVisible()) {
            if (this.leftButtonOffset > 0) {
                this.leftButtonOffset -= 2;
            }
        } else if (this.leftButtonOffset < 20) {
            this.leftButtonOffset += 2;
        }

        // Slide right button in/out
        if (visible && this.pendingState != 0 && !SpeechBubble.isVisible() &&
                (this.pendingState == 1 || this.pendingState == 4 || this.pendingState == 11)) {
            if (this.rightButtonOffset > 0) {
                this.rightButtonOffset -= 2;
            }
        } else if (this.rightButtonOffset < 20) {
            this.rightButtonOffset += 2;
        }

        overlayVisible = this.pendingState == 5 || this.currentState == 5 || this.pendingState == 11 || this.currentState == 11
                || Main.getCanvas().state != 2;
        // Raise the sprite bottom edge by 30 pixels while the level is being played without an overlay
        Sprite.screenHeight = Main.screenHeight - (!overlayVisible && LevelScreen.currentState == LevelScreen.STATE_PLAYING ? 30 : 0);

        if (visible) {
            ++this.frameCounter;

            if (this.pendingState == this.currentState && !this.playRequested && !this.quitRequested && !this.idleTimeout && !SpeechBubble.isVisible()) {
                if (Main.isJustPressed(5) || Main.isJustPressed(4)) {
                    this.handleSelection();
                }

                if (Main.isJustPressed(6)) {
                    if (this.currentState == 1) {
                        this.setState(0);
                        this.fadeActive = true;
                        this.fadeTarget = 256;
                        this.quitRequested = true;
                    } else if (this.currentState == 11) {
                        this.setState(0);
                        this.switchPending = true;
                    }
                }

                if (this.currentState != 3 && this.currentState != 9 && this.currentState != 11) {
                    if (this.currentState == 2) {
                        int maxScroll = HugoGameCanvas.highscoreCount * MenuScreen.rowHeight - 57;
                        if (Main.isHeld(3)) {
                            this.scrollOffset += 2;
                        }
                        if (Main.isHeld(2)) {
                            this.scrollOffset -= 2;
                        }
                        if (this.scrollOffset <= 0) {
                            this.scrollOffset = 0;
                            this.canScrollUp = false;
                        } else {
                            this.canScrollUp = true;
                        }
                        if (this.scrollOffset >= maxScroll) {
                            this.scrollOffset = maxScroll;
                            this.canScrollDown = false;
                        } else {
                            this.canScrollDown = true;
                        }
                    } else if (this.currentState == 6) {
                        if (Main.isJustPressed(3)) {
                            if (this.cursorY == 2 && this.cursorX != 0) {
                                if (this.cursorX < 3 && this.cursorX > 0) {
                                    this.cursorX = 1;
                                } else if (this.cursorX < 6) {
                                    this.cursorX = 2;
                                } else {
                                    this.cursorX = 3;
                                }
                            }
                            ++this.cursorY;
                            if (this.cursorY > 3) {
                                this.cursorY = 3;
                            }
                        }

                        if (Main.isJustPressed(2)) {
                            if (this.cursorY == 3) {
                                if (this.cursorX == 2) {
                                    this.cursorX = 4;
                                } else if (this.cursorX == 3) {
                                    this.cursorX = 6;
                                }
                            }
                            --this.cursorY;
                            if (this.cursorY < 0) {
                                this.cursorY = 0;
                            }
                        }

                        if (Main.isJustPressed(1)) {
                            ++this.cursorX;
                        }
                        if (Main.isJustPressed(0)) {
                            --this.cursorX;
                        }
                        if (this.cursorX < 0) {
                            this.cursorX = 0;
                        }
                        if (this.cursorY != 3) {
                            if (this.cursorX > 7) {
                                this.cursorX = 7;
                            }
                        } else if (this.cursorX > 3) {
                            this.cursorX = 3;
                        }

                        if (Main.isJustPressed(6)) {
                            this.cursorY = 3;
                            this.cursorX = 3;
                        }

                        if (Main.isJustPressed(4) || Main.isJustPressed(5)) {
                            if (this.cursorX == 3 && this.cursorY == 3) {
                                String name;
                                if (this.inputLength != 0) {
                                    name = this.inputBuffer.toString().substring(0, this.inputLength);
                                } else {
                                    name = " ";
                                }
                                HugoGameCanvas.insertHighscore(name);
                                this.setState(2);
                            } else if (this.cursorX == 2 && this.cursorY == 3) {
                                --this.inputLength;
                                if (this.inputLength < 0) {
                                    this.inputLength = 0;
                                }
                                this.inputBuffer.setCharAt(this.inputLength, '\u0000');
                            } else {
                                Font normalFont = Main.getFont(0);
                                Font highlightFont = Main.getFont(1);
                                if (this.inputLength >= 12) {
                                    this.inputLength = 11;
                                }
                                char ch = (char) ('A' + (this.cursorX + this.cursorY * 8));
                                String prefix = this.inputBuffer.toString().substring(0, this.inputLength);
                                String fullString = "\"" + prefix + "\"";
                                if (normalFont.stringWidth(fullString) < MenuScreen.stateLayouts[2][1] - 24
                                        && highlightFont.stringWidth(fullString) < MenuScreen.stateLayouts[6][1] - 24) {
                                    this.inputChars[this.inputLength] = ch;
                                    this.inputBuffer.setCharAt(this.inputLength, ch);
                                    ++this.inputLength;
                                }
                            }
                        }
                    } else if (this.currentState == 7) {
                        switch (this.sequenceStep) {
                            case 0:
                                this.sequenceStartFrame = this.frameCounter;
                                this.sequenceStep = 1;
                                this.startMoneyBags = HugoGameCanvas.moneyBags;
                                this.startGoldCoins = HugoGameCanvas.goldCoins;
                                this.startSecondsLeft = HugoGameCanvas.secondsLeft;
                                break;
                            case 1:
                                if (this.sequenceSkip || this.frameCounter > this.sequenceStartFrame + 25) {
                                    this.sequenceStep = 3;
                                    this.sequenceStartFrame = this.frameCounter;
                                    break;
                                }
                                break;
                            case 3:
                                if (this.sequenceSkip || this.frameCounter % 2 == 0 && this.frameCounter >= this.sequenceStartFrame + 12) {
                                    if (HugoGameCanvas.moneyBags > 0) {
                                        HugoGameCanvas.score += LevelScreen.moneyBagScore;
                                        --HugoGameCanvas.moneyBags;
                                    } else {
                                        this.sequenceStep = 4;
                                        this.sequenceStartFrame = this.frameCounter;
                                    }
                                    break;
                                }
                                break;
                            case 4:
                                if (this.sequenceSkip || this.frameCounter % 2 == 0 && this.frameCounter >= this.sequenceStartFrame + 12) {
                                    if (HugoGameCanvas.goldCoins > 0) {
                                        HugoGameCanvas.score += LevelScreen.goldCoinScore;
                                        --HugoGameCanvas.goldCoins;
                                    } else {
                                        this.sequenceStep = 5;
                                        this.sequenceStartFrame = this.frameCounter;
                                    }
                                    break;
                                }
                                break;
                            case 5:
                                if (!this.sequenceSkip && (this.frameCounter % 2 != 0 || this.frameCounter < this.sequenceStartFrame + 12)) {
                                    break;
                                }
                                if (HugoGameCanvas.secondsLeft > 0) {
                                    HugoGameCanvas.score += LevelScreen.secondsScore;
                                    --HugoGameCanvas.secondsLeft;
                                    int remaining = 2;
                                    while (this.sequenceSkip && HugoGameCanvas.secondsLeft > 0 && remaining-- > 0) {
                                        HugoGameCanvas.score += LevelScreen.secondsScore;
                                        --HugoGameCanvas.secondsLeft;
                                    }
                                    break;
                                } else {
                                    this.sequenceStep = 6;
                                    this.sequenceStartFrame = this.frameCounter;
                                    break;
                                }
                        }
                    } else if (this.currentState == 8) {
                        if (System.currentTimeMillis() > this.stateStartTime + 3000) {
                            this.setState(0);
                            LevelScreen.pendingState = LevelScreen.STATE_PAUSED;
                        }
                    } else {
                        if (Main.isJustPressed(3)) {
                            ++this.selection;
                            if (this.selection >= MenuScreen.stateLayouts[this.currentState][3]) {
                                this.selection = 0;
                            }
                        }
                        if (Main.isJustPressed(2)) {
                            --this.selection;
                            if (this.selection < 0) {
                                this.selection = MenuScreen.stateLayouts[this.currentState][3] - 1;
                            }
                        }
                    }
                } else {
                    int maxScroll = this.lineCount * Main.lineHeight - (MenuScreen.stateLayouts[this.currentState][2] - 2 * Main.lineHeight) - 8;
                    if (Main.isHeld(3)) {
                        this.scrollOffset += 2;
                    }
                    if (Main.isHeld(2)) {
                        this.scrollOffset -= 2;
                    }
                    if (this.scrollOffset >= maxScroll) {
                        this.canScrollDown = false;
                        this.scrollOffset = maxScroll;
                    } else {
                        this.canScrollDown = true;
                    }
                    if (this.scrollOffset <= 0) {
                        this.scrollOffset = 0;
                        this.canScrollUp = false;
                    } else {
                        this.canScrollUp = true;
                    }
                }
            } else if (SpeechBubble.isVisible() && SpeechBubble.isReady()) {
                if (Main.isHeld(3)) {
                    SpeechBubble.scrollUp();
                }
                if (Main.isHeld(2)) {
                    SpeechBubble.scrollDown();
                }
                if (Main.isJustPressed(5) || Main.isJustPressed(4) || Main.isJustPressed(6)) {
                    if (Audio.enabled) {
                        Audio.play();
                    }
                    SpeechBubble.hide();
                }
            }

            if (this.needsRepaint && this.switchPending) {
                HugoGameCanvas.paused = false;
            }
            if (this.playRequested && this.needsRepaint) {
                return 2;
            }
            if (this.quitRequested && this.needsRepaint && this.fadeLevel == 256) {
                return -1;
            }
            if (this.menuRequested && this.needsRepaint) {
                HugoGameCanvas.paused = false;
                return 1;
            }
            this.updateLayout();
            SpeechBubble.update();

            if (this.fadeActive) {
                if (this.fadeLevel < this.fadeTarget) {
                    this.fadeLevel += 24;
                    if (this.fadeLevel >= this.fadeTarget) {
                        this.fadeLevel = this.fadeTarget;
                    }
                } else if (this.fadeLevel > this.fadeTarget) {
                    this.fadeLevel -= 24;
                    if (this.fadeLevel < 0) {
                        this.fadeLevel = 0;
                    }
                }
            }
            return Main.getCanvas().state;
        }
        this.updateLayout();
        return 0;
    }

    public final void paint(Graphics g) {
        if (g != null) {
            g.setColor(0xFFFFFF);
            if (this.boxScale > 0 && this.inputActive) {
                int top = this.boxTop;
                int bottom = this.boxBottom;
                int left = this.boxLeft;
                int right = this.boxRight;
                g.setColor(MenuScreen.menuLightColor);
                g.fillRect(left - 1, top - 1, right - left + 2, bottom - top + 2);
                g.setColor(MenuScreen.menuDarkColor);
                g.drawRect(left, top, right - left - 1, bottom - top - 1);
                g.setClip(left + 1, top + 1, right - left - 2, bottom - top - 2);
                this.paintState(g);
                g.setClip(0, 0, Main.screenWidth, Main.screenHeight);
                this.needsRepaint = false;
            } else {
                this.needsRepaint = true;
            }

            if (this.fadeLevel > 0) {
                int fadeHeight = Main.screenHeight * this.fadeLevel * 2 >> 8;
                if (fadeHeight > Main.screenHeight) {
                    fadeHeight = Main.screenHeight;
                }
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, Main.screenWidth, fadeHeight);
            }

            SpeechBubble.paint(g);
            if (this.buttonsSprite != null) {
                this.buttonsSprite.frame = 0;
                this.buttonsSprite.setPosition(4, Main.screenHeight - 16 - 4 + this.leftButtonOffset);
                this.buttonsSprite.paintIfOnScreen(g);

                this.buttonsSprite.frame = this.currentState == 1 ? 2 : 1;
                this.buttonsSprite.setPosition(Main.screenWidth - 16 - 4, Main.screenHeight - 16 - 4 + this.rightButtonOffset);
                this.buttonsSprite.paintIfOnScreen(g);
            }
        }
    }

    private void paintState(Graphics g) {
        Font normalFont = Main.getFont(0);
        Font highlightFont = Main.getFont(1);

        switch (this.currentState) {
            case 1:
                // Main menu
                this.drawMenuItem(g, normalFont, highlightFont, this.playLabel, 5, true, 0);
                this.drawMenuItem(g, normalFont, highlightFont, this.highscoreLabel, 17, true, 1);
                this.drawMenuItem(g, normalFont, highlightFont, this.instructionsLabel, 29, true, 2);
                this.drawMenuItem(g, normalFont, highlightFont, this.creditsLabel, 41, true, 3);
                this.drawMenuItem(g, normalFont, highlightFont, this.exitLabel, 53, true, 4);
                break;

            case 2: {
                // Highscores
                this.drawMenuItem(g, normalFont, highlightFont, this.highscoreLabel, 5, true, 0);

                int top = 17 + MenuScreen.stateLayouts[this.currentState][0];
                int clipTop = top - 2 < this.boxTop ? this.boxTop : top - 2;
                g.setClip(this.boxLeft + 2, clipTop + 2, this.boxRight - this.boxLeft - 4, this.boxBottom - clipTop - 4);
                g.setFont(normalFont);

                int drawY = top - this.scrollOffset % rowHeight;
                int startIndex = this.scrollOffset / rowHeight;
                int endIndex = startIndex + (MenuScreen.stateLayouts[this.currentState][2] - 17) / rowHeight + 2;
                if (endIndex > HugoGameCanvas.highscoreCount) {
                    endIndex = HugoGameCanvas.highscoreCount;
                }

                for (int i = startIndex; i < endIndex; i++) {
                    String scoreStr = String.valueOf(Main.getCanvas().highscoreValues[i]);
                    int scoreWidth = normalFont.stringWidth(scoreStr);
                    g.setColor(0, 0, 0);
                    g.drawString((i + 1) + ". " + Main.getCanvas().highscoreNames[i],
                            this.boxLeft + 5, drawY + 2, Graphics.TOP | Graphics.LEFT);
                    g.drawString(scoreStr, this.boxRight - (scoreWidth + 3), drawY + Main.lineHeight + 2, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xFFFFFF);
                    g.drawString((i + 1) + ". " + Main.getCanvas().highscoreNames[i],
                            this.boxLeft + 3, drawY, Graphics.TOP | Graphics.LEFT);
                    g.drawString(scoreStr, this.boxRight - (scoreWidth + 5), drawY + Main.lineHeight, Graphics.TOP | Graphics.LEFT);
                    drawY += rowHeight;
                }

                g.setClip(0, 0, Main.screenWidth, Main.screenHeight);

                if (this.boxScale == 256 && this.arrowSprite != null) {
                    int arrowX = this.boxRight - (5 * this.arrowSprite.width >> 1);
                    int arrowY = this.boxBottom - (this.arrowSprite.height >> 1);
                    if (this.canScrollUp) {
                        this.arrowSprite.setPosition(arrowX, arrowY - ((this.frameCounter & 4) >> 2));
                        this.arrowSprite.frame = 1;
                        this.arrowSprite.paint(g);
                    }
                    if (this.canScrollDown) {
                        this.arrowSprite.setPosition(arrowX + this.arrowSprite.width, arrowY + ((this.frameCounter & 4) >> 2));
                        this.arrowSprite.frame = 0;
                        this.arrowSprite.paint(g);
                    }
                }
                g.setClip(this.boxLeft + 1, this.boxTop + 1, this.boxRight - this.boxLeft - 2, this.boxBottom - this.boxTop - 2);
                break;
            }

            case 3:
            case 9:
            case 11: {
                // Text states (instructions, credits, exit confirm)
                this.drawMenuItem(g, normalFont, highlightFont,
                        this.currentState == 3 ? this.instructionsLabel : (this.currentState == 9 ? this.creditsLabel : this.confirmLabel),
                        5, true, 0);

                if (this.currentState == 11) {
                    return;
                }

                int top = 17 + MenuScreen.stateLayouts[this.currentState][0];
                int clipTop = top - 2 < this.boxTop ? this.boxTop : top - 2;
                g.setClip(this.boxLeft + 2, clipTop + 2, this.boxRight - this.boxLeft - 4, this.boxBottom - clipTop - 4);
                g.setFont(normalFont);

                int drawY = top - this.scrollOffset % Main.lineHeight;
                int startIndex = this.scrollOffset / Main.lineHeight;
                int endIndex = startIndex + (MenuScreen.stateLayouts[this.currentState][2] - 17) / Main.lineHeight + 2;
                if (endIndex > this.lineCount) {
                    endIndex = this.lineCount;
                }

                for (int i = startIndex; i < endIndex; i++) {
                    if (this.wrappedLines[i] != null) {
                        g.setColor(0, 0, 0);
                        g.drawString(this.wrappedLines[i], (Main.screenWidth - this.lineWidths[i] >> 1) + 2, drawY + 2, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0xFFFFFF);
                        g.drawString(this.wrappedLines[i], Main.screenWidth - this.lineWidths[i] >> 1, drawY, Graphics.TOP | Graphics.LEFT);
                    }
                    drawY += Main.lineHeight;
                }

                g.setClip(0, 0, Main.screenWidth, Main.screenHeight);

                if (this.boxScale == 256 && this.arrowSprite != null) {
                    int arrowX = this.boxRight - (5 * this.arrowSprite.width >> 1);
                    int arrowY = this.boxBottom - (this.arrowSprite.height >> 1);
                    if (this.canScrollUp) {
                        this.arrowSprite.setPosition(arrowX, arrowY - ((this.frameCounter & 4) >> 2));
                        this.arrowSprite.frame = 1;
                        this.arrowSprite.paint(g);
                    }
                    if (this.canScrollDown) {
                        this.arrowSprite.setPosition(arrowX + this.arrowSprite.width, arrowY + ((this.frameCounter & 4) >> 2));
                        this.arrowSprite.frame = 0;
                        this.arrowSprite.paint(g);
                    }
                }
                g.setClip(this.boxLeft + 1, this.boxTop + 1, this.boxRight - this.boxLeft - 2, this.boxBottom - this.boxTop - 2);
                break;
            }

            case 5:
                // Pause menu
                this.drawMenuItem(g, highlightFont, highlightFont, this.pauseTitle, 5, true, -1);
                this.drawMenuItem(g, normalFont, highlightFont, this.continueLabel, 24, true, 0);
                this.drawMenuItem(g, normalFont, highlightFont,
                        Main.getCanvas().state == 2 ? this.menuTitle : this.exitLabel,
                        36, true, 1);
                break;

            case 6: {
                // New highscore name entry
                this.drawMenuItem(g, highlightFont, highlightFont, this.newHighscoreTitle, 5, true, -1);

                char letter = 'A';
                int gridStartX = (Main.screenWidth - MenuScreen.stateLayouts[this.currentState][1] >> 1) +
                        (MenuScreen.stateLayouts[this.currentState][1] - 70 - 8 >> 1);
                int gridStartY = MenuScreen.stateLayouts[this.currentState][0] + 21;

                // Shadow for letter grid
                g.setFont(highlightFont);
                g.setColor(0, 0, 0);
                for (int row = 0; row < 4; row++) {
                    for (int col = 0; col < 8; col++) {
                        if (col == this.cursorX && row == this.cursorY) {
                            g.setFont(highlightFont);
                        } else {
                            g.setFont(normalFont);
                        }
                        g.drawChar(letter, gridStartX + col * 10 + 2, gridStartY + row * 10 + 2, Graphics.TOP | Graphics.LEFT);
                        if (++letter > 'Z') break;
                    }
                }

                // Letter grid
                letter = 'A';
                for (int row = 0; row < 4; row++) {
                    for (int col = 0; col < 8; col++) {
                        if (col == this.cursorX && row == this.cursorY) {
                            g.setFont(highlightFont);
                            g.setColor(0xFFFF55);
                        } else {
                            g.setFont(normalFont);
                            g.setColor(0xFFFFFF);
                        }
                        g.drawChar(letter, gridStartX + col * 10, gridStartY + row * 10, Graphics.TOP | Graphics.LEFT);
                        if (++letter > 'Z') break;
                    }
                }

                // Delete and End buttons shadow
                g.setColor(0, 0, 0);
                if (this.cursorX == 2 && this.cursorY == 3) {
                    g.setFont(highlightFont);
                } else {
                    g.setFont(normalFont);
                }
                g.drawString(this.deleteLabel, gridStartX + 20 + 21 + 2, gridStartY + 30 + 2, Graphics.TOP | Graphics.LEFT);

                if (this.cursorX == 3 && this.cursorY == 3) {
                    g.setFont(highlightFont);
                } else {
                    g.setFont(normalFont);
                }
                g.drawString(this.endLabel, gridStartX + 20 + 41 + 2, gridStartY + 30 + 2, Graphics.TOP | Graphics.LEFT);

                // Delete and End buttons
                if (this.cursorX == 2 && this.cursorY == 3) {
                    g.setFont(highlightFont);
                    g.setColor(0xFFFF55);
                } else {
                    g.setFont(normalFont);
                    g.setColor(0xFFFFFF);
                }
                g.drawString(this.deleteLabel, gridStartX + 20 + 21, gridStartY + 30, Graphics.TOP | Graphics.LEFT);

                if (this.cursorX == 3 && this.cursorY == 3) {
                    g.setFont(highlightFont);
                    g.setColor(0xFFFF55);
                } else {
                    g.setFont(normalFont);
                    g.setColor(0xFFFFFF);
                }
                g.drawString(this.endLabel, gridStartX + 20 + 41, gridStartY + 30, Graphics.TOP | Graphics.LEFT);

                // Current name display
                String namePrefix = this.inputBuffer.toString().substring(0, this.inputLength);
                String nameStr = "\"" + namePrefix + "\"";
                int nameWidth = highlightFont.stringWidth(nameStr);
                g.setFont(highlightFont);
                g.setColor(0, 0, 0);
                g.drawString(nameStr, (Main.screenWidth - nameWidth >> 1) + 2, gridStartY + 40 + 6 + 2, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xFFFFFF);
                g.drawString(nameStr, Main.screenWidth - nameWidth >> 1, gridStartY + 40 + 6, Graphics.TOP | Graphics.LEFT);
                break;
            }

            case 7: {
                // Level complete screen
                if (LevelScreen.currentState != LevelScreen.STATE_FINISHED) {
                    return;
                }
                if (this.pendingState == 0) {
                    return;
                }

                int animFrame = this.frameCounter - this.sequenceStartFrame;

                g.setFont(highlightFont);
                int contentTop = this.boxTop + 8;
                int totalX = this.boxRight - 8 - 20;
                int equalsX = this.boxRight - 8 - 35;
                int countX = this.boxRight - 8 - 50;
                int timesX = this.boxRight - 8 - 55 - 2;
                int iconX = this.boxLeft + 4;

                // Level number
                g.setColor(0xFFFFFF);
                if (contentTop + 10 > this.boxBottom) {
                    return;
                }
                String levelText = this.levelLabel + " " + (LevelScreen.levelIndex + 1);
                g.setColor(MenuScreen.menuDarkColor);
                g.drawString(levelText, (Main.screenWidth - highlightFont.stringWidth(levelText)) / 2 + 1, contentTop + 1, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xFFFFFF);
                g.drawString(levelText, (Main.screenWidth - highlightFont.stringWidth(levelText)) / 2, contentTop, Graphics.TOP | Graphics.LEFT);
                contentTop += 23;

                // Money bag bonus
                if (contentTop + 10 > this.boxBottom) {
                    return;
                }
                HugoGameCanvas.drawNumber(g, countX, contentTop, this.startMoneyBags - HugoGameCanvas.moneyBags, 1);
                HugoGameCanvas.drawDigit(g, timesX, contentTop, 10);
                HugoGameCanvas.drawDigit(g, equalsX, contentTop, 11);
                HugoGameCanvas.drawNumber(g, totalX, contentTop, (this.startMoneyBags - HugoGameCanvas.moneyBags) * LevelScreen.moneyBagScore, 4);
                this.bagSprite.frame = 0;
                this.bagSprite.setPosition(iconX, contentTop - 5);
                this.bagSprite.paint(g);
                contentTop += 17;

                // Gold coin bonus
                if (contentTop + 10 > this.boxBottom) {
                    return;
                }
                HugoGameCanvas.drawNumber(g, countX, contentTop, this.startGoldCoins - HugoGameCanvas.goldCoins, 1);
                HugoGameCanvas.drawDigit(g, timesX, contentTop, 10);
                HugoGameCanvas.drawDigit(g, equalsX, contentTop, 11);
                HugoGameCanvas.drawNumber(g, totalX, contentTop, (this.startGoldCoins - HugoGameCanvas.goldCoins) * LevelScreen.goldCoinScore, 4);
                this.coinSprite.frame = 0;
                this.coinSprite.setPosition(iconX, contentTop - 9);
                this.coinSprite.paint(g);
                contentTop += 17;

                // Seconds bonus
                if (contentTop + 10 > this.boxBottom) {
                    return;
                }
                HugoGameCanvas.drawNumber(g, totalX, contentTop, (this.startSecondsLeft - HugoGameCanvas.secondsLeft) * LevelScreen.secondsScore, 4);
                HugoGameCanvas.drawDigit(g, equalsX, contentTop, 11);
                int timeOffset = (int) (this.timeSprite.height * (HugoGameCanvas.totalTime - HugoGameCanvas.secondsLeft * 1000) / HugoGameCanvas.totalTime);
                this.timeSprite.setPosition(iconX + 3, contentTop - 4);
                this.timeSprite.frame = 1;
                this.timeSprite.paint(g);
                g.setClip(iconX + 3, contentTop - 4 + timeOffset, this.timeSprite.width, this.timeSprite.height - timeOffset);
                this.timeSprite.frame = 0;
                this.timeSprite.paint(g);
                g.setClip(0, 0, Main.screenWidth, Main.screenHeight);
                contentTop += 21;

                // Total score
                if (contentTop + 10 > this.boxBottom) {
                    return;
                }
                g.setColor(MenuScreen.menuDarkColor);
                if (this.sequenceStep != 6 || animFrame % 4 < 2) {
                    g.drawString(this.scoreLabel, this.boxLeft + 8 + 1, contentTop + 1, Graphics.TOP | Graphics.LEFT);
                }
                g.setColor(0xFFFFFF);
                if (this.sequenceStep != 6 || animFrame % 4 < 2) {
                    g.drawString(this.scoreLabel, this.boxLeft + 8, contentTop, Graphics.TOP | Graphics.LEFT);
                }
                HugoGameCanvas.drawNumber(g, totalX - 5, contentTop, HugoGameCanvas.score, 5);
                HugoGameCanvas.drawDigit(g, equalsX, contentTop, 11);
                g.setColor(0, 0, 0);
                g.fillRect(this.boxLeft + 5, contentTop - 3, this.boxRight - this.boxLeft - 5 - 5, 1);
                break;
            }

            case 8: {
                // New level transition
                g.setFont(highlightFont);
                int titleY = this.boxTop + 5;
                g.setColor(0xFFFFFF);
                if (titleY + 10 > this.boxBottom) {
                    return;
                }
                String levelTitle = this.newLevelLabel;
                g.setColor(MenuScreen.menuDarkColor);
                g.drawString(levelTitle, (Main.screenWidth - highlightFont.stringWidth(levelTitle)) / 2 + 1, titleY + 1, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xFFFFFF);
                g.drawString(levelTitle, (Main.screenWidth - highlightFont.stringWidth(levelTitle)) / 2, titleY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private void drawMenuItem(Graphics g, Font normalFont, Font highlightFont, String text, int yOffset, boolean alwaysShadow, int selectionIndex) {
        int y = yOffset + MenuScreen.stateLayouts[this.currentState][0];
        int textWidth;

        if (this.selection == selectionIndex) {
            g.setFont(highlightFont);
            textWidth = highlightFont.stringWidth(text);
        } else {
            g.setFont(normalFont);
            textWidth = normalFont.stringWidth(text);
        }

        int x = Main.screenWidth - textWidth >> 1;
        if (alwaysShadow) {
            g.setColor(0, 0, 0);
            g.drawString(text, x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
        }

        g.setColor(this.selection == selectionIndex ? 0xFFFF55 : 0xFFFFFF);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    private static int countLines(String text, Font font, int maxWidth) {
        int count = 0;
        if (text == null || font == null) {
            return count;
        }
        int lastBreak = 0;
        int lastSpace = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                ++count;
                lastSpace = i + 1;
                lastBreak = i + 1;
            }
            if (text.charAt(i) != ' ' || i == lastBreak) {
                continue;
            }
            if (font.stringWidth(text.substring(lastBreak, i)) < maxWidth) {
                lastSpace = i;
                continue;
            }
            if (lastSpace == lastBreak) {
                return 0;
            }
            ++count;
            lastBreak = lastSpace + 1;
            if (font.stringWidth(text.substring(lastBreak, i)) > maxWidth) {
                return 0;
            }
            --i;
        }
        if (lastBreak != text.length()) {
            if (font.stringWidth(text.substring(lastBreak, text.length())) > maxWidth) {
                ++count;
            }
            ++count;
        }
        return count;
    }

    private static int wrapLines(String text, String[] lines, int[] widths, Font font, int maxWidth) {
        int count = 0;
        if (text == null || font == null || lines == null || widths == null) {
            return count;
        }
        int lastBreak = 0;
        int lastSpace = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                lines[count] = text.substring(lastBreak, i - 1);
                widths[count] = font.stringWidth(lines[count]);
                ++count;
                lastBreak = i + 1;
                lastSpace = i + 1;
            }
            if (text.charAt(i) != ' ' || i == lastBreak) {
                continue;
            }
            if (font.stringWidth(text.substring(lastBreak, i)) < maxWidth) {
                lastSpace = i;
                continue;
            }
            if (lastSpace == lastBreak) {
                return 0;
            }
            lines[count] = text.substring(lastBreak, lastSpace);
            widths[count] = font.stringWidth(lines[count]);
            ++count;
            lastBreak = lastSpace + 1;
            if (font.stringWidth(text.substring(lastBreak, i)) > maxWidth) {
                return 0;
            }
            --i;
        }
        if (lastBreak != text.length()) {
            if (font.stringWidth(text.substring(lastBreak, text.length())) > maxWidth) {
                lines[count] = text.substring(lastBreak, lastSpace);
                widths[count] = font.stringWidth(lines[count]);
                lastBreak = lastSpace + 1;
                ++count;
            }
            lines[count] = text.substring(lastBreak, text.length());
            widths[count] = font.stringWidth(lines[count]);
            ++count;
        }
        return count;
    }

    public MenuScreen() {
        this.inputChars = new char[12];
        this.inputBuffer = new StringBuffer(12);
        this.inputBuffer.setLength(12);
    }

    static {
        int[][] layouts = new int[12][];
        layouts[0] = new int[]{0, 0, 0, 1};
        layouts[1] = new int[]{20, 90, 72, 5};
        layouts[2] = new int[]{20, 100, 80, 1};
        layouts[3] = new int[]{20, 100, 80, 1};
        layouts[4] = new int[]{20, 80, 55, 2};
        layouts[5] = new int[]{25, 80, 55, 2};
        layouts[6] = new int[]{25, 103, 82, 2};
        layouts[7] = new int[]{10, 100, 105, 1};
        layouts[8] = new int[]{50, 90, 20, 1};
        layouts[9] = new int[]{20, 100, 80, 1};
        layouts[10] = new int[]{20, 100, 80, 1};
        layouts[11] = new int[]{50, 100, 23, 1};
        stateLayouts = layouts;
    }
}
