// Stand-in for AtlasSprite (not the real Minecraft): an inline sprite from a texture atlas.
package net.minecraft.network.chat.contents.objects;

import net.minecraft.resources.Identifier;

public record AtlasSprite(Identifier atlas, Identifier sprite) implements ObjectInfo {
    /** "[sprite id]", the stand-in's plain text for the glyph. */
    @Override
    public String description() {
        return "[" + sprite + "]";
    }
}
