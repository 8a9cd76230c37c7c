// Stand-in for Minecraft's MultiPlayerGameMode (not the real Minecraft): sends container clicks and applies them.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;

public class MultiPlayerGameMode {
    /** Prints `-> click <containerId> <slot> <button> <input>` and applies the click to the open menu. */
    public void handleContainerInput(int containerId, int slotId, int button, ContainerInput input, Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId != containerId) {
            return;
        }
        // Prints instead of sending a packet, while Minecraft applies the click and then sends the
        // changed slots to the server.
        System.out.println("-> click " + containerId + " " + slotId + " " + button + " " + input.name());
        menu.clicked(slotId, button, input, player);
    }
}
