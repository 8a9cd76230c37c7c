// Stand-in for Minecraft's CompoundTag (not the real Minecraft): a tag tree, kept as a JSON object.
package net.minecraft.nbt;

import com.google.gson.JsonObject;

public class CompoundTag {
    /** Stand-in: the tag's content. */
    public final JsonObject data;

    public CompoundTag() {
        this(new JsonObject());
    }

    public CompoundTag(JsonObject data) {
        this.data = data;
    }
}
