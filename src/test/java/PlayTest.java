/*
 * Plays levels through the harness to check the hero's moves and the controls. It covers a new
 * game through the intro story, walking, jumping and the camera, firing and the javelin, hang
 * bars, the HUD, the tutorials, skipping levels with star, touch input below the game area, and
 * pausing on hide. Most tests begin with play and settle, then measure the hero's posX, posY and
 * state after keys or frames.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Jobs 3, 4, 6 and 16 to 18: a new game, play, tutorials, skipping a level, touch, hide. */
public class PlayTest extends GameHarness {

    @Test
    public void newGameRunsTheIntroStoryWhichSoftLeftSkipsOrWhichEndsByItself() {
        // SELECT on the main menu plus one frame opens the intro story in scene 14. SOFT_LEFT
        // skips straight to play and drops the intro pictures, so images[17] is null.
        game.switchScreen(2);
        tap(SELECT);
        frame();
        assertEquals(14, scene());
        tap(SOFT_LEFT);
        assertEquals(3, scene());
        assertNull(Assets.images[17]);

        game.switchScreen(2);
        tap(SELECT);
        frame();
        assertEquals(14, scene());
        assertEquals(0, Level.currentLevel);
        assertEquals(2, Level.lives);
        // Left alone, the story must end by itself within 2000 frames, and play then starts with
        // song 1.
        for (int i = 0; i < 2000 && scene() == 14; i++) {
            frame();
        }
        assertEquals(3, scene());
        MidiPlayer sound = (MidiPlayer) get(game, "sound");
        assertEquals(1, sound.currentSong);
        assertEquals(Player.STARTED, sound.player.getState());
    }

    @Test
    public void theHeroWalksJumpsAndTheCameraFollows() {
        play(0);
        settle();
        int x = hero().posX;
        walkTo(300);
        assertTrue(hero().posX >= 300);
        assertTrue(level().cameraX > 0);
        // Walking back to 40 past the start checks that walkTo also stops when going left.
        walkTo(x + 40);
        assertTrue(hero().posX <= x + 40);

        int ground = hero().posY;
        tap(UP);
        frame();
        assertTrue(hero().posY < ground);
        settle();
        assertEquals(ground, hero().posY);

        // Keys 3 and 1 carry the hero more than 40 pixels right and left, respectively, between
        // take-off and landing.
        x = hero().posX;
        tap('3');
        settle();
        assertTrue(hero().posX > x + 40);
        x = hero().posX;
        tap('1');
        settle();
        assertTrue(hero().posX < x - 40);
    }

    @Test
    public void fireShootsAndKeyNineThrowsAJavelinTheHeroCanStandOn() {
        play(0);
        settle();
        // Fire sets state 4 at once, and a kind-5 effect appears in the shared pool within 5
        // frames.
        tap('5');
        assertEquals(4, hero().state);
        frames(5);
        assertNotNull(effect(5));

        // thrown at the low wall at column 30, it sticks there, and the hero jumps onto it
        walkTo(469);
        tap('9');
        frames(3);
        Mover javelin = effect(43);
        // The javelin is in state 1 three frames after the throw. Jumping onto it puts the hero in
        // state 0 at hitboxY + 5.
        assertEquals(1, javelin.state);
        tap(UP);
        frames(12);
        assertEquals(0, hero().state);
        assertEquals(javelin.hitboxY + 5, hero().posY);
    }

    /**
     * Returns the first effect of that kind from EffectPool's static effects array, read through
     * reflection, or null if there is none.
     */
    static Mover effect(int kind) {
        for (Mover m : (Mover[]) get(EffectPool.class, "effects")) {
            if (m != null && m.kind == kind) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void theHeroHangsOnAHangBar() {
        play(0);
        settle();
        walkTo(200);
        // Key 3 from x 200 reaches the bar, checked as state 7 within 10 frames. RIGHT held for 2
        // frames moves the hero along it, and DOWN drops the hero to the ground at posY 400.
        tap('3');
        for (int i = 0; i < 10 && hero().state != 7; i++) {
            frame();
        }
        assertEquals(7, hero().state);
        int x = hero().posX;
        press(RIGHT);
        frames(2);
        release(RIGHT);
        assertTrue(hero().posX > x);
        tap(DOWN);
        settle();
        assertEquals(400, hero().posY);
    }

    @Test
    public void theHudShowsLivesScoreHealthAndTheCoin() {
        play(0);
        frames(15);
        // After 15 frames the HUD shows red at (40, 24) and 0xf0d020 at (90, 14). At health 50,
        // red still covers (50, 24) but not (60, 24).
        assertEquals(0xff0000, pixel(40, 24));
        assertEquals(0xf0d020, pixel(90, 14));
        hero().health = 50;
        paint();
        assertEquals(0xff0000, pixel(50, 24));
        assertNotEquals(0xff0000, pixel(60, 24));
    }

    @Test
    public void tutorialsOpenAtTheirPlacesAndFireReturnsToPlay() {
        play(0);
        // play sets tutorialStage to 4, the value reached after the last tutorial below, so it is
        // set back to 0 here to make the tutorials open.
        Player2.tutorialStage = 0;
        settle();
        int[] places = {30, 255, 310};
        for (int i = 0; i < places.length; i++) {
            walkTo(places[i]);
            // Places x 30, 255 and 310 open scenes 17, 18 and 19 in turn, and each raises
            // tutorialStage by one once closed. The fourth tutorial opens in scene 20 when
            // climbing the steps from x 120.
            assertEquals(17 + i, scene());
            paint();
            turnPages();
            assertEquals(i + 1, Player2.tutorialStage);
        }
        walkTo(120);
        for (int i = 0; i < 12 && scene() == 3; i++) {
            tap(UP);
            settle();
        }
        assertEquals(20, scene());
        turnPages();
        assertEquals(4, Player2.tutorialStage);
    }

    private static void turnPages() {
        // Taps SELECT until play resumes, at most 10 times, and fails if it does not.
        for (int i = 0; i < 10 && scene() != 3; i++) {
            tap(SELECT);
        }
        assertEquals(3, scene());
    }

    @Test
    public void starSkipsToTheNextLevelAndWrapsAfterFive() {
        play(2);
        // Star moves to the next level through the loader scene 4, which one frame turns into
        // play. From level 5 it wraps to level 0.
        tap('*');
        assertEquals(3, Level.currentLevel);
        assertEquals(4, scene());
        frame();
        assertEquals(3, scene());
        Level.currentLevel = 5;
        tap('*');
        assertEquals(0, Level.currentLevel);
    }

    @Test
    public void touchAreasBelowTheGameAreaActAsKeys() {
        play(0);
        settle();
        walkTo(300);
        int x = hero().posX;
        // Touches below the game area act as keys. (140, 270) moves the hero more than 40 pixels
        // right and (100, 270) back left, and (145, 305) sets state 10. (20, 300) opens the pause
        // menu like SOFT_LEFT, and (230, 300) goes back like SOFT_RIGHT.
        touch(140, 270);
        settle();
        assertTrue(hero().posX > x + 40);
        touch(100, 270);
        settle();
        assertTrue(hero().posX < x + 40);
        touch(145, 305);
        assertEquals(10, hero().state);
        settle();
        touch(20, 300);
        assertEquals(11, scene());
        tap(DOWN);
        tap(SELECT);
        assertEquals(10, scene());
        touch(230, 300);
        assertEquals(11, scene());
    }

    /**
     * Presses and releases at the same point, with no frame between.
     */
    private static void touch(int x, int y) {
        game.pointerPressed(x, y);
        game.pointerReleased(x, y);
    }

    @Test
    public void hidingPausesTheGameAndTheMusicAndAKeyResumesThem() {
        play(0);
        settle();
        MidiPlayer sound = (MidiPlayer) get(game, "sound");
        assertEquals(Player.STARTED, sound.player.getState());
        // hideNotify stops the music and the paint turns black. The first key press and release
        // only resumes the game, restarting the music without moving the hero, and the next key
        // moves it.
        game.hideNotify();
        assertNotEquals(Player.STARTED, sound.player.getState());
        paint();
        assertEquals(0, pixel(5, 5));
        int x = hero().posX;
        press(RIGHT);
        release(RIGHT);
        assertEquals(x, hero().posX);
        assertEquals(Player.STARTED, sound.player.getState());
        press(RIGHT);
        frame();
        release(RIGHT);
        assertTrue(hero().posX > x);
    }
}
