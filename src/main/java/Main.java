/*
 * Runs the MIDlet: the first startApp creates the game canvas and starts a worker thread, and the
 * thread's run method starts the canvas, initializes GameLogic, loads records, runs the game loop
 * if loading succeeds, then releases the canvas and destroys the MIDlet. Static arrays hold
 * per-tick key state, which updateKeyStates rebuilds once per tick and isHeld and isJustPressed
 * read. An eight-slot ring buffer of recent key codes supports sequence matching. The static
 * helpers reach the canvas through Instance, so they need startApp to have run first.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Main extends MIDlet implements Runnable {
    
    public static Main               Instance         = null;
    
    private Thread               worker;
    private HugoGameCanvas               canvas;
    public static int               screenWidth   = 128;
    public static int               screenHeight   = 128;
    public static int               lineHeight      = 14;
    public static int               frameCount;
    public static int      idleTicks;
    public static int[] leftKeys = { '4', -3 };
    public static int[] rightKeys = { '6', -4 };
    public static int[] upKeys = { '2', -1 };
    public static int[] downKeys = { '8', -2 };
    public static int[] fireKeys = { -5, '5', -5 };
    public static int[] softLeftKeys = { -6, -6 };
    public static int[] softRightKeys = { -7, -7 };
    public static boolean[] pendingKeys = new boolean[7];
    public static boolean[] heldKeys = new boolean[7];
    public static boolean[] pressedKeys = new boolean[7];
    public static boolean[] previousKeys = new boolean[7];
    public static int bufferIndex;
    public static byte[]   inputBuffer = new byte[8];
    public static Random random;

    public void startApp() throws MIDletStateChangeException {
        if (Instance != null) {
            // On a later startApp, the paused flag is cleared only when the canvas state is 1;
            // otherwise it is left as it was.
            if (getCanvas().state == 1) {
                HugoGameCanvas.paused = false;
            }
        } else {
            Instance = this;
            canvas = new HugoGameCanvas();
            random = new Random();
            // All four key arrays have length 7, so this one loop clears each of them.
            for (int i = 0; i < pressedKeys.length; i++) {
                pressedKeys[i] = false;
                previousKeys[i] = false;
                pendingKeys[i] = false;
                heldKeys[i] = false;
            }
            // The game work runs on its own thread, so startApp returns right after starting it.
            worker = new Thread(this);
            worker.start();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        worker = null;
        canvas = null;

        System.gc();
        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
    }

    public void run() {
        if (canvas != null) {
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
            GameLogic.initialize();
            canvas.loadRecords();
            // gameLoop runs only when initLoading returns true, but release runs in both cases.
            if (canvas.initLoading()) {
                canvas.gameLoop();
            }
            canvas.release();
        }

        // destroyApp runs even when canvas was null, so the MIDlet always ends once run returns.
        try {
            destroyApp(true);
        } catch (MIDletStateChangeException ignored) {
        }
    }

    public static void requestRepaint() {
        // frameCount counts repaint requests, not frames that were actually painted.
        frameCount++;
        Instance.canvas.repaint();
    }

    public static HugoGameCanvas getCanvas() {
        return Instance.canvas;
    }

    public static void updateKeyStates() {
        // Last tick's held state is saved before it is rebuilt, which is what isJustPressed
        // compares against.
        for (int i = 0; i < pressedKeys.length; i++) {
            previousKeys[i] = heldKeys[i];
        }

        boolean anyDown = false;
        for (int k = 0; k < pressedKeys.length; k++) {
            // A key counts as held if it is pressed now or was marked pending since the last tick.
            // Pending is cleared every tick, so a press and release between two ticks still shows
            // as held for exactly one tick.
            if (!pressedKeys[k] && !pendingKeys[k]) {
                heldKeys[k] = false;
            } else {
                heldKeys[k] = true;
                anyDown = true;
            }
            pendingKeys[k] = false;
        }

        // idleTicks counts consecutive ticks with no key held, and it resets on any held key.
        if (anyDown) {
            idleTicks = 0;
        } else {
            idleTicks++;
        }
    }

    public static boolean isHeld(int id) {
        // Ids of 7 or more return false, but a negative id throws.
        if (id < heldKeys.length) {
            return heldKeys[id];
        }
        return false;
    }

    public static boolean isJustPressed(int id) {
        // True only on the first tick of a hold. For example, previous false and held true gives
        // true, and on the next tick previous is true, so it gives false.
        return id < heldKeys.length && heldKeys[id] && !previousKeys[id];
    }

    public static void pushKey(int key) {
        // Only the low byte of the key code is kept. The index wraps with &7, so the ninth push
        // overwrites the oldest entry.
        inputBuffer[bufferIndex++] = (byte) key;
        bufferIndex &= 7;
    }

    // Checks whether the most recent entries of the 8-slot ring buffer equal seq
    public static boolean matchesKeySequence(byte[] seq) {
        if (seq != null) {
            // Subtraction binds before &. With bufferIndex 2 and a sequence of length 3, pos is -1
            // & 7 = 7, so slots 7, 0 and 1 are compared in order.
            int pos = bufferIndex - seq.length & 7;
            for (int k = 0; k < seq.length; k++) {
                if (seq[k] != inputBuffer[pos++]) {
                    return false;
                }
                pos &= 7;
            }
            return true;
        }
        return false;
    }

    public static void clearKeyBuffer() {
        for (int i = 0; i < inputBuffer.length; i++) {
            // Filling every slot with -1 keeps key codes pushed earlier from completing a
            // sequence.
            inputBuffer[i] = -1;
        }
        idleTicks = 0;
    }

    public static void resetKeyStates() {
        for (int i = 0; i < pressedKeys.length; i++) {
            previousKeys[i] = false;
            heldKeys[i] = false;
            pressedKeys[i] = false;
            pendingKeys[i] = false;
        }
    }

    public static Font getFont(int id) {
        // An id outside 0 to 4 returns null.
        switch (id) {
            case 0:
                return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            case 1:
                return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            case 2:
                return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            case 3:
                return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            case 4:
                return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        }

        return null;
    }
}
