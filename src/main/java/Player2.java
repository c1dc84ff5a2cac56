import javax.microedition.lcdui.Graphics;

public final class Player2 extends Actor { 

    private static int originX = 0;
    private static int originY = 0;
    public static int tutorialStage = 0;
    private int jumpIndex;
    private int offsetX;
    private int holdTicks;
    private byte moveDir;
    public static boolean loading = false;

    Player2(int x, int y) {
        super(0, x, y, 100, 0);
        this.saveOrigin();
    }

    final void init() {
        this.width = 20;
        this.height = 25;
    }

    final void render(Graphics g) {
        if (!this.removed && Level.lives >= 0) {
            super.render(g);
        }

        TriEyeGame.getLevel().paintHud(g, this.health);
        g.setClip(0, 0, GameCanvas.getGame().width, GameCanvas.getGame().height);

        if (Player2.loading) {
            g.setColor('\u0000');
            g.fillRect(0, 0, 240, 320);
            g.setColor(16777215);
            g.drawString("载入中...", 70, 100, 0);
        }
    }

    final void update() {
        switch (this.state) {
            case 0:
                this.advanceFrame(true);
                this.move(0, 2);
                this.saveOrigin();
                break;

            case 1:
                this.advanceFrame(true);
                this.move(8, 2);
                break;

            case 3:
                this.advanceFrame(true);
                int jumpDelta = speedTable[this.jumpIndex];
                this.move(this.offsetX, 0);
                this.move(0, jumpDelta);
                this.jumpIndex++;
                if (this.jumpIndex >= speedTable.length) {
                    this.setState(9);
                }
                break;

            case 2:
                this.advanceFrame(true);
                this.move(0, -speedTable[this.jumpIndex]);
                this.move(this.offsetX, 0);
                this.jumpIndex++;
                if (this.jumpIndex >= speedTable.length) {
                    this.setState(3);
                }
                break;

            case 4:
                this.advanceFrame(true);
                this.holdTicks++;
                if (this.holdTicks > 3) {
                    EffectPool.addShot(this);
                    this.setState(0);
                }
                break;
            
            case 5:
                boolean done;
                done = this.advanceFrame(false);

                this.stateTime++;
                if (this.stateTime > 5 && done) {
                    if (Level.lives >= 1) {
                        Level.lives--;
                        this.health = 100;
                        this.setState(0);
                    } else {
                        this.removed = true;
                    }
                }
                break;

            case 6:
                if (this.advanceFrame(false)) {
                    this.setState(0);
                }
                break;

            case 7:
                if (this.moveDir == 1) {
                    this.advanceFrame(true);
                    this.move(-6, 0);
                } else if (this.moveDir == 2) {
                    this.advanceFrame(true);
                    this.move(6, 0);
                }
                break;

            case 9:
                if (GameCanvas.getGame().heldAction == 3) {
                    this.facingLeft = true;
                    this.offsetX = 8;
                } else if (GameCanvas.getGame().heldAction == 4) {
                    this.facingLeft = false;
                    this.offsetX = 8;
                }
                this.advanceFrame(true);
                this.move(this.offsetX, 0);
                this.move(0, this.speedTable[0]);
                break;

            case 10:
                if (this.advanceFrame(false)) {
                    EffectPool.addJavelin(this);
                    this.setState(0);
                }
                break;
            default:
                break;
        }

        this.posX = (short)Math.max(this.posX - (this.width >> 1), TriEyeGame.getLevel().cameraX);
        this.posX = (short)(Math.min(this.posX + this.width, TriEyeGame.getLevel().cameraX + TriEyeGame.getLevel().viewWidth) - (this.width >> 1));
        if (this.posY - this.height > TriEyeGame.getLevel().mapRows << 4) {
            this.removed = true;
        }

        if (Level.currentLevel == 0 && this.originX > 920 && this.originY > 620) {
            if (Level.score >= TriEyeGame.getLevel().goldTotal) {
                Level.lives++;
                Level.score = 0;
            }

            GameCanvas.getGame().switchScreen(13);
        } else if (Level.currentLevel == 1 && Actor.bossDefeated) {
            if (Level.score >= TriEyeGame.getLevel().goldTotal) {
                Level.lives++;
                Level.score = 0;
            }

            GameCanvas.getGame().switchScreen(13);
        } else if (Level.currentLevel == 2 && this.originY > 220 && this.originX > 416 && this.originY < 270 && this.originX < 440) {
            if (Level.score >= TriEyeGame.getLevel().goldTotal) {
                Level.lives++;
                Level.score = 0;
            }

            GameCanvas.getGame().switchScreen(13);
        } else if (Level.currentLevel == 3 && Actor.bossDefeated) {
            if (Level.score >= TriEyeGame.getLevel().goldTotal) {
                Level.lives++;
                Level.score = 0;
            }

            GameCanvas.getGame().switchScreen(13);
        } else if (Level.currentLevel == 4 && this.originX > 460 && this.originY < 90) {
            if (Level.score >= TriEyeGame.getLevel().goldTotal) {
                Level.lives++;
                Level.score = 0;
            }

            GameCanvas.getGame().switchScreen(13);
        } else if (Level.currentLevel == 5 && Actor.bossDefeated) {
            if (Level.score >= TriEyeGame.getLevel().goldTotal) {
                Level.lives++;
                Level.score = 0;
            }

            GameCanvas.getGame().switchScreen(13);
        } else if (Level.currentLevel == 0 && this.originX >= 20 && this.tutorialStage == 0) {
            GameCanvas.getGame().switchScreen(17);
        } else if (Level.currentLevel == 0 && this.originX >= 250 && this.tutorialStage == 1) {
            GameCanvas.getGame().switchScreen(18);
        } else if (Level.currentLevel == 0 && this.originX >= 305 && this.tutorialStage == 2) {
            GameCanvas.getGame().switchScreen(19);
        } else if (Level.currentLevel == 0 && this.originY <= 100 && this.originX <= 145 && this.tutorialStage == 3) {
            GameCanvas.getGame().switchScreen(20);
        }
    }

    final void handleInput() {
        switch (this.state) {
            case 0:
                if (GameCanvas.getGame().action == 1) {
                    this.offsetX = 0;
                    this.setState(2);
                } else if (GameCanvas.getGame().action == 3) {
                    this.facingLeft = true;
                    this.setState(1);
                } else if (GameCanvas.getGame().action == 4) {
                    this.facingLeft = false;
                    this.setState(1);
                } else if (GameCanvas.getGame().action == 5) {
                    this.holdTicks = 0;
                    this.setState(4);
                } else if (GameCanvas.getGame().action == 9) {
                    this.facingLeft = true;
                    this.offsetX = 8;
                    this.setState(2);
                } else if (GameCanvas.getGame().action == 8) {
                    this.facingLeft = false;
                    this.offsetX = 8;
                    this.setState(2);
                } else if (GameCanvas.getGame().action == 10) {
                    this.setState(10);
                }
                break;

            case 1:
                if (GameCanvas.getGame().action == 1) {
                    this.offsetX = 8;
                    this.setState(2);
                } else if (GameCanvas.getGame().action == 0) {
                    this.setState(0);
                }
                break;

            case 2:
                if (GameCanvas.getGame().action == 3) {
                    this.facingLeft = true;
                    this.offsetX = 8;
                } else if (GameCanvas.getGame().action == 4) {
                    this.facingLeft = false;
                    this.offsetX = 8;
                }
                if (GameCanvas.getGame().action == 10) {
                    this.setState(10);
                }
                if (GameCanvas.getGame().action == 5) {
                    this.holdTicks = 0;
                    this.setState(4);
                }
                break;

            case 3:
                if (GameCanvas.getGame().action == 3) {
                    this.facingLeft = true;
                } else if (GameCanvas.getGame().action == 4) {
                    this.facingLeft = false;
                }
                if (GameCanvas.getGame().action == 10) {
                    this.setState(10);
                }
                if (GameCanvas.getGame().action == 5) {
                    this.holdTicks = 0;
                    this.setState(4);
                }
                break;

            case 7:
                if (GameCanvas.getGame().action == 3) {
                    this.posX -= 9;
                    this.moveDir = 1;
                    this.facingLeft = true;
                } else if (GameCanvas.getGame().action == 4) {
                    this.posX += 9;
                    this.moveDir = 2;
                    this.facingLeft = false;
                } else if (GameCanvas.getGame().action == 2) {
                    this.posY += 10;
                    this.setState(1);
                } else if (GameCanvas.getGame().action == 0) {
                    this.moveDir = 0;
                }
                break;

            case 9:
                if (GameCanvas.getGame().action == 3) {
                    this.facingLeft = true;
                    this.offsetX = 8;
                } else if (GameCanvas.getGame().action == 4) {
                    this.facingLeft = false;
                    this.offsetX = 8;
                } else if (GameCanvas.getGame().action == 0) {
                    this.offsetX = 0;
                }
                break;

            case 4:
                GameCanvas.getGame();
                break;

            default:
                break;
        }
    }

    final void onStateEnter() {
        switch (this.state) {
            case 0:
            case 1:
                return;

            case 2:
                this.jumpIndex = 0;
                return;

            case 3:
                this.jumpIndex = 0;
                return;

            case 6:
                this.health -= 10;
                if (this.health <= 0) {
                    this.setState(5);
                }
                return;

            case 9:
                this.offsetX = 0;
                return;

            default:
                break;
        }
    }

    private final void saveOrigin() {
        this.originX = this.posX;
        this.originY = this.posY;
    }

    public final boolean isJumping() {
        if (this.state == 3 || this.state == 9) {
            return true;
        }
        return false;
    }

    public static final boolean isPlatformKind(int kind) {
        if (kind == 1 || kind == 9) {
            return true;
        }
        return false;
    }
}
