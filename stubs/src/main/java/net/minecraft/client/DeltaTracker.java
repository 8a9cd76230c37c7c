// Stand-in for Minecraft's DeltaTracker (not the real Minecraft): frame timing handed to HUD layers.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    /** Every stand-in frame is a whole tick. */
    DeltaTracker ONE = runsNormally -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
