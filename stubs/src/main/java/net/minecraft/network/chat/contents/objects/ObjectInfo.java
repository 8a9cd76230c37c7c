// Stand-in for ObjectInfo (not the real Minecraft): an inline object (not text) inside a component.
package net.minecraft.network.chat.contents.objects;

public interface ObjectInfo {
    /** The plain text standing for the object. */
    String description();
}
