/*
 * Drives whole levels through the shared harness and checks what happens when one ends. It covers
 * the level dialog and the wipe into the next level, the extra life for collecting all gold, the
 * three boss fights, the credits after level 5, losing lives and the whole game, the pause menu's
 * rows, and continuing from a save. Every test starts with play, which sets the level, the lives
 * and the tutorial stage. Other static state carries over between the tests of this class, because
 * they share one program.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 7 to 12: level complete, bosses, the ending, losing, the pause menu, continue. */
public class LevelTest extends GameHarness {

    /** Walks level 2 from its spawn up to its end, against the wall at column 28. */
    private static void walkLevelTwo() {
        play(2);
        settle();
        walkTo(345);
        tap(UP);
        settle();
        // The second jump is made with RIGHT held so the hero moves forward in the air. Frames run
        // only until posY is 240 or less, at most 20, before RIGHT is let go.
        press(RIGHT);
        tap(UP);
        for (int i = 0; i < 20 && hero().posY > 240; i++) {
            frame();
        }
        release(RIGHT);
        settle();
        walkTo(460);
    }

    private static void turnPages() {
        // Taps SELECT until the scene differs from the one it started in, at most 20 taps, so a
        // dialog with any number of pages gets closed. Unlike PlayTest's version, it does not
        // require play to resume.
        int start = scene();
        for (int i = 0; i < 20 && scene() == start; i++) {
            tap(SELECT);
        }
    }

    /** Paints frames until the closing wipe has loaded the next level and play starts again. */
    private static void wipe() {
        assertEquals(7, scene());
        // The loop leaves as soon as scene 7 ends, and one further frame is then run.
        for (int i = 0; i < 40 && scene() == 7; i++) {
            frame();
        }
        frame();
    }

    @Test
    public void reachingTheEndOpensTheLevelDialogAndTheWipeLoadsTheNextLevel() {
        walkLevelTwo();
        assertEquals(13, scene());
        // all three coins were on the way: one more life
        assertEquals(3, Level.lives);
        paint();
        turnPages();
        wipe();
        assertEquals(3, scene());
        assertEquals(3, Level.currentLevel);
        // wipeOffset plus 90 must be positive right after play resumes. The left edge at (2, 120)
        // is black in the first paint and drawn over within 30 frames.
        int bar = (Integer) get(game, "wipeOffset") + 90;
        assertTrue(bar > 0);
        paint();
        assertEquals(0, pixel(2, 120));
        frames(30);
        assertNotEquals(0, pixel(2, 120));
    }

    @Test
    public void aLevelEndedWithGoldLeftGivesNoLife() {
        play(4);
        settle();
        walkTo(490);
        // Each pass jumps and waits to land, up to 12 times, until a jump reaches the end and the
        // scene leaves 3.
        for (int i = 0; i < 12 && scene() == 3; i++) {
            tap(UP);
            settle();
        }
        assertEquals(13, scene());
        // Two of the level's three gold were taken, so lives stay at the 2 that play set.
        assertEquals(2, Level.score);
        assertEquals(3, level().goldTotal);
        assertEquals(2, Level.lives);
    }

    /** Fires at the boss from the spawn until the level ends or time runs out. */
    private static void fightBoss(int levelIndex) {
        play(levelIndex);
        settle();
        // A single tap of RIGHT and a settle come before firing. The loop fires only when the
        // hero's state is 0, and it stops after 600 frames or once play ends.
        press(RIGHT);
        release(RIGHT);
        settle();
        for (int i = 0; i < 600 && scene() == 3; i++) {
            if (hero().state == 0) {
                tap('5');
            }
            frame();
        }
    }

    @Test
    public void defeatingTheBossEndsLevelsOneThreeAndFive() {
        int[] bosses = {31, 35, 37};
        for (int i = 0; i < 3; i++) {
            // play is called once to check the level's first enemy kind, and fightBoss then loads
            // the same level again before fighting. bossDefeated is a static flag, read after each
            // fight.
            play(1 + 2 * i);
            assertEquals(bosses[i], level().enemies[0].kind);
            fightBoss(1 + 2 * i);
            assertTrue(Actor.bossDefeated);
            assertEquals(13, scene());
        }
    }

    @Test
    public void afterLevelFiveTheCreditsScrollAndFireReturnsToTheMenu() {
        fightBoss(5);
        turnPages();
        wipe();
        assertEquals(15, scene());
        // creditScroll grows by exactly one per frame, so 10 frames add 10. Fire then leaves the
        // credits for scene 2 and resets the current level to 0.
        int scroll = (Integer) get(game, "creditScroll");
        frames(10);
        assertEquals(scroll + 10, get(game, "creditScroll"));
        tap(SELECT);
        assertEquals(2, scene());
        assertEquals(0, Level.currentLevel);
    }

    @Test
    public void healthAtZeroCostsALifeAndWithNoneLeftTheGameIsOver() {
        play(2);
        settle();
        // At x 200 on level 2 the hero takes damage, so health 10 runs out within 40 frames.
        // Losing a life refills health to 100.
        walkTo(200);
        hero().health = 10;
        for (int i = 0; i < 40 && Level.lives == 2; i++) {
            frame();
        }
        assertEquals(1, Level.lives);
        assertEquals(100, hero().health);

        // With no lives left, the same damage ends the game instead: scene 16 and its pages, then
        // scene 6 painted 0x600000 at (100, 100). SELECT there opens scene 22.
        Level.lives = 0;
        hero().health = 10;
        for (int i = 0; i < 60 && scene() == 3; i++) {
            frame();
        }
        assertEquals(16, scene());
        turnPages();
        assertEquals(6, scene());
        paint();
        assertEquals(0x600000, pixel(100, 100));
        tap(SELECT);
        assertEquals(22, scene());
        // SOFT_LEFT in scene 22 plus one frame restarts the same level 2, with lives back at 2.
        tap(SOFT_LEFT);
        frame();
        assertEquals(3, scene());
        assertEquals(2, Level.currentLevel);
        assertEquals(2, Level.lives);
    }

    @Test
    public void fallingOffTheMapEndsTheGameAndSoftRightGoesToTheMenu() {
        play(4);
        settle();
        // Holding LEFT from level 4's spawn takes the hero off the map within 60 frames. LEFT is
        // released only after the game-over scene has opened.
        press(LEFT);
        for (int i = 0; i < 60 && scene() == 3; i++) {
            frame();
        }
        assertEquals(16, scene());
        release(LEFT);
        turnPages();
        tap(SELECT);
        assertEquals(22, scene());
        // From scene 22, SOFT_RIGHT goes to the main menu instead of restarting.
        tap(SOFT_RIGHT);
        assertEquals(2, scene());
    }

    @Test
    public void thePauseMenuWrapsAndOpensItsRows() {
        play(0);
        settle();
        tap(SOFT_LEFT);
        assertEquals(11, scene());
        // The pause menu wraps: UP from row 0 selects row 4, and DOWN from row 4 selects row 0
        // again. SELECT on row 0 resumes play.
        tap(UP);
        assertEquals(4, get(game, "menuSelection"));
        tap(DOWN);
        assertEquals(0, get(game, "menuSelection"));
        tap(SELECT);
        assertEquals(3, scene());

        tap(SOFT_LEFT);
        tap(DOWN);
        tap(SELECT);
        assertEquals(10, scene());
        paint();
        tap(SOFT_RIGHT);
        assertEquals(11, scene());
        tap(DOWN);
        tap(DOWN);
        // SOFT_LEFT picks the selected row just as SELECT does.
        tap(SOFT_LEFT);
        assertEquals(8, scene());
        tap(SOFT_RIGHT);
        assertEquals(11, scene());
        paint();

        tap(UP);
        tap(UP);
        tap(SELECT);
        assertEquals(12, scene());
        // In scene 12, RIGHT then SOFT_LEFT returns to the pause menu. LEFT then SOFT_LEFT,
        // further down, goes to the main menu and drops the image table.
        tap(RIGHT);
        tap(SOFT_LEFT);
        assertEquals(11, scene());
        tap(UP);
        tap(UP);
        tap(SELECT);
        tap(LEFT);
        paint();
        tap(SOFT_LEFT);
        assertEquals(2, scene());
        assertNull(Assets.images);
    }

    @Test
    public void continueRestoresTheSavedLevelAndLivesAlsoAfterARestart() {
        play(3);
        // Lives 4 differs from the 2 that play sets, so reading 4 back later proves it came from
        // the save.
        Level.lives = 4;
        tap(SOFT_LEFT);
        tap(UP);
        tap(UP);
        tap(SELECT);
        assertEquals(12, scene());
        tap(LEFT);
        tap(SOFT_LEFT);
        assertEquals(2, scene());

        // a restart: the level and lives start over, the record store stays
        Level.currentLevel = 0;
        Level.lives = 2;
        // DOWN then SELECT on the main menu loads the saved level and lives from the record store,
        // which the harness keeps in memory for the whole JVM. One frame later, play runs level 3,
        // whose first enemy is its boss kind.
        tap(DOWN);
        tap(SELECT);
        assertEquals(3, Level.currentLevel);
        assertEquals(4, Level.lives);
        frame();
        assertEquals(3, scene());
        assertEquals(35, level().enemies[0].kind);
    }
}
