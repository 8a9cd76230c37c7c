// Stand-in for CustomPacketPayload (not the real Minecraft): a mod payload on a named channel.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** A payload channel. */
    record Type<T extends CustomPacketPayload>(Identifier id) {
    }

    /** A channel with the codec of its payloads. */
    record TypeAndCodec<B, T extends CustomPacketPayload>(Type<T> type, StreamCodec<B, T> codec) {
    }
}
