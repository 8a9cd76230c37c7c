/*
 * Network payload carrying the active effects of up to 128 entities, each listed with its entity
 * id and up to 32 effects given as key, amplifier and remaining ticks. The codec prefixes version
 * 1 and decode rejects other versions. The decoded lists are immutable copies.
 */
package net.pellenia.client.fabric;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record EffectsPayload(List<Entry> entries) implements CustomPacketPayload {
    public record Entry(int entityId, List<Effect> effects) {
    }

    public record Effect(String key, int amplifier, int ticks) {
    }

    public static final Type<EffectsPayload> TYPE = new Type<>(Identifier.parse("pellenia:effects"));
    public static final StreamCodec<RegistryFriendlyByteBuf, EffectsPayload> CODEC = new StreamCodec<>() {
        @Override
        public EffectsPayload decode(RegistryFriendlyByteBuf buffer) {
            int version = buffer.readInt();
            if (version != 1) throw new IllegalArgumentException("Unsupported effects payload " + version);
            int count = buffer.readInt();
            // A negative count or one over 128 throws before any entry is read.
            if (count < 0 || count > 128) throw new IllegalArgumentException("Too many creatures with effects");
            var entries = new ArrayList<Entry>(count);
            for (int i = 0; i < count; i++) {
                int entityId = buffer.readInt();
                // The per-entity count is one unsigned byte (0-255) and is then capped at 32.
                int size = buffer.readUnsignedByte();
                if (size > 32) throw new IllegalArgumentException("Too many effects");
                var effects = new ArrayList<Effect>(size);
                // Reads key (at most 128 characters), amplifier (one unsigned byte, so 0-255) and
                // ticks (a full int), in the order encode writes them.
                for (int j = 0; j < size; j++) effects.add(new Effect(buffer.readUtf(128), buffer.readUnsignedByte(), buffer.readInt()));
                entries.add(new Entry(entityId, List.copyOf(effects)));
            }
            return new EffectsPayload(List.copyOf(entries));
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, EffectsPayload value) {
            buffer.writeInt(1);
            buffer.writeInt(value.entries.size());
            for (var entry : value.entries) {
                buffer.writeInt(entry.entityId);
                // writeByte keeps only the low 8 bits, so the effect count and each amplifier
                // decode as 0-255; a list of 300 effects would decode as 44.
                buffer.writeByte(entry.effects.size());
                for (var effect : entry.effects) {
                    buffer.writeUtf(effect.key);
                    buffer.writeByte(effect.amplifier);
                    buffer.writeInt(effect.ticks);
                }
            }
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
