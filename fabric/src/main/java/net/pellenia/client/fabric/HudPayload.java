/*
 * Carries HUD values in one custom packet whose codec writes a version int, then every field in
 * declaration order, with overlay and appendix sent as counted string lists. Decoding accepts
 * versions 1 and 2, and encoding always writes 2.
 */
package net.pellenia.client.fabric;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** HUD state: vitals, progress and overlay lines. */
public record HudPayload(float health, float maxHealth, float absorption, float defense, boolean recoveryHeld,
        String food, int level, long experience, long experienceNeeded, String rank,
        long marks, String progressTitle, String progressLine,
        String overlayTitle, List<String> overlay, List<String> appendix, String notice, String skill, float skillProgress) implements CustomPacketPayload {
    public static final Type<HudPayload> TYPE = new Type<>(Identifier.parse("pellenia:hud"));
    public static final StreamCodec<RegistryFriendlyByteBuf, HudPayload> CODEC = new StreamCodec<>() {
        @Override public HudPayload decode(RegistryFriendlyByteBuf b) {
            int version = b.readInt();
            // Version 1 lacks the last two fields, which then decode as an empty skill and 0
            // progress.
            if (version != 1 && version != 2) throw new IllegalArgumentException("Unsupported HUD payload " + version);
            // Java evaluates arguments left to right, so these reads follow the wire order;
            // reordering them here or in encode breaks the format.
            return new HudPayload(b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat(), b.readBoolean(),
                    b.readUtf(), b.readInt(), b.readLong(), b.readLong(), b.readUtf(), b.readLong(),
                    b.readUtf(), b.readUtf(), b.readUtf(), lines(b), lines(b), b.readUtf(),
                    version >= 2 ? b.readUtf() : "", version >= 2 ? b.readFloat() : 0F);
        }
        @Override public void encode(RegistryFriendlyByteBuf b, HudPayload p) {
            b.writeInt(2); b.writeFloat(p.health); b.writeFloat(p.maxHealth); b.writeFloat(p.absorption); b.writeFloat(p.defense);
            b.writeBoolean(p.recoveryHeld); b.writeUtf(p.food); b.writeInt(p.level); b.writeLong(p.experience);
            b.writeLong(p.experienceNeeded); b.writeUtf(p.rank); b.writeLong(p.marks);
            b.writeUtf(p.progressTitle); b.writeUtf(p.progressLine); b.writeUtf(p.overlayTitle);
            write(b, p.overlay); write(b, p.appendix); b.writeUtf(p.notice); b.writeUtf(p.skill); b.writeFloat(p.skillProgress);
        }
    };

    private static List<String> lines(RegistryFriendlyByteBuf b) {
        int n = b.readInt();
        // Rejects a negative count or one above 16 before allocating anything; the result is an
        // unmodifiable list.
        if (n < 0 || n > 16) throw new IllegalArgumentException("Too many HUD lines");
        List<String> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) out.add(b.readUtf());
        return List.copyOf(out);
    }
    private static void write(RegistryFriendlyByteBuf b, List<String> lines) {
        // Writes the count first and then each line, matching what lines() reads.
        b.writeInt(lines.size()); lines.forEach(b::writeUtf);
    }
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
