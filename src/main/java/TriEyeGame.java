/*
 * Drives the whole game from one canvas, keyed on sceneId: update advances timers and the level,
 * render draws the current scene and then the frame image, and onAction turns super.action into
 * scene changes. Control runs from the logos to the main menu, through the level loader (4) into
 * play (3), or first into the intro story (14) when level 0 loads; a finished level goes through
 * its dialog (13) and the closing wipe (7) to the next loader or, after level 5, to the ending.
 * Level.currentLevel, Level.lives, stage and the shared dialog are the state the scenes hand to
 * each other. saveProgress and loadProgress carry level and lives through the inherited saveData
 * array, and touches on fixed areas are turned into key presses.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

/**
 * The whole game runs on one canvas as a scene machine: sceneId selects what update, render and
 * onAction do, and only switchScreen changes it. Scenes: -1, 0 and 1 logos, 2 main menu, 3 play, 4 level
 * loader, 6 game-over picture, 7 closing wipe, 8 sound, 9 about, 10 help, 11 pause menu, 12
 * yes/no, 13 level dialog, 14 intro story, 15 ending, 16 dialog before game over, 17 to 21 dialogs
 * over the game, 22 continue prompt.
 */
public final class TriEyeGame extends GameCanvas {
    /**
     * Drawn over every scene at the end of render, with its bottom edge at y 320; it stays null if
     * /image/anj.png cannot be read, because the constructor swallows the IOException.
     */
    private static Image frameImage;
    /**
     * Starts at 0 and is set only by switchScreen, as its last step, so every switchScreen case
     * still sees the old id while it loads.
     */
    private int sceneId;
    /**
     * Shared by all instances; grows by one on every action 5 in scenes 17 to 20, including
     * presses that only turn a dialog page.
     */
    private static int clearCount = 0;
    /**
     * The three logo images are loaded by switchScreen(-1) and dropped when the main menu opens.
     */
    private Image  logoImage;
    private Image logoOneImage;
    private Image logoTwoImage;
    /**
     * Pixels the ending text has moved up; update adds one per tick in scene 15, and leaving the
     * ending sets it back to 0.
     */
    private int creditScroll = 0;
    /**
     * Replaced with a new Level on each level-loader update; null until scene 4 first updates, and
     * scenes 3, 7, 11 and 17 to 21 paint it.
     */
    private static Level stage;
    /**
     * Shared by both wipes: scene 7 starts it at 0 and adds 8 per frame until it passes half the
     * width, and play subtracts 8 per frame from wherever it was left, so the border opens again.
     */
    private int wipeOffset;
    private boolean needsClear = true;
    /**
     * Set by the pause menu's last row so that yes on the yes/no box stops the game instead of
     * going to the main menu; answering no clears it.
     */
    private boolean exitPending = false;
    private MidiPlayer sound = new MidiPlayer();
    MidiPlayer musicPlayer;
    /**
     * Set on the sound screen; each music call in this class checks it first.
     */
    private boolean soundOn = true;
    /**
     * Cursor of the yes/no box (0 or 1), also moved by the sound screen; switchScreen never resets
     * it, so the yes/no cursor opens where it was last left.
     */
    private int menuIndex = 0;
    /**
     * Counts across all three logo scenes without being reset, so from a cold start scene -1 ends
     * at tick 31, scene 0 at 61 and scene 1 at 91; a key that skips a logo leaves the count
     * running.
     */
    private int frameTick = 0;
    /**
     * While true, render draws only the loading text; it is set around slow loads and cleared
     * before switchScreen returns.
     */
    private boolean showLoadingText = false;
    /**
     * 0 while the intro figures may be drawn; any action during play sets it to 1, and loading
     * level 0 sets it back to 0.
     */
    private int phase = 0;
    private int phaseTimer = 0;
    /**
     * Horizontal position of the intro background, stepping from the width down by 2 and wrapping
     * back to the width; the intro figures appear when it first falls to fixed thresholds.
     */
    private int scrollX;
    /**
     * These three latches are only ever set to true in this class, so once a figure has appeared
     * it keeps appearing after scrollX wraps.
     */
    private boolean showFirstFigure = false;
    private boolean showThirdFigure = false;
    private boolean showSecondFigure = false;
    private int previousScene;
    /**
     * One text view reused by scenes 9, 10, 13, 16 and 17 to 21; each of their switchScreen cases
     * replaces it with a new view.
     */
    private WrappedTextView dialog;
    private static String[] tutorialTexts = {
            "用方向键或2468键可以控制主角的移动，按1，3键可以实现斜方向的跳跃。按中间键或5键可以通过三眼发射子弹攻击敌人。",
            "遇到跳不上去的时候时，可以尝试用9键召唤神鹰标枪扎在障碍物上作支撑。蝙蝠只能近身攻击最好躲开！",
            "如果能吃到一关内所有的金币，在过关时会额外得到一条生命的奖励。",
            "这种台阶比较特殊，如果在上面待久了就会下落，要尽快通过这里！",
            ""
    };

    Image menuImage ;
    /**
     * Only its length, six, is used: it sizes the label array handed to OptionMenu, and onAction
     * handles menu answers 0 to 5.
     */
    private int[] menuOrder = {2, 7, 0, 3, 4, 1};
    private OptionMenu menu;
    Image aboutImage;
    Image helpImage;

    private Image handImage;
    public static Image arrowImage;
    /**
     * Picked by Level.currentLevel when scene 13 opens, so its six entries line up with levels 0
     * to 5.
     */
    private static String[] levelTexts = {
            "~按中间键继续",
            "这个入口...似乎是三眼族留下来的东西？(远处传来怪物的吼声)那是什么声音？先去弄个清楚，然后再回来查看这里!",
            "啊..前面就可以走出森林了...那是..什么..？\n好像是很独特的古代遗址？",
            "这里是..古代三眼族的巨石遗址...",
            "可惜..好像没有什么有价值的东西留下来...对了森林里面还有个废墟..赶紧去看看吧！",
            "先祖:\n后代的子孙们，你们要记住，越是强大的力量\n先祖:\n越需要正确地使用...野心和邪念会使力量被\n先祖:\n污染，也会创造出各种可怕的怪物，也许一个\n先祖\n长期的文明就会因此毁于一旦…力量，应当为维护\n先祖:\n和平而努力....."};
    /**
     * Row of the pause menu, 0 to 4; reset to 0 each time the pause menu opens.
     */
    private int menuSelection;
    /**
     * Only the length, five, is read: it is the row count the pause cursor wraps on.
     */
    private int[] menuChoices = new int[5];
    /**
     * storyText wrapped to lines; built when scene 14 opens and read by drawScrollingText on each
     * intro frame.
     */
    private String[] storyLines;
    private String storyText = "三眼族的后裔写乐，始终在探寻三眼族的古老历史，试图找到族里留下的古老秘密和遗训。一天，写乐一人独自在外旅行，仿佛是先祖的指引，写乐来到一片群山之中，前方未知的森林中，不知道隐藏着怎样的秘密……";
    /**
     * Pixels the intro text has risen; reset to 0 before scene 14 and increased by one per render.
     */
    private int textScroll;
    /**
     * Only measured: its width plus 2 is the side margin of the intro text.
     */
    private String sampleText = "你好";
    // touch areas: x, y offset from the bottom of the screen, width, height
    private static int[] softLeftArea = {0, 0, 59, 64};
    private static int[] softRightArea = {178, 0, 64, 64};
    /**
     * A touch here is reported as key code 49, the MIDP code for key 1; key3Area gives 51 and
     * key9Area gives 57.
     */
    private static int[] key1Area = {89, 2, 28, 28};
    private static int[] key3Area = {128, 2, 30, 30};
    private static int[] key9Area = {130, 33, 30, 30};


    /**
     * scrollX starts at the canvas width so the intro background begins one screen to the right.
     * switchScreen(-1) runs while sceneId is still 0, so previousScene starts as 0, and
     * loadProgress then puts any saved level and lives into Level before the menu can start a
     * game.
     */
    public TriEyeGame() {
        scrollX = super.width;
        this.switchScreen(-1);
        this.loadProgress();
        try {
            frameImage = Image.createImage("/image/anj.png");
        }catch (IOException e) {}

    }




    /**
     * Advances one tick; scenes missing from this switch change only in onAction or, for the wipes
     * and the intro, in render.
     */
    public final void update() {
        switch(this.sceneId) {
            case -1: {
                ++this.frameTick;
                if(this.frameTick > 30) {
                    this.switchScreen(0);
                }
                break;
            }
            case 0: {
                ++this.frameTick;
                if(this.frameTick > 60) {
                    this.switchScreen(1);
                }
                break;
            }
            case 1: {
                ++this.frameTick;
                if(this.frameTick > 90) {
                    this.switchScreen(2);
                }
                break;
            }
            case 2: {
                return;
            }
            case 3: {
                TriEyeGame.stage.updateWorld();
                break;
            }
            case 4: {
                // bossDefeated is cleared right before each new Level is built, as it also is on
                // entering the loader and on any action while it runs.
                Actor.bossDefeated = false;
                stage = new Level();
                // While loadLevel returns false the scene stays 4, and the next update builds
                // another fresh Level and tries again.
                if(stage.loadLevel()) {
                    if(Level.currentLevel > 0) {
                        Level.releaseSprites();
                        this.switchScreen(3);
                    }
                    else {
                        // Level 0 goes to the intro first, with its timer, background position and
                        // text scroll reset so the story replays from the start.
                        this.phase = 0;
                        this.phaseTimer = 0;
                        this.scrollX = super.width;
                        this.textScroll = 0;
                        this.switchScreen(14);
                    }
                }
                break;
            }
            case 14: {
                return;
            }
            case 15: {
                ++this.creditScroll;
                return;
            }
        }

    }

    /**
     * The screen is cleared to black before any scene draws, and while showLoadingText is set only
     * the loading text is drawn, not even the frame image. Anchor 3 centers an image on its point,
     * 1 | 16 centers text horizontally from its top edge, and the frame image is drawn last over
     * every scene.
     */
    public final void render(Graphics graphics) {
        graphics.setFont(GameCanvas.font);
        graphics.setColor(0);
        graphics.fillRect(0, 0, super.width, super.height);
        if(this.showLoadingText) {
            graphics.setColor(16777215);
            graphics.drawString(new String[]{"载入中   ", "载入中.  ", "载入中.. ", "载入中..."}[0], super.width >> 1, super.height >> 1, 1 | 16);
            return;
        }

        switch(this.sceneId) {
            case -1: {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, super.width, super.height);
                graphics.drawImage(this.logoOneImage, super.width >> 1, super.height >> 1, 3);
                break;
            }
            case 0: {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, super.width, super.height);
                graphics.drawImage(this.logoTwoImage, super.width >> 1, super.height >> 1, 3);

                break;
            }
            case 1: {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, super.width, super.height);
                graphics.drawImage(this.logoImage, super.width >> 1, super.height >> 1, 3);

                break;
            }
            case 2: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, super.width, super.height);
                this.menu.paint(graphics);
                break;
            }
            case 3: {
                this.needsClear = false;
                graphics.setColor(0);
                graphics.fillRect(0, 0, super.width, super.height);
                TriEyeGame.stage.paintWorld(graphics);

                graphics.setClip(0, 0, GameCanvas.getGame().width, GameCanvas.getGame().height);
                // Play draws the world and then an opening wipe: border bars wipeOffset + 90
                // pixels thick that shrink by 8 each frame. Before any closing wipe wipeOffset is
                // 0, so the first frame gives 82-pixel bars, and from -96 on the thickness is
                // negative and fillRect draws nothing.
                this.wipeOffset = this.wipeOffset - 8;

                // black border on all four sides, narrowing each frame
                graphics.setColor(0);
                int barWidth = super.width;
                int barHeight = this.wipeOffset + 90;
                graphics.fillRect(0, 0, barWidth, barHeight);
                graphics.fillRect(0, super.height - this.wipeOffset - 90, super.width, super.height - (super.height - this.wipeOffset - 90));
                graphics.fillRect(0, 0, this.wipeOffset + 90, super.height);
                int sideWidth = this.wipeOffset + 90;
                barHeight = super.height;
                int sideX = super.width - this.wipeOffset - 90;
                graphics.fillRect(sideX, 0, sideWidth, barHeight);
                break;
            }
            case 4: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, super.width, super.height);
                graphics.setColor(16777215);
                graphics.drawString(new String[]{"载入中   ", "载入中.  ", "载入中.. ", "载入中..."}[0], super.width >> 1, super.height >> 1, 1 | 16);
                // The level number is shown 1-based, so Level.currentLevel 0 reads as 1.
                graphics.drawString("第 " + (Level.currentLevel + 1) + "关", super.width >> 1, (super.height >> 1) - 50, 1 | 16);

                break;
            }
            case 6: {
                graphics.drawImage(Level.gameOverImage, 0, 0, 0);
                break;
            }
            case 7: {
                // black border growing from all four sides; the next level starts once it closes
                graphics.setClip(0, 0, GameCanvas.getGame().width, GameCanvas.getGame().height);
                // Each render grows the bars by 8; once wipeOffset passes half the width (128 >
                // 120 on a 240-wide screen, the 16th frame) the level index advances. From 5 it
                // becomes 6 and the ending opens, below 6 the loader opens; for one value the two
                // tests exclude each other, so only one switch happens.
                this.wipeOffset = this.wipeOffset + 8;
                graphics.setColor(0);
                graphics.fillRect(0, 0, super.width, this.wipeOffset);
                int bottomY = super.height - this.wipeOffset;
                graphics.fillRect(0, bottomY, super.width, super.height - bottomY);
                graphics.fillRect(0, 0, this.wipeOffset, super.height);
                graphics.fillRect(super.width - this.wipeOffset, 0, this.wipeOffset, super.height);
                if(this.wipeOffset > super.width >> 1) {
                    Level.currentLevel++;
                    Actor.bossDefeated = false;
                    if(Level.currentLevel > 5) {
                        this.switchScreen(15);
                    }
                    if(Level.currentLevel < 6) {
                        this.switchScreen(4);
                    }
                }
                TriEyeGame.stage.paintWorld(graphics);
                break;
            }
            case 8: {
                if(this.needsClear) {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, super.width, super.height);
                }

                graphics.drawImage(OptionMenu.soundIcon, super.width >> 1, super.height >> 1, 3);
                // Subtraction binds before the shift, so iconLeft is the left edge of the centered
                // sound icon; the cursor sits 60 pixels into it when sound is on and 85 when off,
                // and the clip shows 24 pixels of selectIcon there.
                int iconLeft = super.width - OptionMenu.soundIcon.getWidth() >> 1;
                graphics.setClip(iconLeft + 60 + (this.soundOn ? 0 : 25), 0, 24, super.height);
                graphics.drawImage(OptionMenu.selectIcon, iconLeft + 60 + (this.soundOn ? 0 : 25), super.height >> 1, 6);
                break;
            }
            case 9: {
                this.drawBackdrop(graphics);
                graphics.drawImage(this.aboutImage, 0, 0, 0);
                this.dialog.paint(graphics);
                break;
            }
            case 10: {
                this.drawBackdrop(graphics);
                graphics.drawImage(this.helpImage, 0, 0, 0);
                this.dialog.paint(graphics);
                break;
            }
            case 11: {
                stage.paintWorld(graphics);
                graphics.setClip(0, 0, super.width, super.height);
                graphics.drawImage(Level.midMenuImage, super.width >> 1, super.height >> 1, 3);
                // The menu image is split into five rows of (height / 5 - 2) pixels, and the
                // cursor's top is menuTop plus menuSelection rows. The clip is selectIcon's width
                // minus 71 wide and the icon is drawn 71 pixels to its left, so only the part
                // right of its first 71 columns shows.
                int rowHeight = Level.midMenuImage.getHeight() / 5 - 2;
                int menuTop = (super.height + 5 - Level.midMenuImage.getHeight() >> 1);
                int cursorLeft = (super.width - (OptionMenu.selectIcon.getWidth() - 71) >> 1);
                graphics.setClip(cursorLeft, 0, OptionMenu.selectIcon.getWidth() - 71, super.height);
                graphics.drawImage(OptionMenu.selectIcon, cursorLeft - 71, menuTop + this.menuSelection * rowHeight, 0);
                break;
            }
            case 12: {
                int boxX = (super.width - Level.yesNoImage.getWidth()) / 2;
                int boxY = (super.height - Level.yesNoImage.getHeight()) / 2;
                graphics.drawImage(Level.yesNoImage, boxX, boxY, 0);
                // The cursor sits at boxX + 25 for menuIndex 0 and boxX + 75 for 1, clipped to a
                // 24-pixel square.
                graphics.setClip(boxX + 25 + 50 * this.menuIndex, boxY + 5, 24, 24);
                graphics.drawImage(OptionMenu.selectIcon, boxX + 25 + 50 * this.menuIndex, boxY + 5, 0);
                break;
            }
            case 13: {
                this.dialog.paint(graphics);
                break;
            }
            case 14: {
                this.drawScrollingText(graphics);
                // The figures use fixed coordinates for a 176 by 220 area, so the origin is moved
                // to center that area, e.g. by (32, 50) on a 240 by 320 screen, and moved back at
                // the end of this case.
                graphics.translate((super.width - 176) / 2, (super.height - 220) / 2);
                if(this.phase == 0) {
                    ++this.phaseTimer;
                    // As scrollX falls, the first figure latches on at 156, the third at 100 and
                    // the second at 50.
                    if(this.scrollX <= 156) {
                        this.showFirstFigure = true;
                    }

                    if(this.showFirstFigure) {
                        // Alternates images 18 and 19 by scrollX's parity; either is skipped if
                        // not loaded.
                        if(this.scrollX % 2 == 0) {
                            if(Assets.images[18] != null) {
                                graphics.drawImage(Assets.images[18], 15, -10, 0);
                            }
                        }
                        else if(Assets.images[19] != null) {
                            graphics.drawImage(Assets.images[19], 15, -10, 0);
                        }
                    }

                    if(this.scrollX <= 50) {
                        this.showSecondFigure = true;
                    }

                    if(this.showSecondFigure) {
                        // scrollX % 6 picks an animation frame: the clip window stays near x 70
                        // while the image is shifted left (70, 28, -27), so a different part of
                        // image 20 shows; remainders 3 to 5 draw nothing.
                        switch(this.scrollX % 6) {
                            case 0: {
                                graphics.setClip(70, 12, 34, 38);
                                graphics.drawImage(Assets.images[20], 70, 12, 0);
                                break;
                            }
                            case 1: {
                                graphics.setClip(68, 12, 40, 48);
                                graphics.drawImage(Assets.images[20], 28, 12, 0);
                                break;
                            }
                            case 2: {
                                graphics.setClip(63, -6, 70, 70);
                                graphics.drawImage(Assets.images[20], -27, 12, 0);
                                break;
                            }
                        }
                    }

                    if(this.scrollX <= 100) {
                        this.showThirdFigure = true;
                    }

                    if(this.showThirdFigure) {
                        // Cases fall through in pairs (0-1, 2-3, 4-5), giving three frames; each
                        // draws image 21 into both clip windows, offset so a different part of the
                        // image fills each window.
                        switch(this.scrollX % 6) {
                            case 0: {
                            }
                            case 1: {
                                graphics.setClip(37, 38, 39, 36);
                                if(Assets.images[21] != null) {
                                    graphics.drawImage(Assets.images[21], 37, 38, 0);
                                }

                                graphics.setClip(92, 38, 39, 36);
                                if(Assets.images[21] != null) {
                                    graphics.drawImage(Assets.images[21], 92, 38, 0);
                                }
                                break;
                            }
                            case 2: {
                            }
                            case 3: {
                                graphics.setClip(37, 38, 39, 36);
                                if(Assets.images[21] != null) {
                                    graphics.drawImage(Assets.images[21], 40, 3, 0);
                                }

                                graphics.setClip(92, 38, 39, 36);
                                if(Assets.images[21] != null) {
                                    graphics.drawImage(Assets.images[21], 95, 3, 0);
                                }
                                break;
                            }
                            case 4: {
                            }
                            case 5: {
                                graphics.setClip(37, 43, 39, 36);
                                if(Assets.images[21] != null) {
                                    graphics.drawImage(Assets.images[21], 40, 0 - 39, 0);
                                }

                                graphics.setClip(92, 43, 39, 36);
                                if(Assets.images[21] != null) {
                                    graphics.drawImage(Assets.images[21], 95, 0 - 39, 0);
                                }
                                break;
                            }
                        }
                    }
                }

                // Undoes the translate above so later drawing, including the frame image, uses
                // screen coordinates.
                graphics.translate(0 - (super.width - 176) / 2, 0 - (super.height - 220) / 2);
                break;
            }
            case 15: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, super.width, super.height);
                graphics.setColor(16777215);

                // Text is clipped to the band y 30 to 190, and each of the 16 lines sits 30 pixels
                // below the previous and moves up with creditScroll; e.g. at creditScroll 300 the
                // last line is at y 210, just below the band.
                graphics.setClip(0, 30, super.width, 160);
                graphics.drawString("三眼族留下来的遗言……", super.width >> 1, 60 - this.creditScroll, 1 | 16);
                graphics.drawString("写乐终于找到了三眼", super.width >> 1, 90 - this.creditScroll, 1 | 16);
                graphics.drawString("族的秘密，同时感到", super.width >> 1, 120 - this.creditScroll, 1 | 16);
                graphics.drawString("了神奇力量的伟大，", super.width >> 1, 150 - this.creditScroll, 1 | 16);
                graphics.drawString("也有一种莫名的恐惧，", super.width >> 1, 180 - this.creditScroll, 1 | 16);
                graphics.drawString("如果力量被邪恶势力", super.width >> 1, 210 - this.creditScroll, 1 | 16);
                graphics.drawString("所利用，野心和邪念", super.width >> 1, 240 - this.creditScroll, 1 | 16);
                graphics.drawString("将会给人类带来灭顶", super.width >> 1, 270 - this.creditScroll, 1 | 16);
                graphics.drawString("之灾，突然写乐有种", super.width >> 1, 300 - this.creditScroll, 1 | 16);
                graphics.drawString("不详的预感，传说中", super.width >> 1, 330 - this.creditScroll, 1 | 16);
                graphics.drawString("很多人为了得到这种", super.width >> 1, 360 - this.creditScroll, 1 | 16);
                graphics.drawString("力量而不断争斗，", super.width >> 1, 390 - this.creditScroll, 1 | 16);
                graphics.drawString("“保护三眼族的秘密”", super.width >> 1, 420 - this.creditScroll, 1 | 16);
                graphics.drawString("使他一刻不能停留………", super.width >> 1, 450 - this.creditScroll, 1 | 16);
                graphics.drawString("敬请期待三眼童子下", super.width >> 1, 480 - this.creditScroll, 1 | 16);
                graphics.drawString("一部的英勇", super.width >> 1, 510 - this.creditScroll, 1 | 16);

                // The clip is reset first so the return hint at y 192, below the band, stays
                // visible.
                graphics.setClip(0, 0, super.width, super.height);
                graphics.drawString("按中间键返回", super.width >> 1, 192, 1 | 16);
                break;
            }
            case 16: {
                dialog.paint(graphics);
                break;
            }
            case 17:
            case 18:
            case 19:
            case 20:
            case 21: {
                stage.paintWorld(graphics);
                // Image 22 is centered over the still world, behind the dialog text.
                graphics.drawImage(Assets.images[22], super.width >> 1, super.height >> 1, 3);
                dialog.paint(graphics);
                break;
            }
            case 22: {
                // Fills with the color left from the clear at the start of render, which is black.
                graphics.fillRect(0, 0, super.width, super.height);
                graphics.setColor(16777215);

                graphics.drawString("是否继续游戏?", super.width / 2, super.height / 2, 32 | 1);
                // Anchors 32 | 4 and 32 | 8 pin the two answers to the bottom-left and
                // bottom-right corners.
                graphics.drawString("是", 2, super.height - 1, 32 | 4);
                graphics.drawString("否", super.width - 2, super.height - 1, 32 | 8);
                break;
            }
            default: {
                break;
            }
        }

        // Only y 0 to 319 is drawable here, and anchor 36 puts the frame image's bottom-left
        // corner at y 320, so it fills the strip right above that line.
        graphics.setClip(0, 0, super.width, 320);
        graphics.drawImage(TriEyeGame.frameImage, 0, 320, 36);
    }

    /**
     * Works from super.action. starHeld is checked before any scene: it jumps to the next level
     * from whatever scene is showing, wrapping past 5 to 0 (level 5 becomes 6 and then 0), and
     * opens the loader.
     */
    public final void onAction() {
        if(starHeld) {
            starHeld = false;

            Level.currentLevel++;

            if(Level.currentLevel > 5) {
                Level.currentLevel = 0;
            }

            this.switchScreen(4);
            return;
        }

        System.out.println("00000000000000000:"+Runtime.getRuntime().freeMemory());
        switch(this.sceneId) {
            case -1: {
                if(super.action != 0) {
                    this.switchScreen(0);
                }

                break;
            }
            case 0: {
                if(super.action != 0) {
                    this.switchScreen(1);
                }

                break;
            }
            case 1: {
                if(super.action != 0) {
                    this.switchScreen(2);
                }

                break;
            }
            case 2: {
                // menu is set to null once a new game starts from it, so later actions in scene 2
                // do nothing until switchScreen(2) builds a new one.
                if(menu != null) {
                    switch(this.menu.handleKey()) {
                        // New game: level 0 and two lives, music paused, then the menu, game-over,
                        // about and help images are dropped and the asset cache released; repaint
                        // only asks for a redraw.
                        case 0: {
                            menu = null;
                            Level.currentLevel = 0;
                            if(this.soundOn) {
                                this.sound.pausePlayback();
                            }

                            this.switchScreen(4);
                            this.repaint();
                            this.menuImage = null;
                            Level.gameOverImage = null;
                            this.aboutImage = null;
                            this.helpImage = null;
                            Level.lives = 2;

                            Assets.releaseCache();
                            return;
                        }
                        // Continue: loadProgress reloads the saved level and lives into Level
                        // before the loader's next update reads them.
                        case 1: {
                            if(this.soundOn) {
                                this.sound.pausePlayback();
                            }

                            this.switchScreen(4);
                            this.repaint();
                            this.loadProgress();
                            this.menuImage = null;
                            Level.gameOverImage = null;
                            this.aboutImage = null;
                            this.helpImage = null;
                            return;
                        }
                        case 2: {
                            this.switchScreen(10);
                            return;
                        }
                        case 3: {
                            this.switchScreen(8);
                            return;
                        }
                        case 4: {
                            this.switchScreen(9);
                            return;
                        }
                        case 5: {
                            // Exit releases the player before GameCanvas.stop.
                            if(this.soundOn) {
                                this.sound.releasePlayer();
                            }

                            GameCanvas.stop();
                            break;
                        }
                    }
                    return;
                }

                break;
            }
            case 3: {
                // Any action during play sets phase to 1, stopping the intro figures until level 0
                // loads again; action 6 opens the pause menu instead of reaching the player.
                this.phase = 1;
                if(super.action != 6) {
                    TriEyeGame.stage.updatePlayer();
                }
                else {
                    this.switchScreen(11);
                }

                break;
            }
            case 4: {
                Actor.bossDefeated = false;
                break;
            }
            case 5: {
                GameCanvas.stop();
                break;
            }
            case 6: {
                // Only action 5 leaves the game-over picture; its image is dropped before the
                // continue prompt.
                if(super.action == 5) {
                    Level.gameOverImage = null;
                    this.switchScreen(22);
                }

                break;
            }
            case 8: {
                // Action 3 turns sound on and moves menuIndex toward 0, action 4 turns it off and
                // moves it toward 1, each clamped to 0..1; action 7 returns to the scene that
                // opened this screen.
                if(super.action == 3) {
                    this.soundOn = true;
                    this.sound.startPlayback();
                    --this.menuIndex;
                    this.menuIndex = this.menuIndex < 0 ? 0 : this.menuIndex;
                }
                else if(super.action == 4) {
                    this.soundOn = false;
                    this.sound.pausePlayback();
                    ++this.menuIndex;
                    this.menuIndex = this.menuIndex > 1 ? 1 : this.menuIndex;
                }

                if(super.action == 7) {
                    this.switchScreen(this.previousScene);
                }

                break;
            }
            case 9:
            case 10: {
                // Action 7 goes back to the opener; any other action scrolls the text.
                if(super.action == 7) {
                    this.switchScreen(this.previousScene);
                }
                else {
                    this.dialog.scroll();
                }
                break;
            }
            case 11: {
                switch(super.action) {
                    // Rows wrap: moving up from 0 gives 4 and moving down from 4 gives 0, since
                    // menuChoices has five entries.
                    case 1: {
                        this.menuSelection -= 1;
                        this.menuSelection = this.menuSelection < 0 ? this.menuChoices.length - 1 : this.menuSelection;
                        break;
                    }
                    case 2: {
                        this.menuSelection += 1;

                            this.menuSelection = this.menuSelection < this.menuChoices.length ? this.menuSelection : 0;

                        break;
                    }
                    // Actions 5 and 6 both pick the row. Rows 3 and 4 save level and lives before
                    // asking yes/no; only row 4 sets exitPending.
                    case 5:
                    case 6: {
                        switch(this.menuSelection) {
                            case 0: {
                                this.switchScreen(3);
                                break;
                            }
                            case 1: {
                                // Forces a redraw before the help image loads.
                                this.repaintNow();
                                if(this.helpImage == null) {
                                    this.helpImage = Assets.loadImage("/Help.png");
                                }
                                this.switchScreen(10);

                                break;
                            }
                            case 2: {
                                this.switchScreen(8);
                                break;
                            }
                            case 3: {
                                this.saveProgress();
                                this.switchScreen(12);

                                break;
                            }
                            case 4: {
                                this.exitPending = true;
                                this.saveProgress();
                                this.switchScreen(12);

                                break;
                            }
                        }
                    }
                }

                break;
            }
            case 12: {
                // Action 6 confirms: with menuIndex 1 (no) it returns to the scene that opened the
                // box and clears exitPending. The no test runs before the cursor moves and the yes
                // test after, but actions 3 and 4 never equal 6, so one action does one thing.
                if(super.action == 6 && this.menuIndex == 1) {
                    this.switchScreen(this.previousScene);
                    this.exitPending = false;
                }

                if(super.action == 3) {
                    --this.menuIndex;
                    this.menuIndex = this.menuIndex < 0 ? 0 : this.menuIndex;
                }
                else if(super.action == 4) {
                    ++this.menuIndex;
                    this.menuIndex = this.menuIndex > 1 ? 1 : this.menuIndex;
                }

                if(super.action == 6 && this.menuIndex == 0) {
                    // Yes drops Assets.images, then either opens scene 5, where the next action
                    // stops the game, or goes to the main menu.
                    Assets.images = null;
                    if(this.exitPending) {
                        this.switchScreen(5);
                        return;
                    }
                    this.switchScreen(2);
                    this.needsClear = true;
                    return;
                }

                break;
            }
            case 13: {
                // nextPage returning true means the last page was passed; the closing wipe then
                // starts and Player2.loading is set.
                if(this.dialog.nextPage()) {
                    this.switchScreen(7);
                    Player2.loading = true;
                }

                break;
            }
            case 14: {
                // Only action 6 skips the story into play, releasing sprites first as the loader
                // does for later levels.
                if(super.action == 6) {
                    Level.releaseSprites();
                    this.switchScreen(3);
                }

                break;
            }
            case 15: {
                // Leaving the ending resets the level index, so the next run starts at 0, and
                // the credits' scroll, so they start from the top again.
                if(super.action == 5) {
                    Level.currentLevel = 0;
                    this.creditScroll = 0;
                    this.switchScreen(2);
                }

                break;
            }
            case 16: {
                // After the last page the game-over picture follows.
                if(this.dialog.nextPage()) {
                    this.switchScreen(6);
                }

                break;
            }
                // Scenes 17 to 20 share one pattern: action 5 counts in clearCount, records the
                // tutorial step (1 to 4) in Player2.tutorialStage, turns a page, and returns to
                // play after the last page.
                case 17: {
                    if(super.action == 5) {
                        clearCount++;
                        Player2.tutorialStage = 1;
                        if(dialog.nextPage()) {
                            this.switchScreen(3);
                        }
                    }
                    break;
            }
            case 18: {
                if(super.action == 5) {
                    clearCount++;
                    Player2.tutorialStage = 2;
                    if(dialog.nextPage()) {
                        this.switchScreen(3);
                    }
                }
                break;
            }
            case 19: {
                if(super.action == 5) {
                    clearCount++;
                    Player2.tutorialStage = 3;
                    if(dialog.nextPage()) {
                        this.switchScreen(3);
                    }
                }
                break;
            }
            case 20: {
                if(super.action == 5) {
                    clearCount++;
                    Player2.tutorialStage = 4;
                    if(dialog.nextPage()) {
                        this.switchScreen(3);
                    }
                }
                break;
            }
            case 22: {

                // Action 7 declines and returns to the menu; action 6 reloads the level still held
                // in Level.currentLevel with two lives.
                if(super.action == 7) {
                    this.switchScreen(2);
                }
                else if(super.action == 6) {
                    this.menu = null;
                    this.switchScreen(4);
                    Level.lives = 2;
                }

                break;
            }
        }
    }

    /**
     * Switches to nextScene by loading or building what that scene needs, then storing the new id
     * last. previousScene is taken first, even when nextScene equals the current scene, so
     * switchScreen(previousScene) from the sound, help, about and yes/no screens returns to whatever
     * opened them. showLoadingText is always false on return.
     */
    protected final void switchScreen(int nextScene) {
        this.previousScene = this.sceneId;

        switch(nextScene) {
            case -1: {
                // Logos are loaded only if missing, and the asset cache is released afterwards.
                if(this.logoImage == null) {
                    this.logoImage = Assets.loadImage("/logo.png");
                }
                if(this.logoOneImage == null) {
                    this.logoOneImage = Assets.loadImage("/logo1.png");
                }
                if(this.logoTwoImage == null) {
                    this.logoTwoImage = Assets.loadImage("/logo2.png");
                }

                Assets.releaseCache();

                break;
            }
            case 2: {
                // Setting showLoadingText and forcing a synchronous repaint puts the loading text on
                // screen before the slow image loads below. render checks showLoadingText before any
                // scene.
                this.showLoadingText = true;
                this.repaint();
                this.serviceRepaints();
                // The three logo images are dropped here; only switchScreen(-1) loads them again.
                this.logoOneImage = null;
                this.logoTwoImage = null;
                this.logoImage = null;

                try {
                    if(this.menuImage == null) {
                        this.menuImage = Assets.loadImage("/menu.png");
                    }
                    // A fresh OptionMenu is built on every visit, with a label array sized by
                    // menuOrder.
                    this.menu = new OptionMenu(1, super.width, super.height, new String[this.menuOrder.length], this.menuImage);
                    if(this.handImage == null) {
                        this.handImage = Assets.loadImage("/Hand.png");
                    }
                    if(arrowImage == null) {
                        arrowImage = Assets.loadImage("/Jt.png");
                    }
                    // Song 0 is restarted only when another song is current, so a return to the
                    // menu keeps music that is already its own.
                    if(this.soundOn) {
                        if(this.sound.currentSong != 0) {
                            this.sound.playSong(0);
                            this.sound.startPlayback();
                        }
                    }
                }
                catch(Exception e) {
                }

                this.showLoadingText = false;
                break;
            }
            case 3: {
                // Song 1 starts only when sound is on and it isn't already current, so resuming
                // from the pause menu, which plays song 0, switches back.
                if(this.soundOn && this.sound.currentSong != 1 && this.soundOn) {
                    this.sound.playSong(1);
                    this.sound.startPlayback();
                }
                break;
            }
            case 4: {
                Actor.bossDefeated = false;
                break;
            }
            case 6: {
                if(Level.gameOverImage == null) {
                    Level.gameOverImage = Assets.loadImage("/Over.png");
                }

                break;
            }
            case 7: {
                // Resets the wipe so the closing border grows from the screen edges.
                this.wipeOffset = 0;
                break;
            }
            case 9: {
                this.dialog = new WrappedTextView("关于\n客服信息：\n提供商：\n示例游戏工作室\n客服电话：\n4000000000\n客服信箱：\nsupport@publisher.example", 10, 10, super.width - 20, super.height - 20, GameCanvas.font);
                break;
            }
            case 10: {
                this.dialog = new WrappedTextView("游戏操作：\n方向键坐/数字键4：\n左移\n方向键右/数字键6：\n右移\n方向键上/数字键2：\n跳跃\n中间键/数字键5：\n攻击\n数字键9：召唤标枪\n数字键1：向左跳跃\n数字键3：向右跳跃", 10, 10, super.width - 20, super.height - 20, GameCanvas.font);
                break;
            }
            case 11: {
                this.menuSelection = 0;
                // With sound on, the loading text is painted at once, then the player is released
                // and song 0 started anew.
                if(this.soundOn) {
                    this.showLoadingText = true;
                    this.repaint();
                    this.serviceRepaints();
                    this.sound.releasePlayer();
                    this.sound.playSong(0);
                    this.sound.startPlayback();
                }

                break;
            }
            case 13: {
                // The dialog is 25 pixels in from each side and (height - 50) / 2 high, since
                // subtraction binds before the shift; e.g. 240 by 320 gives 190 by 135 at (25,
                // 50).
                int dialogWidth = super.width - 50;
                GameCanvas.font.getHeight();
                int dialogHeight = super.height - 50 >> 1;

                this.dialog = new WrappedTextView(TriEyeGame.levelTexts[Level.currentLevel], 25, 50, dialogWidth, dialogHeight, GameCanvas.font);
                break;
            }
            case 14: {
                int wrapWidth;
                // Wrap width is width - 80 (96 at width 176), except at width 240, where it is
                // fixed at 130 instead of 160.
                if(super.width == 176) {
                    wrapWidth = super.width - 80;
                }
                else if(super.width == 240) {
                    wrapWidth = super.width - 80;
                    wrapWidth = 130;
                }
                else {
                    wrapWidth = super.width - 80;
                }

                this.storyLines = WrappedTextView.wrapText(this.storyText, GameCanvas.font, wrapWidth);
                break;
            }
            case 16: {
                this.dialog = new WrappedTextView("面对重重险阻，写乐疲惫地倒下,然而忽然之间仿佛听到空中飘来先祖的声音:探寻秘密的旅途总是充满着危险…继续努力吧…按中间键继续",
                        10, 10, super.width - 20, super.height - 20, GameCanvas.font);
                break;
            }
            case 17: {
                // tutorialTexts entries 0 to 4 belong to scenes 17 to 21 in order.
                this.dialog = new WrappedTextView(TriEyeGame.tutorialTexts[0], Assets.textX, Assets.textY, Assets.textWidth, Assets.textHeight, GameCanvas.font);
                break;
            }
            case 18: {
                this.dialog = new WrappedTextView(TriEyeGame.tutorialTexts[1], Assets.textX, Assets.textY, Assets.textWidth, Assets.textHeight, GameCanvas.font);
                break;
            }
            case 19: {
                this.dialog = new WrappedTextView(TriEyeGame.tutorialTexts[2], Assets.textX, Assets.textY, Assets.textWidth, Assets.textHeight, GameCanvas.font);
                break;
            }
            case 20: {
                this.dialog = new WrappedTextView(TriEyeGame.tutorialTexts[3], Assets.textX, Assets.textY, Assets.textWidth, Assets.textHeight, GameCanvas.font);
                break;
            }
            case 21: {
                this.dialog = new WrappedTextView(TriEyeGame.tutorialTexts[4], Assets.textX, Assets.textY, Assets.textWidth, Assets.textHeight, GameCanvas.font);
                break;
            }
        }

        this.showLoadingText = false;

        this.sceneId = nextScene;
    }

    public static final Level getLevel() {
        return stage;
    }

    /**
     * Stores the level index and lives in saveData, in that order, then hands them to saveGame.
     */
    private void saveProgress() {
        if(saveData == null) {
            saveData = new int[2];
        }
        saveData[0] = Level.currentLevel;
        saveData[1] = Level.lives;
        this.saveGame();
    }

    /**
     * Paints the loading text at once, then restores level and lives only if loadGame reports
     * success, casting the level index to byte; otherwise Level keeps its current values.
     */
    private void loadProgress() {
        this.showLoadingText = true;
        this.repaint();
        this.serviceRepaints();
        if(this.loadGame()) {
            Level.currentLevel = (byte)saveData[0];
            Level.lives = saveData[1];
        }

        this.showLoadingText = false;
    }

    /**
     * Pauses music while hidden; onResume restarts the same player rather than choosing a song
     * again.
     */
    public final void onHide() {
        if(this.soundOn && this.sound != null) {
            this.sound.pausePlayback();
        }
    }

    /**
     * Restarts the existing player only when sound is on and a player exists; a MediaException is
     * printed and otherwise ignored.
     */
    public final void onResume() {
        if(this.soundOn && this.sound != null) {
            MidiPlayer midi = this.sound;
            if(midi.player != null) {
                try {
                    midi.player.start();
                    return;

                }
                catch(MediaException e) {
                    System.out.println("4:" + e);
                    return;
                }
            }
        }
    }

    /**
     * Clears the whole screen to black under a full clip, so about and help draw on a blank
     * screen.
     */
    private final void drawBackdrop(Graphics graphics) {
        graphics.setClip(0, 0, super.width, super.height);
        graphics.setColor(0);
        graphics.fillRect(0, 0, super.width, super.height);
        graphics.setColor(0);
        graphics.drawRect(0, 0, super.width, super.height);
    }

    /**
     * Draws one intro frame and advances it: scrollX drops by 2, e.g. from 240 to 238, and on
     * reaching 0 or less returns to the width; two copies of image 17 one screen width apart
     * scroll the background as a loop.
     */
    private final void drawScrollingText(Graphics graphics) {
        this.scrollX = this.scrollX - 2;
        if(this.scrollX <= 0) {
            this.scrollX = super.width;
        }

        graphics.setClip(0, 0, super.width, super.height);
        graphics.setColor(0);
        graphics.fillRect(0, 0, super.width, super.height);
        graphics.drawImage(Assets.images[17], this.scrollX - super.width, 0, 0);
        graphics.drawImage(Assets.images[17], this.scrollX, 0, 0);
        graphics.drawImage(Assets.images[14], 0, super.height, 36);

        // The side margin is the width of sampleText plus 2, so the text column is the screen
        // width minus twice that.
        int textLeft = graphics.getFont().stringWidth(this.sampleText) + 2;
        int textWidth = super.width - (textLeft << 1);
        // The text top sits 20 pixels below image 14's top edge, 28 on a 160-high screen and 40 on
        // screens 176 or 240 wide; the width tests run last, so they win.
        int textTop = 20 + (super.height - Assets.images[14].getHeight());
        if(super.height == 160) {
            textTop = 28 + (super.height - Assets.images[14].getHeight());
        }
        if(super.width == 176) {
            textTop = 40 + (super.height - Assets.images[14].getHeight());
        }
        if(super.width == 240) {
            textTop = 40 + (super.height - Assets.images[14].getHeight());
        }

        // Clipped to stop 8 pixels above the bottom edge.
        graphics.setClip(textLeft, textTop, textWidth, super.height - textTop - 8);
        ++this.textScroll;
        graphics.setColor(16777215);
        int lineHeight = GameCanvas.font.getHeight();
        int baseY = super.height;
        for(int line = 0; line < this.storyLines.length; ++line) {
            int lineY = baseY + (lineHeight * line) - this.textScroll;
            if(super.width == 240) {
                lineY = baseY + (20 * line) - this.textScroll;
            }

            graphics.drawString(this.storyLines[line], super.width >> 1, lineY, 1 | 16);
            // the last line has scrolled into view
            if(line == this.storyLines.length - 1 && lineY < 220) {
                // The inherited loading flag is set here and not cleared anywhere in this class.
                this.loading = true;
            }
        }

        Assets.images[14].getHeight();
        graphics.setClip(0, 0, super.width, super.height);
        graphics.drawString("跳过", 2, super.height, 32 | 4);
    }

    /**
     * Tests the areas in order and sends the first match as a key press: the two soft-key areas as
     * -21 and -22, the others as the codes of keys 1, 3 and 9; a touch outside every area does
     * nothing.
     */
    public final void pointerPressed(int pointerX, int pointerY) {
        if(isInsideArea(pointerX, pointerY, TriEyeGame.softLeftArea)) {
            this.keyPressed(-21);

        }
        else if(isInsideArea(pointerX, pointerY, TriEyeGame.softRightArea)) {
            this.keyPressed(-22);

        }
        else if(isInsideArea(pointerX, pointerY, TriEyeGame.key1Area)) {
            this.keyPressed(49);

        }
        else if(isInsideArea(pointerX, pointerY, TriEyeGame.key3Area)) {
            this.keyPressed(51);

        }
        else if(isInsideArea(pointerX, pointerY, TriEyeGame.key9Area)) {
            this.keyPressed(57);
        }
    }

    /**
     * Every release, wherever it lands, is sent as keyReleased(0).
     */
    public final void pointerReleased(int pointerX, int pointerY) {
        this.keyReleased(0);
    }

    /**
     * The area's top is the screen height plus area[1], and all four edges are exclusive; e.g.
     * with height 320, key1Area matches x 90 to 116 and y 323 to 349.
     */
    private static boolean isInsideArea(int pointerX, int pointerY, int[] area) {
        int areaX = area[0];
        int screenHeight = GameCanvas.getGame().height;
        int areaY = area[1] + screenHeight;
        int areaWidth = area[2];
        int areaHeight = area[3];
        return pointerX > areaX && pointerX < areaX + areaWidth && pointerY > areaY && pointerY < areaY + areaHeight;
    }
}
