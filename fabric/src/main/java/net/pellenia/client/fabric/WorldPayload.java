/*
 * Defines the custom packet that carries a world identity UUID under the pellenia:world type, with
 * a codec that writes it as two longs and reads them back in the same order.
 */
package net.pellenia.client.fabric;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Payload carrying a world identity as a UUID; the body must be exactly 16 bytes. */
public record WorldPayload(UUID world) implements CustomPacketPayload {
  public static final CustomPacketPayload.Type<WorldPayload> TYPE =
      new CustomPacketPayload.Type<>(Identifier.parse("pellenia:world"));
  public static final StreamCodec<RegistryFriendlyByteBuf, WorldPayload> CODEC =
      new StreamCodec<>() {
        @Override
        public WorldPayload decode(RegistryFriendlyByteBuf buf) {
          // Any length other than the 16 bytes of two longs is rejected before anything is read.
          if (buf.readableBytes() != 16) {
            throw new IllegalArgumentException("Invalid world payload");
          }

          return new WorldPayload(new UUID(buf.readLong(), buf.readLong()));
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, WorldPayload payload) {
          // Most significant half first, matching the read order in decode.
          buf.writeLong(payload.world().getMostSignificantBits());
          buf.writeLong(payload.world().getLeastSignificantBits());
        }
      };

  @Override
  public Type<? extends CustomPacketPayload> type() {
    return TYPE;
  }
}
