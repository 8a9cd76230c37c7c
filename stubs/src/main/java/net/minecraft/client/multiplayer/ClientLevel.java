// Stand-in for ClientLevel (not the real Minecraft): the client's level, keeping its entities by id.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class ClientLevel extends Level {
    public static final Component DEFAULT_QUIT_MESSAGE = Component.translatable("multiplayer.status.quitting");

    private final Map<Integer, Entity> entities = new LinkedHashMap<>();

    /** Adds (or replaces, by id) an entity. */
    public void addEntity(Entity entity) {
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
    }

    /** Stand-in hook: removes the entity with this id, if any. */
    public void removeEntity(int id) {
        Entity entity = entities.remove(id);
        if (entity != null) {
            entity.discard();
        }
    }

    @Override
    public Entity getEntity(int id) {
        return entities.get(id);
    }

    /** In the order they were added. */
    public Iterable<Entity> entitiesForRendering() {
        return List.copyOf(entities.values());
    }

    @Override
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity != except && entity.getBoundingBox().intersects(box) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }
}
