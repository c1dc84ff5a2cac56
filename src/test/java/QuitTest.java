/*
 * Checks the two ways out of the game: save and exit from the pause menu, and quit from the main
 * menu. Methods run in name order, so the main menu's quit, which ends the MIDlet, comes last.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Job 15 and the pause menu's save and exit. Quitting hides the game, so it runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuitTest extends GameHarness {

    @Before
    public void loopRuns() throws Exception {
        java.lang.reflect.Field running = GameCanvas.class.getDeclaredField("running");
        running.setAccessible(true);
        running.set(null, true);
    }

    private static boolean running() {
        return (Boolean) get(GameCanvas.class, "running");
    }

    @Test
    public void saveAndExitEndsTheGameOnTheNextKeyEvent() {
        play(2);
        tap(SOFT_LEFT);
        tap(UP);
        tap(SELECT);
        assertEquals(12, scene());
        tap(LEFT);
        // Pressing SOFT_LEFT shows scene 5 while the loop still runs. Only the release ends it,
        // and the save then holds level 2.
        press(SOFT_LEFT);
        assertEquals(5, scene());
        assertTrue(running());
        release(SOFT_LEFT);
        assertFalse(running());
        assertTrue(game.loadGame());
        assertEquals(2, game.saveData[0]);
    }

    @Test
    public void theMenusQuitEndsTheMidlet() {
        game.switchScreen(2);
        // UP from row 0 wraps to the menu's last row, quit. Running the loop on the test thread
        // then ends the MIDlet, so it is no longer the current one.
        tap(UP);
        tap(SELECT);
        assertFalse(running());
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        game.run();
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
