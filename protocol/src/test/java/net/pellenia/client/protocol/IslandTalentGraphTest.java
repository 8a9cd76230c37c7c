/*
 * Checks that the talent tree's edges join two different valid node indexes, that node slots avoid
 * the connectors and the last row, and that node boxes at two widths stay inside their band and
 * apart.
 */
package net.pellenia.client.protocol;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class IslandTalentGraphTest {
    @Test
    void edgesJoinNodesAndNodeBoxesFitTheTreeBandApart() {
        int nodes = IslandTalentGraph.NODES.size();
        for (TalentGraph.Edge edge : IslandTalentGraph.EDGES)
            assertTrue(edge.from() >= 0 && edge.from() < nodes && edge.to() >= 0 && edge.to() < nodes && edge.from() != edge.to(), edge::toString);
        // Slot 45 starts the last row of nine in 54 slots, so nodes never sit there, and no node
        // slot is also a connector.
        for (int slot : IslandTalentGraph.NODES) assertTrue(slot < 45 && !IslandTalentGraph.CONNECTORS.contains(slot), "slot " + slot);
        for (int width : new int[] {532, 640}) for (int i = 0; i < nodes; i++) {
            MenuLayout.Box a = IslandTalentGraph.node(i, width);
            // The band from y 90 to 305 must hold all three rows; at width 532 the bottom row ends
            // at y 300.
            assertTrue(a.x() >= 0 && a.x() + a.width() <= width && a.y() >= 90 && a.y() + a.height() <= 305, a::toString);
            for (int j = 0; j < i; j++) {
                MenuLayout.Box b = IslandTalentGraph.node(j, width);
                assertTrue(!MenuLayoutTest.overlap(a.x(), a.y(), a.width(), a.height(), b.x(), b.y(), b.width(), b.height()), a + " " + b);
            }
        }
    }
}
