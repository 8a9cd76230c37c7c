// Stand-in for Minecraft's ClientConfigurationPacketListenerImpl (not the real Minecraft): the configuration phase.
package net.minecraft.client.multiplayer;

/**
 * The class is empty here, while Minecraft's handles configuration packets.
 */
public class ClientConfigurationPacketListenerImpl {
}
