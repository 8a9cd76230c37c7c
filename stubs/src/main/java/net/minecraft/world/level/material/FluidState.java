// Stand-in for FluidState (not the real Minecraft): the fluid in a block, if any.
package net.minecraft.world.level.material;

public class FluidState {
    public static final FluidState EMPTY = new FluidState(false);

    private final boolean source;

    private FluidState(boolean source) {
        this.source = source;
    }

    public boolean isSource() {
        return source;
    }
}
