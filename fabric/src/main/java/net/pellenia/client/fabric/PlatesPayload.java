/*
 * Sends nameplates in one custom packet: version 1, a count from 0 to 128, then each plate's
 * entity id, name and flag byte, decoded into an unmodifiable list.
 */
package net.pellenia.client.fabric;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Nameplates keyed by entity id. */
public record PlatesPayload(List<Plate> plates) implements CustomPacketPayload {
    public record Plate(int entityId, String name, int flags) {
        /**
         * flags is a bit set, so several can hold at once; for example 3 marks a plate as both
         * boss and elite.
         */
        boolean boss() { return (flags & 1) != 0; }
        boolean elite() { return (flags & 2) != 0; }
        boolean npc() { return (flags & 4) != 0; }
    }
    public static final Type<PlatesPayload> TYPE = new Type<>(Identifier.parse("pellenia:plates"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PlatesPayload> CODEC = new StreamCodec<>() {
        @Override public PlatesPayload decode(RegistryFriendlyByteBuf b) {
            int version = b.readInt();
            if (version != 1) throw new IllegalArgumentException("Unsupported nameplate payload " + version);
            // Counts outside 0 to 128 throw before the list is allocated.
            int n = b.readInt(); if (n < 0 || n > 128) throw new IllegalArgumentException("Too many nameplates");
            List<Plate> plates = new ArrayList<>(n);
            // Names are capped at 2048 characters; readByte sign-extends and writeByte keeps only
            // the low 8 bits, so only flag values up to 127 decode unchanged.
            for (int i = 0; i < n; i++) plates.add(new Plate(b.readInt(), b.readUtf(2048), b.readByte()));
            return new PlatesPayload(List.copyOf(plates));
        }
        @Override public void encode(RegistryFriendlyByteBuf b, PlatesPayload p) {
            b.writeInt(1); b.writeInt(p.plates.size());
            for (Plate plate : p.plates) { b.writeInt(plate.entityId); b.writeUtf(plate.name); b.writeByte(plate.flags); }
        }
    };
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
