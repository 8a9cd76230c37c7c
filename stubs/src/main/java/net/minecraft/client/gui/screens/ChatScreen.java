// Stand-in for Minecraft's ChatScreen (not the real Minecraft): the chat input line; Enter sends it.
package net.minecraft.client.gui.screens;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    private final String initial;
    private EditBox input;

    public ChatScreen(String initial, boolean isDraft) {
        super(Component.literal("Chat"));
        // The isDraft argument is ignored in this stub.
        this.initial = initial;
    }

    /**
     * Stand-in hook: the player sends a chat line: "/..." runs a client command when its first word is one, else
     * goes to the server as a command; other text goes to the server as chat.
     */
    public static void handleChatInput(String message) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // The text is sent as given, even when empty; Minecraft's ChatScreen normalizes it first
        // and sends nothing when it is empty.
        if (message.startsWith("/")) {
            if (!ClientCommands.executeCommand(message.substring(1)) && connection != null) {
                connection.sendCommand(message.substring(1));
            }
        } else if (connection != null) {
            connection.sendChat(message);
        }
    }

    @Override
    protected void init() {
        input = addRenderableWidget(new EditBox(font, 4, height - 12, width - 4, 12, Component.literal("Chat")));
        input.setMaxLength(256);
        input.setBordered(false);
        input.setValue(initial);
        setFocused(input);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == 257 || event.key() == 335) {
            handleChatInput(input.getValue());
            if (minecraft.gui.screen() == this) {
                minecraft.gui.setScreen(null);
            }
            return true;
        }
        return super.keyPressed(event);
    }
}
