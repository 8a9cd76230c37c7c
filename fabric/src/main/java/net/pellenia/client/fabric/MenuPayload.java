/*
 * Sends a menu kind and title in one custom packet prefixed by version 1, the only version the
 * decoder accepts.
 */
package net.pellenia.client.fabric;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Names a menu screen by kind, with its title. */
public record MenuPayload(String kind, String title) implements CustomPacketPayload {
    public static final Type<MenuPayload> TYPE = new Type<>(Identifier.parse("pellenia:menu"));
    public static final StreamCodec<RegistryFriendlyByteBuf, MenuPayload> CODEC = new StreamCodec<>() {
        @Override public MenuPayload decode(RegistryFriendlyByteBuf b) {
            int version = b.readInt();
            if (version != 1) throw new IllegalArgumentException("Unsupported menu payload " + version);
            // Decoding caps kind at 256 characters and title at 1024 characters, and throws on
            // longer strings.
            return new MenuPayload(b.readUtf(256), b.readUtf(1024));
        }
        @Override public void encode(RegistryFriendlyByteBuf b, MenuPayload p) {
            b.writeInt(1); b.writeUtf(p.kind); b.writeUtf(p.title);
        }
    };
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
