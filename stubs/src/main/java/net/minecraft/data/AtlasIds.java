// Stand-in for AtlasIds (not the real Minecraft): ids of the texture atlases the mod names.
package net.minecraft.data;

import net.minecraft.resources.Identifier;

public final class AtlasIds {
    private AtlasIds() {
    }

    public static final Identifier GUI = Identifier.withDefaultNamespace("gui");
}
