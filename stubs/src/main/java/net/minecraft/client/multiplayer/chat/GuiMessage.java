// Stand-in for Minecraft's GuiMessage (not the real Minecraft): one line of the chat history.
package net.minecraft.client.multiplayer.chat;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

public record GuiMessage(Component content, MessageSignature signature, GuiMessageSource source, GuiMessageTag tag) {
}
