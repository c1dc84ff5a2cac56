/*
 * Runs the game's screens as one state machine keyed by an int state, from -1 to 22. The states
 * cover the logo splashes, main menu, stage loading, play, the pause menu, sound, help and info
 * screens, yes/no and continue prompts, story and tutorial text boxes, the scrolling intro and the
 * ending credits. update advances timed states and the world each tick, render draws by state, and
 * onAction routes the inherited action code by state. setState is the only place state changes: it
 * loads what the next screen needs and records the previous state in lastState so sub-screens can
 * return. Stage and lives persist through the inherited saveData, saveGame and loadGame, and the
 * static Level is shared through getWorld.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

public final class IntroScreen extends GameCanvas {
    /**
     * Filled by the static block below; states 17 to 21 show entries 0 to 4 in turn.
     */
    private static String[] tutorialTexts;
    /**
     * Indexed by Level.currentLevel when state 13 opens, so its six entries cover stages 0 to 5.
     */
    private static String[] storyTexts = new String[]{
        "~\u6309\u4e2d\u95f4\u952e\u7ee7\u7eed",
            "\u8fd9\u4e2a\u5165\u53e3...\u4f3c\u4e4e\u662f\u4e09\u773c\u65cf\u7559\u4e0b\u6765\u7684\u4e1c\u897f\uff1f(\u8fdc\u5904\u4f20\u6765\u602a\u7269\u7684\u543c\u58f0)\u90a3\u662f\u4ec0\u4e48\u58f0\u97f3\uff1f\u5148\u53bb\u5f04\u4e2a\u6e05\u695a\uff0c\u7136\u540e\u518d\u56de\u6765\u67e5\u770b\u8fd9\u91cc!",
            "\u554a..\u524d\u9762\u5c31\u53ef\u4ee5\u8d70\u51fa\u68ee\u6797\u4e86...\u90a3\u662f..\u4ec0\u4e48..\uff1f\n\u597d\u50cf\u662f\u5f88\u72ec\u7279\u7684\u53e4\u4ee3\u9057\u5740\uff1f",
            "\u8fd9\u91cc\u662f..\u53e4\u4ee3\u4e09\u773c\u65cf\u7684\u5de8\u77f3\u9057\u5740...",
            "\u53ef\u60dc..\u597d\u50cf\u6ca1\u6709\u4ec0\u4e48\u6709\u4ef7\u503c\u7684\u4e1c\u897f\u7559\u4e0b\u6765...\u5bf9\u4e86\u68ee\u6797\u91cc\u9762\u8fd8\u6709\u4e2a\u5e9f\u589f..\u8d76\u7d27\u53bb\u770b\u770b\u5427\uff01",
            "\u5148\u7956:\n\u540e\u4ee3\u7684\u5b50\u5b59\u4eec\uff0c\u4f60\u4eec\u8981\u8bb0\u4f4f\uff0c\u8d8a\u662f\u5f3a\u5927\u7684\u529b\u91cf\n\u5148\u7956:\n\u8d8a\u9700\u8981\u6b63\u786e\u5730\u4f7f\u7528...\u91ce\u5fc3\u548c\u90aa\u5ff5\u4f1a\u4f7f\u529b\u91cf\u88ab\n\u5148\u7956:\n\u6c61\u67d3\uff0c\u4e5f\u4f1a\u521b\u9020\u51fa\u5404\u79cd\u53ef\u6015\u7684\u602a\u7269\uff0c\u4e5f\u8bb8\u4e00\u4e2a\n\u5148\u7956\n\u957f\u671f\u7684\u6587\u660e\u5c31\u4f1a\u56e0\u6b64\u6bc1\u4e8e\u4e00\u65e6\u2026\u529b\u91cf\uff0c\u5e94\u5f53\u4e3a\u7ef4\u62a4\n\u5148\u7956:\n\u548c\u5e73\u800c\u52aa\u529b....."};
        
    /**
     * The three logo images are shown by states 1, -1 and 0 respectively, and all are dropped on
     * entering state 2.
     */
    private Image logoImage;
    private Image logoImageA;
    private Image logoImageB;
    /**
     * setState writes the state being left here before switching, so the sound, info, help and
     * confirm screens can go back with setState(lastState).
     */
    private int lastState;
	/**
	 * Loaded once on the first entry to state 2 and kept, since it is static.
	 */
	public static Image arrowImage;
	Image helpImage;
	Image infoImage;
	private Image handImage;
	/**
	 * Only this array's length, 6, is used here, to size the menu's label array.
	 */
	private int[] menuOrder = new int[]{2, 7, 0, 3, 4, 1};
    Image menuImage = null;
    private OptionMenu menu;

	private MidiPlayer sound = new MidiPlayer();
    /**
     * Set and cleared on the sound screen; every playback call in this class is gated on it.
     */
    private boolean soundOn = true;

    /**
     * Set by pause choice 4; on the confirm screen it picks state 5 instead of the main menu.
     */
    private boolean skipToMenu = false;
    /**
     * Cleared each time state 3 renders and set again when the confirm screen returns to the main
     * menu; the sound screen tests it before clearing to black.
     */
    private boolean clearBackground = true;
    /**
     * Never reset, so the logo limits 30, 60 and 90 are cumulative, giving each logo about 30
     * ticks. If a key skips state -1 at count 5, state 0 then lasts until 61, which is 56 ticks.
     */
    private int frameCount = 0;
    private int state;
    private boolean loading = false;
    /**
     * Pixels the credits have risen; +1 per update in state 15 and reset to 0 on leaving it.
     */
    private int creditScroll = 0;
    /**
     * Shared by the sound screen and the yes/no prompt, and always clamped to 0 or 1. On the
     * prompt, 0 is the accepting choice and 1 goes back.
     */
    private int menuIndex = 0;

    //游戏场记
    private String storyText="三眼族的后裔写乐，始终在探寻三眼族的古老历史，试图找到族里留下的古老秘密和遗训。一天，写乐一人独自在外旅行，仿佛是先祖的指引，写乐来到一片群山之中，前方未知的森林中，不知道隐藏着怎样的秘密……";
    /**
     * Built from storyText by setState(14) and drawn line by line by drawScrollingText.
     */
    private String[] wrappedLines;
    /**
     * Pixels the intro text has risen, +1 per state-14 frame and reset to 0 when state 4 starts
     * stage 0.
     */
    private int textScroll;
	/**
	 * Only its pixel width is used, as the side margin of the intro text clip.
	 */
	private String sampleText = "你好";
    /**
     * Pause-menu row, 0 to 4, reset to 0 when state 11 is entered.
     */
    private int menuCursor;
    /**
     * Only its length, 5, is read, as the pause menu's row count for wraparound.
     */
    private int[] menuSlots = new int[5];
    /**
     * Incremented on each tutorial key press; it is not read anywhere in this class.
     */
    private static int selectCount = 0;

    /**
     * Counts intro frames while phase is 0.
     */
    private int tick = 0;
    /**
     * 0 enables the intro's flag animation; any input during play sets it to 1.
     */
    private int phase = 0;

    /**
     * Starts on the first logo, which loads the logo images. It then restores any saved stage and
     * lives, so that Continue on the menu resumes from them.
     */
    public IntroScreen() {
        setState(-1);
        loadProgress();
    }

    /**
     * Does nothing while Assets reports loading. Otherwise it works by state: it counts up the
     * logo splashes, steps the world during play, builds levels in state 4 and scrolls the
     * credits.
     */
    public final void update() {
        if (Assets.isLoading()) {
        } else {
            switch(this.state) {
            case -1:
                ++this.frameCount;
                if (this.frameCount > 30) {
                    this.setState(0);
                    return;
                }
                break;
            case 0:
                ++this.frameCount;
                if (this.frameCount > 60) {
                    this.setState(1);
                    return;
                }
                break;
            case 1:
                ++this.frameCount;
                if (this.frameCount > 90) {
                    this.setState(2);
                    return;
                }
                break;
            case 2:
                // The main menu changes only on input, in onAction.
                return;
            case 3:
                // Play is advanced here each tick, and player input is handled separately in
                // onAction.
                world.updateWorld();
                break;
            case 4:
                // A fresh Level is built each time. A loaded or advanced stage goes straight
                // to play, while stage 0 first shows the intro story with its scroll and phase
                // reset.
                Actor.bossDefeated = false;
                world = new Level();
                // If loadLevel returns false, state stays 4, so the next update builds another
                // Level and tries again.
                if (world.loadLevel()) {
                    if (Level.currentLevel > 0) {
                    	// Sprites are released before play begins, as is also done when the intro
                    	// is skipped.
                    	Level.releaseSprites();
                        this.setState(3);
                    }else{
                        phase = 0;
                        tick = 0;
                        // Starts the intro background back at the right edge; see
                        // drawScrollingText.
                        this.scrollX = width;
                        this.textScroll = 0;
                        this.setState(14);
                    }
                    return; 
                }
                break;
            case 14:
                return;
            case 15:
                // Credits rise one pixel per update; render subtracts this from every line's y.
                ++this.creditScroll;
                return;
            default:
                break;
            }

        }
    }
    /**
     * Intro background offset: drawScrollingText lowers it 2 px per frame and resets it to width
     * when it reaches 0.
     */
    private int scrollX = width;
    /**
     * The three flags latch true the first time scrollX falls to each threshold, and nothing here
     * clears them.
     */
    private boolean  leftFlagShown = false; 
    private boolean midFlagShown = false; 
    private boolean rightFlagShown = false;
    /**
     * Every frame starts by clearing to black. While loading is set, only the loading text is
     * drawn, so blocking loads in setState show it through serviceRepaints.
     */
    public final void render(Graphics g) {
        
        g.setFont(font);
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        if (loading) {
            g.setColor(16777215);
            String[] loadingFrames = new String[]{"载入中   ", "载入中.  ", "载入中.. ", "载入中..."};
            // Anchor 17 is HCENTER|TOP, so the text is centred horizontally with its top at
            // mid-height.
            g.drawString(loadingFrames[0], width >> 1, height >> 1, 17);
            return;
        }
        switch(this.state) {
        case -1:
            g.setColor(16777215);
            g.fillRect(0, 0, width, height);
            // Anchor 3 is HCENTER|VCENTER, which centres the logo on the screen.
            g.drawImage(this.logoImageA, width >> 1, height >> 1, 3);
            return;
        case 0:
            g.setColor(16777215);
            g.fillRect(0, 0, width, height);
            g.drawImage(this.logoImageB, width >> 1, height >> 1, 3);
            return;
        case 1:
            g.setColor(16777215);
            g.fillRect(0, 0, width, height);
            g.drawImage(this.logoImage, width >> 1, height >> 1, 3);
            return;
        case 2:
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            this.menu.paint(g);
            return;
        case 3:
            this.clearBackground = false;
            g.setColor(0);
            g.fillRect(0, 0, width, height);
        	world.paintWorld(g);
            g.setClip(0, 0, GameCanvas.getGame().width, GameCanvas.getGame().height);
            // Opening transition: the black border bars are each transitionOffset+90 thick and
            // shrink 8 px per frame. From an offset of 0 they start at 90 px. After 12 frames the
            // offset is -96, the sizes go negative and fillRect draws nothing, so the bars
            // disappear while the offset keeps falling.
            this.transitionOffset -= 8;
            g.setColor(0);
            g.fillRect(0, 0, width, 0 + this.transitionOffset + 90);
            int edge = height - this.transitionOffset - 90;
            g.fillRect(0, edge, width, height - edge);
            g.fillRect(0, 0, this.transitionOffset + 90, height);
            edge = this.transitionOffset;
            int edgeHeight = height;

            // The right bar starts at width-offset-90 and spans offset+90, mirroring the left bar.
            g.fillRect(width - this.transitionOffset - 90, 0, edge + 90, edgeHeight);
            return;
        case 4:
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            g.setColor(16777215);
            String[] loadingFrames = new String[]{"载入中   ", "载入中.  ", "载入中.. ", "载入中..."};
            g.drawString(loadingFrames[0], width >> 1, height >> 1, 17);
            // Shows the one-based stage number, so currentLevel 0 prints stage 1.
            g.drawString("第 " + (Level.currentLevel + 1) + "关", width >> 1, (height >> 1) - 50, 17);
            return;
        case 5:
        default:
            break;
        case 6:
            g.drawImage(Level.gameOverImage, 0, 0, 0);
            return;
        case 7:
        	g.setClip(0, 0, GameCanvas.getGame().width, GameCanvas.getGame().height);
        	// Closing transition: the four edge bars grow 8 px per frame from 0, set when state 7
        	// is entered. For a 176-wide screen the offset passes 88 at 96, after 12 frames, and
        	// the stage advances.
        	this.transitionOffset += 8;
            g.setColor(0);
            g.fillRect(0, 0, width, 0 + this.transitionOffset);
            edge = height;
            g.fillRect(0, edge - this.transitionOffset, width, height - (edge - this.transitionOffset));
            g.fillRect(0, 0, this.transitionOffset, height);
            edge = this.transitionOffset;
            edgeHeight = height;
            g.fillRect(width - this.transitionOffset, 0, edge, edgeHeight);
			if (this.transitionOffset > width >> 1) {
				Level.currentLevel++;
                Actor.bossDefeated = false;
                // The two tests are exclusive: stage 6 and above goes to the credits, and stages
                // up to 5 go back to state 4 to load.
                if(Level.currentLevel > 5){
                    this.setState(15);
                }
                if(Level.currentLevel <6){
                    this.setState(4);
                }
			}
        	world.paintWorld(g);
            return;
        case 8:
            if (this.clearBackground) {
                g.setColor(0);
                g.fillRect(0, 0, width, height);
            }

            g.drawImage(OptionMenu.soundIcon, width >> 1, height >> 1, 3);
            // The cursor sits 60 px into the centred sound icon, plus 25 when sound is off, and
            // the clip shows only a 24 px slice of selectIcon. For example, a 176-wide screen and
            // a 100-wide icon give 38+60 = 98 when on and 123 when off.
            edge = (width - OptionMenu.soundIcon.getWidth() >> 1) + 60;
            int cursorX = edge + (this.soundOn ? 0 : 25);
            g.setClip(cursorX, 0, 24, height);
            g.drawImage(OptionMenu.selectIcon, cursorX, height >> 1, 6);
            return;
        case 9:
            this.drawBlackFrame(g);
            g.drawImage(this.infoImage, 0, 0, 0);
            return;
        case 10:
            this.drawBlackFrame(g);
            g.drawImage(this.helpImage, 0, 0, 0);
            return;
        case 11:
            world.paintWorld(g);
            g.setClip(0, 0, width, height);
            g.drawImage(Level.midMenuImage, width >> 1, height >> 1, 3);
            // The pause image holds five rows. With height 220 and a 150-high image, rowHeight is
            // 28 and top is 37, so row 2 puts the cursor at y 93. The clip is selectIcon width
            // minus 71, and drawing at clipX-71 shows only the icon from its x 71 onward.
            int rowHeight = Level.midMenuImage.getHeight() / 5 - 2;
            int top = ((height + 5) - Level.midMenuImage.getHeight()) >> 1;
            int clipX = width - (OptionMenu.selectIcon.getWidth() - 71) >> 1;
            g.setClip(clipX, 0, OptionMenu.selectIcon.getWidth() - 71, height);
            int cursorY = top + this.menuCursor * rowHeight;
            g.drawImage(OptionMenu.selectIcon, clipX - 71, cursorY, 0);
            return;
        case 12:
            int panelX = (width - Level.yesNoImage.getWidth()) / 2;
            int panelY = (height - Level.yesNoImage.getHeight()) / 2;
            g.drawImage(Level.yesNoImage, panelX, panelY, 0);
            // The 24x24 cursor sits 25 px into the yes/no panel and moves 50 px right for
            // menuIndex 1.
            g.setClip(panelX + 25 + 50 * this.menuIndex, panelY + 5, 24, 24);
            g.drawImage(OptionMenu.selectIcon, panelX + 25 + 50 * this.menuIndex, panelY + 5, 0);
            return;
        case 13:
            this.textBox.paint(g);
            return;
        case 14:
            this.drawScrollingText(g);
            g.translate((width - 176) / 2, (height -220) / 2);
            
            if (phase == 0){
                tick++;
                // As the background scrolls left, the left flag latches at scrollX 156 or below,
                // the right one at 100 and the middle one at 50.
                if(scrollX<=156){
                    leftFlagShown = true;
                }
                if (leftFlagShown) {
                    // 左侧图片和旗帜
                    
                    if (scrollX % 2 == 0) {
                        if (Assets.images[18] != null) g.drawImage(Assets.images[18], 15, -10, 0);
                        
                    } else {
                        if (Assets.images[19] != null) g.drawImage(Assets.images[19], 15, -10, 0);
                        
                    }
                }
                if(scrollX<=50){
                    midFlagShown = true;
                }
                if (midFlagShown) {
                    // 中间图片和旗帜
                    switch(scrollX%6){
                        case 0:
                            g.setClip(70, 12, 34, 38);
                            g.drawImage(Assets.images[20], 70, 12, 0);
                            break;
                        case 1: 
                            g.setClip(68, 12, 40, 48);
                            g.drawImage(Assets.images[20], 28, 12, 0);
                            break;
                        case 2:
                            g.setClip(63, -6, 70, 70);
                            g.drawImage(Assets.images[20], -27, 12, 0);
                            break;                        }
                       
                    
        
                }
                if(scrollX<=100){
                    rightFlagShown = true;
                }
        
                if (rightFlagShown) {
                    // Two copies, at x 37 and 92, each show a 39x36 frame of strip image 21.
                    // Remainders 0–1, 2–3 and 4–5 shift the image up by about 35 px per frame.
                    switch(scrollX%6){
                        case 0: 
                        case 1: 
                            g.setClip(37, 38, 39, 36);
                            if (Assets.images[21] != null)         g.drawImage(Assets.images[21], 37, 38, 0);
                            g.setClip(92, 38, 39, 36);
                            if (Assets.images[21] != null)  g.drawImage(Assets.images[21], 92, 38, 0);
                            break;
                        case 2:
                        case 3:
                            g.setClip(37, 38, 39, 36);
                            if (Assets.images[21] != null)  g.drawImage(Assets.images[21], 40, 3, 0);
                            g.setClip(92, 38, 39, 36);
                            if (Assets.images[21] != null) g.drawImage(Assets.images[21], 95, 3, 0);
                            break;
                        case 4:
                        case 5:
                            g.setClip(37, 43, 39, 36);
                            if (Assets.images[21] != null) g.drawImage(Assets.images[21], 40, -39, 0);
                            g.setClip(92, 43, 39, 36);
                            if (Assets.images[21] != null)  g.drawImage(Assets.images[21], 95, -39, 0);
                            break;            

                    }
                }
            }

            // Undoes the centring translate so later drawing and the next frame use screen
            // coordinates.
            g.translate(0 - (width - 176) / 2, 0 - (height - 220) / 2);
            return;
        case 15:
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            g.setColor(16777215);
            int clipTop = 30;
            // With clipTop 30, lines show only between y 30 and 190. Lines sit 30 px apart from y
            // 60, so the last line, at 510, leaves the top once creditScroll passes 480.
            g.setClip(0, clipTop, width, 220 - 2 * clipTop);
            g.drawString("三眼族留下来的遗言……", width >> 1, 60- this.creditScroll, 17);
            g.drawString("写乐终于找到了三眼", width >> 1, 90- this.creditScroll, 17);
            g.drawString("族的秘密，同时感到", width >> 1, 120- this.creditScroll, 17);
            g.drawString("了神奇力量的伟大，", width >> 1, 150- this.creditScroll, 17);
            g.drawString("也有一种莫名的恐惧，", width >> 1, 180- this.creditScroll, 17);
            g.drawString("如果力量被邪恶势力", width >> 1, 210- this.creditScroll, 17);
            g.drawString("所利用，野心和邪念", width >> 1, 240- this.creditScroll, 17);
            g.drawString("将会给人类带来灭顶", width >> 1, 270- this.creditScroll, 17);
            g.drawString("之灾，突然写乐有种", width >> 1, 300- this.creditScroll, 17);
            g.drawString("不详的预感，传说中", width >> 1, 330- this.creditScroll, 17);
            g.drawString("很多人为了得到这种", width >> 1, 360- this.creditScroll, 17);
            g.drawString("力量而不断争斗，", width >> 1, 390- this.creditScroll, 17);
            g.drawString("“保护三眼族的秘密”", width >> 1, 420- this.creditScroll, 17);
            g.drawString("使他一刻不能停留………", width >> 1, 450- this.creditScroll, 17);
            g.drawString("敬请期待三眼童子下", width >> 1, 480- this.creditScroll, 17);
            g.drawString("一部的英勇", width >> 1, 510- this.creditScroll, 17);
            // The clip is restored so the return prompt at y 192, below the band, stays fixed.
            g.setClip(0, 0, width, height);
            g.drawString("按中间键返回", width >> 1, 192, 17);
            return;
        case 16:
            this.textBox.paint(g);
            return;
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
            world.paintWorld(g);
            // Tutorial boxes are drawn over the live world on the centred panel image 22.
            g.drawImage(Assets.images[22], width >> 1, height >> 1, 3);
            this.textBox.paint(g);
            break;
        case 22:
            g.fillRect(0, 0, width, height);
            g.setColor(16777215);
            // Anchor 33 is HCENTER|BOTTOM. The two answers sit at the bottom-left (36) and
            // bottom-right (40) corners.
            g.drawString("是否继续游戏?", width / 2, height / 2, 33);
            g.drawString("是", 2, height - 1, 36);
            g.drawString("否", width - 2, height - 1, 40);
            return;
        }

    }

    /**
     * Handles one input event, reading the inherited action code. Each state decides which codes
     * it reacts to, and most state changes go through setState.
     */
    public final void onAction() {
        System.out.println("00000000000000000:"+Runtime.getRuntime().freeMemory());
        switch(this.state) {
        case -1:
            // On the logos, any nonzero action skips to the next splash.
            if (this.action != 0) {
                this.setState(0);
                return;
            }
            break;
        case 0:
            if (this.action != 0) {
                this.setState(1);
                return;
            }
            break;
        case 1:
            if (this.action != 0) {
                this.setState(2);
                return;
            }
            break;
        case 2:
            if (this.menu != null) {
                // handleKey's result 0 to 5 picks new game, continue, help, sound, info or exit.
                switch(this.menu.handleKey()) {
                // New game sets stage 0 and 2 lives. Screen images are dropped and
                // releaseCache runs before state 4 builds a new Level.
                case 0:
                    this.menu = null;
                    Level.currentLevel = 0;
                    if (this.soundOn) {
                        this.sound.pausePlayback();
                    }

                    this.setState(4);
                    repaint();
                    this.menuImage = null;
                    Level.gameOverImage = null;
                    this.infoImage = null;
                    this.helpImage = null;
                    Level.lives = 2;
                    
                    // releaseCache runs after the screen images are dropped, before state 4 builds
                    // the level.
                    Assets.releaseCache();
                    break;
                // Continue uses loadProgress to restore stage and lives from the record, so
                // state 4 starts at the saved stage.
                case 1:
                    if (this.soundOn) {
                        this.sound.pausePlayback();
                    }

                    this.setState(4);
                    repaint();
                    // setState(4) only marks the state; the level is built on the next update, so
                    // the restored stage is in place by then.
                    this.loadProgress();
                    this.menuImage = null;
                    Level.gameOverImage = null;
                    this.infoImage = null;
                    this.helpImage = null;
                    break;
                case 2:
                    this.setState(10);
                    return;
                case 3:
                    this.setState(8);
                    return;
                case 4:
                    this.setState(9);
                    return;
                case 5:
                    if (this.soundOn) {
                        // The player is released before the game is stopped.
                        this.sound.releasePlayer();
                    }

                    GameCanvas.stop();
                }
                return;
            }
            break;
        case 3:
            phase=1;
            // Action 6 opens the pause menu; every other action is passed to the player.
            if (this.action == 6) {
                this.setState(11);
                return;
            }

            world.updatePlayer();
            break;
        case 4:
            Actor.bossDefeated = false;
            break;
        case 5:
            GameCanvas.stop();
            break;
        case 6:
            // Action 5 drops the game-over image and asks whether to continue.
            if (this.action == 5) {
                Level.gameOverImage = null;
                this.setState(22);
            }
            break;
        case 7:
            break;
        case 8:
            // Action 3 turns sound on and 4 turns it off, moving menuIndex with it. Action 7
            // returns to the screen that opened this one.
            if (this.action == 3) {
                this.soundOn = true;
                this.sound.startPlayback();
                this.menuIndex = --this.menuIndex < 0 ? 0 : this.menuIndex;
            } else if (this.action == 4) {
                this.soundOn = false;
                this.sound.pausePlayback();
                this.menuIndex = ++this.menuIndex > 1 ? 1 : this.menuIndex;
            }

            if (this.action == 7) {
                this.setState(this.lastState);
            }
            break;
        case 9:
        case 10:
            if (this.action == 7) {
                // Help opened from pause dropped the pause images to free memory (see menuCursor
                // 1), so they are reloaded here before going back.
                if (this.lastState == 11) {
                	repaintNow();
                    this.helpImage = null;
                    Level.midMenuImage = Assets.loadImage("/Midmenu.png");
                    OptionMenu.selectIcon = Assets.loadImage("/Select.png");
                }

                this.setState(this.lastState);
            } else {
                // Any other key pages the help or info text.
                this.textBox.scroll();
            }
            break;
        case 11:
            switch(this.action) {
            case 1:
                // Up and down wrap around the five rows, so going up from row 0 lands on row 4.
                this.menuCursor = this.menuCursor - 1 < 0 ? this.menuSlots.length - 1 : this.menuCursor - 1;
                return;
            case 2:
                this.menuCursor = this.menuCursor + 1 < this.menuSlots.length ? this.menuCursor + 1 : 0;
                return;
            case 5:
            case 6:
                // Rows: 0 resumes, 1 opens help, 2 opens sound, 3 saves and asks, and 4 also sets
                // skipToMenu before saving and asking.
                switch(this.menuCursor) {
                case 0:
                    this.setState(3);
                    return;
                case 1:
                	repaintNow();
                    Level.midMenuImage = null;
                    OptionMenu.selectIcon = null;
                    if (this.helpImage == null) {
                        this.helpImage = Assets.loadImage("/Help.png");
                    }

                    this.setState(10);
                    return;
                case 2:
                    this.setState(8);
                    return;
                case 3:
                    this.saveProgress();
                    this.setState(12);
                    return;
                case 4:
                    this.skipToMenu = true;
                    this.saveProgress();
                    this.setState(12);
                    return;
                }
            // Every path through case 11 returns, including out-of-range rows, so it never falls
            // into case 12.
            default:
                return;
            }
        case 12:
            // The "back" choice is checked before the arrows move menuIndex, so a press of 6 acts
            // on the highlighted choice.
            if (this.action == 6 && this.menuIndex == 1) {
                this.setState(this.lastState);
                this.skipToMenu = false;
            }

            if (this.action == 3) {
                this.menuIndex = --this.menuIndex < 0 ? 0 : this.menuIndex;
            } else if (this.action == 4) {
                this.menuIndex = ++this.menuIndex > 1 ? 1 : this.menuIndex;
            }

            if (this.action == 6 && this.menuIndex == 0) {
                // Accepting drops every cached image; skipToMenu then picks state 5, which stops
                // the game on its next input, or the main menu.
                Assets.images = null;
                if (this.skipToMenu) {
                    this.setState(5);
                } else {
                    this.setState(2);
                    this.clearBackground = true;
                }
            }
            break;
        case 13:
            // nextPage reports the last page. The box then starts the closing transition, which
            // leads to the next stage.
            if (this.textBox.nextPage()) {
                this.setState(7);
                Player2.loading = true;
            }
            break;
        case 14:
            // Action 6 skips the intro and starts play at once.
            if (this.action == 6) {
                Level.releaseSprites();
                this.setState(3);
                return;
            }
            break;
        case 15:
            if (this.action == 5) {
                // Resetting stage to 0 before saving means a later Continue starts from the first
                // stage; the credits start from the top again next time.
                Level.currentLevel = 0;
                this.creditScroll = 0;
                this.saveProgress();
                this.setState(2);
            }
            break;
        case 16:
            // After the last page of the fall text, the game-over image is shown.
            if (this.textBox.nextPage()) {
                this.setState(6);
            }
            break;
        case 17:
            // Each press of 5 sets the tutorial step and counts up. Play resumes only once
            // nextPage reports the last page.
            if (this.action == 5) {
                ++selectCount;
                Player2.tutorialStage = 1;
                if (this.textBox.nextPage()) {
                    this.setState(3);
                }
            }
            break;
        case 18:
            if (this.action == 5) {
                ++selectCount;
                Player2.tutorialStage = 2;
                if (this.textBox.nextPage()) {
                    this.setState(3);

                }
            }
            break;
        case 19:
            if (this.action == 5) {
                ++selectCount;
                Player2.tutorialStage = 3;
                if (this.textBox.nextPage()) {
                    this.setState(3);
                }
        
            }    
            break;
        case 20:
            if (this.action == 5) {
                ++selectCount;
                Player2.tutorialStage = 4;
                if (this.textBox.nextPage()) {
                    this.setState(3);
                }
            }
            break;
        case 21:
            break;
        case 22:
            if (this.action == 7) {
                this.setState(2);
                return;
            }

            // Action 6 restarts the current stage with 2 lives; action 7 goes to the main menu
            // instead.
            if (this.action == 6) {
                this.menu = null;
                this.setState(4);
                Level.lives = 2;
            }
        }

    }

    /**
     * Border-bar thickness for the transitions; state 7 resets it to 0, and it grows in state 7
     * and shrinks in state 3.
     */
    private int transitionOffset;
    /**
     * Static so getWorld can hand the current level to other classes; state 4 replaces it with a
     * new Level.
     */
    private static Level world;
    /**
     * One text box is reused by states 9, 10, 13, 16 and 17 to 21, and each entry into those
     * states replaces it.
     */
    private WrappedTextView textBox;
    static{
        // The fifth entry is empty and is the text for state 21.
        String[] initialTexts = new String[]{
            "用方向键或2468键可以控制主角的移动，按1，3键可以实现斜方向的跳跃。按中间键或5键可以通过三眼发射子弹攻击敌人。",
            "遇到跳不上去的时候时，可以尝试用9键召唤神鹰标枪扎在障碍物上作支撑。蝙蝠只能近身攻击最好躲开！",
            "如果能吃到一关内所有的金币，在过关时会额外得到一条生命的奖励。",
            "这种台阶比较特殊，如果在上面待久了就会下落，要尽快通过这里！",
            ""
        };
        tutorialTexts = initialTexts;
    }

    /**
     * lastState is recorded first, and state is assigned only at the end. Any serviceRepaints
     * during setup therefore draws the old state, or the loading text, and never a half-prepared
     * screen.
     */
    protected final void setState(int state) {
        this.lastState = this.state;
        switch(state) {
        case -1:
            if (this.logoImage == null) {
                this.logoImage = Assets.loadImage("/logo.png");
            }

            if (this.logoImageA == null) {
                this.logoImageA = Assets.loadImage("/logo1.png");
            }

            if (this.logoImageB == null) {
                this.logoImageB = Assets.loadImage("/logo2.png");
            }

            // The cache is released once the logos are loaded.
            Assets.releaseCache();
            break;
        case 0:
        case 1:
        case 5:
        case 15:
        default:
            break;
        case 2:
            // repaint then serviceRepaints paints the loading text right away, before the blocking
            // image loads below.
            this.loading = true;
            repaint();
            serviceRepaints();
            this.logoImageA = null;
            this.logoImageB = null;
            this.logoImage = null;

            // A failed load can leave menu null; onAction checks menu for null in state 2 for
            // that case.
            try {
                if (this.menuImage == null) {
                    this.menuImage = Assets.loadImage("/menu.png");
                }

                // The menu gets six empty label slots, one per result 0 to 5 handled in
                // onAction.
                this.menu = new OptionMenu(1, width, height, new String[this.menuOrder.length], this.menuImage);
                if (this.handImage == null) {
                    this.handImage = Assets.loadImage("/Hand.png");
                }

                if (arrowImage == null) {
                    arrowImage = Assets.loadImage("/Jt.png");
                }

                // The menu song starts only if it is not already playing, so coming back from help
                // or sound does not restart it.
                if (this.soundOn && this.sound.currentSong != 0) {
                    this.sound.playSong(0);
                    this.sound.startPlayback();
                }
            } catch (Exception ignored) {
            }

            this.loading = false;
            break;
        case 3:
            // Play uses song 1; after pause switched to song 0, resuming restarts song 1.
            if (this.soundOn && this.sound.currentSong != 1 && this.soundOn) {
                this.sound.playSong(1);
                this.sound.startPlayback();
            }
            break;
        case 4:
            Actor.bossDefeated = false;
            break;
        case 6:
            if (Level.gameOverImage == null) {
                Level.gameOverImage = Assets.loadImage("/Over.png");
            }
            break;
        case 7:
            // The closing transition always starts with zero-width bars.
            this.transitionOffset = 0;
            break;
        case 9:
            if (this.infoImage == null) {
                this.infoImage = Assets.loadImage("/About.png");
            }
            // The info box is inset 10 px on each side.
            this.textBox = new WrappedTextView("关于\n客服信息：\n提供商：\n示例游戏工作室\n客服电话：\n0000000000\n客服信箱：\nsupport@games.example", 10, 10, width -20, height-20, font);
            break;
        case 10:
            if (this.helpImage == null) {
                this.helpImage = Assets.loadImage("/Help.png");
            }
            this.textBox = new WrappedTextView("游戏操作：\n方向键左/数字键4：\n左移\n方向键右/数字键6：\n右移\n方向键上/数字键2：\n跳跃\n中间键/数字键5：\n攻击\n数字键9：召唤标枪\n数字键1：向左跳跃\n数字键3：向右跳跃",10, 10, width -20, height-20, font);
            break;
        case 11:
            this.menuCursor = 0;
            // Pausing shows the loading text, releases the player and starts the menu song.
            if (this.soundOn) {
                this.loading = true;
                repaint();
                serviceRepaints();
                this.sound.releasePlayer();
                this.sound.playSong(0);
                this.sound.startPlayback();
            }
            break;
        case 13:
            font.getHeight();
            // storyTexts is indexed by stage, so currentLevel must be 0 to 5 here. For 176x220,
            // the box is 126 px wide and 85 tall, placed at 25,50.
            this.textBox = new WrappedTextView(storyTexts[Level.currentLevel],25, 50, width-50, (height-50) >> 1, font);
            break;
        case 14:
            // wrap the intro story to the width of the scrolling text area
            int wrapWidth = width - 80;
            // A 240-wide screen wraps at 130 px instead of 160.
            if (width == 240) {
                wrapWidth = 130;
            }
            this.wrappedLines = WrappedTextView.wrapText(this.storyText, font, wrapWidth);
            break;
        case 16:
            this.textBox = new WrappedTextView("面对重重险阻，写乐疲惫地倒下,然而忽然之间仿佛听到空中飘来先祖的声音:探寻秘密的旅途总是充满着危险…继续努力吧…按中间键继续", 10, 10, width - 20, height - 20, font);
            
            break;
        // Tutorial states 17 to 21 map to tutorialTexts[0] to [4] and share the box geometry from
        // Assets.
        case 17:
            // Each tutorial state builds a box from its own tutorialTexts entry with the same
            // Assets geometry.
            this.textBox = new WrappedTextView(tutorialTexts[0],
                    Assets.textX,
                    Assets.textY,
                    Assets.textWidth,
                    Assets.textHeight,
                    font);
            break;
        case 18:
            this.textBox = new WrappedTextView(tutorialTexts[1],
                    Assets.textX,
                    Assets.textY,
                    Assets.textWidth,
                    Assets.textHeight,
                    font);
            break;
        case 19:
            this.textBox = new WrappedTextView(tutorialTexts[2],
                    Assets.textX,
                    Assets.textY,
                    Assets.textWidth,
                    Assets.textHeight,
                    font);
            break;
        case 20:
            this.textBox = new WrappedTextView(tutorialTexts[3],
                    Assets.textX,
                    Assets.textY,
                    Assets.textWidth,
                    Assets.textHeight,
                    font);
            break;
        case 21:
            this.textBox = new WrappedTextView(tutorialTexts[4],
                    Assets.textX,
                    Assets.textY,
                    Assets.textWidth,
                    Assets.textHeight,
                    font);
            break;
        }

        // loading is cleared for every state, including those that set it above.
        this.loading = false;
        this.state = state;
    }

    public static final Level getWorld() {
        return world;
    }

    /**
     * Stores stage and lives as two ints; nothing is written while isSuspended() is true.
     */
    private void saveProgress() {
        if (Assets.isSuspended()) {
        } else {
            // saveData is created on the first save as {stage, lives}, and saveGame then persists
            // it.
            if (this.saveData == null) {
                this.saveData = new int[2];
            }

            this.saveData[0] = Level.currentLevel;
            this.saveData[1] = Level.lives;
            this.saveGame();
        }
    }

    private void loadProgress() {
        // The loading text is painted while the saved record is read.
        this.loading = true;
        repaint();
        serviceRepaints();
        if (this.loadGame()) {
            // The saved values are applied only when loadGame succeeds; otherwise the current
            // stage and lives stay. The byte cast leaves stages 0 to 5 unchanged.
            Level.currentLevel = (byte)this.saveData[0];
            Level.lives = this.saveData[1];
        }

        this.loading = false;
    }

    /**
     * Music is paused while the screen is hidden.
     */
    public final void onHide() {
        if (this.soundOn && this.sound != null) {
            this.sound.pausePlayback();
        }

    }

    /**
     * Resumes by starting the MIDP Player directly; a MediaException is printed and play continues
     * silently.
     */
    public final void onResume() {
        MidiPlayer soundPlayer;
        if (this.soundOn && this.sound != null && (soundPlayer = this.sound).player != null) {
            try {
                soundPlayer.player.start();
            } catch (MediaException e) {
                System.out.println("4:" + e);
            }
        }

    }

    /**
     * Fills the whole screen black and outlines it in black, before a full-screen help or info
     * image is drawn.
     */
    private final void drawBlackFrame(Graphics g) {
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setColor(0);
        g.drawRect(0, 0, width, height);
    }

    /**
     * Scrolls the intro: two copies of background image 17, placed width apart, move left 2 px per
     * frame and wrap. With width 176, scrollX runs 174, 172 … 0, then resets to 176.
     */
    private final void drawScrollingText(Graphics g) {
        // 绘制背景
        this.scrollX -= 2;
        if (this.scrollX <= 0) {
            this.scrollX = width;
        }
        g.setClip(0, 0, width, height);
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
        g.drawImage(Assets.images[17], this.scrollX - width, 0, 0);
        g.drawImage(Assets.images[17], this.scrollX, 0, 0);
        
        // Anchor 36 is BOTTOM|LEFT, so the text panel image sits on the bottom edge.
        g.drawImage(Assets.images[14], 0, height, 36);
        int textLeft = g.getFont().stringWidth(sampleText) + 2;
        int textWidth = width - textLeft * 2;
        // Text starts 20 px below the panel's top edge, or 28 px when height is 160. Widths 176
        // and 240 use 40 px and are checked last, so they win.
        int textTop = height - Assets.images[14].getHeight() + 20;
        if (height == 160) textTop = height - Assets.images[14].getHeight() + 28; 
        if (width == 176) textTop = height - Assets.images[14].getHeight() + 40; 
        if (width == 240) textTop = height - Assets.images[14].getHeight() + 40; 
        // The clip keeps the rising text inside the panel and ends 8 px above the bottom edge.
        g.setClip(textLeft, textTop, textWidth, height - textTop - 8);
        this.textScroll++;
        g.setColor(0xFFFFFF);

        int lineHeight = font.getHeight();
        int startY = height;

        for (int i = 0; i < wrappedLines.length; i++) {
            
            // Each line starts below the screen and rises 1 px per frame, one font height apart,
            // or 20 px apart on 240-wide screens.
            int lineY = startY + i * lineHeight - this.textScroll;
            if (width == 240) lineY = startY + i * 20 - this.textScroll;
            
            g.drawString(wrappedLines[i], width >> 1, lineY, 17);
            // super.loading is set once the last line rises above y 220 and is not cleared here.
            // For example, 10 lines at 16 px on a 220-high screen give 220 + 144 - textScroll,
            // which drops below 220 once textScroll exceeds 144.
            if (i == wrappedLines.length - 1 && lineY < 220) {
                super.loading = true;
            }
        }
        
        Assets.images[14].getHeight();
        g.setClip(0, 0, width, height);
        // The skip label is drawn after the clip is restored, so it is never cut off.
        g.drawString("跳过", 2, height, 36);

    }
}
