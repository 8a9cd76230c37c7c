/*
 * Builds MenuLayout for every pairing of three menu sizes and four count cases, then checks that
 * tools, navigation and a full page of cards stay inside the menu, clear of the title, the footer
 * and the tree view's label and legend, and apart from each other. A second test checks that the
 * page count is the smallest that holds the content and that clampPage pins out-of-range pages.
 */
package net.pellenia.client.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class MenuLayoutTest {
    private static final int[][] SIZES = {{392, 292}, {532, 388}, {640, 420}};
    /** tools, navigation, content, table (1) */
    private static final int[][] COUNTS = {{0, 0, 0, 0}, {3, 9, 40, 0}, {54, 9, 100, 1}, {5, 1, 7, 0}};

    /**
     * The intervals are half-open, so boxes that only share an edge, such as adjacent table rows,
     * don't overlap.
     */
    static boolean overlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        return ax < bx + bw && bx < ax + aw && ay < by + bh && by < ay + ah;
    }

    @Test
    void boxesStayInsideAndClearOfTheFixedAreasAndEachOther() {
        for (int[] size : SIZES) for (int[] count : COUNTS) {
            int w = size[0], h = size[1];
            MenuLayout layout = MenuLayout.of(w, h, count[0], count[1], count[2], count[3] == 1);
            List<MenuLayout.Box> boxes = new ArrayList<>();
            for (int i = 0; i < count[0]; i++) {
                MenuLayout.Box tool = layout.tool(i);
                // The count text sits at bodyTop - 11, and a tree view draws its label at y 82.
                assertTrue(tool.y() + tool.height() <= Math.min(80, layout.bodyTop() - 12) && tool.width() > 0, tool::toString);
                boxes.add(tool);
            }
            for (int i = 0; i < count[1]; i++) {
                MenuLayout.Box nav = layout.navigation(i);
                // A tree view draws its legend at y 312.
                assertTrue(h < 388 || nav.y() >= 322, nav::toString);
                boxes.add(nav);
            }
            // The loop runs over perPage rather than content, so a full page is checked even when
            // there is less content or none.
            for (int i = 0; i < layout.perPage(); i++) {
                MenuLayout.Box card = layout.card(i);
                assertTrue(card.y() >= layout.bodyTop() && card.y() + card.height() <= layout.bodyBottom(), card::toString);
                assertTrue(card.height() >= (count[3] == 1 ? 20 : 48), card::toString);
                boxes.add(card);
            }
            for (MenuLayout.Box a : boxes) {
                String where = w + "x" + h + " " + a;
                // h - 28 is the top of the footer buttons, which no box may reach.
                assertTrue(a.x() >= 0 && a.x() + a.width() <= w && a.y() + a.height() <= h - 28, where);
                // Title bar and filter box end at y 20.
                assertTrue(a.y() > 20, where);
                for (MenuLayout.Box b : boxes)
                    assertTrue(a == b || !overlap(a.x(), a.y(), a.width(), a.height(), b.x(), b.y(), b.width(), b.height()), where + " " + b);
            }
        }
    }

    @Test
    void pagesAreAtLeastOneAndClampPageKeepsThemInRange() {
        for (int[] size : SIZES) for (int[] count : COUNTS) {
            MenuLayout layout = MenuLayout.of(size[0], size[1], count[0], count[1], count[2], count[3] == 1);
            assertTrue(layout.perPage() >= 1 && layout.pages() >= 1);
            // pages must be the smallest count that holds all content, with no content treated as
            // one item.
            assertTrue(layout.pages() * layout.perPage() >= count[2] && (layout.pages() - 1) * layout.perPage() < Math.max(1, count[2]));
            assertEquals(0, layout.clampPage(-3));
            assertEquals(layout.pages() - 1, layout.clampPage(99));
        }
    }
}
