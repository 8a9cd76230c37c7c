/*
 * Draws group-play HUD pieces: a party panel with one row per member, and up to three stacked
 * achievement or quest toasts. The party field holds the latest live party, and members falls back
 * to a sample list only in editor preview. toast queues a card with its arrival time and plays a
 * sound for its kind. toasts drops cards older than 4.5 s, slides and fades the rest, and reports
 * the area used to HudElements.
 */
package net.pellenia.client.fabric;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.List;

import net.pellenia.client.protocol.ClientPreferences;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.ARGB;

/**
 * Group play — the party HUD panel, and the achievement / quest-complete
 * toasts.
 */
final class PelleniaSocial {
    private static final int TEXT = 0xFFF4F9FF;
    private static final int MUTED = 0xFF8E9AAF;
    private static final int GOLD = 0xFFF4C76B;

    /**
     * This is the last received party, or null. members reads it once into a local, so the check
     * and the return see the same value.
     */
    static FeedPayloads.Party party;

    private PelleniaSocial() {}

    // ------------------------------------------------------------- party panel

    /** Illustrative party for the editor, where no server is attached. */
    static final List<FeedPayloads.Member> SAMPLE_PARTY = List.of(
            new FeedPayloads.Member("Wren", true, true, 34f, 40f, 12),
            new FeedPayloads.Member("Corvin", false, true, 11f, 38f, 40),
            new FeedPayloads.Member("Isolde", false, false, 0f, 30f, -1));

    /** The party to show: the live one when it has members, else the sample in preview. */
    static List<FeedPayloads.Member> members(boolean editorPreview) {
        var live = party;
        // A live party with no members is treated as no party.
        if (live != null && !live.members().isEmpty()) return live.members();
        return editorPreview ? SAMPLE_PARTY : List.of();
    }

    /** The party panel; returns the height it used, 0 when there is no party. */
    static int party(GuiGraphicsExtractor g, Font font, int px, int py,
                     ClientPreferences p, List<FeedPayloads.Member> members) {
        if (members.isEmpty()) return 0;
        int w = 140;
        int rows = members.size();
        // Each member takes 20 px, plus 6 px of padding, so three members need 66 px.
        int h = 6 + rows * 20;
        PelleniaHud.box(g, px, py, w, h, p);
        int yy = py + 4;
        for (var m : members) {
            // Names are trimmed to 84 px, and the leader gets a star prefix.
            String name = (m.leader() ? "\u2605 " : "") + font.plainSubstrByWidth(m.name(), 84);
            g.text(font, name, px + 6, yy, m.online() ? TEXT : MUTED, false);
            // Offline status wins. A negative distance shows as "away", otherwise the distance is
            // shown in metres.
            String where = !m.online() ? "offline"
                    : m.distance() < 0 ? "away" : m.distance() + "m";
            g.text(font, where, px + w - 6 - font.width(where), yy, MUTED, false);
            // The health fraction is capped at 1. An offline member, or a zero max health, shows
            // an empty bar. The sample Wren shows 34/40 = 0.85.
            float hp = m.online() && m.maxHealth() > 0f
                    ? Math.min(1f, m.health() / m.maxHealth()) : 0f;
            Ui.bar(g, px + 6, yy + 9, w - 12, 7, Ui.HEALTH, hp);
            yy += 20;
        }
        return h;
    }

    // ---------------------------------------------------------------- toasts

    private record Shown(FeedPayloads.Toast toast, long born) {}

    private static final Deque<Shown> toasts = new ArrayDeque<>();
    private static final long TOAST_NANOS = 4_500_000_000L;
    private static final long SLIDE_NANOS = 250_000_000L;
    static final int TOAST_WIDTH = 240;
    static final int TOAST_HEIGHT = 34;
    static final int TOAST_CAP = 26;

    static void toast(FeedPayloads.Toast added) {
        // At most three toasts are kept, and the oldest is dropped to make room.
        if (toasts.size() >= 3) toasts.removeFirst();
        toasts.addLast(new Shown(added, System.nanoTime()));
        SoundEvent sound = switch (added.kind()) {
            case "achievement", "level" -> SoundEvents.UI_TOAST_CHALLENGE_COMPLETE;
            case "drop" -> SoundEvents.AMETHYST_BLOCK_CHIME;
            default -> SoundEvents.PLAYER_LEVELUP;
        };
        // forUI takes pitch then volume, so this plays at normal pitch and half volume.
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(sound, 1.0f, 0.5f));
    }

    /** The accent colour for a toast kind, as an opaque colour. */
    private static int accent(String kind) {
        return switch (kind) {
            case "level" -> 0xFFC59AFA;
            case "skill" -> 0xFF8CE8ED;
            case "achievement" -> GOLD;
            case "quest" -> 0xFF55E58A;
            case "drop" -> 0xFFE0405A;
            default -> TEXT;
        };
    }

    /** The centred achievement / quest-complete toasts; whether anything drew. */
    static boolean toasts(GuiGraphicsExtractor g, Minecraft mc, boolean editorPreview) {
        long now = System.nanoTime();
        // Toasts expire 4.5 s after they arrive.
        toasts.removeIf(s -> now - s.born() > TOAST_NANOS);
        Collection<Shown> shown = toasts;
        if (toasts.isEmpty()) {
            if (!editorPreview) return false;
            // Idle with the editor open — show sample toasts for layout.
            shown = List.of(
                    new Shown(new FeedPayloads.Toast("level", "Level Up!",
                            "You reached Adventurer level 12"), now - SLIDE_NANOS),
                    new Shown(new FeedPayloads.Toast("quest", "Quest Complete",
                            "The Ember Accord"), now - SLIDE_NANOS));
        }
        int drawn = 0;
        for (var s : shown) {
            long age = now - s.born();
            // rise goes from 0 to 1 over the first 0.25 s, and fade from 1 to 0 over the last 0.25
            // s. At 0.1 s old, alpha = round(255 × 0.4) = 102 and the card sits round(0.6 × 12) =
            // 7 px higher than its rest position.
            float rise = Math.min(1f, age / (float) SLIDE_NANOS);
            float fade = Math.min(1f, (TOAST_NANOS - age) / (float) SLIDE_NANOS);
            float fadeIn = Math.min(rise, fade);
            int alpha = Math.round(255 * fadeIn);
            // Nearly invisible cards are skipped and take up no vertical space.
            if (alpha < 8) continue;
            String body = s.toast().line();
            MutableComponent title = Ui.heading(mc.font, s.toast().title(), 188);
            // The card is at least 190 px wide, or the wider text plus 52 px, and is capped at
            // 240. The body is trimmed to fit whatever width remains.
            int tw = Math.max(190, Math.max(mc.font.width(title), mc.font.width(body)) + 52);
            tw = Math.min(tw, TOAST_WIDTH);
            if (mc.font.width(body) > tw - 52) body = Ui.fit(mc.font, body, tw - 52);
            // Centres the card in the tracked box.
            int tx = TOAST_WIDTH / 2 - tw / 2;
            int slide = Math.round((1f - rise) * 12f);
            // drawn serves as the running y offset, so each card sits 38 px below the previous
            // one.
            int y = drawn - slide;
            int a = alpha << 24;
            int cx = tx + tw / 2;
            var card = Ui.toast(s.toast().kind());
            g.blitSprite(RenderPipelines.GUI_TEXTURED, card, tx, y, tw, TOAST_HEIGHT,
                    ARGB.white(alpha / 255f));
            g.text(mc.font, title, cx - mc.font.width(title) / 2, y + 8,
                    0xF4C76B | a, true);
            g.text(mc.font, body, cx - mc.font.width(body) / 2, y + 20, 0x8E9AAF | a, false);
            drawn += TOAST_HEIGHT + 4;
        }
        // Nothing drew when every toast was skipped.
        if (drawn == 0) return false;
        // The tracked height drops the gap after the last card, but is never less than one card.
        HudElements.track(0, 0, TOAST_WIDTH, Math.max(TOAST_HEIGHT, drawn - 4));
        return true;
    }

}
