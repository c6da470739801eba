import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {
    @BeforeClass
    public static void phone() {
        Phone.startPhone();
    }

    // the eight-slot key ring: the latest keys match across the wrap of bufferIndex, older ones don't, a cleared ring matches nothing
    @Test
    public void keyRingMatchesTheLatestKeysAcrossItsWrap() {
        Main.clearKeyBuffer();
        // Starting at 5, five pushes wrap the eight slots: (5 + 5) mod 8 = 2.
        Main.bufferIndex = 5;
        byte[] keys = {1, 0, 1, 0, 3};
        for (byte k : keys) {
            Main.pushKey(k);
        }
        assertEquals(2, Main.bufferIndex);
        assertTrue(Main.matchesKeySequence(keys));
        // Any tail ending at the newest key matches.
        assertTrue(Main.matchesKeySequence(new byte[] {0, 3}));
        // Does not end at the newest key.
        assertFalse(Main.matchesKeySequence(new byte[] {1, 0, 1, 0}));
        assertFalse(Main.matchesKeySequence(null));

        Main.clearKeyBuffer();
        assertFalse(Main.matchesKeySequence(keys));
    }

    // a key pressed and released between two frames counts for one frame; a held key is "just pressed" on its first frame only
    @Test
    public void keyStatesPerFrame() {
        Main.resetKeyStates();
        // pendingKeys keeps a press that no frame has seen yet, so a release before the frame
        // still counts once.
        Main.pressedKeys[4] = true;
        Main.pendingKeys[4] = true;
        Main.pressedKeys[4] = false; // released before the frame
        Main.updateKeyStates();
        assertTrue(Main.isJustPressed(4) && Main.isHeld(4));
        Main.updateKeyStates();
        assertFalse(Main.isJustPressed(4) || Main.isHeld(4));

        Main.pressedKeys[3] = true;
        Main.pendingKeys[3] = true;
        Main.updateKeyStates();
        assertTrue(Main.isJustPressed(3));
        Main.updateKeyStates();
        assertFalse(Main.isJustPressed(3));
        assertTrue(Main.isHeld(3));
        // idleTicks stays 0 while a key is held and counts up from the first frame with none.
        assertEquals(0, Main.idleTicks);
        Main.pressedKeys[3] = false;
        Main.updateKeyStates();
        assertEquals(1, Main.idleTicks);
        // A key never touched is neither held nor just pressed.
        assertFalse(Main.isHeld(7) || Main.isJustPressed(7));
    }

    // a new score between two entries takes its place and pushes the rest down, the last one drops out; one below all leaves the table
    @Test
    public void insertHighscoreShiftsTheTableBelowTheNewScore() {
        HugoGameCanvas canvas = new HugoGameCanvas();
        // insertHighscore is static and works on the canvas in s_eThis, which is set here.
        Phone.set(canvas, "s_eThis", canvas);
        int[] values = {4000, 3500, 3000, 2500, 2000, 1500, 1000, 750, 500, 250};
        String[] names = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j"};
        canvas.highscoreValues = values.clone();
        canvas.highscoreNames = names.clone();

        // 100 is below the last entry, 250, so the call returns false and leaves the table
        // unchanged.
        HugoGameCanvas.score = 100;
        assertFalse(HugoGameCanvas.insertHighscore("low"));
        assertArrayEquals(values, canvas.highscoreValues);
        assertArrayEquals(names, canvas.highscoreNames);

        // 2700 falls between 3000 and 2500, so it takes rank 4, counted from 1. The entries 250
        // and "j" drop out.
        HugoGameCanvas.score = 2700;
        assertTrue(HugoGameCanvas.insertHighscore("new"));
        assertEquals(4, HugoGameCanvas.highscoreRank);
        assertArrayEquals(new int[] {4000, 3500, 3000, 2700, 2500, 2000, 1500, 1000, 750, 500}, canvas.highscoreValues);
        assertArrayEquals(new String[] {"a", "b", "c", "new", "d", "e", "f", "g", "h", "i"}, canvas.highscoreNames);
    }
}
