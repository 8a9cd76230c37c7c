// Stand-in for Minecraft's EntityRenderer (not the real Minecraft): the one renderer, asked for name tags.
package net.minecraft.client.renderer.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class EntityRenderer {
    /** The name tag lines over an entity: its display name when it has a custom name, else none (null). */
    public Component[] extractNameTag(Entity entity, double distanceToCameraSq) {
        return entity.getCustomName() != null ? new Component[] {entity.getDisplayName()} : null;
    }
}
