/*
 * Places an element in each of the nine screen regions through at and checks that the anchor
 * chosen matches the region and that left and top give the position back; it also checks the right
 * and bottom edge formulas and the scale clamp.
 */
package net.pellenia.client.protocol;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HudLayoutTest {
    @Test
    void atKeepsThePositionInEveryRegion() {
        int sw = 480, sh = 270, w = 60, h = 20;
        HudLayout.Anchor[] expected = HudLayout.Anchor.values();
        // Each centre falls in a different third: x centres 34, 240 and 446 across 480, y centres
        // 14, 135 and 256 down 270.
        int[] xs = {4, 210, 416}, ys = {4, 125, 246};
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 3; column++) {
                var layout = HudLayout.at(xs[column], ys[row], w, h, sw, sh, 0.8F, false);
                assertEquals(expected[row * 3 + column], layout.anchor());
                assertEquals(xs[column], layout.left(sw, w));
                assertEquals(ys[row], layout.top(sh, h));
            }
        var topRight = new HudLayout(HudLayout.Anchor.TOP_RIGHT, -4, 4, 1F, true);
        // TOP_RIGHT with x -4 must land 4 px in from the right edge: 480 - 60 - 4 = 416.
        assertEquals(sw - w - 4, topRight.left(sw, w));
        assertEquals(sh - h - 4, new HudLayout(HudLayout.Anchor.BOTTOM, 0, -4, 1F, true).top(sh, h));
    }

    @Test
    void scaleStaysInRange() {
        var layout = new HudLayout(HudLayout.Anchor.TOP, 0, 0, 1F, true);
        assertEquals(0.5F, layout.withScale(0.45F).scale());
        assertEquals(2F, layout.withScale(2.05F).scale());
        assertEquals(1.05F, layout.withScale(1.05F).scale());
    }
}
