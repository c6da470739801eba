import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    private static HugoGameCanvas canvas;
    private static MenuScreen menu;

    @BeforeClass
    public static void start() {
        canvas = Phone.startGame();
        menu = Phone.menu(canvas);
    }

    // moves the main menu's selection down to item and selects it; waits for the screen it opens
    private static void choose(int item, int screen) {
        assertEquals(1, menu.currentState);
        // At most 5 presses, stopping when the selection reaches item.
        for (int i = 0; i < 5 && (Integer) Phone.get(menu, "selection") != item; i++) {
            Phone.press(canvas, Phone.DOWN);
        }
        Phone.press(canvas, Phone.SELECT);
        // Screens seen here: 1 main menu, 2 highscores, 3 instructions, 5 pause, 6 name grid, 8
        // new-level banner, 9 credits, 11 confirmation.
        Phone.waitFor("menu screen " + screen, () -> menu.currentState == screen);
    }

    private static void backToMainMenu() {
        Phone.press(canvas, Phone.SELECT);
        Phone.waitFor("the main menu", () -> canvas.state == 1 && menu.currentState == 1);
    }

    // Highscores shows the table and scrolls it, select comes back to the main menu
    @Test
    public void highscoresScrollAndSelectComesBack() {
        choose(1, 2);
        assertEquals(0, Phone.get(menu, "scrollOffset"));
        Phone.press(canvas, Phone.DOWN);
        assertTrue((Integer) Phone.get(menu, "scrollOffset") > 0);
        int end = HugoGameCanvas.highscoreCount * (Main.lineHeight * 2 + 4) - 57; // the tenth row at the bottom of the box
        // One short of the end, a DOWN press must stop exactly at the end, not pass it.
        Phone.set(menu, "scrollOffset", end - 1);
        Phone.press(canvas, Phone.DOWN);
        assertEquals(end, Phone.get(menu, "scrollOffset"));
        assertEquals(false, Phone.get(menu, "canScrollDown"));
        backToMainMenu();
    }

    // Instructions and Credits show their texts wrapped in the box, every word kept; select comes back
    @Test
    public void instructionsAndCreditsShowTheirTextWrapped() {
        int[] items = {2, 3};
        int[] screens = {3, 9};
        String[] texts = {GameLogic.getString("MenuInstructionsText"), GameLogic.getString("Credits")};
        for (int i = 0; i < items.length; i++) {
            choose(items[i], screens[i]);
            String[] lines = (String[]) Phone.get(menu, "wrappedLines");
            int[] widths = (int[]) Phone.get(menu, "lineWidths");
            assertEquals(lines.length, Phone.get(menu, "lineCount"));
            assertTrue(lines.length > 1);
            StringBuilder joined = new StringBuilder();
            for (int k = 0; k < lines.length; k++) {
                assertNotNull(lines[k]);
                // No line may be wider than the box, less 6 px.
                assertTrue(lines[k] + " is " + widths[k] + " wide", widths[k] <= MenuScreen.stateLayouts[3][1] - 6);
                joined.append(k == 0 ? "" : " ").append(lines[k]);
            }
            // Joined with single spaces the lines give back the text, so wrapping drops and adds
            // no words.
            assertEquals(texts[i], joined.toString());
            backToMainMenu();
        }
    }

    // starts play from the main menu: the new-level banner goes by itself after 3 s, or at once with select
    private static LevelScreen play(boolean skipBanner) {
        choose(0, 8);
        if (skipBanner) {
            Phone.press(canvas, Phone.SELECT);
            // 0 means the banner was skipped.
            assertEquals(0, menu.pendingState);
        }
        Phone.waitFor("the level to start", () -> canvas.state == 2 && menu.currentState == 0 && LevelScreen.pendingState != LevelScreen.STATE_HOLD);
        return (LevelScreen) Phone.get(canvas, "levelDraw");
    }

    // The right soft key pauses play (the level's clock stops), Continue resumes it; hidden, the game pauses itself;
    // Menu and confirm end it in the main menu
    @Test
    public void pauseContinueAndQuitToTheMainMenu() {
        long start = System.currentTimeMillis();
        LevelScreen level = play(false);
        // Left alone, the banner stays at least 3000 ms.
        assertTrue(System.currentTimeMillis() - start >= 3000);
        Phone.press(canvas, Phone.SOFT_RIGHT);
        Phone.waitFor("the pause menu", () -> HugoGameCanvas.paused && menu.currentState == 5);
        long clock = (Long) Phone.get(level, "timeLeft");
        Phone.sleep(300);
        // The level's clock does not move while paused.
        assertEquals(clock, Phone.get(level, "timeLeft"));
        Phone.press(canvas, Phone.SELECT);
        Phone.waitFor("play to go on", () -> !HugoGameCanvas.paused && menu.currentState == 0);
        Phone.waitFor("the clock to run", () -> (Long) Phone.get(level, "timeLeft") < clock);
        assertEquals(2, canvas.state);

        Display display = Display.getDisplay(Main.Instance); // another screen hides the game: it pauses itself
        display.setCurrent(new Form("call"));
        Phone.waitFor("the pause menu", () -> HugoGameCanvas.paused && menu.currentState == 5);
        display.setCurrent(canvas);
        // DOWN moves from Continue to Menu.
        Phone.press(canvas, Phone.DOWN);
        Phone.press(canvas, Phone.SELECT);
        Phone.waitFor("the confirmation", () -> menu.currentState == 11);
        // Confirms ending the game.
        Phone.press(canvas, Phone.SELECT);
        Phone.waitFor("the main menu", () -> canvas.state == 1 && menu.currentState == 1);
        assertTrue(!HugoGameCanvas.paused);
    }

    // A game lost with a score above the table asks for a name on the letter grid, and the name stands in the saved table;
    // the speech bubble is dismissed on the way, which plays Hugo's voice on a phone without a sound device
    @Test
    public void lostGameWithAHighscoreTakesANameIntoTheTable() {
        LevelScreen level = play(true);
        // With no lives left, being caught ends the game; 5000 tops the table.
        HugoGameCanvas.lives = 0; // the last life
        HugoGameCanvas.score = 5000;
        ((Actor) Phone.get(level, "player")).setAction(1024); // Hugo caught, as an enemy's touch does
        Phone.waitFor("the name grid", () -> canvas.state == 1 && menu.pendingState == 6);
        // The bubble must be up before the grid takes input.
        assertTrue(SpeechBubble.isVisible());
        Phone.press(canvas, Phone.SELECT);
        Phone.waitFor("the bubble to go", () -> !SpeechBubble.isVisible() && menu.currentState == 6);

        Phone.press(canvas, Phone.SELECT); // A
        Phone.press(canvas, Phone.DOWN);
        Phone.press(canvas, Phone.RIGHT);
        Phone.press(canvas, Phone.SELECT); // J
        Phone.press(canvas, Phone.SOFT_RIGHT); // to End
        Phone.press(canvas, Phone.SELECT);
        Phone.waitFor("the highscores", () -> menu.currentState == 2);
        // The new name goes first and pushes the old first entry down to second.
        assertEquals("AJ", canvas.highscoreNames[0]);
        assertEquals(5000, canvas.highscoreValues[0]);
        assertEquals(GameLogic.getString("Highscore1"), canvas.highscoreNames[1]);
        assertEquals("AJ", RecordStore.readString("high0")); // saved on leaving the grid
        backToMainMenu();
    }
}
