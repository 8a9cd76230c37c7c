/*
 * Answers the server's round-trip probe on a single channel. Probe and its 8-byte codec are
 * registered for both directions, and a receiver sends each received probe straight back. Because
 * the same record is echoed, the token returns exactly as it arrived.
 */
package net.pellenia.client.fabric;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Answers the server's round-trip probe: the token comes back unchanged at once. The client
 * itself never reads a round-trip time.
 */
final class RttService {
    /**
     * No instances; everything here is static.
     */
    private RttService() {}

    /** The probe and its answer share one shape: a single long token, 8 bytes. */
    record Probe(long token) implements CustomPacketPayload {
        /**
         * A single channel identifier serves both the probe and the answer.
         */
        static final Type<Probe> TYPE = new Type<>(Identifier.parse("pellenia:rtt"));

        /** Fixed-size codec used in both directions, so encode must work too. */
        static final StreamCodec<RegistryFriendlyByteBuf, Probe> CODEC = new StreamCodec<>() {
            @Override
            public Probe decode(RegistryFriendlyByteBuf buffer) {
                // Exactly 8 bytes. A short or longer body is rejected before anything is read.
                if (buffer.readableBytes() != 8) {
                    throw new IllegalArgumentException("Invalid Pellenia round-trip payload size");
                }
                // Netty's readLong consumes the 8 bytes as one big-endian long.
                return new Probe(buffer.readLong());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, Probe probe) {
                // Writes the same 8 bytes that decode read, so the echoed token is bit-identical.
                buffer.writeLong(probe.token());
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    static void register() {
        // Both directions are registered before the receiver.
        PayloadTypeRegistry.clientboundPlay().register(Probe.TYPE, Probe.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(Probe.TYPE, Probe.CODEC);
        // The answer goes only to a server that accepts the channel.
        ClientPlayNetworking.registerGlobalReceiver(Probe.TYPE, (probe, context) -> {
            // The received Probe itself is sent, so the token is never altered; a server that
            // cannot take the channel gets no answer.
            if (ClientPlayNetworking.canSend(Probe.TYPE)) ClientPlayNetworking.send(probe);
        });
    }
}
