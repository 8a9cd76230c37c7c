/*
 * Stores a HUD element's place as an anchor plus an offset, so the element keeps its distance from
 * an edge or from the centre when the screen size changes. left and top turn the stored values
 * back into pixels, and at does the reverse from a pixel position.
 */
package net.pellenia.client.protocol;

/**
 * Where a HUD element sits: an anchor on the screen's 3x3 grid plus an offset from it. Left and
 * right columns measure from that screen edge (right: left = width - w + x), the middle column and
 * row are centred, and the scale is held to 0.5..2.
 */
public record HudLayout(Anchor anchor, int x, int y, float scale, boolean visible) {
    public enum Anchor { TOP_LEFT, TOP, TOP_RIGHT, LEFT, CENTER, RIGHT, BOTTOM_LEFT, BOTTOM, BOTTOM_RIGHT }

    public HudLayout {
        // Every construction passes through here, withScale included, so 0.45 becomes 0.5 and 2.05
        // becomes 2.
        scale = Math.clamp(scale, 0.5F, 2F);
    }

    public HudLayout withVisible(boolean value) {
        return new HudLayout(anchor, x, y, scale, value);
    }

    public HudLayout withScale(float value) {
        return new HudLayout(anchor, x, y, value, visible);
    }

    public int left(int screenWidth, int width) {
        // ordinal % 3 is the column and ordinal / 3 the row only because Anchor is declared row by
        // row; reordering it would break left, top and at.
        return origin(anchor.ordinal() % 3, screenWidth, width) + x;
    }

    public int top(int screenHeight, int height) {
        return origin(anchor.ordinal() / 3, screenHeight, height) + y;
    }

    /** Anchors to the third of the screen the element's centre is in, keeping it at (x, y). */
    public static HudLayout at(int x, int y, int w, int h, int screenW, int screenH, float scale, boolean visible) {
        int column = part(x, w, screenW), row = part(y, h, screenH);
        // For x 416 and w 60 on a 480-wide screen, the centre 446 gives column 2, so the offset
        // stored is 416 - 420 = -4, and left returns 416.
        return new HudLayout(Anchor.values()[row * 3 + column], x - origin(column, screenW, w), y - origin(row, screenH, h), scale, visible);
    }

    private static int origin(int part, int screen, int size) {
        return part == 0 ? 0 : part == 1 ? (screen - size) / 2 : screen - size;
    }

    private static int part(int start, int size, int screen) {
        // 3L keeps the product in long arithmetic so large coordinates can't overflow; the clamp
        // puts centres past either edge into the end thirds, and a screen size of 0 throws
        // ArithmeticException.
        return Math.clamp((start + size / 2) * 3L / screen, 0, 2);
    }
}
