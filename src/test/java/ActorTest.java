import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.microedition.lcdui.Image;

// Hugo on the floors and ladders of level 9, as its rows 1 to 5 have them:
//  1 |    P                   b       2   |
//  2 |=============H=====    ====H========|   the floor at y 36: a gap at columns 19 to 22, a ladder at 27
//  3 |             H             H        |
//  4 |             H  0       f  H        |
//  5 |======H=========================H===|   the floor at y 81
public class ActorTest {
    private static LevelScreen level;
    private static Actor hugo;

    @BeforeClass
    public static void startPhone() {
        level = Phone.playLevel(8);
        hugo = (Actor) Phone.get(level, "player");
        // Later tests rely on the camera already being settled.
        Phone.step(level, 30); // the camera finds Hugo
        for (Actor enemy : (Actor[]) Phone.get(level, "enemies")) {
            enemy.clearSprites(); // the enemies keep still and out of Hugo's way
        }
    }

    @Before
    public void releaseKeys() {
        // One frame with no key held, so nothing carries over from the previous test.
        Arrays.fill(Main.pressedKeys, false);
        Phone.step(level, 1);
    }

    // Hugo walks right off the floor at y 36 into the gap and lands on the floor below
    @Test
    public void walkingOffAPlatformHugoFallsToTheFloorBelow() {
        // Column 17 is 153 px, two columns left of the gap.
        hugo.setPosition(17 * 9 << 8, 36 << 8);
        Phone.step(level, 1);
        // Hugo must stand on the top floor before he walks.
        assertEquals(36, hugo.position[1] >> 8);
        Main.pressedKeys[1] = true;
        // Up to 60 frames; stops once Hugo reaches y 81, then 5 frames without the key show he
        // stays there.
        for (int i = 0; i < 60 && hugo.position[1] >> 8 != 81; i++) {
            Phone.step(level, 1);
        }
        Main.pressedKeys[1] = false;
        Phone.step(level, 5);
        assertEquals(81, hugo.position[1] >> 8);
    }

    // UP at the ladder's foot takes Hugo up to stand on the floor above, DOWN at its top back down to the floor below
    @Test
    public void climbingALadderUpOrDownEndsOnTheNextFloor() {
        // Column 27, the ladder, at x 243 on the floor at y 81.
        hugo.setPosition(27 * 9 << 8, 81 << 8);
        assertEquals(36, climb(2));
        // Starts where the climb up left Hugo, on the top floor.
        assertEquals(81, climb(3));
    }

    // where Hugo comes to stand with the key in slot held
    private static int climb(int slot) {
        Phone.step(level, 1);
        Main.pressedKeys[slot] = true;
        Phone.step(level, 30);
        Main.pressedKeys[slot] = false;
        Phone.step(level, 5);
        // The climb must end off the ladder, standing.
        assertFalse((Boolean) Phone.get(hugo, "onLadder"));
        return hugo.position[1] >> 8;
    }

    // the top of a ladder on the bottom floor, with no floor below it, is painted
    @Test
    public void aLadderOnTheBottomFloorIsPainted() {
        char[] tiles = (char[]) Phone.get(level, "levelTiles");
        // The grid is 36 wide, so this is row 20, column 5: the bottom floor.
        char floor = tiles[20 * 36 + 5];
        tiles[20 * 36 + 5] = 'H';
        MenuScreen.digitsSprite = SpriteLoader.loadSprite("digits.kspr"); // the HUD's, as the menu loads them
        try {
            // The test passes when painting throws nothing.
            level.paint(Image.createImage(128, 128).getGraphics());
        } finally {
            // Restored whatever happens, so the other tests see the real grid.
            tiles[20 * 36 + 5] = floor;
        }
    }
}
