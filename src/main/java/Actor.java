/*
 * Models one game character or enemy: a position anchored at the feet, a numbered state with its
 * animation, tile-based movement, and a static routine that drives an enemy against a player.
 * setState picks the animation from the Assets tables and resets the frame, advanceFrame steps
 * through it, and render hands the current frame to SpriteRenderer. move tests platform movers and
 * the level's tile flags before changing position, and returns to idle through resetToIdle on
 * landing or on meeting a wall. updateBehavior uses checkAttackHit to decide when an enemy attacks
 * and hurts the player.
 */
import javax.microedition.lcdui.Graphics;

public class Actor {

    int posX;
    int posY;
    int width;
    int height;
    boolean facingLeft;
    boolean removed;
    public static boolean bossDefeated = false;
    int health;
    int kind;
    /**
     * Set to -1 at the end of the constructor, after init(), so a value init() writes here does
     * not survive construction.
     */
    public int standingOnId;
    private int stepCount = 0;
    public static final int[] speedTable = {15, 11, 8, 6, 5};
    public static int counter = 0;
    private int hitCounter = 0;
    /**
     * Shared by every actor: the attack state sets it to false after hurting the player, and
     * nothing in this class sets it back to true.
     */
    public static boolean canHit = true;
    public static int hitTicks = 0;
    public int state;
    private int frameIndex;
    int animId;
    int spawnX;
    int spawnY;
    /**
     * Half-width of the patrol zone around spawnX; attackRange doubles it for the chase zone, so
     * range 40 keeps a chase going while the player stays within 80 pixels of the spawn point.
     */
    int range;
    private int attackRange;
    int hitboxX;
    int hitboxY;
    int hitboxW;
    int hitboxH;
    private int tileWidth;
    private int tileHeight;

    public int stateTime; // 记录在某个状态的滞留时间

    Actor(int kind, int x, int y, int health, int range) {
        // The level must exist before an actor is built, since its tile size is read here and
        // cached for move().
        tileWidth = TriEyeGame.getLevel().TW;
        tileHeight = TriEyeGame.getLevel().TH;

        this.kind = kind;
        this.posX = x;
        this.posY = y;
        this.health = health;
        this.range = range;
        this.attackRange = range * 2;
        this.spawnX = x; // 保存，之后不再改变
        this.spawnY = y;
        this.facingLeft = false;
        this.removed = false;

        // state already holds its default 0, so setState returns at once here: animId stays 0 and
        // onStateEnter is not called for this first state.
        this.setState(0); // 默认状态

        this.init();

        this.standingOnId = -1;
    }

    void init() {
    }

    void onStateEnter() {
    }

    void render(Graphics g) {
        // A negative id from the animation table passes the clamp in setState and means nothing is
        // drawn.
        if (this.animId >= 0) {
            // Kind 7 is drawn 10 pixels above its position; every other kind is drawn at its
            // position.
            if (kind == 7) {
                SpriteRenderer.drawSprite(g, kind, animId, frameIndex, posX, posY - 10, facingLeft);

            } else {
                SpriteRenderer.drawSprite(g, kind, animId, frameIndex, posX, posY, facingLeft);
            }
        }
    }

    /**
     * A switch to the current state is ignored, so re-entering a state never restarts its
     * animation or its stateTime.
     */
    final void setState(int newState) {


        if (this.state == newState) {
            return;
        }

        switch (newState) {
            case 6: // a dying actor cannot be hurt again
                if (this.state == 5) {
                    return;
                }

                break;

        }

        this.state = newState; // the new state

        this.frameIndex = 0; // reset its animation frame
        // The id comes from a per-kind, per-state table and is clamped to the kind's last
        // animation: with 4 animations and a table entry of 6, animId becomes 3.
        this.animId = Assets.animTable[this.kind][this.state];

        this.animId = Math.min(this.animId, Assets.frameCounts[this.kind].length - 1);

        // onStateEnter runs before stateTime is cleared, so the hook still sees the time spent in
        // the previous state.
        this.onStateEnter();
        this.stateTime = 0;
    }

    /**
     * Returns true only on the step that passes the last frame: with 3 frames and frameIndex 2,
     * the increment gives 3, which is not below 3. A looped animation then restarts at 0, a
     * one-shot one holds its last frame. Any exception prints the state and reports the animation
     * as unfinished.
     */
    final boolean advanceFrame(boolean looped) {


        try {

            if (++this.frameIndex < Assets.frameCounts[kind][this.animId]) //-- actor is still in the middle of animation...
            {


                return false;
            }

            if (looped) {
                this.frameIndex = 0; //-- reset animation loop
            } else {
                this.frameIndex = Assets.frameCounts[kind][animId] - 1;
            }
        } catch (Exception e) {
            System.out.println("status:" + state);
            return false;
        }



        return true;
    }

    /**
     * dx is a speed, not a signed offset: facingLeft picks the direction. Vertical movement is
     * resolved first, so the horizontal checks use the updated posY.
     */
    void move(int dx, int dy) {

        if (dy > 0) {
            if (state == 7) { // hanging
                return;
            }
            // Both foot corners, each inset one pixel from the half-width edge, must miss every
            // platform mover and then find passable tiles before the fall continues.
            if (!checkCollisionWithActors(posX - (width >> 1) + 1, posY + dy) && !checkCollisionWithActors(posX + (width >> 1) - 1, posY + dy)) {
                if (checkTileFlag1(posX - (width >> 1) + 1, posY + dy) && checkTileFlag1(posX + (width >> 1) - 1, posY + dy)) {
                    posY += dy;
                    // State 3 keeps its own state while descending; any other state becomes
                    // falling.
                    if (state != 3) {
                        this.setState(9); // 下落
                    }
                } else {

                    // Snaps the feet to the top of the tile row reached: with tileHeight 16, posY
                    // 30 and dy 5, (35 / 16) * 16 gives 32.
                    posY = (short) (((posY + dy) / tileHeight) * tileHeight);// 落到地上
                    this.resetToIdle();
                }
            } else {
                this.resetToIdle();
            }
        } else if (dy < 0 && state != 7) {
            // Rising is not collision-checked.
            posY += dy; // 上升
        }

        // --- horizontal movement check
        if (dx != 0) {
            if (this.facingLeft) // -- moving to the left
            {
                // A head touching a tile with flag bit 3 starts hanging: the first contact snaps
                // posY and enters state 7, and later moves in state 7 only change posX.
                if (checkTileFlag3(posX, posY - height)) { // 头部顶到东西了
                    if (state != 7) {
                        posY = (short) ((((posY + dy) / tileWidth) * tileWidth + height) - 28);
                        this.setState(7);
                    } else {
                        posX += dx;
                    }
                    return;
                } else if (checkTileFlag2(posX - (width >> 1) - dx, posY - 2) && checkTileFlag2(posX - (width >> 1) - dx, posY - height)) {
                    posX -= dx;
                    stepCount++;
                    if (stepCount >= 8) {
                        stepCount = 0;
                    }

                } else {
                    // Places the actor one pixel right of the blocking tile: with tileWidth 16,
                    // posX 40, width 10 and dx 4, the edge 31 is in column 1, so posX becomes 32 +
                    // 5 + 1 = 38.
                    posX = (short) ((((posX - (width >> 1) - dx) / tileWidth) * tileWidth + tileWidth) + (width >> 1) + 1);
                    this.resetToIdle();
                }

            } else { // -- moving to the right
                if (checkTileFlag3(posX, posY - height)) {
                    if (state != 7) {
                        posY = (short) ((((posY + dy) / tileWidth) * tileWidth + height) - 28);
                        this.setState(7);
                    } else {
                        posX += dx;
                    }
                } else if (checkTileFlag2(posX + (width >> 1) + dx, posY - 2) && checkTileFlag2(posX + (width >> 1) + dx, posY - height)) {
                    posX += dx;
                    stepCount++;
                    if (stepCount >= 8) {
                        stepCount = 0;
                    }

                } else {
                    // With posX 40, width 10, dx 4 and tileWidth 16, the edge 49 is in column 3,
                    // so posX becomes 48 - 5 - 1 = 42, leaving the right edge one pixel short of
                    // the tile.
                    posX = (short) ((((posX + (width >> 1) + dx) / tileWidth) * tileWidth) - (width >> 1) - 1);
                    this.resetToIdle();
                }
            }

        }
    }    // -- note: ai should use the actor's state to change its behavior

    /**
     * Runs one tick of an enemy against the player; each case only changes state and facing and
     * never calls move.
     */
    public final static void updateBehavior(Actor player, Actor ai) {
        switch (ai.state) {
            case 0: // idle
                ai.setState(1);
                break;
            case 1: // patrol
                // Outside its patrol zone the enemy turns back toward its spawn point, facing left
                // when it is right of spawnX.
                if ((ai.posX > ai.spawnX + ai.range) || (ai.posX < ai.spawnX - ai.range)) { // out of range
                    ai.facingLeft = ai.posX > ai.spawnX;
                } else if (player.posX >= (ai.spawnX + ai.range) || player.posX <= (ai.spawnX - ai.range) || Math.abs(player.posY - ai.posY) >= 10) { // player is out of reach
                } else {

                    // A chase starts only with the player strictly inside the zone and less than
                    // 10 pixels away vertically.
                    ai.facingLeft = ai.posX > player.posX;
                    ai.setState(8);
                }
                break;
            case 8: // chase
                // The chase holds with the player within attackRange of the spawn point, edges
                // included, and at most 10 pixels away vertically, limits looser than those that
                // start it.
                if ((player.posX <= (ai.spawnX + ai.attackRange)) && (player.posX >= (ai.spawnX - ai.attackRange)) && Math.abs(player.posY - ai.posY) <= 10) {
                    ai.facingLeft = ai.posX - player.posX > 0;
                } else {
                    ai.setState(1); // lost sight of the player
                    break;
                }



                if (Actor.checkAttackHit(ai, player)) { // collides with player
                    ai.setState(4);
                }
                break;
            case 4: // attack
                // The first two ticks only count up; hitCounter returns to zero only after a hit
                // on frame 1, so the count then starts again.
                if ((++ai.hitCounter) < 3) {
                    return;
                }

                // Damage needs animation frame 1 and an open canHit; setState(6) has no effect on
                // a player already in state 5.
                if (Actor.checkAttackHit(ai, player) && ai.frameIndex == 1) {
                    ai.hitCounter = 0;
                    if (Actor.canHit) {
                        player.setState(6);
                        Actor.canHit = false;
                    }
                }
                break;
            case 6: // hurt
                if (ai.health <= 0) {
                    ai.setState(5);
                }
                break;
        }
    }

    /**
     * Tests the attacker's frame hitbox against the target's body box, centered on posX and
     * extending height pixels up from the feet, with a strict overlap so shared edges do not hit.
     * target.init() runs on every call.
     */
    public final static boolean checkAttackHit(Actor attacker, Actor target) {
        attacker.updateHitbox();
        target.init();
        // collision check
        return SpriteRenderer.intersects(
                attacker.hitboxX, attacker.hitboxY,
                attacker.hitboxW, attacker.hitboxH,
                (target.posX - (target.width >> 1)),
                target.posY - target.height,
                target.width, target.height);
    }

    /**
     * Returns false only for an existing tile whose flag bit 2 is clear; empty tiles, flags of -1
     * and failed lookups count as passable. Division truncates toward zero, so coordinates just
     * below zero still map to row or column 0.
     */
    protected static boolean checkTileFlag2(int layerX, int layerY) {
        // -- positions outside the map count as free
        try {
            GameCanvas.getGame();
            final short[] layerRow = TriEyeGame.getLevel().tiles[(layerY / TriEyeGame.getLevel().TH)];
            //-- get in which tile column this x coord is at
            short layerTile; //-- tile id in that specific layer
            if ((layerTile = layerRow[(layerX / TriEyeGame.getLevel().TW)]) == -1) //-- empty tile
            {
                return true;
            }
            if ((Assets.tileFlags[layerTile] == -1)) {
                return true;
            }
            if ((Assets.tileFlags[layerTile] >> 2 & 0x1) != 1) {
                return false;
            }

            return true;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Same lookup on flag bit 1; move needs it set for the feet to pass downward.
     */
    protected static boolean checkTileFlag1(int layerX, int layerY) {
        // -- positions outside the map count as free
        try {
            GameCanvas.getGame();
            final short[] layerRow = TriEyeGame.getLevel().tiles[(layerY / TriEyeGame.getLevel().TH)];
            //-- get in which tile column this x coord is at
            short layerTile; //-- tile id in that specific layer
            if ((layerTile = layerRow[(layerX / TriEyeGame.getLevel().TW)]) == -1) //-- empty tile
            {
                return true;
            }
            if ((Assets.tileFlags[layerTile] == -1)) {
                return true;
            }
            if ((Assets.tileFlags[layerTile] >> 1 & 0x1) != 1) {
                return false;
            }

            return true;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Same lookup on flag bit 0.
     */
    protected static boolean checkTileFlag0(int layerX, int layerY) {
        // -- positions outside the map count as free
        try {
            GameCanvas.getGame();
            final short[] layerRow = TriEyeGame.getLevel().tiles[(layerY / TriEyeGame.getLevel().TH)];
            //-- get in which tile column this x coord is at
            short layerTile; //-- tile id in that specific layer
            if ((layerTile = layerRow[(layerX / TriEyeGame.getLevel().TW)]) == -1) //-- empty tile
            {
                return true;
            }
            if (((Assets.tileFlags[layerTile] == -1))) {
                return true;
            }
            if ((Assets.tileFlags[layerTile] & 0x1) != 1) {
                return false;
            }



            return true;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Defaults are inverted here: empty tiles, flags of -1 and failed lookups return false, so
     * only an existing tile with bit 3 set returns true.
     */
    protected static boolean checkTileFlag3(int layerX, int layerY) {
        // -- positions outside the map never have this flag
        try {
            GameCanvas.getGame();
            final short[] layerRow = TriEyeGame.getLevel().tiles[(layerY / TriEyeGame.getLevel().TH)];
            //-- get in which tile column this x coord is at
            short layerTile; //-- tile id in that specific layer
            if ((layerTile = layerRow[(layerX / TriEyeGame.getLevel().TW)]) == -1) //-- empty tile
            {
                return false;
            }
            if (((Assets.tileFlags[layerTile] == -1))) {
                return false;
            }
            if ((Assets.tileFlags[layerTile] >> 3 & 0x1) != 1) {
                return false;
            }



            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only state 3 and falling return to idle, so landing or meeting a wall leaves other states,
     * such as hanging or attack, unchanged.
     */
    final void resetToIdle() {
        if (this.state == 3 || this.state == 9) {
            this.setState(0);
        }
    }

    /**
     * Each frame has four hitbox values starting at frameIndex * 4: x offset, y offset, width and
     * height, so frame 2 reads entries 8 to 11.
     */
    final void updateHitbox() {
        this.hitboxW = Assets.hitboxes[kind][animId][(frameIndex << 2) + 2];
        this.hitboxH = Assets.hitboxes[kind][animId][(frameIndex << 2) + 3];

        // Kind 0 uses the opposite facing sense from other kinds; the box either starts at posX
        // plus the offset or is reflected to end at posX minus it.
        if (kind == 0) {
            if (!this.facingLeft) {
                this.hitboxX = (short) (posX + Assets.hitboxes[kind][animId][(frameIndex << 2)]);
                this.hitboxY = (short) (posY + Assets.hitboxes[kind][animId][(frameIndex << 2) + 1]);
            } else {
                this.hitboxX = (short) (posX - Assets.hitboxes[kind][animId][(frameIndex << 2)] - hitboxW);
                this.hitboxY = (short) (posY + Assets.hitboxes[kind][animId][(frameIndex << 2) + 1]);
            }
        } else {

            if (this.facingLeft) {
                this.hitboxX = (short) (posX + Assets.hitboxes[kind][animId][(frameIndex << 2)]);
                this.hitboxY = (short) (posY + Assets.hitboxes[kind][animId][(frameIndex << 2) + 1]);
            } else {
                this.hitboxX = (short) (posX - Assets.hitboxes[kind][animId][(frameIndex << 2)] - hitboxW);
                this.hitboxY = (short) (posY + Assets.hitboxes[kind][animId][(frameIndex << 2) + 1]);
            }
        }

        // Applied after both branches, raising the box by half a tile height.
        this.hitboxY -= TriEyeGame.getLevel().TH >> 1; // Y是以角色的脚底为基准点
    }

    /**
     * Edges count as inside. Only movers passing Player2.isPlatformKind are tested, and the first
     * hit also moves this actor to 5 pixels below that box's top. With no hit, EffectPool.hitTest
     * decides.
     */
    private final boolean checkCollisionWithActors(int x, int y) {
        // Mover hitboxes are refreshed on every call, so the test follows their current frames.
        for (int i = 0; i < TriEyeGame.getLevel().movers.length; i++) {
            if (TriEyeGame.getLevel().movers[i] == null) {
                continue;
            }

            if (Player2.isPlatformKind(TriEyeGame.getLevel().movers[i].kind)) {
                TriEyeGame.getLevel().movers[i].updateHitbox();
                Actor e = TriEyeGame.getLevel().movers[i];
                if (x <= e.hitboxX + e.hitboxW && x >= e.hitboxX && y <= e.hitboxY + e.hitboxH && y >= e.hitboxY) {
                    posY = e.hitboxY + 5;
                    return true;
                }
            }

        }

        return EffectPool.hitTest(this, x, y);
    }
}
