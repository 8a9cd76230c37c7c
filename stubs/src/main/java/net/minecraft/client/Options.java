// Stand-in for Minecraft's Options (not the real Minecraft): the vanilla key mappings and settings the mod reads.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class Options {
    private static final KeyMapping.Category INVENTORY =
            KeyMapping.Category.register(Identifier.withDefaultNamespace("inventory"));

    public final KeyMapping keyDrop = new KeyMapping("key.drop", InputConstants.Type.KEYSYM, 81, INVENTORY);
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.Type.KEYSYM, 69, INVENTORY);
    /** Stand-in: the user's frame-rate limit. */
    public int framerateLimit = 120;
}
