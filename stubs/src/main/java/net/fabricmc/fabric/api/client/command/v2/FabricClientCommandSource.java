// Stand-in for Fabric API's FabricClientCommandSource (not the real Fabric API): where client commands answer.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Fabric API's source also gives the player and world.
 */
public interface FabricClientCommandSource {
    void sendFeedback(Component message);

    void sendError(Component message);

    Minecraft getClient();
}
