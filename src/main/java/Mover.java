/*
 * Gives each level object built from a map entry its per-kind behaviour: exit flag, pickups,
 * platforms, hazards and shots. update branches on kind, and for some kinds on state. It reads and
 * changes the level's hero directly, and for kinds 5 and 43 also the level's enemies. An object
 * ends by setting removed, and Level.updateWorld then nulls its slot in the same update.
 * Construction needs TriEyeGame.getLevel() to return the level being loaded, since the id is taken
 * from its idCounter.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 关卡中的可移动物体。
 */
public final class Mover extends Actor {
	/** 存储移动速度 */
	private byte speed;
	/** 对象编号 */
	private int id;
	/** 计时器 */
	private int timer;

	/**
	 * Constructor
	 */
	public Mover(int kind, int x, int y, int speed, boolean facingLeft) {
		super(kind, x, y, 0, 0);
		// Ids come from the level counter. supportHero and kind 9 compare them with
		// hero.standingOnId to track which object the hero stands on.
		this.id = TriEyeGame.getLevel().idCounter;
		++TriEyeGame.getLevel().idCounter;
		this.facingLeft = facingLeft;
		this.speed = (byte) speed;
		this.health = 200;
		
		// Fills the hitbox fields at once, so checks made before the first update see a hitbox.
		updateHitbox();
	}

	/** 绘制可移动物体 */
	final void render(Graphics g) {
		super.render(g);
	}

	/** 更新可移动物体 */
	final void update() {
		Mover enemy;
		switch (this.kind) {
		// Exit flag. In state 0 it carries the hero like a platform until touched, then waits 10
		// updates in state 1. In state 3 it calls move(0, 16) each update until it leaves a tile
		// with flag 1 or leaves range. States not listed, such as 8, count past 50 and then return
		// it to spawn in state 0.
		case 1: {
			switch (this.state) {
			default: {
				++this.stateTime;
				if (this.stateTime > 50) {
					this.posX = this.spawnX;
					this.posY = this.spawnY;
					this.setState(0);
					return;
				}
				break;
			}
			case 1: {
				++this.stateTime;
				if (this.stateTime > 10) {
					this.setState(3);
					return;
				}
				break;
			}
			case 3: {
				this.move(0, 16);
				if (!Actor.checkTileFlag1(this.posX, this.posY)) {
					// Negated spawn coordinates keep it off the map, while spawnX and spawnY
					// remain for the later reset.
					this.posX = -this.spawnX;
					this.posY = -this.spawnY;
					this.setState(8);
				}
				if (!SpriteRenderer.isPointInRange(this.posX, this.posY)) {
					this.posX = -this.spawnX;
					this.posY = -this.spawnY;
					this.setState(8);
					return;
				}
				break;
			}
			case 0: {
				this.supportHero();
				if (Actor.checkAttackHit(this, TriEyeGame.getLevel().hero)) {
					this.setState(1);
					return;
				}
				break;
			}
			}
			break;
		}
		// Walker. It moves by speed and turns back toward spawn once more than 72 px away: spawnX
		// 100 and posX 173 give 100 - 173 < 0, so it faces left. It hits the hero at most once per
		// 10 updates. While the hero is in state 4 and their hitboxes overlap, it enters state 5
		// and is removed when advanceFrame(false) returns true.
		case 4: {
			enemy = this;
			switch (enemy.state) {
			case 5: {
				if (enemy.advanceFrame(false)) {
					enemy.removed = true;
					return;
				}
				break;
			}
			default: {
				enemy.advanceFrame(true);
				if (enemy.facingLeft) {
					enemy.posX -= enemy.speed;
				} else {
					enemy.posX += enemy.speed;
				}
				if (enemy.posX > enemy.spawnX + 72 || enemy.posX < enemy.spawnX - 72) {
					enemy.facingLeft = (enemy.spawnX - enemy.posX < 0);
				}
				++enemy.stateTime;
				if (enemy.stateTime > 10 && Actor.checkAttackHit(enemy, TriEyeGame.getLevel().hero)) {
					enemy.stateTime = 0;
					TriEyeGame.getLevel().hero.setState(6);
				}
				if (TriEyeGame.getLevel().hero.state == 4) {
					enemy.updateHitbox();
					TriEyeGame.getLevel().hero.updateHitbox();
					if (SpriteRenderer.intersects(enemy.hitboxX, enemy.hitboxY, enemy.hitboxW, enemy.hitboxH,
							TriEyeGame.getLevel().hero.hitboxX, TriEyeGame.getLevel().hero.hitboxY,
							TriEyeGame.getLevel().hero.hitboxW, TriEyeGame.getLevel().hero.hitboxH)) {
						enemy.setState(5);
					}
				}
				break;
			}
			}
			return;
		}
		// Shot. It leaves range or touches an enemy, which then gets state 6. The loop does not
		// stop at the first hit, so one update can hit several enemies.
		case 5: {
			this.advanceFrame(true);
			enemy = this;
			if (this.facingLeft) {
				enemy.posX -= enemy.speed;
			} else {
				enemy.posX += enemy.speed;
			}
			if (!SpriteRenderer.isPointInRange(enemy.posX, enemy.posY)) {
				enemy.removed = true;
			}
			for (int i = 0; i < TriEyeGame.getLevel().enemies.length; ++i) {
				if (TriEyeGame.getLevel().enemies[i] != null
						&& Actor.checkAttackHit(enemy, TriEyeGame.getLevel().enemies[i])) {
					TriEyeGame.getLevel().enemies[i].setState(6);
					enemy.removed = true;
				}
			}
			return;
		}
		case 6: {
			// Touching the hero removes this object and starts the exit flag's state-1 wait and
			// drop.
			if (Actor.checkAttackHit(this, TriEyeGame.getLevel().hero)) {
				this.removed = true;
				if (TriEyeGame.getLevel().exitFlag != null) {
					TriEyeGame.getLevel().exitFlag.setState(1);
					return;
				}
			}
			break;
		}
		case 7: {
			
			this.advanceFrame(true);
			this.patrol();
			return;
		}
		case 9: {
			// Moving platform: 2 px per update, turning once more than 16 px from spawn, and
			// carrying the hero by the same step.
			int step;
			if (this.facingLeft) {
				step = -2;
			} else {
				step = 2;
			}
			if (Actor.checkAttackHit(this, TriEyeGame.getLevel().hero)) {
				// The hero counts as standing when its y is above hitboxY + 10; it is then snapped
				// to hitboxY + 2.
				if (this.hitboxY + 10 > TriEyeGame.getLevel().hero.posY) {
					// State 0 is set only on first contact; leaving resets standingOnId to -1.
					if (TriEyeGame.getLevel().hero.standingOnId != this.id) {
						TriEyeGame.getLevel().hero.setState(0);

					}
					TriEyeGame.getLevel().hero.standingOnId = this.id;
					TriEyeGame.getLevel().hero.posY = this.hitboxY + 2;
					TriEyeGame.getLevel().hero.posX += step;

				} else if (TriEyeGame.getLevel().hero.standingOnId == this.id) {
					TriEyeGame.getLevel().hero.standingOnId = -1;
					TriEyeGame.getLevel().hero.setState(9);
				}
				
			} else if (TriEyeGame.getLevel().hero.standingOnId == this.id) {
				TriEyeGame.getLevel().hero.standingOnId = -1;				
			}
			
			this.posX += step;
			if (this.posX > this.spawnX + 16 || this.posX < this.spawnX - 16) {
				this.facingLeft = (this.spawnX - this.posX < 0);
			}
			return;
		}
		case 44:{
			this.advanceFrame(true);
			if (Actor.checkAttackHit(this, TriEyeGame.getLevel().hero)) {
				this.removed = true;
				 // Health pickup: touching restores the hero to 100 regardless of the current
				 // value.
				 TriEyeGame.getLevel().hero.health = 100; 
			
			}
			return;
		
		}
		case 14:{
			this.advanceFrame(true);
			return;
		}
		case 8:
		case 15:
		case 16:
		case 17:{
			return;
		}
		case 24:{
			Actor hero;
            switch (this.state) {
                case 0:{
                hero =TriEyeGame.getLevel().hero;
                    // Triggers when the hero is within 16 px horizontally and above this object or
                    // less than 112 px below it.
                    if (hero.posY < this.posY + 112 && hero.posX > this.posX - 16 && hero.posX < this.posX +16) {
                        this.setState(1);
                    }
                    break;
                }
                case 1:{
                    if (Actor.checkAttackHit(this, TriEyeGame.getLevel().hero)) {
                        this.removed = true;
                        TriEyeGame.getLevel().hero.setState(6);
                        return;
                    }
                    this.posY += this.speed;
                    // The falling object is removed once it reaches a position where tile flag 1
                    // fails.
                    if (!Actor.checkTileFlag1(this.posX, this.posY)) {
                        this.removed = true;
                    }
                    break;
                }
            }
            break;
			}
		case 22:{
			this.supportHero();
			return;
		}
		case 11:{
			this.advanceFrame(true);
			
			if (Actor.checkAttackHit(this, TriEyeGame.getLevel().hero)) {
				this.removed = true;
				// Each kind-11 pickup adds 1 to score; Level.goldTotal counts these at load.
				++Level.score;
				
			}
			
			return;
		}
		default:{
			break;
		}
		case 39:{
		
			this.advanceFrame(true);
			
			this.patrol();
		break;
		}	
		case 23:{
			enemy=this;
			// The animation advances on every other update. Because stateTime resets to 0 after a
			// hit and must exceed 15, the hero is hit at most once per 16 updates.
			if (enemy.stateTime % 2 == 0) {
				this.advanceFrame(true);
			}
			++enemy.stateTime;
			if (enemy.stateTime > 15 && Actor.checkAttackHit(enemy, TriEyeGame.getLevel().hero)) {
				enemy.stateTime = 0;
				TriEyeGame.getLevel().hero.setState(6);
				return;
			}
			break;
		}
		case 46:{
			enemy=this;
			 ++enemy.stateTime;
	            // Kinds 45 and 46 behave identically: at most once per 6 updates, the hero goes to
	            // state 9 and is pushed 20 px down.
	            if (enemy.stateTime > 5 && Actor.checkAttackHit(enemy, TriEyeGame.getLevel().hero)) {
	            	enemy.stateTime = 0;
	                TriEyeGame.getLevel().hero.setState(9);
	                TriEyeGame.getLevel().hero.posY +=20;
	                return;          	                
	            }
	         break;
		}
		case 45:{
			enemy=this;
			++enemy.stateTime;
            if (enemy.stateTime > 5 && Actor.checkAttackHit(enemy, TriEyeGame.getLevel().hero)) {
            	enemy.stateTime = 0;
                TriEyeGame.getLevel().hero.setState(9);
                TriEyeGame.getLevel().hero.posY +=20;
                return;          	                
            }
         break;
		}
		

		case 43:
			enemy = this;
		 switch (enemy.state) {
         case 0: {
        	 boolean hit = false;
        	 for (int i = 0; i < TriEyeGame.getLevel().enemies.length; ++i) {
                 if (TriEyeGame.getLevel().enemies[i] != null && Actor.checkAttackHit(enemy, TriEyeGame.getLevel().enemies[i])) {
                     TriEyeGame.getLevel().enemies[i].setState(6);
                     enemy.removed = true;
                     hit = true;
                 }
             }
              if (hit) {
                 return;
             }
            if (enemy.facingLeft) {
                enemy.posX -= enemy.speed;
            }
            else {
                enemy.posX += enemy.speed;
            }
            // Reads as (front edge off flag 2 and facing left) or (front edge off flag 2 and
            // facing right). The front edge is the hitbox's left side when facing left and its
            // right side otherwise, and state 1 stops the shot.
            if (!Actor.checkTileFlag2(enemy.hitboxX, enemy.posY) && enemy.facingLeft || !Actor.checkTileFlag2(enemy.hitboxX + enemy.hitboxW, enemy.posY) && !enemy.facingLeft) {
                enemy.timer = 0;
                enemy.setState(1);
            }
            if (!SpriteRenderer.isPointInRange(enemy.posX, enemy.posY)) {
                enemy.removed = true;
                return;
            }
            break;
        }
        case 1: {
            ++enemy.timer;
            // After stopping, the shot stays 50 updates and is then removed.
            if (enemy.timer > 50) {
                enemy.removed = true;
                break;
            }
            break;
        }
    }
			break;

		}

	}

	/**
	 * Shared by kinds 7 and 39. The object moves by speed and is removed outside the extended
	 * range. Touching the hero costs 15 health, puts the hero in state 6 and removes the object.
	 */
	private final void patrol() {
		if (this.facingLeft) {
			this.posX -= this.speed;
		} else {
			this.posX += this.speed;
		}
		if (!SpriteRenderer.isPointInExtendedRange(this.posX, this.posY)) {
			this.removed = true;
		}
		if (Actor.checkAttackHit(this, TriEyeGame.getLevel().hero)) {
			TriEyeGame.getLevel().hero.health -= 15;			
			TriEyeGame.getLevel().hero.setState(6);
			this.removed = true;
		}
	}

	/**
	 * Static platform for kinds 1 and 22, using the same standing test as kind 9 but without
	 * moving. State 0 is set only when the hero lands here while jumping, not on every update it
	 * stands.
	 */
	private final void supportHero() {
		if (Actor.checkAttackHit(this, TriEyeGame.getLevel().hero)) {
			if (this.hitboxY  + 10> TriEyeGame.getLevel().hero.posY) {
				if (TriEyeGame.getLevel().hero.standingOnId != this.id
                        && TriEyeGame.getLevel().hero.isJumping()) {
					TriEyeGame.getLevel().hero.setState(0);
					
				}
				TriEyeGame.getLevel().hero.standingOnId = this.id;
				TriEyeGame.getLevel().hero.posY = this.hitboxY + 2;
				TriEyeGame.getLevel().hero.posX += 0;
			} else if (TriEyeGame.getLevel().hero.standingOnId == this.id) {
				TriEyeGame.getLevel().hero.standingOnId = -1;
				TriEyeGame.getLevel().hero.setState(9);
			}
			
		} else if (TriEyeGame.getLevel().hero.standingOnId == this.id) {
			TriEyeGame.getLevel().hero.standingOnId = -1;
		}
		this.posX += 0;
		if (this.posX > this.spawnX + 16 || this.posX < this.spawnX - 16) {
			this.facingLeft = (this.spawnX - this.posX < 0);
		}
	}
}
