// Stand-in for MapColor (not the real Minecraft): the colour a block shows on maps, in three shades.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor GRASS = new MapColor(0x7FB238);
    public static final MapColor WATER = new MapColor(0x4040FF);

    /** RGB. */
    public final int col;

    public MapColor(int col) {
        this.col = col;
    }

    /** Opaque ARGB: each channel scaled by the shade's modifier / 255. */
    public int calculateARGBColor(Brightness brightness) {
        int red = (col >> 16 & 0xFF) * brightness.modifier / 255;
        int green = (col >> 8 & 0xFF) * brightness.modifier / 255;
        int blue = (col & 0xFF) * brightness.modifier / 255;
        return 0xFF000000 | red << 16 | green << 8 | blue;
    }

    public enum Brightness {
        /**
         * The real MapColor also has a LOWEST shade (modifier 135), which this stub lacks.
         */
        LOW(180), NORMAL(220), HIGH(255);

        public final int modifier;

        Brightness(int modifier) {
            this.modifier = modifier;
        }
    }
}
