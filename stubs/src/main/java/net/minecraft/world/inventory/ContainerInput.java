// Stand-in for ContainerInput (not the real Minecraft): the kinds of click on a menu slot.
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP, QUICK_MOVE, SWAP, THROW, PICKUP_ALL
}
