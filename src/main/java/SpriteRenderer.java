/*
 * Draws sprites and text and tests geometry for the game screen. drawSprite builds one animation
 * frame from parts described in the Assets tables, turns world coordinates into screen coordinates
 * with the level camera, and passes each part to drawClippedImage. That method narrows the
 * Graphics clip to the part's rectangle, draws the source image so the wanted region falls inside
 * it, and restores the clip; the clip values live in static fields, so calls must not overlap. The
 * other helpers test box overlap and camera visibility and draw outlined text.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteRenderer {

    // unused lookup tables
    static {
        int[][] pairs = {{9, 8}, {5, 10}};
        short[][] regions = {{0, 0, 0, 53, 19}, {0, 54, 0, 50, 20}, {0, 104, 0, 96, 25}, {0, 69, 25, 77, 20},
                {0, 0, 21, 68, 22}, {0, 0, 46, 136, 22}, {0, 0, 69, 103, 25}};
    }

    public SpriteRenderer() {
    }

    /**
     * Overlap is strict: a box at x 0 with width 10 and one at x 10 give 10 > 10, false.
     */
    public static boolean intersects(int aX, int aY, int aWidth, int aHeight, int bX, int bY, int bWidth, int bHeight) {
        boolean intersects = (aX + aWidth > bX) && (aX < bX + bWidth)
                && (aY < bY + bHeight) && (aY + aHeight > bY);
        return intersects;
    }
    private static int savedCX;
    private static int savedCY;
    private static int savedCW;
    private static int savedCH;

    /**
     * The text is drawn four times in the border color, one pixel up, left, down and right, then
     * once in the main color on top; x is its horizontal center.
     */
    protected final static void drawOutlinedText(Graphics g, String s, int x, int y, int color, int border) {

        g.setFont(GameCanvas.font);

        final int TOP_CENTER_ANCHOR = Graphics.TOP | Graphics.HCENTER;

        g.setColor(border);
        g.drawString(s, x, y - 1, TOP_CENTER_ANCHOR);
        g.drawString(s, x - 1, y, TOP_CENTER_ANCHOR);
        g.drawString(s, x, y + 1, TOP_CENTER_ANCHOR);
        g.drawString(s, x + 1, y, TOP_CENTER_ANCHOR);



        g.setColor(color);
        g.drawString(s, x, y, TOP_CENTER_ANCHOR);
    }

    /**
     * All four bounds are strict, so a point exactly on the camera's top or left edge counts as
     * outside.
     */
    public final static boolean isPointInRange(int x, int y) {
        // -- check if the point is left of the right edge of the screen
        if (x < TriEyeGame.getLevel().cameraX + GameCanvas.getGame().width
                // -- check if it is right of the left edge
                && x > TriEyeGame.getLevel().cameraX
                // -- check if it is above the bottom edge
                && y < TriEyeGame.getLevel().cameraY + GameCanvas.getGame().height
                // -- check if it is below the top edge
                && y > TriEyeGame.getLevel().cameraY) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Accepts a 3 by 3 block of screens around the view: with width 176, x must lie strictly
     * between cameraX - 176 and cameraX + 352.
     */
    public final static boolean isPointInExtendedRange(int x, int y) {
        if (x < TriEyeGame.getLevel().cameraX + (GameCanvas.getGame().width << 1) // * 2
                && x > TriEyeGame.getLevel().cameraX - GameCanvas.getGame().width
                && y < TriEyeGame.getLevel().cameraY + (GameCanvas.getGame().height << 1) // * 2
                && y > TriEyeGame.getLevel().cameraY - GameCanvas.getGame().height) {
            return true;
        } else {
            return false;
        }
    }
    private static int cx;
    private static int cy;
    private static int cw;
    private static int ch;

    // trans is the sprite part's own code (0 none, 4 mirrored), not a Sprite.TRANS_* value
    public static void drawClippedImage(
            Graphics g, Image src,
            int srcX, int srcY, int srcW, int srcH,
            int dstX, int dstY,
            int trans) {
        savedCX = g.getClipX();
        savedCY = g.getClipY();
        savedCW = g.getClipWidth();
        savedCH = g.getClipHeight();


        // A region wholly outside the current clip is skipped.
        if (dstX > savedCX + savedCW - 1 || dstY > savedCY + savedCH - 1 || dstX + srcW < savedCX || dstY + srcH < savedCY) {
            return;
        }

        cx = Math.max(savedCX, dstX);
        cy = Math.max(savedCY, dstY);

        // The clip becomes the overlap of the current clip and the destination rectangle, so only
        // the wanted region of the whole image shows.
        cw = Math.min(savedCX + savedCW - cx, dstX + srcW - cx);
        ch = Math.min(savedCY + savedCH - cy, dstY + srcH - cy);

        g.setClip(cx, cy, cw, ch);

        if (trans == 0) {
            // The image is placed so its point (srcX, srcY) lands on (dstX, dstY).
            g.drawImage(src, dstX - srcX, dstY - srcY, 0);
        } else {
            if (trans == 1) {
                g.drawRegion(src, 0, 0, src.getWidth(), src.getHeight(), Sprite.TRANS_ROT270, dstX - srcY, dstY - (src.getWidth() - srcX - srcW), 0);
            } else if (trans == 2) {
                g.drawRegion(src, 0, 0, src.getWidth(), src.getHeight(), Sprite.TRANS_ROT180, dstX - (src.getWidth() - srcX - srcW), dstY - (src.getHeight() - srcY - srcH), 0);
            } else if (trans == 3) {
                g.drawRegion(src, 0, 0, src.getWidth(), src.getHeight(), Sprite.TRANS_ROT90, dstX - (src.getHeight() - srcY - srcH), dstY - srcX, 0);
            } else if (trans == 4) {
                // A transform moves the region inside the image, so the offset is recomputed:
                // mirrored, a region at srcX 10 and width 20 in a 100-pixel image starts at 70, so
                // the image is drawn at dstX - 70.
                g.drawRegion(src, 0, 0, src.getWidth(), src.getHeight(), Sprite.TRANS_MIRROR, dstX - (src.getWidth() - srcX - srcW), dstY - srcY, 0);
            } else if (trans == 5) {
                g.drawRegion(src, 0, 0, src.getWidth(), src.getHeight(), Sprite.TRANS_MIRROR_ROT180, dstX - srcX, dstY - (src.getHeight() - srcY - srcH), 0);
            }

        }

        // The caller's clip is restored even when trans matches no case and nothing was drawn.
        g.setClip(savedCX, savedCY, savedCW, savedCH);
    }

    final protected static void drawSprite(
            Graphics g, int spr, int ani, int frm,
            int relX, int relY, boolean mirror) {

        // Frames are drawn 8 pixels above the given position.
        relY = relY - 8;
        // Kinds 0 and 43 use the opposite mirror sense and kind 9 is always mirrored, whatever the
        // caller passes.
        if (spr == 0 || spr == 43) {

            mirror = !mirror;
        } else if (spr == 9) {
            mirror = true;
        }
        final Image[] imgs = Assets.images;
        relX -= TriEyeGame.getLevel().cameraX;
        relY -= TriEyeGame.getLevel().cameraY;

        final short anis[][][][] = Assets.spriteFrames;
        final short frm_parts[] = anis[spr][ani][frm];
        final int length = frm_parts.length;
        final short sprites[][] = Assets.spriteDefs;

        short frm_part, frm_y;
        int frm_x;
        short trans;

        // Each part is a triple of part id, x offset and y offset; a part definition holds image
        // index, source x, y, width, height and an optional transform code.
        for (int i = 0; i < length; i += 3) {

            frm_part = frm_parts[i];
            frm_x = frm_parts[i + 1];
            frm_y = frm_parts[i + 2];
            if (sprites[frm_part].length < 6) {

                trans = 0;
            } else {
                trans = sprites[frm_part][5]; // 读取图像翻转模式key
            }
            // the parts are flipped when the sprite is not mirrored
            if (!mirror) {
                // -- reflect sprite by x-axis
                frm_x = -frm_x;

                // Unmirrored drawing reflects each part about the anchor and swaps plain and
                // mirrored parts; other transform codes are kept.
                if (trans == 0) {
                    trans = 4;
                } else if (trans == 4) {
                    trans = 0;
                }
            }
            try {
                // some images are only drawn on certain levels
                if (sprites[frm_part][0] == 3 && Level.currentLevel >= 5) {
                    // A part excluded by level is skipped; the frame's other parts are drawn.
                    continue;
                } else if (sprites[frm_part][0] == 5 && Level.currentLevel != 1) {
                    continue;
                } else if (sprites[frm_part][0] == 10 && Level.currentLevel == 1) {
                    continue;
                }

                // Each part is centered on its offset by subtracting half its width and height.
                SpriteRenderer.drawClippedImage(
                        g, imgs[sprites[frm_part][0]],
                        sprites[frm_part][1],
                        sprites[frm_part][2],
                        sprites[frm_part][3],
                        sprites[frm_part][4], // -- crop

                        relX + frm_x - (sprites[frm_part][3] >> 1), // -- calculate relative position to screen
                        relY + frm_y - (sprites[frm_part][4] >> 1), // -- calculate relative position to screen

                        trans);
            } catch (Exception e) {
                // A failing part is reported and skipped so the rest of the frame still draws.
                System.out.println("aaa:" + sprites[frm_part][0] + ",," + e.toString());
            }
        }
    }
}
