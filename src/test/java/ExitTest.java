import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest {
    // Exit in the main menu (reached by wrapping up from Play) fades out and ends the MIDlet: Main.run returns
    @Test
    public void exitEndsTheMidlet() throws InterruptedException {
        HugoGameCanvas canvas = Phone.startGame();
        Thread worker = (Thread) Phone.get(Main.Instance, "worker");
        Phone.press(canvas, Phone.UP);
        Phone.press(canvas, Phone.SELECT);
        // Waits at most 10 s, so a run that never ends fails the assertion instead of hanging the
        // test.
        worker.join(10000);
        assertFalse("Main.run still going", worker.isAlive());
        // The canvas is gone once Main.run has returned.
        assertNull(Main.getCanvas());
    }
}
