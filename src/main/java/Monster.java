import javax.microedition.lcdui.Graphics;

public final class Monster extends Actor {
    private int speed;
    private Mover[] shots;
    private Mover[] effects;

    Monster(int animId, int x, int y, int health, int range, int speedConst) {
        super(animId, x, y, health, range);
        this.width = 29;
        this.height = 29;
        this.speed = speedConst;
        this.shots = new Mover[3];
        this.effects = new Mover[3];
    }

    final void render(Graphics g) {
        super.render(g);
        for (int i = 0; i < this.shots.length; i++) {
            if (this.shots[i] != null) {
                this.shots[i].render(g);
            }
        }
        for (int i = 0; i < this.effects.length; i++) {
            if (this.effects[i] != null) {
                this.effects[i].render(g);
            }
        }
    }

    final void update() {
        Monster m = this;

        if (Assets.isSuspended()) {
            return;
        }
        Actor target = TriEyeGame.getLevel().hero;
        switch (this.kind) {
            case 2:
            case 3:
            case 32:
            case 36:
            case 41:
            case 42:
                Actor.updateBehavior(TriEyeGame.getLevel().hero, this);
                break;

            case 35:
                switch (m.state) {
                    case 4:
                        m.facingLeft = m.posX > target.posX;
                        m.spawnShot(m.posX, m.posY, m.facingLeft);
                        m.stateTime = 0;
                        if (target.posX > m.spawnX + m.range
                                || target.posX < m.spawnX - m.range
                                || Math.abs(target.posY - m.posY) > 10) {
                            m.setState(0);
                        }
                        break;

                    case 6:
                        if (m.health <= 0) {
                            Actor.bossDefeated = true;
                            m.setState(5);
                        }
                        break;

                    default:
                        m.stateTime = m.stateTime + '\u0001';
                        if (target.posX < m.spawnX + m.range
                                && target.posX > m.spawnX - m.range
                                && Math.abs(target.posY - m.posY) < 10) {
                            if (m.stateTime > 20) {
                                m.facingLeft = m.posX > target.posX;
                                m.stateTime = 0;
                                m.setState(4);
                            }
                        }
                        break;
                }
                break;

            case 33:
            case 34:
                switch (m.state) {
                    case 4:
                        System.out.println("hahaahaha");
                        m.facingLeft = m.posX > target.posX;
                        m.spawnShot(m.posX, m.posY, m.facingLeft);
                        m.stateTime = 0;
                        if (target.posX > m.spawnX + m.range
                                || target.posX < m.spawnX - m.range
                                || Math.abs(target.posY - m.posY) > 10) {
                            m.setState(0);
                        }
                        break;

                    case 6:
                        if (m.health <= 0) {
                            m.setState(5);
                        }
                        break;

                    default:
                        m.stateTime = m.stateTime + '\u0001';
                        if (target.posX < m.spawnX + m.range
                                && target.posX > m.spawnX - m.range
                                && Math.abs(target.posY - m.posY) < 10) {
                            if (m.stateTime > 20) {
                                m.facingLeft = m.posX > target.posX;
                                m.stateTime = 0;
                                m.setState(4);
                            }
                        }
                        break;
                }
                break;

            case 37:
                switch (m.state) {
                    case 4:
                        m.facingLeft = m.posX > target.posX;

                        for (int i = 0; i < m.effects.length; i++) {
                            if (m.effects[i] == null) {
                                m.effects[i] = new Mover(39, m.posX, m.posY, 6, m.facingLeft);
                                break;
                            }
                        }

                        m.stateTime = 0;
                        if (target.posX > m.spawnX + m.range
                                || target.posX < m.spawnX - m.range
                                || Math.abs(target.posY - m.posY) > 10) {
                            m.setState(0);
                        }
                        break;

                    case 6:
                        if (m.health <= 0) {
                            Actor.bossDefeated = true;
                            m.setState(5);
                        }
                        break;

                    default:
                        m.facingLeft = true;
                        m.stateTime = m.stateTime + '\u0001';
                        if (target.posX < m.spawnX + m.range
                                && target.posX > m.spawnX - m.range
                                && Math.abs(target.posY - m.posY) < 10) {
                            if (m.stateTime > 20) {
                                m.facingLeft = m.posX > target.posX;
                                m.stateTime = 0;
                                m.setState(4);
                            }
                        }
                        break;
                }
                break;

            case 31:
                switch (this.state) {
                    case 5:
                        Actor.bossDefeated = true;
                        System.out.println("ok" + Actor.bossDefeated);
                        if (this.advanceFrame(false)) {
                            this.removed = true;
                        }
                        break;

                    case 6:
                        if (this.health <= 0) {
                            this.setState(5);
                        }
                        break;

                    default:
                        this.advanceFrame(true);
                        if (this.facingLeft) {
                            this.posX = this.posX - 7;
                        } else {
                            this.posX = this.posX + 7;
                        }
                        // patrol within 72 pixels of the spawn point
                        if (this.posX > this.spawnX + 72 || this.posX < this.spawnX - 72) {
                            this.facingLeft = this.spawnX - this.posX < 0;
                        }
                        this.stateTime = this.stateTime + '\u0001';
                        if (this.stateTime > 25) {
                            if (Actor.checkAttackHit(this, TriEyeGame.getLevel().hero)) {
                                this.stateTime = 0;
                                target.health -= 40;
                                target.setState(6);
                            }
                        }

                        if (target.state == 4) {
                            this.updateHitbox();
                            target.updateHitbox();

                            if (SpriteRenderer.intersects(this.hitboxX, this.hitboxY, this.hitboxW, this.hitboxH, 
                                    target.hitboxX, target.hitboxY, target.hitboxW, target.hitboxH)) {
                                this.setState(6);
                            }
                        }
                        break;
                }
                break;

            default:
                break;
        }

        switch (this.state) {
            case 0:
                this.move(0, 2);
                break;

            case 1:
            case 8:
                this.advanceFrame(true);
                this.move(this.speed, 2);
                break;

            case 4:
                if (this.advanceFrame(false)) {
                    this.setState(8);
                }
                break;

            case 5:
                if (this.animId == -1) {
                    this.removed = true;
                } else if (this.advanceFrame(false)) {
                    this.removed = true;
                }
                break;

            case 6:
                if (this.advanceFrame(false)) {
                    this.setState(0);
                }
                break;

            case 9:
                this.move(0, 10);
                break;

            default:
                break;
        }

        this.updateShots();
        this.updateEffects();
    }

    final void onStateEnter() {
        switch (this.state) {
            case 6:
                this.health -= 10;
                break;

            default:
                break;
        }
    }

    final void move(int dx, int dy) {
        if (dy > 0) {
            if (Actor.checkTileFlag3(this.posX, this.posY + dy)) {
                this.posX = (this.posX / 16 << 4) + 8;
                if (this.state == 7) {
                    this.posY += dy;
                } else {
                    this.setState(7);
                }
                return;
            }
            if (!Actor.checkTileFlag1(this.posX - (this.width >> 1), this.posY + dy)
                    || !Actor.checkTileFlag1(this.posX + (this.width >> 1), this.posY + dy)) {
                this.posY = (short) ((this.posY + dy) / 16 << 4);
                this.resetToIdle();
            } else {
                this.posY += dy;
                if (this.state != 3) {
                    this.setState(9);
                }
            }
        } else if (dy < 0) {
            if (Actor.checkTileFlag3(this.posX, this.posY + dy - this.height)) {
                this.posX = (this.posX / 16 << 4) + 8;
                if (this.state == 7) {
                    this.posY += dy;
                } else {
                    this.setState(7);
                }
                return;
            }
            if (this.state != 7) {
                if (Actor.checkTileFlag0(this.posX - (this.width >> 1), this.posY + dy - this.height)
                        && Actor.checkTileFlag0(this.posX + (this.width >> 1), this.posY + dy - this.height)) {
                    this.posY += dy;
                } else {
                    this.posY = (short) (((this.posY + dy - this.height) / 16 << 4) + 16 + this.height);
                }
            }
        }

        if (dx != 0) {
            if (this.facingLeft) {
                if (!Actor.checkTileFlag2(this.posX - (this.width >> 1) - dx, this.posY - 2)
                        || !Actor.checkTileFlag2(this.posX - (this.width >> 1) - dx, this.posY - this.height)) {
                    this.posX = (short) (((this.posX - (this.width >> 1) - dx) / 16 << 4) + 16 + (this.width >> 1));
                    this.resetToIdle();
                } else if (Actor.checkTileFlag1(this.posX - (this.width >> 1) - dx, this.posY + (this.height >> 1))) {
                    this.facingLeft = this.posX - this.spawnX > 0;
                } else {
                    this.posX = this.posX - dx;
                }
            } else {
                if (!Actor.checkTileFlag2(this.posX + (this.width >> 1) + dx, this.posY - 2)
                        || !Actor.checkTileFlag2(this.posX + (this.width >> 1) + dx, this.posY - this.height)) {
                    this.posX = (short) (((this.posX + (this.width >> 1) + dx) / 16 << 4) - (this.width >> 1));
                    this.resetToIdle();
                } else if (Actor.checkTileFlag1(this.posX + (this.width >> 1) + dx, this.posY + (this.height >> 1))) {
                    this.facingLeft = this.posX - this.spawnX > 0;
                } else {
                    this.posX = this.posX + dx;
                }
            }
        }
    }

    private final void spawnShot(int x, int y, boolean dir) {
        if (Assets.isSuspended()) {
            return;
        }
        for (int i = 0; i < this.shots.length; i++) {
            if (this.shots[i] == null) {
                this.shots[i] = new Mover(7, x, y, 6, dir);
                return;
            }
        }
    }

    private final void updateShots() {
        for (int i = 0; i < this.shots.length; i++) {
            if (this.shots[i] != null) {
                this.shots[i].update();
                if (this.shots[i].removed) {
                    this.shots[i] = null;
                }
            }
        }
    }

    private final void updateEffects() {
        for (int i = 0; i < this.effects.length; i++) {
            if (this.effects[i] != null) {
                this.effects[i].update();
                if (this.effects[i].removed) {
                    this.effects[i] = null;
                }
            }
        }
    }

}
