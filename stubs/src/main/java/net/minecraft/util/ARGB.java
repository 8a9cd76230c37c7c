// Stand-in for ARGB (not the real Minecraft): packed 0xAARRGGBB colour helpers.
package net.minecraft.util;

public final class ARGB {
    private ARGB() {
    }

    /** White with the given alpha (0..1). */
    public static int white(float alpha) {
        return (int) Math.floor(alpha * 255.0F) << 24 | 0xFFFFFF;
    }
}
