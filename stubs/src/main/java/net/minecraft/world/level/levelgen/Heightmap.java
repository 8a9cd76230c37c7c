// Stand-in for Heightmap (not the real Minecraft): only its kinds, which Level.getHeight takes.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        MOTION_BLOCKING
    }
}
