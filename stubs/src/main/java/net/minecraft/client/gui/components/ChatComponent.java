// Stand-in for Minecraft's ChatComponent (not the real Minecraft): the chat lines, newest first; prints each line.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.client.multiplayer.chat.GuiMessageTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

public class ChatComponent {
    private final List<GuiMessage> allMessages = new ArrayList<>();
    private final List<GuiMessage> trimmedMessages = new ArrayList<>();

    public void addMessage(Component message) {
        addMessage(message, null, GuiMessageSource.SYSTEM_CLIENT, null);
    }

    /** Prints `chat <text>`, plus ` [click: <command>]` when the line carries a run-command click event. */
    public void addMessage(Component message, MessageSignature signature, GuiMessageSource source, GuiMessageTag tag) {
        // Every message is kept, and the displayed list is a plain copy of them; Minecraft's
        // ChatComponent keeps at most 100 messages and splits each one into lines that fit the
        // chat width.
        allMessages.addFirst(new GuiMessage(message, signature, source, tag));
        refreshTrimmedMessages();
        String command = clickCommand(message);
        System.out.println("chat " + message.getString() + (command == null ? "" : " [click: " + command + "]"));
    }

    /** Rebuilds the displayed lines from the messages. */
    private void refreshTrimmedMessages() {
        trimmedMessages.clear();
        trimmedMessages.addAll(allMessages);
    }

    /** Stand-in hook: runs the click event of the newest line, as clicking it in the chat does. */
    public void clickNewest() {
        String command = allMessages.isEmpty() ? null : clickCommand(allMessages.getFirst().content());
        if (command != null) {
            ChatScreen.handleChatInput(command);
        }
    }

    /** The command of the first run-command click event in the component or its siblings, depth first. */
    private static String clickCommand(Component component) {
        if (component.getStyle().getClickEvent() instanceof ClickEvent.RunCommand run) {
            return run.command();
        }
        for (Component sibling : component.getSiblings()) {
            String command = clickCommand(sibling);
            if (command != null) {
                return command;
            }
        }
        return null;
    }
}
