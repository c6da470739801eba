import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

// diamonds and drops in levels of the shipped file, played frame by frame as HugoGameCanvas drives them
public class ItemTest {
    private static LevelScreen level;

    @BeforeClass
    public static void startPhone() {
        level = Phone.playLevel(0);
    }

    @After
    public void releaseKeys() {
        Arrays.fill(Main.pressedKeys, false);
    }

    // level n of the shipped file, as the game starts it, once the camera has found Hugo
    private static void load(int n) {
        Phone.call(level, "loadLevel", n);
        // The states the game reaches once the banner is over; then up to 100 frames for the idle
        // start to end.
        LevelScreen.pendingState = LevelScreen.STATE_IDLE;
        LevelScreen.currentState = LevelScreen.STATE_PLAYING;
        for (int i = 0; i < 100 && (Boolean) Phone.get(level, "idleStart"); i++) {
            Phone.step(level, 1);
        }
    }

    private static int taken() {
        return HugoGameCanvas.diamondsTaken + HugoGameCanvas.bouncingDiamondsTaken;
    }

    // In level 4 Hugo walks left along his floor onto the bouncing diamond: the score and the HUD's count rise
    @Test
    public void hugoWalksOntoTheDiamondAndTheScoreAndCountRise() {
        load(3);
        int score = HugoGameCanvas.score;
        // Slot 0 walks Hugo left.
        Main.pressedKeys[0] = true;
        // Up to 80 frames, stopping at the first diamond taken.
        for (int i = 0; i < 80 && taken() == 0; i++) {
            Phone.step(level, 1);
        }
        assertEquals(1, taken());
        assertEquals(score + LevelScreen.diamondBounceScore, HugoGameCanvas.score);
    }

    // the diamond to take next (the bouncing one, letter a) scores more than a resting one; once it is taken
    // the next letter bounces
    @Test
    public void aBouncingDiamondScoresMoreThanARestingOneAndTheNextLetterBouncesThen() {
        load(3);
        Item[] items = (Item[]) Phone.get(level, "items");
        // Letters are found by distance: 'a' is 0.
        Item a = letter(items, 'a'), b = letter(items, 'b'), c = letter(items, 'c');
        // 2 marks the bouncing diamond, 1 a resting one.
        assertEquals(2, a.state);
        assertEquals(1, b.state);
        int score = HugoGameCanvas.score;
        // Taking c out of turn scores the plain amount and leaves a bouncing.
        stepOnto(c);
        assertEquals(0, c.state);
        assertEquals(score + LevelScreen.diamondScore, HugoGameCanvas.score);
        assertEquals(1, HugoGameCanvas.diamondsTaken);
        assertEquals(2, a.state);
        stepOnto(a);
        assertEquals(score + LevelScreen.diamondScore + LevelScreen.diamondBounceScore, HugoGameCanvas.score);
        assertEquals(1, HugoGameCanvas.bouncingDiamondsTaken);
        assertEquals(2, b.state);
    }

    // a drop pops up and falls to the floor below: let go on a gap in the floor, and from higher up, so fast that
    // in one frame it passes both the floor's line and the edge of its row
    @Test
    public void aDropLandsOnTheFloorBelow() {
        load(4); // row 14 (the floor at y 216) has a gap at columns 9 to 11; row 17 (y 261) is whole there
        Item drop = ((Item[]) Phone.get(level, "effects"))[0];
        // x 94 lies in column 10, inside the gap. From the floor line at 216 the drop first rises
        // 6 px, then falls to 261.
        assertEquals(261, dropAt(drop, 10 * 9 + 4, 216));
        // 15 px higher up, it falls faster at the row's edge.
        assertEquals(261, dropAt(drop, 10 * 9 + 4, 201));
    }

    // with no diamond and no other enemy left, the last enemy knocked out drops the key; the level waits for Hugo
    // to take it, then ends
    @Test
    public void theLastEnemyDropsTheKeyAndTheLevelEndsWhenHugoTakesIt() {
        load(0);
        for (Item item : (Item[]) Phone.get(level, "items")) {
            // No diamond left in play.
            item.state = 0;
        }
        Actor[] enemies = (Actor[]) Phone.get(level, "enemies");
        for (int i = 1; i < enemies.length; i++) {
            // Only the first enemy remains.
            enemies[i].active = false;
        }
        Actor player = (Actor) Phone.get(level, "player");
        int[] start = player.position.clone();
        enemies[0].setAction(64); // whipped twice: spinning
        enemies[0].setPosition(start[0], start[1]);
        // One frame at Hugo's position knocks the spinning enemy out.
        Phone.step(level, 1);
        assertFalse(enemies[0].active);
        Item key = null;
        // Exactly one drop may be in play, and it must be the key.
        for (Item drop : (Item[]) Phone.get(level, "effects")) {
            if (drop.state != 0) {
                assertNull(key);
                key = drop;
            }
        }
        assertEquals(0, key.kind);
        // 90 px away, Hugo cannot take the key while it falls.
        player.setPosition(start[0] + (90 << 8), start[1]);
        Phone.step(level, 20);
        // The key rests on Hugo's starting floor.
        assertEquals(start[1], key.position[1]);
        assertFalse((Boolean) Phone.get(level, "levelEnding"));
        player.setPosition(key.position[0], key.position[1]);
        Phone.step(level, 2);
        assertEquals(0, key.state);
        assertTrue((Boolean) Phone.get(level, "levelEnding"));
        // Up to 300 frames for the ending to finish.
        for (int i = 0; i < 300 && LevelScreen.currentState == LevelScreen.STATE_PLAYING; i++) {
            Phone.step(level, 1);
        }
        assertEquals(LevelScreen.STATE_FINISHED, LevelScreen.currentState);
    }

    private static Item letter(Item[] items, char c) {
        for (Item item : items) {
            if (item.distance == c - 'a') {
                return item;
            }
        }
        throw new AssertionError("no diamond " + c);
    }

    private static void stepOnto(Item item) {
        ((Actor) Phone.get(level, "player")).setPosition(item.position[0], item.position[1]);
        Phone.step(level, 2);
    }

    // where a drop let go at (x, y) comes to rest
    private static int dropAt(Item drop, int x, int y) {
        drop.reset();
        drop.setPosition(new int[] {x << 8, y << 8});
        drop.activate();
        // Up to 100 updates. With no player the drop cannot be taken, only land.
        for (int i = 0; i < 100 && (Boolean) Phone.get(drop, "falling"); i++) {
            drop.update(level, null);
        }
        assertFalse((Boolean) Phone.get(drop, "falling"));
        return drop.position[1] >> 8;
    }
}
