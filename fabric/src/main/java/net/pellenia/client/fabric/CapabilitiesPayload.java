/*
 * Carries the server's capability advertisement on a custom payload channel. The decoder accepts
 * only exactly 8 readable bytes and reads two ints (big-endian, as Netty's readInt does) into a
 * Capabilities. The encoder writes whatever byte array Capabilities.encode produces.
 */
package net.pellenia.client.fabric;

import net.pellenia.client.protocol.Capabilities;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server to client capability advertisement.
 *
 * @param capabilities the capabilities and wire versions supported by the server
 */
public record CapabilitiesPayload(Capabilities capabilities) implements CustomPacketPayload {
    /** Registered payload type for capability negotiation. */
    public static final Type<CapabilitiesPayload> TYPE =
            new Type<>(Identifier.parse("pellenia:capabilities"));

    /** Fixed-size codec: two integers, 8 bytes in total. */
    public static final StreamCodec<RegistryFriendlyByteBuf, CapabilitiesPayload> CODEC =
            new StreamCodec<>() {
                @Override
                public CapabilitiesPayload decode(RegistryFriendlyByteBuf buffer) {
                    // The size check covers the whole buffer, not just the bytes this codec reads.
                    // A 12-byte payload is rejected rather than leaving 4 bytes unread, and a
                    // 4-byte one fails here before any readInt runs.
                    if (buffer.readableBytes() != 8) {
                        throw new IllegalArgumentException("Invalid Pellenia capability payload size");
                    }
                    // Java evaluates arguments left to right, so the first int on the wire becomes
                    // the first Capabilities constructor argument.
                    return new CapabilitiesPayload(new Capabilities(buffer.readInt(), buffer.readInt()));
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buffer, CapabilitiesPayload payload) {
                    // The wire layout is left to Capabilities.encode, and decode only accepts the
                    // result when that array is 8 bytes long.
                    buffer.writeBytes(payload.capabilities().encode());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
