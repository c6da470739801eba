/*
 * Runs saveRecords on one HugoGameCanvas and loadRecords on a fresh one over the record store of
 * the phone from Phone.startPhone. A value reaches the second canvas only by being written and
 * read back. The first load must give the default table, with names from the Highscore1 to
 * Highscore10 texts and both settings on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RecordsTest {
    // The highscores and settings saved in one start are what the next start reads, through the phone's record store
    @Test
    public void highscoresAndSettingsSavedInOneStartAreReadByTheNext() {
        Phone.startPhone();

        HugoGameCanvas first = new HugoGameCanvas();
        first.loadRecords();
        for (int i = 0; i < 10; i++) {
            assertEquals(GameLogic.getString("Highscore" + (i + 1)), first.highscoreNames[i]);
        }
        assertEquals(4000, first.highscoreValues[0]);
        assertEquals(250, first.highscoreValues[9]);
        assertTrue(HugoGameCanvas.vibraOn && HugoGameCanvas.soundEnabled);

        first.highscoreNames[2] = "Zed";
        first.highscoreValues[2] = 3100;
        HugoGameCanvas.vibraOn = false;
        HugoGameCanvas.soundEnabled = false;
        first.saveRecords();

        // These flags are static, so they are set back to true here; only loadRecords can turn
        // them off before the asserts below.
        HugoGameCanvas.vibraOn = true;
        HugoGameCanvas.soundEnabled = true;
        HugoGameCanvas second = new HugoGameCanvas();
        second.loadRecords();
        assertEquals("Zed", second.highscoreNames[2]);
        assertEquals(3100, second.highscoreValues[2]);
        // Slots that were not edited must come back unchanged too, not only the third one.
        assertEquals(GameLogic.getString("Highscore1"), second.highscoreNames[0]);
        assertEquals(250, second.highscoreValues[9]);
        assertFalse(HugoGameCanvas.vibraOn);
        assertFalse(HugoGameCanvas.soundEnabled);
    }
}
