import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;

/**
 * Starts the MIDlet in MicroEmulator headless, with the game's device profile, the way the host
 * does, then takes over the frame loop so each test steps update and paint itself. Surefire gives
 * every test class its own JVM, so each class starts from a fresh program.
 */
public abstract class GameHarness {
    // key codes the device profile sends
    static final int SOFT_LEFT = -21, SOFT_RIGHT = -22, SELECT = -20;
    static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5;

    static TriEyeGame game;
    static GameMIDlet midlet;
    static Image screen;

    @BeforeClass
    public static void startProgram() throws Exception {
        if (game != null) {
            return;
        }
        org.microemu.app.Headless.main(new String[] {"--device", "trieye/device.xml", "--rms", "memory",
                "--appclassloader", "system", "GameMIDlet"});
        game = GameMIDlet.gameScreen;
        midlet = GameMIDlet.instance;
        // End the canvas's own frame thread: with no MIDlet to notify, its closing call throws
        // and the thread ends without destroying the MIDlet.
        Thread loop = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().equals("GameCanvas") && e.getMethodName().equals("run")) {
                    loop = t;
                }
            }
        }
        loop.setUncaughtExceptionHandler((t, e) -> { });
        GameMIDlet.instance = null;
        GameCanvas.stop();
        loop.join();
        GameMIDlet.instance = midlet;
        screen = Image.createImage(240, 320);
    }

    /** One turn of the frame loop: update, then paint. */
    static void frame() {
        game.update();
        paint();
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    static Graphics paint() {
        Graphics g = screen.getGraphics();
        g.setClip(0, 0, 240, 320);
        game.paint(g);
        return g;
    }

    static void press(int key) {
        game.keyPressed(key);
    }

    static void release(int key) {
        game.keyReleased(key);
    }

    static void tap(int key) {
        press(key);
        release(key);
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    static Level level() {
        return TriEyeGame.getLevel();
    }

    static Player2 hero() {
        return level().hero;
    }

    static int scene() {
        return (Integer) get(game, "sceneId");
    }

    static Object get(Object owner, String name) {
        try {
            Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Loads a level through the game's loader scene and skips the intro story of level 0. */
    static void play(int levelIndex) {
        Level.currentLevel = (byte) levelIndex;
        Level.lives = 2;
        Player2.tutorialStage = 4;
        game.switchScreen(4);
        game.update();
        if (scene() == 14) {
            tap(SOFT_LEFT);
        }
    }

    /** Holds left or right until the hero passes x, then lets go and lets it come to rest. */
    static void walkTo(int x) {
        int key = hero().posX < x ? RIGHT : LEFT;
        press(key);
        for (int i = 0; i < 300 && scene() == 3 && (key == RIGHT ? hero().posX < x : hero().posX > x); i++) {
            if (hero().state == 0) {
                press(key);
            }
            frame();
        }
        release(key);
        settle();
    }

    /** Steps frames until the hero stands still on the ground. */
    static void settle() {
        int y = Integer.MIN_VALUE;
        for (int i = 0; i < 60 && scene() == 3 && (hero().state != 0 || hero().posY != y); i++) {
            y = hero().posY;
            frame();
        }
    }
}
