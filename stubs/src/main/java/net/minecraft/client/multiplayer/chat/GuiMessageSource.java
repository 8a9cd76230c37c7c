// Stand-in for Minecraft's GuiMessageSource (not the real Minecraft): where a chat line came from.
package net.minecraft.client.multiplayer.chat;

public enum GuiMessageSource {
    SYSTEM_CLIENT
}
