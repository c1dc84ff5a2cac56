import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's pictures and data tables and hands the screen over once they are in.
 * Every data file has one layout, read with DataInputStream: a list is a short count followed by
 * that many entries, and an entry is either a short or another list, as deep as the table is.
 */
public final class Assets {
    /** 图像表的大小: 图块 0-13 和 15-16, 开场故事 14 和 17-21, 教学对话框 22 */
    private static final int IMAGE_COUNT = 23;

    /** The one image table: tile sheets, sprite sheets, intro pictures and the tutorial box. */
    public static Image[] images;
    /** Draw positions {image, x, y, w, h[, transform[, tile flags]]}, by tile id and by part. */
    public static short[][] spriteDefs;
    /** Per kind: row 0 the animation of each state, then each animation's hit boxes. */
    public static short[][][] npcData;
    /** [kind][state] animation id */
    public static short[][] animTable;
    /** [kind][anim] frame count */
    public static int[][] frameCounts;
    /** [kind][anim][frame * 4 + 0..3] x, y, w, h of the hit box */
    public static short[][][] hitboxes;
    /** [kind][anim][frame] triples {part, dx, dy} */
    public static short[][][][] spriteFrames;
    /** [tile] bit 0 pass upward, 1 fall through, 2 pass sideways, 3 hang; -1 none */
    public static short[] tileFlags;
    /** The tutorial text box, inside images[22] centred on the game area. */
    public static int textX, textY, textWidth, textHeight;

    private static boolean loading;
    private final GameMIDlet midlet;

    public Assets(GameMIDlet midlet) {
        this.midlet = midlet;
    }

    /** Loads the image table, then shows the game screen through the MIDlet. */
    public final void load() {
        loadSprites();
        midlet.prepare();
        midlet.show();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static InputStream openResource(Class owner, String name) throws IOException {
        InputStream in = owner.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("missing resource " + name);
        }
        return in;
    }

    /** A picture that fails to load is reported and comes back null. */
    public static Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (IOException e) {
            System.out.println("image " + name + ": " + e);
            return null;
        }
    }

    public static void releaseCache() {
        System.gc();
    }

    /**
     * Frees a group the caller has dropped from the image table (Level.releaseSprites drops group 0,
     * the intro story's pictures); the next loadSprites brings it back.
     */
    public static void unloadAssets(int group) {
        releaseCache();
    }

    /** Fills every empty slot of the image table, making the table again if it was dropped. */
    public static void loadSprites() {
        loading = true;
        if (images == null) {
            images = new Image[IMAGE_COUNT];
        }
        for (int i = 0; i < images.length; i++) {
            if (images[i] == null) {
                images[i] = loadImage("/image/" + i + ".png");
            }
        }
        Image box = images[22];
        textX = (176 - box.getWidth() >> 1) + 8;
        textY = (256 - box.getHeight() >> 1) + 8;
        textWidth = box.getWidth() - 16;
        textHeight = box.getHeight() - 16;
        loading = false;
    }

    public static boolean isLoading() {
        return loading;
    }

    /** True while the image table is dropped, until loadSprites makes it again. */
    public static boolean isSuspended() {
        return images == null;
    }

    /** One table: a single part of draw positions. */
    public static short[][] loadDrawPos(String name) throws IOException {
        return readFile(name)[0];
    }

    public static short[][][] loadNpcs(String name) throws IOException {
        return readFile(name);
    }

    /** Splits npcData into the animation, frame-count and hit-box tables. */
    public static void initTables() {
        animTable = new short[npcData.length][];
        frameCounts = new int[npcData.length][];
        hitboxes = new short[npcData.length][][];
        for (int kind = 0; kind < npcData.length; kind++) {
            animTable[kind] = npcData[kind][0];
            hitboxes[kind] = new short[npcData[kind].length - 1][];
            frameCounts[kind] = new int[hitboxes[kind].length];
            for (int anim = 0; anim < hitboxes[kind].length; anim++) {
                hitboxes[kind][anim] = npcData[kind][anim + 1];
                frameCounts[kind][anim] = hitboxes[kind][anim].length >> 2;
            }
        }
    }

    public static short[][][][] loadFrames() throws IOException {
        DataInputStream in = new DataInputStream(openResource(Assets.class, "/data/frames.bin"));
        try {
            short[][][][] kinds = new short[in.readShort()][][][];
            for (int i = 0; i < kinds.length; i++) {
                kinds[i] = readParts(in);
            }
            return kinds;
        } finally {
            in.close();
        }
    }

    /** The tile flags, from the seventh field of each draw position; -1 where it has none. */
    public static short[] buildLookup(short[][] defs) {
        short[] flags = new short[defs.length];
        for (int i = 0; i < defs.length; i++) {
            flags[i] = defs[i].length > 6 ? defs[i][6] : -1;
        }
        return flags;
    }

    /** Part 0 the tiles [row][col], part 1 unused, part 2 the objects {kind, x, y, ...}. */
    public static short[][][] loadMap(String name) throws IOException {
        return readFile(name);
    }

    public static short[][] filterByType(short[][] records, int[] kinds) {
        int count = 0;
        short[][] kept = new short[records.length][];
        for (int i = 0; i < records.length; i++) {
            for (int k = 0; k < kinds.length; k++) {
                if (records[i][0] == kinds[k]) {
                    kept[count++] = records[i];
                    break;
                }
            }
        }
        short[][] result = new short[count][];
        System.arraycopy(kept, 0, result, 0, count);
        return result;
    }

    private static short[][][] readFile(String name) throws IOException {
        DataInputStream in = new DataInputStream(openResource(Assets.class, name));
        try {
            return readParts(in);
        } finally {
            in.close();
        }
    }

    private static short[][][] readParts(DataInputStream in) throws IOException {
        short[][][] parts = new short[in.readShort()][][];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = readRows(in);
        }
        return parts;
    }

    private static short[][] readRows(DataInputStream in) throws IOException {
        short[][] rows = new short[in.readShort()][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new short[in.readShort()];
            for (int j = 0; j < rows[i].length; j++) {
                rows[i][j] = in.readShort();
            }
        }
        return rows;
    }
}
