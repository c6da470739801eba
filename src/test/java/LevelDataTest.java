/*
 * Loads each of the 20 shipped levels and checks their enemy, diamond and spawner counts and
 * arrays against the characters of the 36-by-21 tile grid. It also checks Hugo's position against
 * his P tile. It then points the level index at the last level and expects the next tick to return
 * 1 and mark the game complete.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelDataTest {
    // every level of the shipped file: its enemies, diamonds and spawners as its grid has them, Hugo on his floor;
    // the level after the twentieth ends the game as complete
    @Test
    public void everyShippedLevelLoadsAsItsGridSaysAndTheTwentiethIsTheLast() {
        LevelScreen level = Phone.playLevel(0);
        for (int n = 0; n < 20; n++) {
            if (n > 0) {
                Phone.call(level, "loadLevel", n);
            }
            char[] tiles = (char[]) Phone.get(level, "levelTiles");
            int enemies = 0, items = 0, spawners = 0, playerRow = -1, playerCol = -1;
            for (int y = 0; y < 21; y++) {
                // The row test sits in the inner loop condition, so no column is scanned in rows
                // where y % 3 is 2, which are rows 2, 5 and so on up to 20.
                for (int x = 0; x < 36 && y % 3 != 2; x++) {
                    char c = tiles[y * 36 + x];
                    enemies += c >= '0' && c <= '2' ? 1 : 0;
                    items += c >= 'a' && c <= 't' ? 1 : 0;
                    spawners += c == 'S' ? 1 : 0;
                    if (c == 'P') {
                        playerRow = y;
                        playerCol = x;
                    }
                }
            }
            String at = "level " + (n + 1);
            assertEquals(at, enemies, Phone.get(level, "enemyCount"));
            assertEquals(at, items, Phone.get(level, "itemCount"));
            assertEquals(at, spawners, Phone.get(level, "spawnerCount"));
            assertEquals(at, enemies, ((Actor[]) Phone.get(level, "enemies")).length);
            assertEquals(at, items, ((Item[]) Phone.get(level, "items")).length);
            assertEquals(at, spawners, ((int[]) Phone.get(level, "spawnerPositions")).length);
            Actor player = (Actor) Phone.get(level, "player");
            assertTrue(at + ": no Hugo", playerRow >= 0);
            // Each column is 9 pixels wide, and positions carry 8 fractional bits, hence the
            // shift.
            assertEquals(at, playerCol * 9, player.position[0] >> 8);
            // A P in rows 0 to 2 stands at y 36, and each further band of three rows adds 45, so
            // row 4 gives 36 + 45 = 81.
            assertEquals(at, 36 + 45 * (playerRow / 3), player.position[1] >> 8);
        }

        // Index 19 is the twentieth level, so the tick that moves past it must report the game as
        // complete.
        LevelScreen.levelIndex = 19;
        Phone.set(level, "skipPending", true);
        assertEquals(1, level.tick(true));
        assertTrue(HugoGameCanvas.levelComplete);
    }
}
