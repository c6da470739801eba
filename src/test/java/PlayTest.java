import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

// the real MIDlet loop: Hugo's lives, game over and the cheats typed in the pause menu
public class PlayTest {
    private static HugoGameCanvas canvas;
    private static MenuScreen menu;

    @BeforeClass
    public static void start() {
        canvas = Phone.startGame();
        menu = Phone.menu(canvas);
    }

    // from the main menu into play; the new level's banner holds the level for three seconds
    private static LevelScreen play() {
        // The tests share one canvas and may run in any order, so a game still in play is simply
        // continued.
        if (canvas.state != 2) {
            // A speech bubble, such as the game-over word, takes selects before the menu answers.
            while (SpeechBubble.isVisible()) {
                Phone.press(canvas, Phone.SELECT);
            }
            Phone.waitFor("the main menu", () -> menu.currentState == 1);
            Phone.press(canvas, Phone.SELECT);
            // Waiting for STATE_HOLD first keeps the next wait from passing before the banner has
            // appeared.
            Phone.waitFor("the new level's banner", () -> canvas.state == 2 && LevelScreen.pendingState == LevelScreen.STATE_HOLD);
        }
        Phone.waitFor("the banner to end", () -> LevelScreen.pendingState != LevelScreen.STATE_HOLD);
        return (LevelScreen) Phone.get(canvas, "levelDraw");
    }

    // an enemy touching Hugo, as in the game: held on him until he is caught
    private static void catchHugo(Actor enemy, Actor hugo) {
        Phone.waitFor("Hugo caught", () -> {
            // The enemy moves on its own, so it is put back on Hugo at each poll until he reaches
            // action 1024, caught.
            enemy.setPosition(hugo.position[0], hugo.position[1]);
            return hugo.action == 1024;
        });
    }

    // An enemy that is not stunned catches Hugo: a life is lost and the level starts over; a stunned one does
    // no harm; caught with no life left, the game goes back to the main menu with Hugo's game-over word
    @Test
    public void anEnemyNotStunnedCostsHugoALifeAndWithNoneLeftTheGameIsOver() {
        LevelScreen level = play();
        Actor hugo = (Actor) Phone.get(level, "player");
        Actor enemy = ((Actor[]) Phone.get(level, "enemies"))[0];
        // Cloned so that later writes to the array cannot move the expected start.
        int[] start = ((int[]) Phone.get(hugo, "spawnPos")).clone();
        int lives = HugoGameCanvas.lives;

        enemy.setAction(32); // whipped: stunned
        // Keeps the stunned enemy on Hugo for about 400 ms.
        for (int i = 0; i < 20; i++) {
            enemy.setPosition(hugo.position[0], hugo.position[1]);
            Phone.sleep(20);
        }
        assertNotEquals(1024, hugo.action);
        assertEquals(lives, HugoGameCanvas.lives);

        enemy.setAction(32768);
        catchHugo(enemy, hugo);
        Phone.waitFor("Hugo back at the start", () -> hugo.action != 1024 && Arrays.equals(start, hugo.position));
        assertEquals(lives - 1, HugoGameCanvas.lives);
        assertEquals(2, canvas.state);

        // With no life left the next catch ends the game. A score of 0 keeps a highscore entry
        // from coming before the menu.
        HugoGameCanvas.lives = 0; // the last life
        HugoGameCanvas.score = 0; // no highscore
        catchHugo(enemy, hugo);
        Phone.waitFor("the main menu and Hugo's word", () -> canvas.state == 1 && SpeechBubble.isVisible());
        assertEquals(1, menu.pendingState);
        assertEquals(GameLogic.getString("HugoSaysGameOver"), String.join("", (String[]) speech("words")));
    }

    // the four key sequences typed in the pause menu: an extra life, 99 seconds, 1000 points, and the next level,
    // which is held behind its banner for three seconds
    @Test
    public void cheatsTypedWhilePaused() {
        LevelScreen level = play();
        int lives = HugoGameCanvas.lives;
        int score = HugoGameCanvas.score;
        // The right soft key opens the pause menu, which is state 5.
        Phone.press(canvas, Phone.SOFT_RIGHT);
        Phone.waitFor("the pause menu", () -> HugoGameCanvas.paused && menu.currentState == 5);

        type(Phone.UP, Phone.DOWN, Phone.DOWN, Phone.UP, Phone.RIGHT);
        Phone.waitFor("an extra life", () -> HugoGameCanvas.lives == lives + 1);

        type(Phone.UP, Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.LEFT);
        Phone.waitFor("99 seconds", () -> (Long) Phone.get(level, "timeLeft") == 99000L);

        type(Phone.RIGHT, Phone.LEFT, Phone.RIGHT, Phone.LEFT, Phone.DOWN);
        Phone.waitFor("1000 points", () -> HugoGameCanvas.score == score + 1000);

        int index = LevelScreen.levelIndex;
        type(Phone.RIGHT, Phone.LEFT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.LEFT);
        Phone.waitFor("the next level's banner", () -> LevelScreen.levelIndex == index + 1 && LevelScreen.pendingState == LevelScreen.STATE_HOLD);
        // Counted from the first poll that saw the banner. The 2500 ms bound leaves room for
        // polling delay within the three seconds.
        long shown = System.currentTimeMillis();
        // The level cheat also unpauses, and the extra life and points carry over.
        assertFalse(HugoGameCanvas.paused);
        assertEquals(lives + 1, HugoGameCanvas.lives);
        assertEquals(score + 1000, HugoGameCanvas.score);
        Phone.waitFor("the banner to end", () -> LevelScreen.pendingState != LevelScreen.STATE_HOLD);
        assertTrue(System.currentTimeMillis() - shown > 2500);
    }

    // The last enemy's key taken, Kiku is freed; the tally counts bags, gold coins and seconds into the score,
    // and select starts the next level
    @Test
    public void aWonLevelTalliesIntoTheScoreAndSelectStartsTheNext() {
        LevelScreen level = play();
        Actor hugo = (Actor) Phone.get(level, "player");
        Actor[] enemies = (Actor[]) Phone.get(level, "enemies");
        for (Item diamond : (Item[]) Phone.get(level, "items")) {
            diamond.state = 0;
        }
        // Only enemy 0 stays active, so its key is the last one.
        for (int i = 1; i < enemies.length; i++) {
            enemies[i].active = false;
        }
        HugoGameCanvas.moneyBags = 2; // bags
        HugoGameCanvas.goldCoins = 3; // gold coins
        int score = HugoGameCanvas.score;
        enemies[0].setAction(64); // whipped twice: spinning
        Phone.waitFor("the key", () -> {
            enemies[0].setPosition(hugo.position[0], hugo.position[1]);
            return !enemies[0].active;
        });
        // The key dropped by enemy 0.
        Item key = ((Item[]) Phone.get(level, "effects"))[0];
        assertEquals(0, key.kind);
        Phone.waitFor("the tally", () -> {
            // Hugo is held on the key at each poll until the tally reaches step 6.
            hugo.setPosition(key.position[0], key.position[1]);
            return menu.currentState == 7 && (Integer) Phone.get(menu, "sequenceStep") == 6;
        });
        assertEquals(2, Phone.get(level, "phase")); // Kiku dances
        // The tally counts secondsLeft down to 0. The starting count stays in startSecondsLeft.
        assertEquals(0, HugoGameCanvas.secondsLeft); // every second left counted
        int seconds = (Integer) Phone.get(menu, "startSecondsLeft");
        assertTrue(seconds > 0);
        // For example, with 2 bags, 3 coins and 40 seconds: score + 2 × moneyBagScore + 3 ×
        // goldCoinScore + 40 × secondsScore.
        assertEquals(score + 2 * LevelScreen.moneyBagScore + 3 * LevelScreen.goldCoinScore + seconds * LevelScreen.secondsScore, HugoGameCanvas.score);

        int index = LevelScreen.levelIndex;
        Phone.press(canvas, Phone.SELECT);
        Phone.waitFor("the next level's banner", () -> LevelScreen.levelIndex == index + 1 && LevelScreen.pendingState == LevelScreen.STATE_HOLD);
    }

    private static void type(int... keys) {
        for (int key : keys) {
            Phone.press(canvas, key);
        }
    }

    private static Object speech(String name) {
        try {
            // The field is static, so it is read with a null target, which Phone.get cannot do.
            Field f = SpeechBubble.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
