// Stand-in for HoverEvent (not the real Minecraft): what hovering a piece of chat text shows.
package net.minecraft.network.chat;

public interface HoverEvent {
    /** Shows a text tooltip. */
    record ShowText(Component value) implements HoverEvent {
    }
}
