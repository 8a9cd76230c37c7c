// Stand-in for ClickEvent (not the real Minecraft): what clicking a piece of chat text does.
package net.minecraft.network.chat;

public interface ClickEvent {
    /** Runs a command (with its leading slash). */
    record RunCommand(String command) implements ClickEvent {
    }
}
