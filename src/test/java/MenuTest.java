import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 1, 2, 13 and 14: start, the main menu, help and about, sound. */
public class MenuTest extends GameHarness {

    @Test
    public void startShowsTheLogosThenTheMenuWithSongZero() {
        game.mapKey(-1);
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
        assertEquals(javax.microedition.media.Player.STARTED, sound.player.getState());
    }
}
