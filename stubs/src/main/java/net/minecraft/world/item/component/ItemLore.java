// Stand-in for ItemLore (not the real Minecraft): an item's lore lines.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * The real ItemLore also keeps styled lines. This stub keeps only the plain ones.
 */
public record ItemLore(List<Component> lines) {
}
