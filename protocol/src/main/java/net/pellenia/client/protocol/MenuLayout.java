/*
 * Lays out the native chest menu once per size and content count: the constructor derives tool
 * columns, the body band, items per page and page count, and the getters and box methods only read
 * those results. Tools, body cards or table rows, and navigation occupy separate vertical bands,
 * so the boxes from tool, card and navigation never meet.
 */
package net.pellenia.client.protocol;

/**
 * Geometry of the native chest menu, relative to the layout origin. The title bar and filter box
 * take y 0-20 and the footer buttons y height-28 to height-8, so tools sit in at most two rows from
 * y 24 (ending above y 80, where a tree view starts), navigation in one row just above the footer,
 * and cards or table rows in the body between them.
 */
public final class MenuLayout {
    public record Box(int x, int y, int width, int height) {}

    /**
     * CARD_PITCH is a 48 px card plus a 4 px gap; the card column pitch is CARD_WIDTH plus 6.
     */
    private static final int TOOLS_TOP = 24, CARD_WIDTH = 170, CARD_PITCH = 52, ROW_HEIGHT = 22;
    private final int width, height, navigation, toolColumns, columns, bodyTop, bodyBottom, perPage, pages;
    private final boolean table;

    private MenuLayout(int width, int height, int tools, int navigation, int content, boolean table) {
        this.width = width;
        this.height = height;
        this.navigation = navigation;
        this.table = table;
        // Tools get as many 88 px columns as fit, or more (and narrower) so they never need a third row.
        toolColumns = Math.max(1, Math.min(tools, Math.max((width - 24) / 92, (tools + 1) / 2)));
        // Rows of tools times 24, plus a 14 px margin: no tools gives 38, 3 tools at width 392 fit
        // one row and give 62, and 54 tools take 27 columns in two rows and give 86.
        bodyTop = TOOLS_TOP + (tools + toolColumns - 1) / toolColumns * 24 + 14;
        // The body ends 4 px above the navigation row (height - 52 to height - 32) or, without
        // navigation, 4 px above the footer.
        bodyBottom = height - (navigation > 0 ? 56 : 32);
        columns = table ? 1 : Math.max(1, (width - 22) / (CARD_WIDTH + 6));
        // Cards add 4 because the last card needs only 48 px, not a full pitch: a 174 px body
        // gives (174 + 4) / 52 = 3 rows.
        int rows = table ? (bodyBottom - bodyTop) / ROW_HEIGHT : (bodyBottom - bodyTop + 4) / CARD_PITCH;
        // There is at least one item per page even if the body is too short for a row, so the page
        // count below never divides by zero.
        perPage = Math.max(1, rows) * columns;
        // Ceiling division: 40 items at 8 per page give 5 pages, and no content still gives one
        // page.
        pages = Math.max(1, (content + perPage - 1) / perPage);
    }

    public static MenuLayout of(int width, int height, int tools, int navigation, int content, boolean table) {
        return new MenuLayout(width, height, tools, navigation, content, table);
    }

    /** The browse page of the auction house, the only auction page whose bottom row mixes listings and navigation. */
    public static boolean auctionBrowse(String kind, String title, int chestSlots) {
        return kind.contains("AuctionController") && title.startsWith("Auction House") && chestSlots == 54;
    }

    public int width() { return width; }
    public int height() { return height; }
    public int perPage() { return perPage; }
    public int pages() { return pages; }
    public int bodyTop() { return bodyTop; }
    public int bodyBottom() { return bodyBottom; }

    public int clampPage(int page) {
        // Because pages is at least 1, the range is never empty, so Math.clamp never throws here.
        return Math.clamp(page, 0, pages - 1);
    }

    /** Cards fill the body row by row; table rows are full width and touch, for alternating shading. */
    public Box card(int i) {
        if (table) return new Box(14, bodyTop + i * ROW_HEIGHT, width - 28, ROW_HEIGHT);
        int w = (width - 28 - (columns - 1) * 6) / columns;
        return new Box(14 + i % columns * (w + 6), bodyTop + i / columns * CARD_PITCH, w, 48);
    }

    public Box tool(int i) {
        int w = (width - 28 - (toolColumns - 1) * 4) / toolColumns;
        return new Box(14 + i % toolColumns * (w + 4), TOOLS_TOP + i / toolColumns * 24, w, 20);
    }

    /** One centred row of buttons up to 96 px wide, ending 4 px above the footer. */
    public Box navigation(int i) {
        // navigation must be at least 1 when this is called, or the division throws
        // ArithmeticException.
        int w = Math.min(96, (width - 28 - (navigation - 1) * 4) / navigation);
        return new Box((width - navigation * (w + 4) + 4) / 2 + i * (w + 4), height - 52, w, 20);
    }
}
