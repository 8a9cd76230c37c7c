// Stand-in for Minecraft's TextAlignment (not the real Minecraft): where text sits against its x.
package net.minecraft.client.gui;

public enum TextAlignment {
    LEFT, CENTER, RIGHT
}
