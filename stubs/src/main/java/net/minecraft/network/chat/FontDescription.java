// Stand-in for FontDescription (not the real Minecraft): which font a piece of text uses.
package net.minecraft.network.chat;

import net.minecraft.resources.Identifier;

public interface FontDescription {
    /** A font defined by a resource. */
    record Resource(Identifier id) implements FontDescription {
    }
}
