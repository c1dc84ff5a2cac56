/*
 * Starts the application and converts key input. The first startApp creates Assets and starts
 * loading; prepareScreen followed by showScreen then builds one TriEyeGame and makes it the
 * current display. The static helpers turn a device's raw key codes into the negative codes used
 * here, those codes into Canvas game actions, and game actions back into codes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

    /**
     * Set by prepareScreen and read by showScreen to reach the Display; showScreen does nothing
     * until a prepareScreen call sets the pending flag.
     */
    protected static GameMIDlet instance = null;
    protected static TriEyeGame gameScreen = null;
    private boolean screenPending;

    public GameMIDlet() {

    }

    /**
     * Static, so it counts across instances; only the first startApp loads assets.
     */
    public static int startCount = 0;

    protected void pauseApp() {

    }

    /**
     * The first call loads the assets; once they are loaded, Assets.load calls prepare() and
     * show(), so the screen appears during this first call. A later call shows a new screen only
     * if prepareScreen ran in between.
     */
    protected void startApp() {
        if (startCount == 0) {
            Assets assets = new Assets(this);
            assets.load();
            startCount++;
            return;
        }
        showScreen();


    }

    protected void destroyApp(boolean unconditional) {

    }

    public void prepareScreen() {
        screenPending = true;
        instance = this;
    }

    public void showScreen() {
        if (screenPending) {
            // Each pending prepare builds a fresh screen; clearing the flag makes repeated calls
            // keep the current one.
            gameScreen = new TriEyeGame();
            Display.getDisplay(instance).setCurrent(gameScreen);
            screenPending = false;
        }
    }

    public void prepare() {
        prepareScreen();
    }

    public void show() {
        showScreen();
    }


    /**
     * Each raw code must pass through once only: a second pass would turn -5 into -4 and -6 into
     * -2. Unlisted codes come back unchanged.
     */
    public static int minisoyoKeyConvert(int keyCode) {

        if (keyCode == -21) {

            keyCode = -6;
        } else if (keyCode == -22) {

            keyCode = -7;
        } else if (keyCode == -20) {

            keyCode = -5;
        } else if (keyCode == -1) {

            keyCode = -1;
        } else if (keyCode == -6) {

            keyCode = -2;
        } else if (keyCode == -2) {

            keyCode = -3;
        } else if (keyCode == -5) {

            keyCode = -4;
        }

        return keyCode;

    }

    /**
     * Expects converted codes: raw -20 becomes -5 and then FIRE. Unlisted keys give 0.
     */
    public static int minisoyoGameAction(int keyCode) {
        int action = 0;
        // the soft keys have no game action
        if (keyCode == -6) {
            action = 0;
        } else if (keyCode == -7) {
            action = 0;
        } else if (keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
            action = Canvas.FIRE;
        } else if (keyCode == -1 || keyCode == Canvas.KEY_NUM2) {
            action = Canvas.UP;
        } else if (keyCode == -2 || keyCode == Canvas.KEY_NUM8) {
            action = Canvas.DOWN;
        } else if (keyCode == -3 || keyCode == Canvas.KEY_NUM4) {
            action = Canvas.LEFT;
        } else if (keyCode == -4 || keyCode == Canvas.KEY_NUM6) {
            action = Canvas.RIGHT;
        } else if (keyCode == Canvas.KEY_STAR) {
            action = Canvas.GAME_C;
        } else if (keyCode == Canvas.KEY_POUND) {
            action = Canvas.GAME_D;
        } else if (keyCode == Canvas.KEY_NUM9) {
            action = Canvas.GAME_B;
        } else if (keyCode == Canvas.KEY_NUM7) {
            action = Canvas.GAME_A;
        }
        return action;
    }

    /**
     * Reverses minisoyoGameAction for the listed actions, choosing the negative code over the
     * number key for directions and fire; any other action gives 0.
     */
    public static int minisoyoKeyCode(int gameAction) {
        int keyCode = 0;
        if (gameAction == Canvas.UP) {
            keyCode = -1;
        } else if (gameAction == Canvas.DOWN) {
            keyCode = -2;
        } else if (gameAction == Canvas.LEFT) {
            keyCode = -3;
        } else if (gameAction == Canvas.RIGHT) {
            keyCode = -4;
        } else if (gameAction == Canvas.FIRE) {
            keyCode = -5;
        } else if (gameAction == Canvas.GAME_D) {
            keyCode = Canvas.KEY_POUND;
        } else if (gameAction == Canvas.GAME_C) {
            keyCode = Canvas.KEY_STAR;
        } else if (gameAction == Canvas.GAME_B) {
            keyCode = Canvas.KEY_NUM9;
        } else if (gameAction == Canvas.GAME_A) {
            keyCode = Canvas.KEY_NUM7;
        } else {
            keyCode = 0;
        }
        return keyCode;
    }
}
