/*
 * Shows a flight progress card for the player while they ride to a destination, driven by payloads
 * the server sends. `receive` stores the latest active payload and its arrival time in two
 * volatile fields, and `clear` drops it. `draw` reads those fields on each frame and works out
 * progress and the countdown from the time since arrival, so the card keeps moving between
 * updates. The card is hidden while the player is not riding, and it is thrown away once no update
 * has arrived for four seconds.
 */
package net.pellenia.client.fabric;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The flight card, a compact framed panel along the top of the screen shown while the
 * player rides to a destination, with the time left and a progress bar.
 */
final class PelleniaFlight {
    /**
     * Flight state sent by the server. Progress between updates is interpolated here from
     * the time since the payload arrived.
     */
    record Payload(boolean active, String destination, float travelled, float total, float secondsLeft)
            implements CustomPacketPayload {
        static final Type<Payload> TYPE = new Type<>(Identifier.parse("pellenia:flight"));

        static final StreamCodec<RegistryFriendlyByteBuf, Payload> CODEC =
                new StreamCodec<>() {
                    @Override
                    public Payload decode(RegistryFriendlyByteBuf b) {
                        // The wire layout is an int version, a boolean active flag, then the
                        // destination (at most 256 chars) and three floats: travelled, total and
                        // seconds left. Any version other than 1 throws.
                        int version = b.readInt();
                        if (version != 1) throw new IllegalArgumentException("Unsupported flight payload " + version);
                        // An inactive payload carries nothing after the flag, so a blank inactive
                        // record is returned.
                        if (!b.readBoolean()) return new Payload(false, "", 0, 0, 0);
                        return new Payload(true, b.readUtf(256), b.readFloat(), b.readFloat(), b.readFloat());
                    }

                    @Override
                    public void encode(RegistryFriendlyByteBuf b, Payload p) {
                        // The client only ever decodes this payload; encoding always throws.
                        throw new UnsupportedOperationException("Server to client only");
                    }
                };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Written by `receive` and `clear`, read by `draw`; null means there is no card to show.
     */
    private static volatile Payload current;
    /**
     * Base time for interpolation; it is reset on every payload, inactive ones included.
     */
    private static volatile long receivedAt;

    private PelleniaFlight() {}

    static void receive(Payload payload) {
        current = payload.active() ? payload : null;
        receivedAt = System.nanoTime();
    }

    static void clear() {
        current = null;
    }

    static void draw(GuiGraphicsExtractor g, Minecraft mc) {
        // Read once into a local so a concurrent `receive` or `clear` cannot change the payload
        // halfway through a frame.
        Payload f = current;
        if (f == null || mc.player == null) return;
        float elapsed = (System.nanoTime() - receivedAt) / 1_000_000_000F;
        // Drop the card when no update has arrived for four seconds.
        if (elapsed > 4.0F || !mc.player.isPassenger()) {
            // Only the timeout discards the payload; dismounting just hides it, so the card comes
            // back if the player is riding again within four seconds.
            if (elapsed > 4.0F) current = null;
            return;
        }
        // Fraction done when the payload arrived; a total of zero or less counts as complete.
        float start = f.total() <= 0 ? 1 : Math.min(1, f.travelled() / f.total());
        // Moves linearly from start to 1 over secondsLeft, e.g. travelled 30 of 120 gives start
        // 0.25, and with 60 s left and 20 s elapsed progress is 0.25 + 0.75·20/60 = 0.5.
        float progress = f.secondsLeft() <= 0 ? 1 : Math.min(1, start + (1 - start) * elapsed / f.secondsLeft());

        Font font = mc.font;
        int remaining = Math.max(0, Math.round(f.secondsLeft() - elapsed));
        // Minutes and zero-padded seconds, e.g. 75 s becomes "1:15".
        String time = remaining / 60 + ":" + String.format(Locale.ROOT, "%02d", remaining % 60);
        MutableComponent head = Ui.heading("Flying to " + f.destination());
        // At least 220 wide, with 60 px beside the heading for the time.
        int width = Math.max(220, font.width(head) + 60);
        int x = g.guiWidth() / 2 - width / 2, y = 34;

        PelleniaHud.box(g, x, y, width, 36, ClientState.preferences);
        g.text(font, head, x + 8, y + 6, Ui.GOLD, true);
        g.text(font, time, x + width - 8 - font.width(time), y + 6, Ui.TEXT, true);

        int barY = y + 19;
        Ui.bar(g, x + 8, barY, width - 16, 10, Ui.CAST, progress);
        String pct = Math.round(progress * 100) + "%";
        g.text(font, pct, x + width / 2 - font.width(pct) / 2, barY + 1, Ui.TEXT, true);
    }
}
