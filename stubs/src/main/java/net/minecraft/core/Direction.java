// Stand-in for Direction (not the real Minecraft): the four horizontal block faces; yaw 0 faces south.
package net.minecraft.core;

import java.util.Locale;

public enum Direction {
    NORTH, SOUTH, WEST, EAST;

    /** Horizontal directions in yaw order, starting at yaw 0. */
    private static final Direction[] BY_YAW = {SOUTH, WEST, NORTH, EAST};

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The horizontal direction nearest to a yaw in degrees. */
    public static Direction fromYRot(double yaw) {
        return BY_YAW[(int) Math.floor(yaw / 90.0 + 0.5) & 3];
    }
}
