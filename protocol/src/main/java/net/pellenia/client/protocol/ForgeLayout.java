/*
 * Computes pixel boxes for each part of the forge menu from one width and height, which are fixed
 * once the layout is built. Every method is plain arithmetic on those two values and fixed row
 * tops, so boxes can be asked for in any order. The static matches picks out the menu this layout
 * serves, and placed reports the slots listed in PLACED.
 */
package net.pellenia.client.protocol;

import java.util.List;
import java.util.Set;

/**
 * Fixed slot map and geometry of the 54-slot forge menu, relative to the layout origin. From the
 * top: tabs (y 22), help (46), primary socket, action and catalyst in one row (100-168), the gem
 * label (176) and gems (188-224), then extras down to the footer row at height-28.
 */
public final class ForgeLayout {
    public record Box(int x, int y, int width, int height) {}

    public static final List<Integer> TABS = List.of(0, 1, 2, 6, 7, 8);
    /** Help 4, socket labels 10 and 14, sockets 11 and 15, action 22. */
    private static final Set<Integer> PLACED = Set.of(4, 10, 11, 14, 15, 22);
    private static final int EXTRAS_TOP = 232;
    private final int width, height;

    private ForgeLayout(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static boolean matches(String kind, String title, int size) {
        return kind.contains("ExpeditionForge") && title.contains("Forge") && size == 54;
    }

    public static boolean placed(int slot) { return PLACED.contains(slot); }

    public static ForgeLayout of(int width, int height) { return new ForgeLayout(width, height); }

    public Box tab(int i) {
        // Six tabs with 4 px gaps span 6w + 20, which ends at least 14 px from the right edge; at
        // width 392, w = 57 and tab 5 spans 319 to 376.
        int w = (width - 48) / 6;
        return new Box(14 + i * (w + 4), 22, w, 20);
    }

    public Box help() { return new Box(14, 46, width - 28, 48); }

    /** Primary, action and catalyst take equal thirds 12 px apart, so the connector lines between them show. */
    private int third() { return (width - 52) / 3; }
    /**
     * At width 392 a third is 113, so primary spans 14-127, action 139-252 and catalyst 264-377;
     * the action box reaches 10 px further up and down, so primary's middle row (y 134) passes
     * through it.
     */
    public Box primary() { return new Box(14, 110, third(), 48); }
    public Box action() { return new Box(26 + third(), 100, third(), 68); }
    public Box catalyst() { return new Box(38 + 2 * third(), 110, third(), 48); }

    public int gemsLabelY() { return 176; }

    /** Nine 36 px cells 4 px apart, centred. */
    public Box gem(int i) { return new Box((width - 356) / 2 + i * 40, 188, 36, 36); }

    /**
     * There is always at least one column, even below width 198; width 392 gives 2 columns and 640
     * gives 3.
     */
    private int extraColumns() { return Math.max(1, (width - 22) / 176); }

    /** As many 48 px rows as fit between the gems and 4 px above the footer. */
    public int extrasFit() { return extraColumns() * ((height - 28 - EXTRAS_TOP) / 52); }

    public Box extra(int i) {
        // Columns share width - 28 with 6 px gaps, and index i goes to row i / columns on a 52 px
        // pitch; keep i below extrasFit() so the box stays above the footer.
        int columns = extraColumns(), w = (width - 28 - (columns - 1) * 6) / columns;
        return new Box(14 + i % columns * (w + 6), EXTRAS_TOP + i / columns * 52, w, 48);
    }

    public Box footer(int i, int count) {
        // count must be at least 1, or the division throws ArithmeticException; buttons are capped
        // at 96 px and the row is centred, so nine buttons at width 392 are 36 px wide and start
        // at x 18.
        int w = Math.min(96, (width - 28 - (count - 1) * 4) / count);
        return new Box((width - count * (w + 4) + 4) / 2 + i * (w + 4), height - 28, w, 20);
    }
}
