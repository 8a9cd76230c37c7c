// Stand-in for Fabric API's PacketSender (not the real Fabric API): named by the join event only.
package net.fabricmc.fabric.api.networking.v1;

/**
 * Empty here; Fabric API's sender can send packets.
 */
public interface PacketSender {
}
