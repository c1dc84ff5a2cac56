/*
 * Checks level objects and enemies by walking or placing the hero and stepping frames: coins and
 * the health item, hazards, a moving platform, the switch and its falling step, and three kinds of
 * monster. Several tests set the hero's posX and posY directly instead of walking there. They read
 * live actors by slot from the level's movers and enemies arrays.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 5: level objects and enemies. */
public class ObjectsTest extends GameHarness {

    /**
     * Counts the non-null slots whose kind matches. Each non-null slot is cast to Actor, so the
     * array must hold only actors.
     */
    private static int count(Object[] slots, int kind) {
        int n = 0;
        for (Object o : slots) {
            if (o != null && ((Actor) o).kind == kind) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void coinsAddScoreAndTheHealthItemRestoresHealth() {
        play(0);
        settle();
        // Kind 11 is counted before and after walking to x 100, so the test proves exactly one
        // coin was taken, not just that the score is 1.
        int coins = count(level().movers, 11);
        walkTo(100);
        assertEquals(1, Level.score);
        assertEquals(coins - 1, count(level().movers, 11));
        // Health is lowered first, so that reaching 100 at x 430 shows the item's effect. No slot
        // of kind 44 is left afterwards.
        hero().health = 40;
        walkTo(430);
        assertEquals(100, hero().health);
        assertEquals(0, count(level().movers, 44));
    }

    @Test
    public void hazardsCostHealth() {
        play(2);
        settle();
        walkTo(200);
        int health = hero().health;
        frames(20);
        assertTrue(hero().health < health);
    }

    @Test
    public void aPlatformCarriesTheHeroStandingOnIt() {
        play(2);
        settle();
        Mover platform = null;
        for (Mover m : level().movers) {
            // Keeps the last mover of kind 9 in the array, not the first.
            platform = m.kind == 9 ? m : platform;
        }
        // The hero is put 6 above the platform's position. After landing it must sit at hitboxY +
        // 2 and be carried sideways over the next 3 frames.
        hero().posX = platform.posX;
        hero().posY = platform.posY - 6;
        frame();
        int x = hero().posX;
        frames(3);
        assertEquals(platform.hitboxY + 2, hero().posY);
        assertNotEquals(x, hero().posX);
    }

    /** Climbs level 0's steps to the top one, between the switch and the falling step. */
    private static void climbToTheTop() {
        play(0);
        settle();
        walkTo(120);
        // Ten jumps from x 120, each waiting to land, end on the top step at posY 80.
        for (int i = 0; i < 10; i++) {
            tap(UP);
            settle();
        }
        assertEquals(80, hero().posY);
    }

    @Test
    public void theSwitchDropsTheFallingStepInView() {
        climbToTheTop();
        Mover step = level().exitFlag;
        int y = step.posY;
        // Walking back to x 100 takes the switch: no kind-6 mover is left, and the step's state
        // turns 1.
        walkTo(100);
        assertEquals(0, count(level().movers, 6));
        assertEquals(1, step.state);
        frames(12);
        // out of view it would be parked above the map at once
        assertTrue(step.posY > y);
        assertTrue(step.posY < level().cameraY + 256);
    }

    @Test
    public void theFallingStepFallsUnderTheHero() {
        climbToTheTop();
        walkTo(165);
        Mover step = level().exitFlag;
        // The step's id is read through reflection and compared with the one the hero stands on.
        // Then 12 frames bring the step to state 3.
        assertEquals(get(step, "id"), hero().standingOnId);
        frames(12);
        assertEquals(3, step.state);
    }

    @Test
    public void monstersPatrolChaseAndAttackTheHero() {
        play(2);
        settle();
        Monster monster = level().enemies[0];
        assertEquals(3, monster.kind);
        // Two frames after spawning, the monster is in state 1. With the hero put at (180, 112),
        // it must switch to state 8 within 10 frames and then damage the hero within 100.
        frames(2);
        assertEquals(1, monster.state);
        hero().posX = 180;
        hero().posY = 112;
        for (int i = 0; i < 10 && monster.state != 8; i++) {
            frame();
        }
        assertEquals(8, monster.state);
        for (int i = 0; i < 100 && hero().health == 100; i++) {
            frame();
        }
        assertTrue(hero().health < 100);
        // Moving the hero far off, to (20, 304), brings the monster back to state 1 within 10
        // frames.
        hero().posX = 20;
        hero().posY = 304;
        frames(10);
        assertEquals(1, monster.state);
    }

    @Test
    public void aRangedMonsterShootsAtTheHero() {
        play(2);
        settle();
        Monster shooter = level().enemies[2];
        assertEquals(33, shooter.kind);
        hero().posX = 130;
        hero().posY = 112;
        // The shooter reaches state 4 within 40 frames of the hero being put at (130, 112). One
        // frame later its first shot slot holds a kind-7 mover, and the hero must lose at least 25
        // health within 40 more.
        for (int i = 0; i < 40 && shooter.state != 4; i++) {
            frame();
        }
        assertEquals(4, shooter.state);
        frame();
        Mover[] shots = (Mover[]) get(shooter, "shots");
        assertEquals(7, shots[0].kind);
        for (int i = 0; i < 40 && hero().health == 100; i++) {
            frame();
        }
        assertTrue(hero().health <= 75);
    }

    @Test
    public void shotsHurtMonstersAndDefeatedOnesAreRemoved() {
        play(2);
        settle();
        // The test keeps its own reference to the monster, so its health can still be checked
        // after its enemies slot is cleared.
        Monster monster = level().enemies[1];
        assertEquals(32, monster.kind);
        hero().posX = 200;
        hero().posY = 112;
        hero().facingLeft = false;
        for (int i = 0; i < 300 && level().enemies[1] != null; i++) {
            // Before each shot the hero turns toward the monster's current x. Shots are fired only
            // while the hero's state is 0.
            if (hero().state == 0) {
                hero().facingLeft = hero().posX > monster.posX;
                tap('5');
            }
            frame();
        }
        assertNull(level().enemies[1]);
        assertTrue(monster.health <= 0);
    }
}
