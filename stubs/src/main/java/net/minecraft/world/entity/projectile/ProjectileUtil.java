// Stand-in for ProjectileUtil (not the real Minecraft): the nearest entity along a ray, by plain box tests.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /**
     * Of the shooter's level's entities (not the shooter) that meet {@code box} and pass {@code filter}, the one whose
     * box the segment from..to enters first (or that contains {@code from}), within {@code maxDistanceSq}; else null.
     */
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, double maxDistanceSq) {
        EntityHitResult nearest = null;
        double best = maxDistanceSq;
        for (Entity entity : shooter.level().getEntities(shooter, box, filter)) {
            // The bare box is used; Minecraft's inflates it by each entity's pick radius and
            // handles entities sharing the shooter's root vehicle apart.
            AABB bounds = entity.getBoundingBox();
            Optional<Vec3> hit = bounds.contains(from) ? Optional.of(from) : bounds.clip(from, to);
            if (hit.isPresent() && from.distanceToSqr(hit.get()) <= best) {
                best = from.distanceToSqr(hit.get());
                nearest = new EntityHitResult(entity, hit.get());
            }
        }
        return nearest;
    }
}
