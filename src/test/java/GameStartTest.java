/*
 * Starts the game and checks that it reaches the main menu state over a demo level. It expects
 * enemies and the platform sprite to be present, both sprite counters to be equal, and the first
 * enemy to move without any input.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameStartTest {
    // The MIDlet comes through the loading and splash screens to the main menu over the demo level
    @Test
    public void startsToTheMainMenuOverTheDemoLevel() {
        HugoGameCanvas canvas = Phone.startGame();
        assertEquals(1, canvas.state);
        LevelScreen demo = (LevelScreen) Phone.get(canvas, "levelDraw");
        Actor[] enemies = (Actor[]) Phone.get(demo, "enemies");
        assertTrue(enemies.length > 0);
        assertNotNull(Phone.get(demo, "platformSprite"));
        assertEquals(SpriteLoader.totalCount, SpriteLoader.loadedCount);
        // Copied so the wait compares against a snapshot, not the live position array.
        int[] before = enemies[0].position.clone();
        Phone.waitFor("the demo's enemies to roam", () -> enemies[0].position[0] != before[0] || enemies[0].position[1] != before[1]);
    }
}
