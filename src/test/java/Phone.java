import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

// Test helper: MicroEmulator's headless phone in this JVM (each test class gets a JVM of its own)
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    // starts the MIDlet Main as MicroEmulator does (its record store in memory) and waits for the splash screens
    static HugoGameCanvas launch(String... options) {
        // MicroEmulator takes the MIDlet class last. The system class loader makes the MIDlet's
        // classes the same ones whose static fields the tests read.
        String[] args = new String[options.length + 2];
        args[0] = "--usesystemclassloader";
        System.arraycopy(options, 0, args, 1, options.length);
        args[args.length - 1] = "Main";
        Headless.main(args);
        waitFor("the splash screens", () -> Main.Instance != null && Main.getCanvas().state == 4);
        return Main.getCanvas();
    }

    // the MIDlet Main, through the loading and splash screens to the main menu
    static HugoGameCanvas startGame() {
        HugoGameCanvas canvas = launch();
        // Each select passes one splash screen, and the loop stops once the canvas leaves state 4.
        while (canvas.state == 4) {
            press(canvas, SELECT);
        }
        waitFor("the main menu", () -> canvas.state == 1 && menu(canvas).currentState == 1);
        return canvas;
    }

    // the phone alone, with the game's texts and sprite table, for the parts tested without the MIDlet
    static void startPhone() {
        Headless.main(new String[0]);
        GameLogic.initialize();
        SpriteLoader.init();
        // A fixed seed makes every run of the game's random choices the same.
        Main.random = new Random(7);
    }

    // a level of the shipped file as HugoGameCanvas plays it: the assets loaded, the level started, the banner over
    static LevelScreen playLevel(int index) {
        startPhone();
        HugoGameCanvas.levelData = new byte[4075];
        SpriteLoader.loadData("LevelDataInka.cin", HugoGameCanvas.levelData);
        int[] groups = {2, 3, 14, 10, 13};
        for (int i = 0; i < groups.length; i++) {
            SpriteLoader.loadGroup(groups[i], false);
        }
        LevelScreen level = new LevelScreen();
        level.startLevel(false);
        // Level 0 needs no second load after startLevel.
        if (index != 0) {
            call(level, "loadLevel", index);
        }
        // Ends the banner's hold so that the first tick already plays.
        LevelScreen.pendingState = LevelScreen.STATE_IDLE;
        return level;
    }

    // frames of play as the game loop runs them: the key states, then the level
    static void step(LevelScreen level, int frames) {
        for (int i = 0; i < frames; i++) {
            // The key states come before the tick, as in the game loop, so isJustPressed holds for
            // exactly one tick.
            Main.updateKeyStates();
            level.tick(true);
        }
    }

    static void press(HugoGameCanvas canvas, int key) {
        // The pauses give the MIDlet's own loop time to see the key down and then up.
        canvas.keyPressed(key);
        sleep(150);
        canvas.keyReleased(key);
        sleep(150);
    }

    static MenuScreen menu(HugoGameCanvas canvas) {
        return (MenuScreen) get(canvas, "menu");
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 20 ms for up to 20 seconds. On timeout the test fails, naming what it waited
        // for.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of cutting the wait short.
            throw new AssertionError(e);
        }
    }

    static Object get(Object target, String name) {
        try {
            // Only fields declared by the object's own class are found, not inherited ones.
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Object call(Object target, String name, Object... args) {
        try {
            // Takes the first declared method with this name and argument count, so overloads of
            // equal count are not told apart.
            for (Method m : target.getClass().getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
            }
            // An AssertionError is not an Exception, so the catch below lets it through unwrapped.
            throw new AssertionError("no method " + name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
