// Stand-in for Component (not the real Minecraft): chat text as a tree of styled contents with siblings.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.network.chat.contents.objects.ObjectInfo;

public interface Component extends FormattedText {
    Style getStyle();

    /** The components appended after this one's own contents. */
    List<Component> getSiblings();

    /** A new mutable component with the same contents and style and its own list of the same siblings. */
    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** Text looked up in the language when read (see {@link net.minecraft.locale.Language#getOrDefault}). */
    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, null);
    }

    static MutableComponent object(ObjectInfo object) {
        return new MutableComponent(null, null, object);
    }
}
