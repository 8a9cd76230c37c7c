/*
 * Network payload for one NPC dialogue page: a reply token, speaker name, title, body paragraphs
 * and up to five replies, each with availability, highlight and detail lines. The codec writes a
 * version int of 1 first, and decode rejects any other version. Decode also caps each list: 24
 * body lines, 5 replies and 6 detail lines per reply. Decoded lists are immutable copies.
 */
package net.pellenia.client.fabric;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record DialoguePayload(String token, String name, String title, List<String> body, List<Reply> replies) implements CustomPacketPayload {
    public record Reply(String text, boolean available, boolean highlighted, List<String> details) {
    }

    /**
     * True only for an empty name; no other field is consulted.
     */
    boolean closes() {
        return name.isEmpty();
    }

    public static final Type<DialoguePayload> TYPE = new Type<>(Identifier.parse("pellenia:dialogue"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DialoguePayload> CODEC = new StreamCodec<>() {
        @Override
        public DialoguePayload decode(RegistryFriendlyByteBuf buffer) {
            int version = buffer.readInt();
            if (version != 1) throw new IllegalArgumentException("Unsupported dialogue payload " + version);
            // Token is capped at 64 characters and name and title at 256; reply texts and line
            // strings use readUtf's default maximum.
            var token = buffer.readUtf(64);
            var name = buffer.readUtf(256);
            var title = buffer.readUtf(256);
            var body = strings(buffer, 24);
            int count = buffer.readInt();
            // Five replies at most, which lines up with the 1-5 number keys DialogueScreen uses to
            // answer.
            if (count < 0 || count > 5) throw new IllegalArgumentException("Too many replies");
            var replies = new ArrayList<Reply>(count);
            // Java evaluates constructor arguments left to right, so the reads follow encode's
            // order: text, available, highlighted, then details.
            for (int i = 0; i < count; i++) replies.add(new Reply(buffer.readUtf(), buffer.readBoolean(), buffer.readBoolean(), strings(buffer, 6)));
            return new DialoguePayload(token, name, title, body, List.copyOf(replies));
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, DialoguePayload value) {
            // encode applies no caps, so a page with more replies or lines than decode allows can
            // be written but will fail to decode.
            buffer.writeInt(1);
            buffer.writeUtf(value.token);
            buffer.writeUtf(value.name);
            buffer.writeUtf(value.title);
            write(buffer, value.body);
            buffer.writeInt(value.replies.size());
            for (Reply reply : value.replies) {
                buffer.writeUtf(reply.text);
                buffer.writeBoolean(reply.available);
                buffer.writeBoolean(reply.highlighted);
                write(buffer, reply.details);
            }
        }
    };

    private static List<String> strings(RegistryFriendlyByteBuf buffer, int limit) {
        // The count is a plain int before the strings; a negative count or one over limit throws
        // before anything is allocated.
        int count = buffer.readInt();
        if (count < 0 || count > limit) throw new IllegalArgumentException("Too many dialogue lines");
        var values = new ArrayList<String>(count);
        for (int i = 0; i < count; i++) values.add(buffer.readUtf());
        return List.copyOf(values);
    }

    private static void write(RegistryFriendlyByteBuf buffer, List<String> values) {
        buffer.writeInt(values.size());
        values.forEach(buffer::writeUtf);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
