// Stand-in for BlockHitResult (not the real Minecraft): a ray hit on a block, or a miss.
package net.minecraft.world.phys;

public class BlockHitResult extends HitResult {
    private final boolean miss;

    private BlockHitResult(Vec3 location, boolean miss) {
        super(location);
        this.miss = miss;
    }

    /** Stand-in hook: a block hit at {@code location}. */
    public static BlockHitResult hit(Vec3 location) {
        return new BlockHitResult(location, false);
    }

    /** No block hit; {@code location} is the end of the ray. */
    public static BlockHitResult miss(Vec3 location) {
        return new BlockHitResult(location, true);
    }

    @Override
    public Type getType() {
        return miss ? Type.MISS : Type.BLOCK;
    }
}
