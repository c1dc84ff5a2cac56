import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameCanvas extends Canvas implements Runnable {
    private static boolean running;
    private static int frameDelay;
    public int action;
    private int releasedAction;
    public int heldAction;
    public final int width;
    public final int height;
    private boolean paused;
    public static final Font font = Font.getFont(0, 0, 8);
    private boolean repainting = false;
    boolean loading = false;
    boolean starHeld = false;
    protected int[] saveData;

    public GameCanvas() {
        this.setFullScreenMode(true);
        this.width = 176;
        this.height = 256;
        running = true;
        new Thread(this).start();
    }

    public void run() {
        frameDelay = 100;

        while (running) {
            long startMs = Assets.currentTimeMillis();
            if (!this.paused) {
                update();
            }
            this.repaint();
            this.serviceRepaints();

            // busy-wait until the frame time has elapsed
            while (Assets.currentTimeMillis() - startMs < frameDelay) {
            }
        }

        GameMIDlet.instance.notifyDestroyed();
    }

    protected static void stop() {
        running = false;
    }

    public void update() {
    }

    protected void render(Graphics g) {
    }

    protected void onAction() {
    }

    final void repaintNow() {
        this.repainting = true;
        this.repaint();
        this.serviceRepaints();
        this.repainting = false;
    }

    public final void paint(Graphics g) {
        if (this.loading) {
            this.loading = false;
            g.setColor('\u0000');
            g.fillRect(0, 0, this.width, this.height);
            SpriteRenderer.drawOutlinedText(g, "载入...", this.width >> 1, this.height >> 1, 16777215, 16711680);
            this.keyPressed(-21);
        } else if (this.paused) {
            g.setColor('\u0000');
            g.fillRect(0, 0, this.width, this.height);
            SpriteRenderer.drawOutlinedText(g, "按任意键.", this.width >> 1, this.height >> 1, 16777215, 16711680);
        } else if (this.repainting) {
            g.setColor('\u0000');
            g.fillRect(0, 0, this.width, this.height);
            SpriteRenderer.drawOutlinedText(g, "载入...", this.width >> 1, this.height >> 1, 16777215, 16711680);
        } else {
            this.render(g);
        }
    }

    public final void keyPressed(int key) {
        key = GameMIDlet.minisoyoKeyConvert(key);
        if (key == '*') {
            this.starHeld = true;
        } else {
            this.starHeld = false;
        }

        if (this.paused) {
            this.paused = false;
            this.onResume();
        } else {
            this.action = mapKey(key);
            this.heldAction = this.action;
            this.dispatchAction();
            this.action = 0;
        }
    }

    public final void keyReleased(int key) {
        this.releasedAction = mapKey(GameMIDlet.minisoyoKeyConvert(key));
        if (this.heldAction == this.releasedAction) {
            this.heldAction = 0;
        }

        this.dispatchAction();
    }

    private final int mapKey(int key) {
        switch (key) {
            case '2':
                return 1;
            case '4':
                return 3;
            case '5':
                return 5;
            case '6':
                return 4;
            case '8':
                return 2;
            case '9':
                return 10;
            case '1':
                return 9;
            case '3':
                return 8;
            case -22:
            case 22:
            case -7:
                return 7;
            case -21:
            case 21:
            case -6:
                return 6;
            default:
                switch (GameMIDlet.minisoyoGameAction(key)) {
                    case 1:
                        return 1;
                    case 2:
                        return 3;
                    case 5:
                        return 4;
                    case 6:
                        return 2;
                    case 8:
                        return 5;
                    default:
                        return 0;
                }
        }
    }

    private final void dispatchAction() {
        if (this.action != 0 || this.releasedAction != 0 || this.starHeld) {
            onAction();
            return;
        }

        if (this.heldAction != 0) {
            onAction();
            return;
        }
    }

    public static final TriEyeGame getGame() {
        if (GameMIDlet.gameScreen == null) {
            GameMIDlet.gameScreen = new TriEyeGame();
        }

        return GameMIDlet.gameScreen;
    }

    public void hideNotify() {
        this.paused = true;
        this.onHide();
    }

    protected void onHide() {
    }

    protected void onResume() {
    }

    public final void saveGame() {
        byte data[];
        if (this.saveData == null) {
            System.out.println("Save erro: No save data.");
            return;
        }

        data = new byte[2];
        data[0] = (byte)this.saveData[0];
        data[1] = (byte)this.saveData[1];
        
        try {
            RecordStore recordStore = RecordStore.openRecordStore("Game0xFF05F0", true);
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, data, 0, data.length);
                recordStore.closeRecordStore();
                return;
            } else {
                recordStore.addRecord(data, 0, data.length);
                recordStore.closeRecordStore();
                return;
            }
        } catch (RecordStoreException ex) {
            return;
        }
    }

    public final boolean loadGame() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("Game0xFF05F0", false);
            if (recordStore == null || recordStore.getNumRecords() <= 0) {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
                return false;
            } else {
                byte record[] = recordStore.getRecord(1);
                this.saveData = null;
                this.saveData = new int[2];

                for (int i = 0; i < this.saveData.length; i++) {
                    this.saveData[i] = record[i];
                }
                recordStore.closeRecordStore();
            }
        } catch (RecordStoreException ex) {
            return false;
        }
        
        for (int i = 0; i < this.saveData.length; i++) {
            System.out.print(this.saveData[i] + ",");
        }

        return true;
    }
}
