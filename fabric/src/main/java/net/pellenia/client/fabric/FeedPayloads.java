/*
 * Decodes five kinds of server-sent custom payload into immutable records. Each record pairs a
 * fixed Type identifier with a codec built by readOnly. The codec's decode runs a lambda that
 * first checks a version int through version, then reads fields in a fixed order, so that order is
 * the wire format. Every repeated section is preceded by an int count that count checks against a
 * per-list cap. Each list handed to a record goes through List.copyOf, so decoded payloads cannot
 * be modified later.
 */
package net.pellenia.client.fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Payloads fed by the server: party, social list, skills, quest book and toasts.
 * Codecs are server-to-client only - the client never sends these.
 */
final class FeedPayloads
{
    private FeedPayloads() {}

    /**
     * Reads an int element count and throws IllegalArgumentException if it is negative or above
     * max, before the caller sizes an ArrayList from it. For example, max 16 accepts 0 through 16
     * and rejects 17.
     */
    private static int count(RegistryFriendlyByteBuf buf, int max)
    {
        int n = buf.readInt();
        if(n < 0 || n > max) throw new IllegalArgumentException("Too many entries: " + n);
        return n;
    }

    /**
     * Reads a capped count and then that many strings using readUtf's default length limit,
     * returning an unmodifiable copy. A count of zero gives an empty list.
     */
    private static List<String> strings(RegistryFriendlyByteBuf buf, int max)
    {
        int n = count(buf, max);
        List<String> out = new ArrayList<>(n);
        for(int i = 0; i < n; i++) out.add(buf.readUtf());
        return List.copyOf(out);
    }

    // --- Party ------------------------------------------------------------

    record Member(String name, boolean leader, boolean online, float health, float maxHealth, int distance) {}

    record Party(List<Member> members) implements CustomPacketPayload
    {
        static final CustomPacketPayload.Type<Party> TYPE =
            new CustomPacketPayload.Type<>(Identifier.parse("pellenia:party"));

        /**
         * Each member is read as name (length limit 64), leader flag, online flag, health, max
         * health and distance. At most 16 members are accepted.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, Party> CODEC = readOnly(buf -> {
            version(buf, "party");
            int n = count(buf, 16);
            List<Member> members = new ArrayList<>(n);
            for(int i = 0; i < n; i++)
                members.add(new Member(buf.readUtf(64), buf.readBoolean(), buf.readBoolean(),
                    buf.readFloat(), buf.readFloat(), buf.readInt()));
            return new Party(List.copyOf(members));
        });

        /**
         * Returns the shared TYPE, tying decoded instances to the pellenia:party identifier.
         */
        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // --- Social -----------------------------------------------------------

    record Friend(String name, boolean online) {}

    record Social(boolean open, int partyRole, int partySize, List<Friend> friends, List<String> requests)
        implements CustomPacketPayload
    {
        static final CustomPacketPayload.Type<Social> TYPE =
            new CustomPacketPayload.Type<>(Identifier.parse("pellenia:social"));

        static final StreamCodec<RegistryFriendlyByteBuf, Social> CODEC = readOnly(buf -> {
            version(buf, "social");
            boolean open = buf.readBoolean();
            // The role is sent as one signed byte and widened to int, so wire values above 127
            // arrive negative.
            int role = buf.readByte();
            int size = buf.readInt();
            int n = count(buf, 200);
            List<Friend> friends = new ArrayList<>(n);
            for(int i = 0; i < n; i++) friends.add(new Friend(buf.readUtf(64), buf.readBoolean()));
            // The request names come last, after all friend entries, with their own cap of 50.
            return new Social(open, role, size, List.copyOf(friends), strings(buf, 50));
        });

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // --- Skills -----------------------------------------------------------

    record Skill(String id, String name, int level, int maxLevel, long xp, long xpNeeded,
                 boolean mastered, int pointsReady, int pointsSpent, String hint) {}

    record Skills(int adventurerLevel, String rank, long adventurerXp, long adventurerNeeded, List<Skill> skills)
        implements CustomPacketPayload
    {
        static final CustomPacketPayload.Type<Skills> TYPE =
            new CustomPacketPayload.Type<>(Identifier.parse("pellenia:skills"));

        /**
         * A header of level, rank, current and needed experience comes before up to 32 skill
         * entries. Each entry has ten fields in record order, and the hint allows up to 256
         * characters.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, Skills> CODEC = readOnly(buf -> {
            version(buf, "skills");
            int level = buf.readInt();
            String rank = buf.readUtf(64);
            long xp = buf.readLong();
            long need = buf.readLong();
            int n = count(buf, 32);
            List<Skill> skills = new ArrayList<>(n);
            for(int i = 0; i < n; i++)
                skills.add(new Skill(buf.readUtf(32), buf.readUtf(64), buf.readInt(), buf.readInt(),
                    buf.readLong(), buf.readLong(), buf.readBoolean(), buf.readInt(), buf.readInt(),
                    buf.readUtf(256)));
            return new Skills(level, rank, xp, need, List.copyOf(skills));
        });

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // --- Quest book -------------------------------------------------------

    record Objective(String description, int have, int count, String zone) {}

    record Reward(String skill, long amount) {}

    record Quest(String id, String title, String chain, int status, String giver, String turnIn,
                 int minimumLevel, boolean daily, List<String> offer, List<Objective> objectives,
                 long marks, List<Reward> experience, List<String> items) {}

    record Quests(boolean open, int completed, String tracked, List<Quest> quests)
        implements CustomPacketPayload
    {
        static final CustomPacketPayload.Type<Quests> TYPE =
            new CustomPacketPayload.Type<>(Identifier.parse("pellenia:quests"));

        static final StreamCodec<RegistryFriendlyByteBuf, Quests> CODEC = readOnly(buf -> {
            version(buf, "quest book");
            boolean open = buf.readBoolean();
            int completed = buf.readInt();
            String tracked = buf.readUtf(64);
            int n = count(buf, 128);
            List<Quest> quests = new ArrayList<>(n);
            for(int i = 0; i < n; i++)
            {
                // Java runs these declarators left to right, so id, title and chain are read in
                // that wire order.
                String id = buf.readUtf(64), title = buf.readUtf(), chain = buf.readUtf();
                int status = buf.readByte();
                String giver = buf.readUtf(), turnIn = buf.readUtf();
                int level = buf.readInt();
                boolean daily = buf.readBoolean();
                List<String> offer = strings(buf, 8);

                // Each quest carries nested lists with their own caps: 8 offer lines, 6
                // objectives, 16 rewards and 8 items. One oversized count throws and aborts
                // decoding of the whole quest book.
                int objectiveCount = count(buf, 6);
                List<Objective> objectives = new ArrayList<>(objectiveCount);
                for(int j = 0; j < objectiveCount; j++)
                    objectives.add(new Objective(buf.readUtf(), buf.readInt(), buf.readInt(), buf.readUtf()));

                long marks = buf.readLong();
                int rewardCount = count(buf, 16);
                List<Reward> xp = new ArrayList<>(rewardCount);
                for(int j = 0; j < rewardCount; j++) xp.add(new Reward(buf.readUtf(64), buf.readLong()));

                List<String> items = strings(buf, 8);
                quests.add(new Quest(id, title, chain, status, giver, turnIn, level, daily, offer,
                    List.copyOf(objectives), marks, List.copyOf(xp), items));
            }
            return new Quests(open, completed, tracked, List.copyOf(quests));
        });

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // --- Toast ------------------------------------------------------------

    record Toast(String kind, String title, String line) implements CustomPacketPayload
    {
        static final CustomPacketPayload.Type<Toast> TYPE =
            new CustomPacketPayload.Type<>(Identifier.parse("pellenia:toast"));

        static final StreamCodec<RegistryFriendlyByteBuf, Toast> CODEC = readOnly(buf -> {
            version(buf, "toast");
            // Arguments are evaluated left to right, so the wire order is kind, title, line.
            return new Toast(buf.readUtf(32), buf.readUtf(1024), buf.readUtf(1024));
        });

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Reads the leading format version. Only 1 is accepted; anything else throws before any field
     * is read, with the payload's name in the message.
     */
    private static void version(RegistryFriendlyByteBuf buf, String what)
    {
        int version = buf.readInt();
        if(version != 1) throw new IllegalArgumentException("Unsupported " + what + " payload " + version);
    }

    /**
     * Wraps a read function as a StreamCodec whose decode delegates to it and whose encode always
     * throws UnsupportedOperationException. These payloads can therefore be decoded, but any
     * attempt to encode one fails at runtime.
     */
    private static <T extends CustomPacketPayload> StreamCodec<RegistryFriendlyByteBuf, T> readOnly(
        Function<RegistryFriendlyByteBuf, T> read)
    {
        return new StreamCodec<>()
        {
            @Override
            public T decode(RegistryFriendlyByteBuf buf) { return read.apply(buf); }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, T value)
            {
                throw new UnsupportedOperationException("Server to client only");
            }
        };
    }
}
