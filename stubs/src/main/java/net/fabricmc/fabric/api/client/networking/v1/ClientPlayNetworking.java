// Stand-in for Fabric API's ClientPlayNetworking (not the real Fabric API): payload receivers and sending.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** True while in a play session when the type has a serverbound codec. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        // Only local registration counts here; Fabric API also needs the connected server to have
        // declared the channel.
        return Minecraft.getInstance().getConnection() != null
                && PayloadTypeRegistry.serverboundPlay().codec(type.id()) != null;
    }

    /** Encodes the payload with its serverbound codec and prints `-> payload <channel> <hex>`. */
    @SuppressWarnings("unchecked")
    public static void send(CustomPacketPayload payload) {
        // Sends even outside a play session; Fabric API throws IllegalStateException then.
        Identifier channel = payload.type().id();
        var codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) PayloadTypeRegistry.serverboundPlay()
                .codec(channel);
        ByteBuf bytes = Unpooled.buffer();
        codec.encode(new RegistryFriendlyByteBuf(bytes), payload);
        System.out.println("-> payload " + channel + " " + ByteBufUtil.hexDump(bytes));
    }

    /**
     * Stand-in hook: the server sends a payload: decoded with the channel's clientbound codec and handed to its
     * receiver. Prints `unknown <channel>` for an unregistered channel, `rejected <channel>: <message>` when decoding
     * throws.
     */
    @SuppressWarnings("unchecked")
    public static void receive(String channel, byte[] data) {
        Identifier id = Identifier.tryParse(channel);
        var codec = id == null ? null : PayloadTypeRegistry.clientboundPlay().codec(id);
        if (codec == null) {
            System.out.println("unknown " + channel);
            return;
        }
        CustomPacketPayload payload;
        try {
            payload = codec.decode(new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(data)));
        } catch (RuntimeException error) {
            System.out.println("rejected " + channel + ": " + error.getMessage());
            return;
        }
        var handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(id);
        if (handler != null) {
            handler.receive(payload, Minecraft::getInstance);
        }
    }

    @FunctionalInterface
    public interface Context {
        /**
         * Fabric API's context also offers the player and a response sender.
         */
        Minecraft client();
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }
}
