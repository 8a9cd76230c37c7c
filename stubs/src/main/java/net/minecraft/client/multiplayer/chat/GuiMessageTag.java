// Stand-in for Minecraft's GuiMessageTag (not the real Minecraft): the marker shown beside a chat line.
package net.minecraft.client.multiplayer.chat;

/**
 * Only the log tag is kept here, unlike Minecraft, which also holds an indicator colour, an icon
 * and text.
 */
public record GuiMessageTag(String logTag) {
}
