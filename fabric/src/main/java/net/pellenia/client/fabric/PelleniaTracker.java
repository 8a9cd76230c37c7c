/*
 * Holds the latest tracked-quest state from the server in the static field current and draws it in
 * two places. panel() lays out a HUD box with the quest title, objective checkboxes with progress
 * bars, a waypoint distance row and a count of other quests. worldMarker() projects an amber
 * marker above the waypoint. The Payload codec only decodes, and an empty id means nothing is
 * tracked, which panel and target() treat the same as a null current. panel() first measures every
 * wrapped line to size the box, then draws the rows in the same order.
 */
package net.pellenia.client.fabric;

import java.util.ArrayList;
import java.util.List;

import net.pellenia.client.protocol.ClientPreferences;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.phys.Vec3;

/**
 * The tracked-quest panel and the world marker over its waypoint.
 */
final class PelleniaTracker {
    private PelleniaTracker() {
    }

    /** Amber accent for the waypoint. */
    static final int AMBER = 0xFFFFB347;

    /**
     * An objective is complete once have reaches count; have may go past count.
     */
    record Objective(String description, int have, int count) {
    }

    /**
     * sameWorld tells whether the waypoint is in the player's current world; arrived tells whether
     * the player has already reached it.
     */
    record Target(String label, int x, int y, int z, boolean sameWorld,
                  boolean arrived) {
    }

    record Payload(String id, String title, String chain,
                   List<Objective> objectives, int others,
                   Target target) implements CustomPacketPayload {
        static final Type<Payload> TYPE =
                new Type<>(Identifier.parse("pellenia:tracker"));
        static final StreamCodec<RegistryFriendlyByteBuf, Payload> CODEC =
                new StreamCodec<>() {
                    @Override
                    public Payload decode(RegistryFriendlyByteBuf b) {
                        // Only layout version 1 is accepted; any other version fails the whole
                        // decode.
                        int version = b.readInt();
                        if (version != 1) {
                            throw new IllegalArgumentException(
                                    "Unsupported tracker payload " + version);
                        }
                        // The id is capped at 64 characters. An empty id ends decoding at once,
                        // and no further fields are read.
                        String id = b.readUtf(64);
                        if (id.isEmpty()) {
                            return new Payload("", "", "", List.of(), 0, null);
                        }
                        String title = b.readUtf();
                        String chain = b.readUtf();
                        int n = b.readInt();
                        // Rejects a negative count or more than six objectives before the list is
                        // allocated.
                        if (n < 0 || n > 6) {
                            throw new IllegalArgumentException("Too many objectives");
                        }
                        List<Objective> objectives = new ArrayList<>(n);
                        for (int i = 0; i < n; i++) {
                            objectives.add(new Objective(
                                    b.readUtf(), b.readInt(), b.readInt()));
                        }
                        int others = b.readInt();
                        // A boolean flag says whether a target follows. Its six fields are read in
                        // constructor order: label, x, y, z, sameWorld, arrived.
                        Target target = b.readBoolean()
                                ? new Target(b.readUtf(), b.readInt(),
                                b.readInt(), b.readInt(),
                                b.readBoolean(), b.readBoolean()) : null;
                        // The objective list is copied into an immutable list before it is stored.
                        return new Payload(id, title, chain, List.copyOf(objectives),
                                others, target);
                    }

                    @Override
                    public void encode(RegistryFriendlyByteBuf b, Payload p) {
                        // Encoding is never expected on this side, so it throws.
                        throw new UnsupportedOperationException("Server to client only");
                    }
                };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Replaced as a whole on each update. Readers copy it into a local first, so one call works on
     * a single payload.
     */
    static Payload current;

    /** The tracked quest's destination, when it is in the player's world. */
    static Target target() {
        Payload t = current;
        return t == null || t.id().isEmpty() || t.target() == null
                || !t.target().sameWorld() ? null : t.target();
    }

    /** Draw the panel; returns the y below the panel (y itself when untracked). */
    static int panel(GuiGraphicsExtractor g, Font font, int x, int y,
                     ClientPreferences p) {
        Payload t = current;
        if (t == null || t.id().isEmpty()) {
            return y;
        }
        Minecraft mc = Minecraft.getInstance();
        MutableComponent heading = Ui.heading(t.title());
        int width = PelleniaHud.panelWidth(font.width(heading) + 30);
        int right = x + width - 8;
        List<FormattedCharSequence> titleLines = font.split(heading, width - 30);
        List<List<FormattedCharSequence>> lines = new ArrayList<>();
        int height = 10 + titleLines.size() * 11;
        for (Objective objective : t.objectives()) {
            // Space is reserved for the widest possible counter, "count/count" plus 6 px. For
            // count 12 that is the width of "12/12", so the text never overlaps the counter.
            int reserve = objective.count() > 1
                    ? font.width(objective.count() + "/" + objective.count()) + 6 : 0;
            List<FormattedCharSequence> wrapped = font.split(
                    Component.literal(objective.description()), width - 28 - reserve);
            lines.add(wrapped);
            // Each wrapped line takes 10 px, plus 5 px under objectives that have a progress bar
            // (2 px bar and 3 px gap), or 2 px otherwise.
            height += wrapped.size() * 10 + (objective.count() > 1 ? 5 : 2);
        }
        Target target = t.target();
        if (target != null) {
            height += 12; // waypoint row
        }
        // One extra 10 px line for the "+N more" note.
        if (t.others() > 0) {
            height += 10;
        }
        PelleniaHud.box(g, x, y, width, height + 4, p);
        Ui.icon(g, Ui.quest("tracked"), x + 6, y + 5, 12);
        int titleRow = y + 5;
        for (FormattedCharSequence line : titleLines) {
            g.text(font, line, x + 22, titleRow, Ui.GOLD, true);
            titleRow += 11;
        }
        int row = titleRow + 5;
        for (int i = 0; i < t.objectives().size(); i++) {
            Objective objective = t.objectives().get(i);
            boolean done = objective.have() >= objective.count();
            int top = row;
            // Checkbox, filled once the objective is done.
            g.fill(x + 9, row + 1, x + 15, row + 7, 0xFF0D1A2B);
            g.outline(x + 8, row, 8, 8, done ? 0xFF55E58A : 0xFF8E9AAF);
            if (done) {
                g.fill(x + 10, row + 2, x + 14, row + 6, 0xFF55E58A);
            }
            for (FormattedCharSequence line : lines.get(i)) {
                g.text(font, line, x + 20, row, done ? 0xFF8FD9A0 : Ui.TEXT, false);
                row += 10;
            }
            if (objective.count() > 1) {
                // The counter is capped at count, so have 7 of 5 shows "5/5".
                String count = Math.min(objective.have(), objective.count())
                        + "/" + objective.count();
                g.text(font, count, right - font.width(count), top,
                        done ? 0xFF8FD9A0 : Ui.MUTED, false);
                g.fill(x + 20, row, right, row + 2, 0xFF0D1A2B);
                // The bar fill is capped at full width by the same rule.
                g.fill(x + 20, row, x + 20 + Math.round((right - x - 20)
                                * Math.min(1.0F, (float) objective.have() / objective.count())),
                        row + 2, done ? 0xFF55E58A : AMBER);
                row += 5;
            } else {
                row += 2;
            }
        }
        if (target != null) {
            String where;
            if (target.arrived()) {
                where = "You're there";
            } else if (!target.sameWorld()) {
                where = "In another world";
            } else {
                // Adding 0.5 aims at the block centre. The distance is horizontal only, so height
                // differences are ignored.
                double dx = target.x() + 0.5 - mc.player.getX();
                double dz = target.z() + 0.5 - mc.player.getZ();
                where = Math.round(Math.sqrt(dx * dx + dz * dz)) + "m " + direction(dx, dz);
            }
            String label = "➤ " + target.label();
            int whereWidth = font.width(where);
            // The label is cut so it ends 6 px before the right-aligned distance text.
            g.text(font, font.plainSubstrByWidth(
                    label, width - 16 - whereWidth - 6), x + 8, row + 1,
                    AMBER, false);
            g.text(font, where, right - whereWidth, row + 1, Ui.TEXT, false);
            row += 12;
        }
        if (t.others() > 0) {
            g.text(font, "+" + t.others() + " more in your quest book",
                    x + 8, row + 1, Ui.MUTED, false);
        }
        // The box is height + 4 tall, so the returned y leaves a 6 px gap below it.
        return y + height + 10;
    }

    private static String direction(double dx, double dz) {
        String[] names = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
        // North is -z, hence atan2(dx, -dz). dz=-10, dx=0 gives 0° and N; dx=10, dz=0 gives 90°
        // and E. 350° rounds to 8, which wraps to N.
        double bearing = (Math.toDegrees(Math.atan2(dx, -dz)) + 360.0) % 360.0;
        return names[(int) Math.round(bearing / 45.0) % 8];
    }

    /** A floating marker over the tracked waypoint, shown only beyond 5 blocks. */
    static void worldMarker(GuiGraphicsExtractor g, Minecraft mc, ClientPreferences p) {
        Target target = target();
        // No marker when there is no waypoint in this world, the player has arrived, the marker
        // preference is off, or there is no player.
        if (target == null || target.arrived() || !p.waypointMarker || mc.player == null) {
            return;
        }
        // The marker sits 2.2 blocks above the waypoint block's centre. The 5-block cutoff below
        // is measured from that raised point.
        Vec3 point = new Vec3(target.x() + 0.5, target.y() + 2.2, target.z() + 0.5);
        double distance = point.distanceTo(mc.player.position());
        if (distance < 5.0) {
            return;
        }
        float[] at = PelleniaExtras.project(mc, g, point);
        // When project returns null there is no screen position to use, so nothing is drawn.
        if (at == null) {
            return;
        }
        PelleniaExtras.quietMarker(g, mc, at, AMBER, target.label(), distance);
    }
}
