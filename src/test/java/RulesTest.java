/*
 * Checks the low-level rules the game rests on, driving the live game through the GameHarness
 * helpers and reading fields directly: key-to-action mapping, tile flag queries and stops, monster
 * hurt and dying states, overlap tests and the effect pool, text wrapping and paging, saving to
 * the record store, and level loading. Tests share static state such as the EffectPool array,
 * Assets.images and game.action, so some reset it before returning.
 */
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules the jobs rest on. */
public class RulesTest extends GameHarness {

    @Test
    public void deviceKeysConvertToTheGamesActions() {
        // Each pair is a key and the heldAction expected while it is held; 0 means no action, so
        // '7' and '0' map to nothing.
        int[][] keyAction = {{SOFT_LEFT, 6}, {SOFT_RIGHT, 7}, {SELECT, 5}, {UP, 1}, {DOWN, 2}, {LEFT, 3},
                {RIGHT, 4}, {'2', 1}, {'8', 2}, {'4', 3}, {'6', 4}, {'5', 5}, {'1', 9}, {'3', 8}, {'9', 10},
                {'7', 0}, {'0', 0}};
        game.switchScreen(4);
        for (int[] pair : keyAction) {
            press(pair[0]);
            assertEquals("key " + pair[0], pair[1], game.heldAction);
            release(pair[0]);
            // Release must clear heldAction back to 0, so every pair starts from no action.
            assertEquals(0, game.heldAction);
        }
        int[] actions = {Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE, Canvas.GAME_A,
                Canvas.GAME_B, Canvas.GAME_C, Canvas.GAME_D};
        for (int action : actions) {
            // Converting each standard canvas action to a key code and back must give the same
            // action.
            assertEquals(action, GameMIDlet.minisoyoGameAction(GameMIDlet.minisoyoKeyCode(action)));
        }
    }

    @Test
    public void tileFlagsDecideFallingPassingAndHanging() {
        play(0);
        // ground at row 25, a platform at row 23 column 6, a hang bar at row 21 column 12
        assertFalse(Actor.checkTileFlag1(8, 408));
        // Coordinates are pixels and match the rows and columns in the comment above at 16 pixels
        // a tile, e.g. 370 / 16 = 23 and 100 / 16 = 6.
        assertFalse(Actor.checkTileFlag2(8, 408));
        assertFalse(Actor.checkTileFlag1(100, 370));
        assertTrue(Actor.checkTileFlag2(100, 370));
        assertTrue(Actor.checkTileFlag0(100, 370));
        // The hang bar tile sets both flag 3 and flag 1.
        assertTrue(Actor.checkTileFlag3(200, 340));
        assertTrue(Actor.checkTileFlag1(200, 340));
        assertFalse(Actor.checkTileFlag3(300, 100));
        assertTrue(Actor.checkTileFlag1(300, 100));
        // Points far outside the map report flag 2 set and flag 3 clear.
        assertTrue(Actor.checkTileFlag2(-500, -500));
        assertFalse(Actor.checkTileFlag3(-500, -500));

        play(2);
        settle();
        hero().posX = 420;
        hero().posY = 240;
        level().cameraX = 332;
        press(RIGHT);
        frames(5);
        release(RIGHT);
        // The hero ends at 437, the left edge of column 28 (28 * 16 = 448) less 11 pixels, however
        // far five frames of walking would carry it.
        assertEquals(448 - 10 - 1, hero().posX);
    }

    @Test
    public void aDyingMonsterCannotBeHurtAndAHurtOneLosesTenHealth() {
        play(2);
        Monster monster = level().enemies[0];
        // The first hurt leaves 40 health; a second hurt while already in state 6 changes nothing.
        monster.setState(6);
        assertEquals(40, monster.health);
        monster.setState(6);
        assertEquals(40, monster.health);
        monster.setState(5);
        // Once in state 5, a hurt request is ignored: state stays 5 and health stays 40.
        monster.setState(6);
        assertEquals(5, monster.state);
        assertEquals(40, monster.health);
    }

    @Test
    public void hitTestsAndTheEffectPool() {
        // Rectangles are x, y, width, height; a one-pixel overlap counts, but sharing only an edge
        // at x 10 or y 10 does not.
        assertTrue(SpriteRenderer.intersects(0, 0, 10, 10, 9, 9, 10, 10));
        assertFalse(SpriteRenderer.intersects(0, 0, 10, 10, 10, 0, 10, 10));
        assertFalse(SpriteRenderer.intersects(0, 0, 10, 10, 0, 10, 10, 10));

        play(0);
        settle();
        // Reads the pool's array by name through the harness.
        Mover[] effects = (Mover[]) get(EffectPool.class, "effects");
        for (int i = 0; i < 12; i++) {
            EffectPool.addShot(hero());
        }
        for (Mover effect : effects) {
            assertEquals(5, effect.kind);
        }
        // A hero's own shot does not register a hit on the hero.
        assertFalse(EffectPool.hitTest(hero(), effects[0].posX, effects[0].posY));
        // The pool is static, so it is emptied to keep later tests from seeing these effects.
        java.util.Arrays.fill(effects, null);

        EffectPool.addJavelin(hero());
        Mover javelin = effects[0];
        // The hitbox fields are only valid after this call.
        javelin.updateHitbox();
        Actor other = level().enemies[0];
        // A point exactly at the far corner of the hitbox still hits, and the hit moves the target
        // to 5 pixels below the hitbox top.
        assertTrue(EffectPool.hitTest(other, javelin.hitboxX + javelin.hitboxW, javelin.hitboxY + javelin.hitboxH));
        assertEquals(javelin.hitboxY + 5, other.posY);
        // One pixel left of the hitbox misses.
        assertFalse(EffectPool.hitTest(other, javelin.hitboxX - 1, javelin.hitboxY));
        java.util.Arrays.fill(effects, null);
    }

    @Test
    public void textWrapsAtBreaksAndWidthAndPagesStopAtTheEnd() {
        javax.microedition.lcdui.Font font = GameCanvas.font;
        // The newline splits the text and the trailing caret does not appear in the output.
        assertArrayEquals(new String[] {"ab", "cd"}, WrappedTextView.wrapText("ab\ncd^", font, 1000));
        // Bracket characters are left out of the width check, so they are stripped before
        // measuring.
        String[] lines = WrappedTextView.wrapText("[abcdefghijklmnopqrstuvwxyz]", font, 60);
        assertTrue(lines.length > 1);
        for (String line : lines) {
            assertTrue(font.stringWidth(line.replace("[", "").replace("]", "")) < 60);
        }
        // Wide enough for one 'a' only: trailing commas stay on that line, while a second 'a'
        // wraps.
        int narrow = font.charWidth('a') + 1;
        assertEquals(1, WrappedTextView.wrapText("a,,,,", font, narrow).length);
        assertEquals(2, WrappedTextView.wrapText("aa", font, narrow).length);

        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            text.append("line ").append(i).append('\n');
        }
        int lineHeight = font.getHeight() + 2;
        WrappedTextView view = new WrappedTextView(text.toString(), 0, 0, 100, lineHeight * 5, font);
        // 5 line heights, exactly, leave 3 lines a page: 4 pages of 12 lines
        assertFalse(view.nextPage());
        assertFalse(view.nextPage());
        assertFalse(view.nextPage());
        assertTrue(view.nextPage());
        assertEquals(3, get(view, "pageIndex"));

        game.switchScreen(2);
        game.action = 2;
        for (int i = 0; i < 20; i++) {
            view.scroll();
        }
        // Scrolling down with action 2 stops at 9, twelve lines less the three visible.
        assertEquals(9, get(view, "scrollOffset"));
        game.action = 1;
        for (int i = 0; i < 20; i++) {
            view.scroll();
        }
        // Scrolling up with action 1 stops at 0.
        assertEquals(0, get(view, "scrollOffset"));
        // Clears the action so later tests start idle.
        game.action = 0;
    }

    @Test
    public void theRecordStoreKeepsTheLastSave() throws Exception {
        // listRecordStores returns null when no stores exist; every store is deleted so loading
        // starts from nothing.
        for (String name : RecordStore.listRecordStores() == null ? new String[0] : RecordStore.listRecordStores()) {
            RecordStore.deleteRecordStore(name);
        }
        assertFalse(game.loadGame());
        game.saveData = null;
        game.saveGame();
        // Saving null leaves nothing loadable.
        assertFalse(game.loadGame());

        game.saveData = new int[] {3, 1};
        game.saveGame();
        game.saveData = new int[] {4, 2};
        game.saveGame();
        game.saveData = null;
        // The second save replaces the first, and loading refills saveData, which was cleared
        // first.
        assertTrue(game.loadGame());
        assertArrayEquals(new int[] {4, 2}, game.saveData);
    }

    @Test
    public void everyLevelLoadsFromTheShippedDataWithTheHeroOnTheGround() {
        Set<Integer> kinds = new HashSet<>();
        for (int i = 0; i <= 5; i++) {
            // Clearing the image cache makes every level load its images again.
            Assets.images = null;
            play(i);
            assertEquals(3, scene());
            assertNotNull(Assets.images[0]);
            assertTrue(level().goldTotal > 0);
            for (Monster m : level().enemies) {
                kinds.add(m.kind);
            }
            for (Mover m : level().movers) {
                kinds.add(m.kind);
            }
            settle();
            // After settling, the hero is in state 0 and the tile just below its feet does not
            // have flag 1 set.
            assertEquals(0, hero().state);
            assertFalse(Actor.checkTileFlag1(hero().posX, hero().posY + 1));
        }
        // Kinds that must appear somewhere across the six levels; order does not matter since only
        // set membership is checked.
        int[] built = {2, 3, 31, 32, 33, 34, 35, 36, 37, 41, 42, 1, 4, 6, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18,
                19, 20, 21, 22, 23, 24, 25, 26, 27, 29, 38, 40, 43, 44, 45, 46};
        for (int kind : built) {
            assertTrue("kind " + kind, kinds.contains(kind));
        }
    }
}
