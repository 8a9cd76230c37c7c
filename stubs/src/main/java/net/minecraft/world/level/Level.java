// Stand-in for Level (not the real Minecraft): a flat world, grass from the floor up to y 63, air above.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements BlockGetter {
    /** The top solid block's y. */
    public static final int SURFACE = 63;
    private static final int MIN_Y = -64;
    private static final BlockState GROUND = new BlockState(MapColor.GRASS, FluidState.EMPTY);

    public abstract Entity getEntity(int id);

    /** The entities other than {@code except} whose boxes meet {@code box} and that pass {@code filter}. */
    public abstract List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter);

    public int getMinY() {
        return MIN_Y;
    }

    public boolean hasChunkAt(BlockPos pos) {
        // Always true here. The real Level answers true only where the chunk is loaded.
        return true;
    }

    /** The first free y above the column's top blocking block. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // Fixed for every column and heightmap type here. The real value depends on the blocks at
        // x, z.
        return SURFACE + 1;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return pos.getY() >= MIN_Y && pos.getY() <= SURFACE ? GROUND : BlockState.AIR;
    }

    /** Where the ray first meets the ground's top face (or its start when it starts underground), else a miss at its end. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double top = SURFACE + 1;
        if (from.y < top) {
            return BlockHitResult.hit(from);
        }
        if (to.y >= top) {
            return BlockHitResult.miss(to);
        }
        return BlockHitResult.hit(from.add(to.subtract(from).scale((from.y - top) / (from.y - to.y))));
    }
}
