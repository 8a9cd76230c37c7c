/*
 * Builds the forge layout at three sizes and collects every box it offers, then checks that each
 * lies inside the menu below the title, that no two overlap, and that the primary, action,
 * catalyst and gem rows keep the spacing their connecting lines and label need.
 */
package net.pellenia.client.protocol;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ForgeLayoutTest {
    @Test
    void boxesStayInsideInOrderAndApart() {
        // At 392x330 only one row of two extras fits, so the extrasFit() >= 2 check is tight at
        // that size.
        for (int[] size : new int[][] {{392, 330}, {520, 360}, {640, 420}}) {
            ForgeLayout forge = ForgeLayout.of(size[0], size[1]);
            List<ForgeLayout.Box> boxes = new ArrayList<>(List.of(forge.help(), forge.primary(), forge.action(), forge.catalyst()));
            for (int i = 0; i < 6; i++) boxes.add(forge.tab(i));
            for (int i = 0; i < 9; i++) boxes.add(forge.gem(i));
            for (int i = 0; i < forge.extrasFit(); i++) boxes.add(forge.extra(i));
            for (int i = 0; i < 9; i++) boxes.add(forge.footer(i, 9));
            assertTrue(forge.extrasFit() >= 2);
            for (ForgeLayout.Box a : boxes) {
                String where = size[0] + "x" + size[1] + " " + a;
                // y above 20 keeps every box below the title area; overlap is MenuLayoutTest's,
                // which counts boxes that only touch as apart.
                assertTrue(a.x() >= 0 && a.x() + a.width() <= size[0] && a.y() > 20 && a.y() + a.height() <= size[1] && a.width() > 0, where);
                for (ForgeLayout.Box b : boxes)
                    assertTrue(a == b || !MenuLayoutTest.overlap(a.x(), a.y(), a.width(), a.height(), b.x(), b.y(), b.width(), b.height()), where + " " + b);
            }
            ForgeLayout.Box primary = forge.primary(), action = forge.action(), catalyst = forge.catalyst(), gem = forge.gem(0);
            int line = primary.y() + primary.height() / 2;
            // The +2 demands gaps wider than 2 px between the three boxes; at width 392 the gaps
            // are 12.
            assertTrue(primary.x() + primary.width() + 2 < action.x() && action.x() + action.width() + 2 < catalyst.x());
            // line is primary's vertical middle, 134, which must pass through the action box and
            // stay above catalyst's bottom.
            assertTrue(line >= action.y() && line < action.y() + action.height() && line < catalyst.y() + catalyst.height());
            // The gem label needs 9 px between the action box's bottom and the first gem, and gems
            // must be square.
            assertTrue(forge.gemsLabelY() >= action.y() + action.height() && forge.gemsLabelY() + 9 <= gem.y() && gem.width() == gem.height());
        }
    }

    @Test
    void placedCoversTheSlotsDrawnElsewhere() {
        for (int slot : new int[] {4, 10, 14}) assertTrue(ForgeLayout.placed(slot), "slot " + slot);
    }
}
