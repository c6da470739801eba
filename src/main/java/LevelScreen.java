import javax.microedition.lcdui.Graphics;

public final class LevelScreen
{

    /**
     * Two separate state sets: the game state in currentState and the overlay state in
     * pendingState. They reuse the values 0..2.
     */
    public static int STATE_PLAYING = 0;
    public static int STATE_FINISHED = 1;
    public static int STATE_RESTARTING = 2;
    public static int currentState = STATE_PLAYING;
    public static int STATE_IDLE = 0;
    public static int STATE_HOLD = 1;
    public static int STATE_PAUSED = 2;
    public static int pendingState = STATE_IDLE;
    private byte lifeCheat[] = {
        2, 3, 3, 2, 1
    };
    private byte timeCheat[] = {
        2, 3, 1, 1, 0
    };
    private byte skipCheat[] = {
        1, 0, 1, 1, 1, 0
    };
    private byte scoreCheat[] = {
        1, 0, 1, 0, 3
    };
    private boolean skipPending;
    private boolean ready;
    public boolean active;
    private boolean idleStart;
    private boolean demoMode;
    private int countdownTimer;
    private int deathTimer;
    private int followedEnemy;
    private int frameTicks;
    private int randomTimer;
    private long timeLeft;
    private long timeLimit;
    private long lastTick;
    private boolean firstTick;
    private boolean timerRunning;
    private long elapsedDelta;
    private boolean canSpawnDrop;
    private boolean canDropSpeedUp;
    private boolean canDropLife;
    private int flashTimer;
    private int timeFlash;
    private int popupStartFrame;
    private int popupX;
    private int popupY;
    private int popupValue;
    public static int levelIndex;
    private int enemyCount;
    private int itemCount;
    private int spawnerCount;
    private char levelTiles[] = new char[761];
    private int playerStart[] = new int[2];
    private boolean dirty;
    public int cameraPos[] = new int[2];
    private int viewPos[] = new int[2];
    private int targetPos[] = new int[2];
    private int velocity[] = new int[2];
    private int spawnerPositions[];
    private int spawnerTimers[];
    private Actor spawnerOwners[];
    private Sprite platformSprite;
    private Sprite ladderSprite;
    private Sprite ladderHalfSprite;
    private Sprite trappedSprite;
    private Sprite danceSprite;
    private Sprite spawnerBlinkSprite;
    private Sprite spawnerOpenSprite;
    private Sprite scoreBarSprite;
    private Sprite diamondSprite;
    private Sprite timeSprite;
    private Actor player;
    private Actor enemies[];
    private Item items[];
    private Item effects[] = new Item[8];
    private static final int rowThresholds[] = {
        0, 18, 36
    };
    private int kikuPosition[] = new int[2];
    private int animTicks;
    private boolean levelEnding;
    private int phase;
    private boolean finishArmed;
    private int enemyTypes[] = new int[3];
    public static boolean speedUp;
    public static boolean hasSpawnedBomb;
    public static int diamondBounceScore;
    public static int diamondScore;
    public static int goldCoinScore;
    public static int moneyBagScore;
    public static int silverCoinScore;
    public static int secondsScore;

    public LevelScreen()
    {
        ready = false;
        // -1 means no score popup is showing.
        popupStartFrame = -1;
        dirty = true;
        spawnerPositions = null;
        spawnerTimers = null;
        spawnerOwners = null;
        platformSprite = null;
        ladderSprite = null;
        ladderHalfSprite = null;
        trappedSprite = null;
        danceSprite = null;
        spawnerBlinkSprite = null;
        spawnerOpenSprite = null;
        scoreBarSprite = null;
        diamondSprite = null;
        timeSprite = null;
        player = null;
        enemies = null;
        items = null;
    }

    public final void startLevel(boolean demo)
    {
        diamondBounceScore = Integer.parseInt(GameLogic.getValue("addDiamondBouncing"));
        diamondScore = Integer.parseInt(GameLogic.getValue("addDiamond"), 10);
        goldCoinScore = Integer.parseInt(GameLogic.getValue("addCoinGold"), 10);
        moneyBagScore = Integer.parseInt(GameLogic.getValue("addMoneyBag"), 10);
        silverCoinScore = Integer.parseInt(GameLogic.getValue("addCoinSilver"), 10);
        secondsScore = Integer.parseInt(GameLogic.getValue("addScoreSec"), 10);
        levelIndex = 0;
        currentState = STATE_PLAYING;
        pendingState = STATE_IDLE;
        speedUp = false;
        hasSpawnedBomb = false;
        demoMode = demo;
        if(demo)
        {
            Sprite.screenWidth = Main.screenWidth;
            Sprite.screenHeight = Main.screenHeight;
            followedEnemy = 0;
            countdownTimer = 100;
            loadLevel(0);
        } else
        {
            Sprite.screenWidth = Main.screenWidth;
            // Outside demo mode, 22 px at the bottom are kept for the status bar painted in paint.
            Sprite.screenHeight = Main.screenHeight - 22;
            loadLevel(levelIndex);
        }
        HugoGameCanvas.soundOn = true;
    }

    public final void release()
    {
        freeResources();
    }

    private boolean loadLevel(int idx)
    {
        HugoGameCanvas.goldCoins = 0;
        HugoGameCanvas.moneyBags = 0;
        HugoGameCanvas.bonusCount = 0;
        HugoGameCanvas.bouncingDiamondsTaken = 0;
        HugoGameCanvas.diamondsTaken = 0;
        HugoGameCanvas.secondsLeft = 0;
        skipPending = false;
        if(idx < 20)
        {
            loadLevelData(idx);
            HugoGameCanvas.stateChanging = true;
            levelEnding = false;
            finishArmed = false;
            animTicks = 0;
            phase = 0;
            canSpawnDrop = true;
            canDropSpeedUp = true;
            canDropLife = true;
            flashTimer = 0;
            timeFlash = 0;
            if(demoMode)
            {
                idleStart = false;
            } else
            {
                idleStart = true;
            }
            deathTimer = 50;
            viewPos[0] = 0;
            viewPos[1] = 0;
            cameraPos[0] = 0;
            cameraPos[1] = 0;
            velocity[0] = 0;
            velocity[1] = 0;
            for(int i = 0; i < 3; i++)
            {
                // Cells 756..758, after the 756-cell grid, give the enemy type for markers '0',
                // '1' and '2'. Cell 760 is the time limit.
                enemyTypes[i] = levelTiles[756 + i];
            }

            timeLimit = levelTiles[760];
            timeLeft = timeLimit * 1000L;
            HugoGameCanvas.totalTime = timeLeft;
            firstTick = true;
            timerRunning = true;
            items = null;
            spawnerPositions = null;
            spawnerTimers = null;
            spawnerOwners = null;
            enemies = null;
            for(int i = 0; i < effects.length; i++)
            {
                effects[i] = null;
            }

            System.gc();
            // The arrays are sized from the counts loadLevelData just read. The counts are then
            // zeroed and reused as fill indices by the scan below, so this order must not change.
            items = new Item[itemCount];
            spawnerPositions = new int[spawnerCount];
            spawnerTimers = new int[spawnerCount];
            spawnerOwners = new Actor[spawnerCount];
            enemies = new Actor[enemyCount];
            System.gc();
            enemyCount = 0;
            itemCount = 0;
            spawnerCount = 0;
            for(int y = 0; y < 21; y++)
            {
                for(int x = 0; x < 36; x++)
                {
                    // Every third grid row (y % 3 == 2) is the platform/ladder row and holds no
                    // object markers. Only the two rows above it are scanned.
                    if (y % 3 != 2)
                    {
                        char ch = charAt(x, y);
                        if(ch == 'S')
                        {
                            // + and - bind tighter than <<, so this packs the band's top pixel y
                            // into bits 12 and up and the pixel x into the low 12 bits. Example: x
                            // = 4, y = 7 is band 2, giving (90 << 12) | 36.
                            spawnerPositions[spawnerCount] = (y / 3) * 45 + 9 - 9 << 12 | x * 9;
                            spawnerCount++;
                        }
                        if(ch == '0' || ch == '1' || ch == '2')
                        {
                            enemies[enemyCount] = Actor.create(128 + enemyTypes[ch - '0'], x * 9, findPlatformY(x, y));
                            enemyCount++;
                        }
                        if(ch >= 'a' && ch <= 't')
                        {
                            items[itemCount] = Item.create(5, 1, ch - 'a', (x + 1) * 9, findPlatformY(x, y));
                            itemCount++;
                        }
                        if(ch == 'P' && !demoMode)
                        {
                            playerStart[0] = x * 9;
                            playerStart[1] = findPlatformY(x, y);
                            player = Actor.create(1, playerStart[0], playerStart[1]);
                        }
                        if(ch == 'K')
                        {
                            kikuPosition[0] = x * 9;
                            kikuPosition[1] = findPlatformY(x, y);
                        }
                    }
                }

            }

            MenuScreen.menuLightColor = MenuScreen.lightColors[0];
            MenuScreen.menuDarkColor = MenuScreen.darkColors[0];
            platformSprite = SpriteLoader.loadSprite("InkaPlatform.kspr");
            ladderSprite = SpriteLoader.loadSprite("InkaLadder.kspr");
            ladderHalfSprite = SpriteLoader.loadSprite("InkaLadderHalf.kspr");
            spawnerBlinkSprite = SpriteLoader.loadSprite("InkaSpawnerBlink.kspr");
            spawnerOpenSprite = SpriteLoader.loadSprite("InkaSpawnerOpen.kspr");
            trappedSprite = SpriteLoader.loadSprite("KikuTrapped.kspr");
            danceSprite = SpriteLoader.loadSprite("KikuDance.kspr");
            scoreBarSprite = SpriteLoader.loadSprite("scoreLives.kspr");
            SpriteLoader.loadSprite("PowerUpBlackDiamond.kspr");
            diamondSprite = SpriteLoader.loadSprite("PowerUpDiamond.kspr");
            timeSprite = SpriteLoader.loadSprite("Time.kspr");
            if(player != null)
            {
                player.load();
            }
            for(int i = 0; i < enemies.length; i++)
            {
                if(enemies[i] != null)
                {
                    enemies[i].load();
                }
            }

            for(int i = 0; i < effects.length; i++)
            {
                effects[i] = new Item();
            }

            wakeNearestItem();
            if(!demoMode)
            {
                pendingState = STATE_HOLD;
                HugoGameCanvas.showNewLevelScreen(true);
            }
            HugoGameCanvas.stateChanging = false;
            ready = true;
            return true;
        }
        return false;
    }

    private void resetLevel(boolean fullReset)
    {
        // Every enemy, effect and item slot must be non-null here; loadLevel fills them all.
        if(enemies != null)
        {
            for(int i = 0; i < enemies.length; i++)
            {
                enemies[i].reset();
            }
        }
        if(effects != null)
        {
            for(int i = 0; i < effects.length; i++)
            {
                effects[i].state = 0;
            }
        }

        deathTimer = 50;
        timeLeft = timeLimit * 1000L;
        firstTick = true;
        timerRunning = true;
        speedUp = false;
        hasSpawnedBomb = false;
        canSpawnDrop = true;
        canDropSpeedUp = true;
        if(items != null)
        {
            for(int i = 0; i < items.length; i++)
            {
                // All items return to state 1, then the nearest one is woken again.
                items[i].state = 1;
            }

            wakeNearestItem();
        }
        if(player != null)
        {
            System.out.println("call playMidi");
            player.reset();
        }
        // A full reset also clears gold, money bags and bonus count. The diamond and time counters
        // are always cleared.
        if(fullReset)
        {
            HugoGameCanvas.goldCoins = 0;
            HugoGameCanvas.moneyBags = 0;
            HugoGameCanvas.bonusCount = 0;
        }
        HugoGameCanvas.bouncingDiamondsTaken = 0;
        HugoGameCanvas.diamondsTaken = 0;
        HugoGameCanvas.secondsLeft = 0;
        HugoGameCanvas.totalTime = timeLeft;
        popupStartFrame = -1;
    }

    private void freeResources()
    {
        // ready goes false first so paint returns early while the sprites are dropped.
        // stateChanging is cleared again only at the end of loadLevel.
        ready = false;
        HugoGameCanvas.stateChanging = true;
        System.gc();
        try
        {
            Thread.sleep(60L);
        }
        catch(Exception exception1) { }
        trappedSprite = null;
        danceSprite = null;
        spawnerBlinkSprite = null;
        spawnerOpenSprite = null;
        platformSprite = null;
        scoreBarSprite = null;
        diamondSprite = null;
        timeSprite = null;
        if(items != null)
        {
            for(int i = 0; i < items.length; i++)
            {
                if(items[i] != null)
                {
                    items[i].dispose();
                    items[i] = null;
                }
            }

        }
        items = null;
        for(int i = 0; i < effects.length; i++)
        {
            if(effects[i] != null)
            {
                effects[i].dispose();
                effects[i] = null;
            }
        }
        if(player != null)
        {
            player.clearSprites();
            player = null;
        }
        if(enemies != null)
        {
            for(int i = 0; i < enemies.length; i++)
            {
                if(enemies[i] != null)
                {
                    enemies[i].clearSprites();
                    enemies[i] = null;
                }
            }

        }
        enemies = null;
        spawnerTimers = null;
        spawnerPositions = null;
        spawnerOwners = null;
        items = null;
        System.gc();
        try
        {
            Thread.sleep(60L);
        }
        catch(Exception exception)
        {
        }
    }

    /**
     * Returns 1 when play cannot go on (no further level loads, or lives fall below zero),
     * otherwise 2. flag marks this screen as the active one.
     */
    public final int tick(boolean flag)
    {
        active = flag;
        if(flag)
        {
            if(flashTimer > 0)
            {
                flashTimer--;
            }
            if(timeFlash > 0)
            {
                timeFlash--;
            }
            if(Main.isJustPressed(6))
            {
                HugoGameCanvas.setPaused(true);
            }
            if(skipPending)
            {
                skipPending = false;
                freeResources();
                levelIndex++;
                if(levelIndex >= 60)
                {
                    levelIndex = 0;
                }
                // loadLevel accepts only indices below 20. Any higher index sets levelComplete and
                // returns 1.
                if(!loadLevel(levelIndex))
                {
                    HugoGameCanvas.levelComplete = true;
                    return 1;
                } else
                {
                    return 2;
                }
            }
        } else
        if(pendingState == STATE_PAUSED)
        {
            pendingState = STATE_IDLE;
        }
        // idleStart holds off gameplay until the camera has reached the player (cleared further
        // down via isPlayerCentered). STATE_HOLD also stops all updates while the new-level screen
        // is up.
        if(!idleStart && pendingState != STATE_HOLD)
        {
            if(!demoMode && !HugoGameCanvas.paused)
            {
                if(!hasActiveItems())
                {
                    // The level counts as cleared only when no item is left, no enemy is active,
                    // no spawner is occupied and no kind-0 drop is still live. The kind-0 drop
                    // from onCollision therefore has to be collected before the exit starts.
                    boolean clear = true;
                    for(int i = 0; i < enemies.length; i++)
                    {
                        if(enemies[i].active)
                        {
                            clear = false;
                        }
                    }

                    for(int i = 0; i < spawnerOwners.length; i++)
                    {
                        if(spawnerOwners[i] != null)
                        {
                            clear = false;
                        }
                    }

                    for(int i = 0; i < effects.length; i++)
                    {
                        if(effects[i].state != 0 && effects[i].kind == 0)
                        {
                            clear = false;
                        }
                    }

                    if(clear)
                    {
                        // The first clear tick stops the timer and starts the exit. The state only
                        // switches once updateExit has armed the finish.
                        if(!levelEnding)
                        {
                            levelEnding = true;
                            timerRunning = false;
                            phase = 1;
                        }
                        if(finishArmed)
                        {
                            // STATE_PLAYING shows the completion screen and restores the
                            // full-screen sprite area. STATE_RESTARTING loads the next level
                            // straight away.
                            if(currentState == STATE_PLAYING)
                            {
                                currentState = STATE_FINISHED;
                                HugoGameCanvas.secondsLeft = (int)(timeLeft / 1000L);
                                HugoGameCanvas.showLevelCompleteScreen(true);
                                Sprite.screenWidth = Main.screenWidth;
                                Sprite.screenHeight = Main.screenHeight;
                            } else
                            if(currentState == STATE_RESTARTING)
                            {
                                currentState = STATE_PLAYING;
                                freeResources();
                                levelIndex++;
                                if(!loadLevel(levelIndex))
                                {
                                    HugoGameCanvas.levelComplete = true;
                                    return 1;
                                }
                                System.gc();
                                Sprite.screenWidth = Main.screenWidth;
                                Sprite.screenHeight = Main.screenHeight - 30;
                                return 2;
                            }
                        }
                    }
                }
                if(levelEnding)
                {
                    updateExit();
                } else
                if(player != null)
                {
                    player.update(this, null);
                }
            }
            if(!HugoGameCanvas.paused && pendingState != STATE_HOLD)
            {
                if(enemies != null)
                {
                    for(int i = 0; i < enemies.length; i++)
                    {
                        enemies[i].update(this, player);
                    }

                }
                if(items != null)
                {
                    for(int i = 0; i < items.length; i++)
                    {
                        items[i].update(this, player);
                    }

                }
                if(effects != null)
                {
                    for(int i = 0; i < effects.length; i++)
                    {
                        if(effects[i] != null)
                        {
                            effects[i].update(this, player);
                        }
                    }

                }
                whipNearestEnemy();
                updateSpawners();
                // The clock is read in 2 ms units, so timeLeft = timeLimit * 1000 runs out after
                // timeLimit * 2 real seconds.
                long now = System.currentTimeMillis() >> 1;
                // After a load or reset, the first tick only records the clock, so time spent
                // loading is not charged to the timer.
                if(firstTick)
                {
                    lastTick = now;
                    firstTick = false;
                }
                elapsedDelta = now - lastTick;
                lastTick = now;
                if(timeLeft > 0L && timerRunning && !demoMode)
                {
                    timeLeft -= elapsedDelta;
                    if(timeLeft <= 0L)
                    {
                        if(enemies != null)
                        {
                            for(int i = 0; i < enemies.length; i++)
                            {
                                enemies[i].fast = true;
                            }

                        }
                        timeFlash = 32;
                        timeLeft = 0L;
                    }
                }
            } else
            {
                // While paused or held, lastTick keeps following the clock, so the pause is not
                // charged to the timer on resume.
                lastTick = System.currentTimeMillis() >> 1;
                elapsedDelta = 0L;
                // The cheat sequences are only checked in this paused/held branch. The key buffer
                // is cleared after a match so the same input cannot fire twice.
                if(Main.matchesKeySequence(lifeCheat))
                {
                    if(HugoGameCanvas.lives < 99)
                    {
                        HugoGameCanvas.lives++;
                    }
                    Main.clearKeyBuffer();
                }
                if(Main.matchesKeySequence(timeCheat))
                {
                    timeLeft = 99000L;
                    Main.clearKeyBuffer();
                }
                if(Main.matchesKeySequence(skipCheat))
                {
                    skipPending = true;
                    Main.clearKeyBuffer();
                    HugoGameCanvas.setPaused(false);
                }
                if(Main.matchesKeySequence(scoreCheat))
                {
                    HugoGameCanvas.score += 1000;
                    Main.clearKeyBuffer();
                }
            }
        }
        randomTimer--;
        if(randomTimer < 0)
        {
            // Reloads with a value in 0..63.
            randomTimer = (10 + Main.random.nextInt()) & 0x3f;
        }
        if(!HugoGameCanvas.paused)
        {
            updateCamera();
            if(idleStart && isPlayerCentered())
            {
                idleStart = false;
            }
        }
        // action 1024 is set on the player by onCollision. It counts down 50 ticks before a life
        // is lost, and losing the last life returns 1. The partial reset keeps gold, money bags
        // and bonus count.
        if(!demoMode && !HugoGameCanvas.paused && player.action == 1024)
        {
            deathTimer--;
            if(deathTimer < 0)
            {
                HugoGameCanvas.lives--;
                if(HugoGameCanvas.lives < 0)
                {
                    return 1;
                }
                resetLevel(false);
            }
        }
        return 2;
    }

    public final void paint(Graphics g)
    {
        frameTicks++;
        if(g == null || !ready)
        {
            return;
        }
        g.setClip(0, 0, Sprite.screenWidth, Sprite.screenHeight);
        int x = viewPos[0] >> 8;
        int y = viewPos[1] >> 8;
        g.setColor(0x5b5a32);
        g.fillRect(0, 0, Main.screenWidth, Main.screenHeight);
        platformSprite.frame = 0;
        ladderSprite.frame = 0;
        ladderHalfSprite.frame = 0;
        // Cells are drawn from the last to the first. The y position 36 + ty * 45 is the platform
        // surface.
        for(int ty = 6; ty >= 0; ty--)
        {
            for(int tx = 35; tx >= 0; tx--)
            {
                int tileRow = ty * 3 + 2;
                char c = charAt(tx, tileRow);
                if(c == '=' || c == 'H')
                {
                    char left = tx > 0 ? charAt(tx - 1, tileRow) : ' ';
                    char right = tx < 35 ? charAt(tx + 1, tileRow) : ' ';
                    // || binds looser than &&: '=' always draws a platform, and 'H' draws one only
                    // next to '='.
                    if(c == '=' || c == 'H' && (left == '=' || right == '='))
                    {
                        platformSprite.setPosition(tx * 9 - x, 36 + ty * 45 - y);
                        platformSprite.paintIfOnScreen(g);
                    }
                    if(c == 'H')
                    {
                        // Draws a full ladder when row ty * 3 + 4 in this column is also 'H',
                        // otherwise a half ladder.
                        if(ty < 6 && charAt(tx, ty * 3 + 4) == 'H')
                        {
                            ladderSprite.setPosition(tx * 9 - x, 36 + ty * 45 - y);
                            ladderSprite.paintIfOnScreen(g);
                        } else
                        {
                            ladderHalfSprite.setPosition(tx * 9 - x, 36 + ty * 45 - y);
                            ladderHalfSprite.paintIfOnScreen(g);
                        }
                    }
                }
            }
        }
        if(spawnerPositions != null)
        {
            for(int i = 0; i < spawnerPositions.length; i++)
            {
                int px = (spawnerPositions[i] & 0xfff) - x;
                int py = ((spawnerPositions[i] >> 12) & 0xfff) - y;
                if(spawnerTimers[i] < 256)
                {
                    // While the timer is below 256 the sprite swaps every 3 ticks: 0..2 blink,
                    // 3..5 open, 6..8 blink.
                    Sprite spr = (spawnerTimers[i] & 0xff) % 6 < 3 ? spawnerBlinkSprite : spawnerOpenSprite;
                    spr.frame = 0;
                    spr.setPosition(px, py);
                    spr.paintIfOnScreen(g);
                } else
                {
                    spawnerOpenSprite.frame = 0;
                    spawnerOpenSprite.setPosition(px, py);
                    spawnerOpenSprite.paintIfOnScreen(g);
                }
            }
        }
        if(trappedSprite != null && danceSprite != null)
        {
            int sx = kikuPosition[0] - x;
            int sy = kikuPosition[1] - y;
            switch(phase)
            {
            case 0:
                trappedSprite.frame = 0;
                trappedSprite.setPosition(sx, sy - trappedSprite.height);
                trappedSprite.paintIfOnScreen(g);
                break;

            case 1:
                // fall through
            case 2:
                danceSprite.frame = 0;
                danceSprite.setPosition(sx, sy - danceSprite.height);
                danceSprite.paintIfOnScreen(g);
                break;
            }
        }
        if(items != null)
        {
            for(int i = 0; i < items.length; i++)
            {
                if(items[i] != null)
                {
                    items[i].render(g, this);
                }
            }

        }
        if(effects != null)
        {
            for(int i = 0; i < effects.length; i++)
            {
                if(effects[i] != null)
                {
                    effects[i].render(g, this);
                }
            }

        }
        if(enemies != null)
        {
            for(int i = 0; i < enemies.length; i++)
            {
                enemies[i].render(g, this);
            }

        }
        if(player != null)
        {
            player.render(g, this);
        }
        // The score popup lasts 10 frames, rising 2 px per frame from 20 px above the item. The
        // item position is 8.8, hence the >> 8.
        if(popupStartFrame != -1 && frameTicks < popupStartFrame + 10)
        {
            g.setColor(0xffffff);
            g.drawString(String.valueOf(popupValue), (popupX >> 8) - cameraPos[0], ((popupY >> 8) - cameraPos[1]) - (frameTicks - popupStartFrame) * 2 - 20, 0);
        }
        if(demoMode)
        {
            return;
        }
        if(currentState != STATE_PLAYING || MenuScreen.overlayVisible)
        {
            return;
        }
        g.setFont(Main.getFont(4));
        g.setClip(0, 0, Main.screenWidth, Main.screenHeight);
        // The bar height is whatever startLevel or tick cut from the sprite area: 22 or 30 px, or
        // 0 in demo mode.
        int barHeight = Main.screenHeight - Sprite.screenHeight;
        g.setColor(MenuScreen.menuDarkColor);
        g.fillRect(0, Main.screenHeight - barHeight, Main.screenWidth, barHeight);
        g.setColor(MenuScreen.menuLightColor);
        g.fillRect(1, (Main.screenHeight - barHeight) + 1, 30, barHeight - 2);
        g.fillRect(30 + 2, (Main.screenHeight - barHeight) + 1, (Main.screenWidth - 32) - 27, barHeight - 2);
        g.fillRect(Main.screenWidth - 25 - 1, (Main.screenHeight - barHeight) + 1, 25, barHeight - 2);
        scoreBarSprite.frame = 0;
        scoreBarSprite.setPosition(3, Main.screenHeight - scoreBarSprite.height - 1);
        scoreBarSprite.paint(g);
        HugoGameCanvas.drawNumber(g, 20, (Main.screenHeight - barHeight) + 3, HugoGameCanvas.lives, 1);
        int diamondSlotW = 25;
        int diamondMargin = 2;
        // Centres the diamond icon plus a 2 px gap and a 25 px number slot.
        int diamondBlockX = (Main.screenWidth - diamondSprite.width - diamondSlotW - diamondMargin) >> 1;
        int digitX = diamondBlockX + (diamondSprite.width + diamondMargin);
        diamondSprite.frame = 0;
        diamondSprite.setPosition(diamondBlockX, (Main.screenHeight - barHeight) + ((barHeight - diamondSprite.height) >> 1) - 2);
        diamondSprite.paint(g);
        int barY = (Main.screenHeight - barHeight) + ((barHeight - 10) / 2);
        // While flashTimer runs, the count is hidden 2 ticks out of every 4.
        if(flashTimer % 4 < 2)
        {
            HugoGameCanvas.drawNumber(g, digitX, barY, HugoGameCanvas.diamondsTaken + HugoGameCanvas.bouncingDiamondsTaken, 2);
        }
        HugoGameCanvas.drawDigit(g, digitX + 10, barY, 12);
        HugoGameCanvas.drawNumber(g, digitX + 15, barY, HugoGameCanvas.diamondsInLevel, 2);
        int timeSlotW = 26;
        int timeSlotX = Main.screenWidth - timeSlotW;
        int timeSlotY = Main.screenHeight - barHeight;
        int timeBlockX = timeSlotX + ((timeSlotW - timeSprite.width) / 2);
        int timeBlockY = timeSlotY + ((barHeight - timeSprite.height) >> 1);
        // The filled share grows with elapsed time. Example: totalTime 60000, timeLeft 15000,
        // height 20 gives 15. totalTime must be non-zero.
        int timeFillH = (int)((HugoGameCanvas.totalTime - timeLeft) * timeSprite.height / HugoGameCanvas.totalTime);
        timeSprite.frame = 1;
        // After time runs out, the clock blinks 4 ticks off every 8 for 32 ticks.
        if(timeFlash % 8 < 4)
        {
            timeSprite.paint(g);
        }
        timeSprite.frame = 0;
        timeSprite.setPosition(timeBlockX, timeBlockY);
        // The clip keeps only the part of frame 0 below the fill line, so it shrinks from the top
        // as time runs out.
        g.setClip(timeBlockX, timeBlockY + timeFillH, timeSprite.width, timeSprite.height - timeFillH);
        if(timeFlash % 8 < 4)
        {
            timeSprite.paint(g);
        }
        g.setClip(0, 0, Main.screenWidth, Main.screenHeight);
    }

    private void updateCamera()
    {
        if(player != null)
        {
            if(levelEnding)
            {
                targetPos[0] = kikuPosition[0] << 8;
                targetPos[1] = kikuPosition[1] << 8;
            } else
            {
                player.getAdjustedPosition(targetPos);
            }
            // screenWidth << 7 is half the screen in 8.8, so the target is centred on screen.
            targetPos[0] -= Main.screenWidth << 7;
            targetPos[1] -= Main.screenHeight << 7;
            dirty = true;
        }
        if(demoMode)
        {
            countdownTimer--;
            if(countdownTimer < 0)
            {
                countdownTimer = 100;
                // Moves to the next non-null enemy every 100 ticks, wrapping to 0.
                do
                {
                    followedEnemy++;
                    if(followedEnemy >= enemies.length)
                    {
                        followedEnemy = 0;
                    }
                } while(enemies[followedEnemy] == null);
            }
            enemies[followedEnemy].getPosition(targetPos);
            targetPos[0] -= Main.screenWidth << 7;
            targetPos[1] -= Main.screenHeight << 7;
            // 12800 is 50 px in 8.8. This raises the camera target 50 px in demo mode.
            targetPos[1] -= 12800;
            dirty = true;
        }
        if(dirty)
        {
            // Spring toward the target in 8.8 fixed point. The pull is a quarter of the gap,
            // capped at 4 px. Velocity then loses 96/256 of itself and is capped at 9 px per tick.
            // Example: a 100 px gap gives 6400, clamped to 1024.
            int dx = ((targetPos[0] - viewPos[0]) * 64) >> 8;
            int dy = ((targetPos[1] - viewPos[1]) * 64) >> 8;
            if(dx < -1024)
            {
                dx = -1024;
            }
            if(dx > 1024)
            {
                dx = 1024;
            }
            if(dy < -1024)
            {
                dy = -1024;
            }
            if(dy > 1024)
            {
                dy = 1024;
            }
            velocity[0] += dx;
            velocity[1] += dy;
            velocity[0] -= (velocity[0] * 96) >> 8;
            velocity[1] -= (velocity[1] * 96) >> 8;
            if(velocity[0] < -2304)
            {
                velocity[0] = -2304;
            }
            if(velocity[0] > 2304)
            {
                velocity[0] = 2304;
            }
            if(velocity[1] < -2304)
            {
                velocity[1] = -2304;
            }
            if(velocity[1] > 2304)
            {
                velocity[1] = 2304;
            }
            viewPos[0] += velocity[0];
            viewPos[1] += velocity[1];
            if(viewPos[0] < 0)
            {
                viewPos[0] = 0;
                velocity[0] = 0;
            }
            // The world is 324 x 315 px (36 x 9 by 7 x 45). The view is kept inside it and stops
            // dead at an edge.
            if(viewPos[0] >> 8 > 324 - Sprite.screenWidth)
            {
                viewPos[0] = (324 - Sprite.screenWidth) << 8;
                velocity[0] = 0;
            }
            if(viewPos[1] < 0)
            {
                viewPos[1] = 0;
                velocity[1] = 0;
            }
            if(viewPos[1] >> 8 > 315 - Sprite.screenHeight)
            {
                viewPos[1] = (315 - Sprite.screenHeight) << 8;
                velocity[1] = 0;
            }
        }
        cameraPos[0] = viewPos[0] >> 8;
        cameraPos[1] = viewPos[1] >> 8;
    }

    private void whipNearestEnemy()
    {
        int bestDist = 1000;
        int bestIdx = -1;
        for(int i = 0; i < enemies.length; i++)
        {
            // Picks the whipped enemy nearest the player horizontally, skipping any already in
            // action 64. A first whip sets action 32, a second sets 64. The enemy is pushed away
            // from the player.
            if(!enemies[i].whipped || enemies[i].action == 64)
            {
                continue;
            }
            int dist = Math.abs(player.position[0] - enemies[i].position[0] >> 8);
            if(dist < bestDist)
            {
                bestIdx = i;
                bestDist = dist;
            }
        }

        if(bestIdx == -1 || enemies[bestIdx].action == 64)
        {
            return;
        }
        if(enemies[bestIdx].action == 32)
        {
            enemies[bestIdx].setAction(64);
        } else
        {
            enemies[bestIdx].setAction(32);
        }
        if(player.position[0] - enemies[bestIdx].position[0] < 0)
        {
            enemies[bestIdx].setHorizontalVelocity(1024);
        } else
        {
            enemies[bestIdx].setHorizontalVelocity(-1024);
        }
        // whipLanded stops onCollision from marking further enemies as whipped.
        player.whipLanded = true;
    }

    private void updateSpawners()
    {
        if(enemies != null && player != null)
        {
            for(int i = 0; i < enemies.length; i++)
            {

                // Only inactive enemies that are not already in a spawn action (2048/4096) are
                // placed, and only while items remain. Each goes to the free spawner nearest the
                // player by squared distance.
                if(enemies[i].active || enemies[i].action == 2048 || enemies[i].action == 4096 || !hasActiveItems() || spawnerPositions == null )
                {
                    continue;
                }
                int best = -1;
                int bestDist = 0x98967f;
                int spawnX = 0;
                int spawnY = 0;
                for(int j = 0; j < spawnerPositions.length; j++)/* spawnerPositions[j] = (pixel y << 12) | pixel x */
                {
                    if(spawnerOwners[j] != null)
                    {
                        continue;
                    }
                    int x = spawnerPositions[j] & 0xfff;
                    int y = (spawnerPositions[j] >> 12) & 0xfff;
                    int dx = (player.position[0] >> 8) - x; /*x player position, only the integer part */
                    int dy = (player.position[1] >> 8) - y; /*y player position, only the integer part */
                    int dist = dx * dx + dy * dy;
                    if(dist < bestDist)
                    {
                        // The spawn point is the bottom centre of the spawner sprite, converted to
                        // 8.8 fixed point when it is applied.
                        spawnX = x + (spawnerBlinkSprite.width >> 1);
                        spawnY = y + spawnerBlinkSprite.height;
                        bestDist = dist;
                        best = j;
                    }
                }

                if(best != -1)
                {
                    spawnerTimers[best] = 0;
                    spawnerOwners[best] = enemies[i];
                    enemies[i].setAction(4096);
                    enemies[i].setPosition(spawnX << 8, spawnY << 8);
                }
            }

        }
        if(spawnerPositions == null)
        {
            return;
        }
        for(int i = 0; i < spawnerPositions.length; i++)
        {
            if(spawnerOwners[i] == null)
            {
                continue;
            }
            // Timer phases: 0..23 blink, then jump to 256. 256..511 is open, and at 262 the owner
            // gets action 2048. Once the owner leaves 2048/4096 the timer is set to 515 and counts
            // down 514, 513, 512, 511, which frees the spawner. The spawner keeps showing open
            // during those ticks.
            if(spawnerTimers[i] < 256)
            {
                spawnerTimers[i]++;
                if(spawnerTimers[i] >= 24)
                {
                    spawnerTimers[i] = 256;
                }
                continue;
            }
            if(spawnerTimers[i] < 512)
            {
                spawnerTimers[i]++;
                if((spawnerTimers[i] & 0xff) == 6)
                {
                    spawnerOwners[i].setAction(2048);
                }
                if(spawnerOwners[i].action != 2048 && spawnerOwners[i].action != 4096)
                {
                    spawnerTimers[i] = 515;
                }
                continue;
            }
            spawnerTimers[i]--;
            if(spawnerTimers[i] < 512)
            {
                spawnerTimers[i] = 0;
                spawnerOwners[i] = null;
            }
        }

    }

    private void updateExit()
    {
        if(!levelEnding)
        {
            return;
        }
        if(!isPlayerCentered())
        {
            return;
        }
        if(phase == 1)
        {
            animTicks++;
            // animTicks >> 1 means phase 1 lasts 8 ticks and phase 2 lasts 16 before the finish is
            // armed.
            if(animTicks >> 1 >= 4)
            {
                phase = 2;
                animTicks = 0;
            }
        } else
        if(phase == 2)
        {
            animTicks++;
            if(animTicks >> 1 >= 8)
            {
                finishArmed = true;
            }
        }
    }

    private boolean hasActiveItems()
    {
        if(items != null)
        {
            for(int i = 0; i < items.length; i++)
            {
                if(items[i] != null && items[i].state != 0)
                {
                    return true;
                }
            }

        } else
        {
            return false;
        }
        return false;
    }

    /**
     * Wakes the item with the smallest distance below 1000 among those still present. Returns
     * false when there is none.
     */
    private boolean wakeNearestItem()
    {
        int bestDist = 1000;
        int bestIdx = -1;
        if(items != null)
        {
            for(int i = 0; i < items.length; i++)
            {
                if(items[i] != null && items[i].distance < bestDist && items[i].state != 0)
                {
                    bestDist = items[i].distance;
                    bestIdx = i;
                }
            }

        }
        if(bestIdx != -1)
        {
            items[bestIdx].state = 2;
            return true;
        } else
        {
            return false;
        }
    }

    private boolean isPlayerCentered()
    {
        // True when the view is within half a screen of the target on both axes. This also gates
        // updateExit.
        int dx = Math.abs(targetPos[0] - viewPos[0]) >> 8;
        int dy = Math.abs(targetPos[1] - viewPos[1]) >> 8;
        if(dx < (Sprite.screenWidth >> 1) && dy < (Sprite.screenHeight >> 1))
        {
            return true;
        } else
        {
            return false;
        }
    }

    public final int findPlatformY(int x, int y)
    {
        // Scans down from the band's platform row in the same column and returns the first
        // platform surface pixel y (band * 45 + 36). Returns -1 if there is none.
        int row = y - (y % 3) + 2;
        char tile;
        for(int scanY = row; scanY < 21; scanY += 3)
        {
            tile = charAt(x, scanY);
            if(tile == '=' || tile == 'H')
            {
                return 36 + ((scanY / 3) * 45);
            }
        }

        return -1;
    }

    public final int findPlatformBelow(int x, int y)
    {
        int tx = x >> 8;
        int ty = y >> 8;
        // pos is 8.8 fixed point. Returns the platform surface of the band containing y if that
        // column's platform cell is '=' or 'H', otherwise -1. y must be under 315 px.
        int row = (ty / 45) * 3 + 2;
        char tile = ' ';
        int col = tx / 9;
        if(col < 36)
        {
            tile = charAt(col, row);
        }
        if(tile == '=' || tile == 'H')
        {
            return (ty / 45) * 45 + 36;
        } else
        {
            return -1;
        }
    }

    public static int computeRow(int pos[], int gridPos[])
    {
        int tileX = pos[0] >> 8;
        // This is (pos[1] / 45) >> 8, which gives the same band index as the pixel y divided by
        // 45.
        int platform = pos[1] / 45 >> 8;
        int y = pos[1] - (platform * 45 << 8);
        int rowInPlatform = 0;
        y >>= 8;
        // Offset within the band: 0..18 is row 0, 19..36 row 1, 37..44 row 2. Example: pixel y 130
        // is band 2, offset 40, grid row 8.
        if(y > rowThresholds[1])
        {
            rowInPlatform++;
        }
        if(y > rowThresholds[2])
        {
            rowInPlatform++;
        }
        gridPos[0] = tileX / 9;
        gridPos[1] = platform * 3 + rowInPlatform;
        return platform;
    }

    public static int rowOf(int pos[])
    {
        int y = pos[1] >> 8;
        return y / 45;
    }

    public final char tileAt(int gridX, int gridY)
    {
        // Returns '\0' outside the grid, unlike charAt.
        if(gridX < 0 || gridX >= 36 || gridY < 0 || gridY >= 21)
        {
            return '\0';
        } else
        {
            return charAt(gridX, gridY);
        }
    }

    public static int tileToPixel(int gridCoord)
    {
        return gridCoord * 9;
    }

    public final boolean moveAlongPlatform(int pos[], int target[], int width)
    {
        int left = (pos[0] >> 8) - (width >> 1);
        int right = left + width;
        int targetY = target[1] >> 8;
        int py = pos[1] >> 8;
        if(left < 0)
        {
            // The half-width in 8.8 (width << 7) keeps the actor's edges inside 0..324 px. left
            // and right below still hold the unclamped values.
            pos[0] = width << 7;
        }
        if(right > 324)
        {
            pos[0] = 324 * 256 - (width << 7);
        }
        if(py > 315)
        {
            pos[1] = 315 * 256;
        }
        int gridX = 0;
        int gridY = 0;
        int platform = py / 45;
        int platformY = platform * 45 + 36;
        if(targetY <= platformY)
        {
            int row = platform * 3 + 2;
            if(row >= 21)
            {
                return false;
            }
            int startX = left / 9;
            int endX = right / 9;
            // '=' snaps an actor below the surface up to it. 'H' does the same only when the cell
            // to its right is '='.
            for(int x = startX; x <= endX && x < 36; x++)
            {
                char tile = charAt(x, row);
                if(tile == '=')
                {
                    if(py > platformY)
                    {
                        pos[1] = platformY << 8;
                        return true;
                    }
                } else
                if(tile == 'H' && py > platformY && x + 1 < 36 && charAt(x + 1, row) == '=')
                {
                    pos[1] = platformY << 8;
                    return true;
                }
            }

            return false;
        } else
        {
            return false;
        }
    }

    public static boolean overlaps(int posA[], int sizeA[], int posB[], int sizeB[])
    {
        // The sizes are half-extents. The test is strict, so boxes that only touch do not overlap.
        int halfW = sizeA[0] + sizeB[0];
        int halfH = sizeA[1] + sizeB[1];
        int dx = Math.abs(posA[0] - posB[0]);
        int dy = Math.abs(posA[1] - posB[1]);
        if(dx < halfW && dy < halfH)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Works in pixels and pushes camera and target back by the overshoot, in 8.8. Returns 1 for
     * the left edge, 2 for the right, 0 otherwise. Vertical hits do not change the result.
     */
    public static int clampToBounds(int pos[], int size[], int camera[], int target[])
    {
        int left = pos[0] - size[0];
        int right = pos[0] + size[0];
        int top = pos[1] - size[1];
        int bottom = pos[1] + size[1];
        if(top <= 0)
        {
            camera[1] -= top << 8;
            target[1] -= top << 8;
        } else
        if(bottom >= 306)
        {
            camera[1] -= (bottom - 306) << 8;
            target[1] -= (bottom - 306) << 8;
        }
        if(left <= 0)
        {
            camera[0] -= left << 8;
            // Rebuilding through >> 8 drops the fractional part of target[0].
            target[0] = (target[0] >> 8) - left << 8;
            return 1;
        }
        if(right >= 324)
        {
            camera[0] -= (right - 324) << 8;
            target[0] = (target[0] >> 8) - (right - 324) << 8;
            return 2;
        } else
        {
            return 0;
        }
    }

    public final void onItemCollected(Item item)
    {
        switch(item.kind)
        {
        case 0:
            HugoGameCanvas.keysTaken++;
            break;

        case 1:
            if(player != null)
            {
                speedUp = true;
            }
            break;

        case 3:
            HugoGameCanvas.goldCoins++;
            popupValue = goldCoinScore;
            popupStartFrame = frameTicks;
            popupX = item.position[0];
            popupY = item.position[1];
            break;

        case 4:
            // Adds silverCoinScore seconds to the clock, capped at the level's full time limit.
            timeLeft += silverCoinScore * 1000L;
            if(timeLeft > timeLimit * 1000L)
            {
                timeLeft = timeLimit * 1000L;
            }
            break;

        case 5:
            popupX = item.position[0];
            popupY = item.position[1];
            popupStartFrame = frameTicks;
            // Item state 2 is the one set by wakeNearestItem. Taking an item in that state scores
            // and counts as a bouncing diamond.
            if(item.state == 2)
            {
                HugoGameCanvas.bouncingDiamondsTaken++;
                HugoGameCanvas.score += diamondBounceScore;
                popupValue = diamondBounceScore;
            } else
            {
                HugoGameCanvas.diamondsTaken++;
                HugoGameCanvas.score += diamondScore;
                popupValue = diamondScore;
            }
            // The item is cleared before wakeNearestItem so it cannot pick the diamond just taken.
            // If no item is left to wake, the diamond counter flashes for 32 ticks.
            item.state = 0;
            if(!wakeNearestItem())
            {
                flashTimer = 32;
            }
            break;

        case 6:
            HugoGameCanvas.lives++;
            break;

        case 7:
            HugoGameCanvas.score += moneyBagScore;
            HugoGameCanvas.moneyBags++;
            popupValue = moneyBagScore;
            popupStartFrame = frameTicks;
            popupX = item.position[0];
            popupY = item.position[1];
            break;

        case 8:
            if(enemies != null)
            {
                for(int i = 0; i < enemies.length; i++)
                {
                    if(enemies[i].action != 64)
                    {
                        enemies[i].setAction(32);
                    }
                }

            }
            break;

        case 9:
            if(player != null)
            {
                hasSpawnedBomb = true;
            }
            break;

        default:
            break;
        }
        // Every kind, including unknown ones, leaves the item at state 0, so it no longer counts
        // in hasActiveItems.
        item.state = 0;
    }

    public final void onCollision(Actor a, Actor b)
    {
        if(a.action == 64 && b.action != 16)
        {
            a.active = false;
            boolean clear = true;
            for(int i = 0; i < enemies.length; i++)
            {
                if(enemies[i].active)
                {
                    clear = false;
                }
            }

            for(int i = 0; i < spawnerOwners.length; i++)
            {
                if(spawnerOwners[i] != null)
                {
                    clear = false;
                }
            }

            for(int i = 0; i < items.length; i++)
            {
                if(items[i].state != 0)
                {
                    clear = false;
                }
            }

            if(effects == null)
            {
                return;
            }
            // At most one drop normally, or two with a 1-in-3 chance while items remain and the
            // actor still has dropsLeft. The loop breaks once dropped exceeds this limit.
            int dropLimit = 0;
            if(hasActiveItems() && a.dropsLeft > 0 && Main.random.nextInt() % 3 == 0)
            {
                dropLimit = 1;
            }
            int dropped = 0;
            for(int i = 0; i < effects.length; i++)
            {
                // An actor with negative dropsLeft drops nothing unless the level is otherwise
                // cleared.
                if(a.dropsLeft < 0 && (hasActiveItems() || !clear))
                {
                    continue;
                }
                if(effects[i] == null || effects[i].state != 0)
                {
                    continue;
                }
                effects[i].reset();
                effects[i].setPosition(a.position);
                // When everything else is cleared, the drop is kind 0, which tick waits on before
                // the level can end.
                if(!hasActiveItems() && clear)
                {
                    effects[i].kind = 0;
                } else
                {
                    boolean assigned = false;
                    int roll = (Main.random.nextInt() >> 4) & 0xff;
                    // Only a second drop with a roll above 64 can become a special kind. The roll
                    // is then cut to 0..63: 1..7 gives kind 1 (once, and not while speedUp), 8..17
                    // kind 3, 18..24 kind 8, and 34..39 kind 6 (once per loaded level).
                    if(roll > 64 && dropped > 0)
                    {
                        roll &= 0x3f;
                        if(roll > 0 && roll < 8 && !speedUp && canDropSpeedUp)
                        {
                            assigned = true;
                            canDropSpeedUp = false;
                            effects[i].kind = 1;
                        } else
                        if(roll >= 8 && roll < 18)
                        {
                            assigned = true;
                            effects[i].kind = 3;
                        } else
                        if(roll >= 18 && roll < 25)
                        {
                            assigned = true;
                            effects[i].kind = 8;
                        } else
                        if((roll < 25 || roll >= 34 || hasSpawnedBomb || !canSpawnDrop) && roll >= 34 && roll < 40 && canDropLife)
                        {
                            assigned = true;
                            canDropLife = false;
                            effects[i].kind = 6;
                        }
                    }
                    if(!assigned)
                    {
                        // A drop that is not assigned a kind is kind 4 if it is the first drop and
                        // kind 7 if it is a later one.
                        if(dropped == 0)
                        {
                            effects[i].kind = 4;
                        } else
                        {
                            effects[i].kind = 7;
                        }
                    }
                }
                effects[i].activate();
                dropped++;
                if(a.dropsLeft > 0)
                {
                    a.dropsLeft--;
                }
                if(dropped > dropLimit)
                {
                    break;
                }
            }

            return;
        }
        if(b.action == 16)
        {
            int dx = b.position[0] - a.position[0];
            // If b is in action 16 and facing a, or has no direction, a is only marked whipped
            // (once per landed whip) and b is not hurt.
            if((b.direction == 2 && dx < 0) || (b.direction == 1 && dx > 0) || (b.direction != 1 && b.direction != 2))
            {
                if(!b.whipLanded)
                {
                    a.whipped = true;
                }
                return;
            }
        }
        // Otherwise b gets action 1024, which tick treats as the death countdown, unless a is in
        // action 32 or 64.
        if(a.action != 32 && a.action != 64 && b.action != 1024)
        {
            b.setAction(1024);
        }
    }

    private char charAt(int x, int y)
    {
        // The grid is 36 columns by 21 rows, stored row by row. (y << 5) + (y << 2) is y * 36, so
        // cell (3, 2) is index 75. Nothing is bounds-checked here: x must stay in 0..35 and y in
        // 0..20.
        return levelTiles[(y << 5) + (y << 2) + x];
    }

    private boolean loadLevelData(int levelNum)
    {
	byte[] data = HugoGameCanvas.levelData;
	// Check if the level exists
	short totalLevels = (short) ((data[1] << 8) + data[0]);
	if (levelNum >= totalLevels) {
	    return false;
	}
	
	// Each level has a 2-byte offset entry after the level count
	int ptrOffset = 1 + levelNum << 1;
	
	// The offset is little-endian. The low byte is masked so it does not sign-extend.
	int dataPos = (data[ptrOffset + 1] << 8) + (data[ptrOffset] & 0xFF);

	int i = 0;
	
	// Run-length decoding: high bit set means (count, value) pair
	while (i < 761) {
	    byte b = data[dataPos++];
	    
	    // A byte with the top bit set starts a run: its low 7 bits are the length (0..127) and the
	    // next byte is the value to repeat. Any other byte is one literal cell.
	    if ((b & 0x80) == 0x80) {
		byte len = (byte) (b & 0x7F);
		byte val = data[dataPos++];
		for (int j = 0; j < len; j++) {
		    levelTiles[i++] = (char) val;
		}
	    } else {
		levelTiles[i++] = (char) b;
	    }
	}
	
	// Skip three bytes, then read the object counts
	dataPos += 3;
	
	// These counts size the object arrays in loadLevel, so they must equal the number of matching
	// markers in the grid.
	enemyCount = data[dataPos++];
	itemCount = data[dataPos++];
	HugoGameCanvas.diamondsInLevel = itemCount;
	spawnerCount = data[dataPos];
	
	return true;
    }	
		  
}
