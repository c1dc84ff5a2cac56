/*
 * Checks the main menu side of the game through the harness: the start sequence up to the menu and
 * its first song, how the menu selection wraps, the help and about screens, and turning the music
 * off and on from the sound screen.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Jobs 1, 2, 13 and 14: start, the main menu, help and about, sound. */
public class MenuTest extends GameHarness {

    @Test
    public void startShowsTheLogosThenTheMenuWithSongZero() {
        // Starting the program leaves the game canvas on the display with loading finished.
        // switchScreen(-1) then replays the start, and after two SELECTs the frames alone reach
        // the menu within 100.
        assertSame(game, javax.microedition.lcdui.Display.getDisplay(midlet).getCurrent());
        assertFalse(Assets.isLoading());
        game.switchScreen(-1);
        assertEquals(-1, scene());
        paint();
        assertEquals(0xffffff, pixel(2, 2));
        tap(SELECT);
        assertEquals(0, scene());
        tap(SELECT);
        assertEquals(1, scene());
        frames(100);
        assertEquals(2, scene());
        MidiPlayer sound = (MidiPlayer) get(game, "sound");
        assertEquals(0, sound.currentSong);
        assertEquals(Player.STARTED, sound.player.getState());
    }

    @Test
    public void theMenuSelectionWrapsAndSoftLeftPicks() {
        game.switchScreen(2);
        OptionMenu menu = (OptionMenu) get(game, "menu");
        // The menu has six rows: UP from row 0 selects row 5, RIGHT moves down and wraps to row 0,
        // and LEFT moves up.
        tap(UP);
        assertEquals(5, get(menu, "selectedIndex"));
        tap(RIGHT);
        assertEquals(0, get(menu, "selectedIndex"));
        tap(LEFT);
        tap(DOWN);
        assertEquals(0, get(menu, "selectedIndex"));
        paint();
        assertEquals(0xf0d040, pixel(88, 170));
        tap(DOWN);
        tap(DOWN);
        tap(SOFT_LEFT);
        assertEquals(10, scene());
    }

    @Test
    public void helpAndAboutShowTheirTextAndSoftRightGoesBack() {
        int[] rows = {2, 4};
        int[] scenes = {10, 9};
        for (int i = 0; i < 2; i++) {
            game.switchScreen(2);
            for (int r = 0; r < rows[i]; r++) {
                tap(DOWN);
            }
            tap(SELECT);
            assertEquals(scenes[i], scene());
            tap(DOWN);
            tap(UP);
            paint();
            assertTrue(brightPixels(10, 10, 156, 236) > 50);
            tap(SOFT_RIGHT);
            assertEquals(2, scene());
        }
    }

    /**
     * Counts the pixels whose red, green and blue add up to more than 500. White gives 765 and
     * counts, 0xf0d040 gives 240 + 208 + 64 = 512 and counts, and pure red gives 255 and does not.
     */
    private static int brightPixels(int x, int y, int w, int h) {
        int n = 0;
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                int p = pixel(i, j);
                n += (p >> 16) + (p >> 8 & 255) + (p & 255) > 500 ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void soundTurnsTheMusicOffAndOn() {
        game.switchScreen(2);
        MidiPlayer sound = (MidiPlayer) get(game, "sound");
        for (int r = 0; r < 3; r++) {
            tap(DOWN);
        }
        tap(SELECT);
        assertEquals(8, scene());
        // RIGHT turns the music off and LEFT turns it on again, each taking effect on the player
        // at once, without a frame.
        tap(RIGHT);
        assertEquals(false, get(game, "soundOn"));
        assertNotEquals(Player.STARTED, sound.player.getState());
        paint();
        tap(LEFT);
        assertEquals(true, get(game, "soundOn"));
        assertEquals(Player.STARTED, sound.player.getState());
        tap(SOFT_RIGHT);
        assertEquals(2, scene());
    }
}
