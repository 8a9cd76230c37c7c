// Stand-in for MessageSignature (not the real Minecraft): a signed chat message's signature.
package net.minecraft.network.chat;

/**
 * Takes a byte array of any length in this stub; Minecraft's requires exactly 256 bytes.
 */
public record MessageSignature(byte[] bytes) {
}
