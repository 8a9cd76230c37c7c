// Stand-in for BlockState (not the real Minecraft): a block as the minimap reads it, its map colour and fluid.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;

public class BlockState {
    public static final BlockState AIR = new BlockState(MapColor.NONE, FluidState.EMPTY);

    private final MapColor mapColor;
    private final FluidState fluid;

    /** Stand-in hook: a block with this map colour and fluid. */
    public BlockState(MapColor mapColor, FluidState fluid) {
        this.mapColor = mapColor;
        this.fluid = fluid;
    }

    public MapColor getMapColor(BlockGetter level, BlockPos pos) {
        return mapColor;
    }

    public FluidState getFluidState() {
        return fluid;
    }
}
