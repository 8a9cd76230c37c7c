/*
 * Draws the always-on overlay and the pieces it is built from. `draw` checks that the client state
 * is available, the HUD preference is on, a player exists and no screen is open. It then draws the
 * screen-wide overlays and hands off to `HudElements.drawAll`. The element methods (`player`,
 * `objectives`, `coordinates`, `gear`) draw at a local origin of 0,0 and return whether they drew
 * anything. Every card goes through `box`, which also reports its rectangle to
 * `HudElements.track`. `vitals` serves both the live card and the editor preview, and `number` and
 * `compact` format the values.
 */
package net.pellenia.client.fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.pellenia.client.protocol.ClientPreferences;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The always-on overlay, assembled from the layout editor's elements.
 */
public final class PelleniaHud {
    private PelleniaHud() {}

    public static void draw(GuiGraphicsExtractor g) {
        Minecraft mc = Minecraft.getInstance();
        ClientPreferences p = ClientState.preferences;
        if (!ClientState.available() || !p.hud || mc.player == null || mc.gui.screen() != null) return;
        // Screen-wide overlays first, then the placed elements.
        Optional<ClientPreferences.Waypoint> tracked = p.trackedFor(ClientState.scope());
        // The waypoint tracked for the current scope, or null when there is none.
        PelleniaOverlays.screenWide(g, mc, p, tracked.orElse(null));
        HudElements.drawAll(g, mc, p, false);
    }

    /** HP/defence/XP from the server when it has sent them, otherwise from the vanilla player. */
    static boolean player(GuiGraphicsExtractor g, Minecraft mc, ClientPreferences p) {
        LocalPlayer player = mc.player;
        if (player == null) return false;
        HudPayload hud = ClientState.hud;
        // Server-sent stats take priority; the vanilla player values are used only until a HUD
        // payload exists.
        if (hud != null) {
            String healthText = number(hud.health()) + " / " + number(hud.maxHealth())
                    + (hud.absorption() > 0 ? "  +" + number(hud.absorption()) : "");
            // A needed-XP of zero or less means the level is capped: the bar is drawn full as 1/1
            // and labelled "MAX".
            long need = hud.experienceNeeded();
            vitals(g, 0, 0, player.getGameProfile().name(), hud.rank(), hud.level(), hud.health(),
                    hud.maxHealth(), hud.recoveryHeld(), healthText,
                    need <= 0 ? 1 : hud.experience(), need <= 0 ? 1 : need,
                    need <= 0 ? "MAX" : compact(hud.experience()) + " / " + compact(need),
                    number(hud.defense()), compact(hud.marks()) + " Marks", p);
        } else {
            // Vanilla fallback: experienceProgress is already a 0–1 fraction, so it is passed with
            // a max of 1 and shown as a percentage. Armour fills the defence slot and the food
            // level fills the marks slot.
            vitals(g, 0, 0, player.getGameProfile().name(), "Adventurer", player.experienceLevel,
                    player.getHealth(), player.getMaxHealth(), false,
                    number(player.getHealth()) + " / " + number(player.getMaxHealth()),
                    player.experienceProgress, 1, Math.round(player.experienceProgress * 100) + "%",
                    Integer.toString(player.getArmorValue()), "Food " + player.getFoodData().getFoodLevel(), p);
        }
        return true;
    }

    /**
     * Fixed order in which worn items appear left to right in `gear`.
     */
    private static final EquipmentSlot[] SLOTS = {
        EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET,
        EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND
    };

    /**
     * The active progress card, the tracker and overlay panels, and the tracked waypoint
     * with its distance, stacked top to bottom. A sample card is drawn when previewing
     * and nothing else is shown.
     */
    static boolean objectives(GuiGraphicsExtractor g, Minecraft mc, ClientPreferences p, boolean preview) {
        if (mc.player == null) return false;
        Font font = mc.font;
        int top = 0;
        HudPayload hud = ClientState.hud;
        // The progress card appears only if the title or the line has text.
        if (hud != null && (!hud.progressTitle().isBlank() || !hud.progressLine().isBlank())) {
            // Strips two-character section-sign formatting codes before measuring and drawing.
            MutableComponent title = Ui.heading(hud.progressTitle().replaceAll("§.", ""));
            // Sized to the title plus 16 px of padding and clamped to 184–260, so a long title
            // wraps instead of widening the card.
            int w = panelWidth(font.width(title) + 16);
            List<FormattedCharSequence> titleLines = font.split(title, w - 16);
            List<FormattedCharSequence> lines = font.split(
                    Component.literal(hud.progressLine()), w - 16);
            // Eight px of padding, 11 per title line, 10 per body line and 2 at the bottom; one
            // title line and two body lines give 41.
            int h = 8 + titleLines.size() * 11 + lines.size() * 10 + 2;
            box(g, 0, top, w, h, p);
            int y = top + 5;
            for (FormattedCharSequence line : titleLines) {
                g.text(font, line, 8, y, Ui.GOLD, true);
                y += 11;
            }
            for (FormattedCharSequence line : lines) {
                g.text(font, line, 8, y, Ui.TEXT, false);
                y += 10;
            }
            // Leaves a 4 px gap before the next panel.
            top += h + 4;
        }
        // The tracker and overlay panels each take the current top and return the next free one,
        // which keeps the stacking order.
        top = PelleniaTracker.panel(g, font, 0, top, p);
        top = PelleniaOverlays.panels(g, font, 0, top, hud, p);
        Optional<ClientPreferences.Waypoint> pin = p.trackedFor(ClientState.scope());
        if (pin.isPresent()) {
            ClientPreferences.Waypoint way = pin.get();
            // Distance is rounded to whole metres.
            String dist = String.format(Locale.ROOT, "%.0fm",
                    way.distance(mc.player.getX(), mc.player.getY(), mc.player.getZ()));
            int w = panelWidth(font.width(way.name()) + font.width(dist) + 30);
            box(g, 0, top, w, 18, p);
            // The name is cut to whatever width is left after the distance and a 30 px margin.
            g.text(font, "◆ " + font.plainSubstrByWidth(way.name(),
                    w - 30 - font.width(dist)), 6, top + 5, p.theme.accent, false);
            g.text(font, dist, w - 6 - font.width(dist), top + 5, Ui.TEXT, false);
            top += 22;
        }
        // The sample card is drawn only when previewing and nothing real has been drawn yet, which
        // `top` still being 0 shows.
        if (top == 0 && preview) {
            box(g, 0, 0, 184, 44, p);
            g.text(font, Ui.heading("The Ember Accord"), 8, 5, Ui.GOLD, true);
            g.text(font, "Speak with the Warden at the gate", 8, 18, Ui.TEXT, false);
            g.text(font, "Bandits driven off  2/5", 8, 29, Ui.MUTED, false);
            top = 48;
        }
        return top > 0;
    }

    /** The coordinates strip: X, Y and Z in one line, with the facing letter at the right. */
    static boolean coordinates(GuiGraphicsExtractor g, Minecraft mc, ClientPreferences p) {
        LocalPlayer player = mc.player;
        // Coordinates are hidden whenever reduced debug info is on.
        if (player == null || player.isReducedDebugInfo()) return false;
        BlockPos pos = player.blockPosition();
        String text = pos.getX() + "  " + pos.getY() + "  " + pos.getZ();
        // First letter of the facing name in upper case, e.g. "north" gives "N".
        String facing = player.getDirection().getName().substring(0, 1).toUpperCase(Locale.ROOT);
        int w = mc.font.width(text) + mc.font.width(facing) + 18;
        box(g, 0, 0, w, 16, p);
        g.text(mc.font, text, 6, 4, Ui.TEXT, false);
        g.text(mc.font, facing, w - 6 - mc.font.width(facing), 4, Ui.GOLD, false);
        return true;
    }

    /** Wear durability, the player's real gear with its live damage, or samples when previewing. */
    static boolean gear(GuiGraphicsExtractor g, Minecraft mc, ClientPreferences p, boolean preview) {
        LocalPlayer player = mc.player;
        if (player == null) return false;
        List<ItemStack> worn = new ArrayList<>();
        for (EquipmentSlot slot : SLOTS) {
            // Empty slots are skipped, so the items pack to the left with no gaps.
            if (!player.getItemBySlot(slot).isEmpty()) worn.add(player.getItemBySlot(slot));
        }
        if (worn.isEmpty()) {
            // With nothing worn the element draws nothing, unless previewing, where two sample
            // items stand in.
            if (!preview) return false;
            worn.add(new ItemStack(Items.IRON_HELMET));
            worn.add(new ItemStack(Items.IRON_SWORD));
        }
        // 20 px per item plus 6; three items give a 66 px card.
        int width = 6 + worn.size() * 20;
        box(g, 0, 0, width, 26, p);
        for (int i = 0; i < worn.size(); i++) {
            ItemStack stack = worn.get(i);
            int x = 3 + i * 20;
            g.item(stack, x + 1, 4);
            if (stack.isDamageableItem()) {
                // Fraction of durability left. Below 0.2 is red, below 0.5 is yellow and anything
                // else is green; for example 50 left of 250 is exactly 0.2, so it shows yellow.
                float left = (stack.getMaxDamage() - stack.getDamageValue()) / (float) stack.getMaxDamage();
                int colour = left < 0.2f ? 0xFFE05A5A : left < 0.5f ? 0xFFF6C85F : 0xFF6FD08C;
                g.fill(x + 1, 21, x + 17, 23, 0xFF0D1626);
                // The coloured part of the bar spans 16·left px over the dark 16 px track.
                g.fill(x + 1, 21, x + 1 + Math.round(16 * left), 23, colour);
            }
        }
        return true;
    }

    static String number(float f) {
        // Whole values print with no decimals (20.0 gives "20"); others get one decimal place
        // (19.5 gives "19.5").
        return Math.rint(f) == f ? Long.toString((long) f) : String.format(Locale.ROOT, "%.1f", f);
    }

    static String compact(long n) {
        // 2,500,000 gives "2.5M", 12,345 gives "12.3k", and anything below 10,000, such as 9,999,
        // prints in full.
        if (n >= 1_000_000) return String.format(Locale.ROOT, "%.1fM", n / 1_000_000.0);
        if (n >= 10_000) return String.format(Locale.ROOT, "%.1fk", n / 1_000.0);
        return Long.toString(n);
    }

    /** The vitals card filled with sample values for the layout editor. */
    public static void drawPreview(GuiGraphicsExtractor g, int x, int y, ClientPreferences p) {
        // Fixed sample values so the layout editor can show a filled card.
        vitals(g, x, y, "Aeronaut", "Adventurer", 24, 128, 160, false, "128 / 160",
                3240, 5000, "3.2k / 5.0k", "42", "1,840 Marks", p);
    }

    private static final Identifier HEART = Ui.icon("hud", "heart");
    private static final Identifier XP = Ui.icon("hud", "compass");
    private static final Identifier SHIELD = Ui.icon("hud", "shield");
    private static final Identifier COIN = Ui.icon("hud", "coin");

    /** The player card: a 184x62 panel carrying name, level, HP, XP, defence, rank and marks. */
    static void vitals(GuiGraphicsExtractor g, int x, int y, String name, String rank, int level,
            float health, float maxHealth, boolean recovery, String healthText,
            float xp, float xpMax, String xpText, String defence, String marks, ClientPreferences p) {
        Font font = Minecraft.getInstance().font;
        box(g, x, y, 184, 62, p);

        String lvl = "Lv " + level;
        MutableComponent lvlHead = Ui.heading(lvl);
        int lvlW = font.width(lvlHead);
        g.text(font, lvlHead, x + 184 - 8 - lvlW, y + 6, Ui.GOLD_LIGHT, true);
        // The name gets the width left of the right-aligned level, that is 160 minus the level
        // width, and is fitted by `Ui.heading`.
        g.text(font, Ui.heading(font, name, 176 - 16 - lvlW), x + 8, y + 6, Ui.GOLD, true);

        Ui.icon(g, HEART, x + 8, y + 21, 9);
        // A max of zero or less draws an empty bar instead of dividing by zero.
        Ui.bar(g, x + 20, y + 19, 156, 13, Ui.HEALTH, maxHealth > 0 ? health / maxHealth : 0);
        if (recovery) {
            // While recovery is held, a translucent layer dims the health bar.
            g.fill(x + 22, y + 21, x + 174, y + 30, 0x900D1A2B);
        }
        g.text(font, healthText, x + 8 + 90 - font.width(healthText) / 2, y + 22, Ui.TEXT, true);

        Ui.icon(g, XP, x + 8, y + 35, 9);
        Ui.bar(g, x + 20, y + 35, 156, 9, Ui.ADVENTURER_XP, xpMax > 0 ? xp / xpMax : 0);
        // XP text is drawn at 3/4 scale, centred at x+98 to fit the 9 px bar. The push/pop
        // restores the transform for the draws after it.
        g.pose().pushMatrix();
        g.pose().translate(x + 8 + 90, y + 36);
        g.pose().scale(0.75f, 0.75f);
        g.text(font, xpText, -font.width(xpText) / 2, 0, Ui.TEXT, true);
        g.pose().popMatrix();

        Ui.icon(g, SHIELD, x + 8, y + 49, 9);
        g.text(font, defence, x + 20, y + 50, 0xFFB8E8C0, true);
        int marksW = font.width(marks);
        int rankFrom = x + 20 + font.width(defence) + 8;
        // The rank sits between the defence text and the coin icon. The right edge leaves room for
        // the marks text, 13 px for the icon and a 6 px gap, and the clamp stops the fit width
        // going negative when space runs out.
        int rankTo = x + 184 - 8 - marksW - 13 - 6;
        String fittedRank = font.plainSubstrByWidth(rank, Math.max(0, rankTo - rankFrom));
        // The rank is truncated to fit and then centred in that gap.
        g.text(font, fittedRank, (rankFrom + rankTo) / 2 - font.width(fittedRank) / 2, y + 50, Ui.MUTED, false);
        Ui.icon(g, COIN, x + 184 - 8 - marksW - 12, y + 49, 9);
        g.text(font, marks, x + 184 - 8 - marksW, y + 50, Ui.GOLD, true);
    }

    /** The card under every element; also records its region for the layout. */
    static void box(GuiGraphicsExtractor g, int x, int y, int w, int h, ClientPreferences p) {
        Ui.inset(g, x, y, w, h);
        HudElements.track(x, y, w, h);
    }

    /** A labelled bar whose texture is picked from the given colour. */
    static void bar(GuiGraphicsExtractor g, int x, int y, int w, float fraction, float max, int track, String label) {
        // The texture is chosen from the RGB part alone, ignoring alpha; any colour not listed
        // gets the health texture.
        Identifier texture = switch (track & 0xFFFFFF) {
            case 0x70DBC3 -> Ui.SKILL_XP;
            case 0x77C8F5 -> Ui.ADVENTURER_XP;
            case 0xF4C76B -> Ui.ABSORPTION;
            default -> Ui.HEALTH;
        };
        // A max of zero or less gives an empty bar.
        Ui.bar(g, x, y, w, 14, texture, max > 0 ? fraction / max : 0);
        // Darkens the bar's interior so the label stays readable.
        g.fill(x + 3, y + 2, x + w - 3, y + 12, 0x700D1A2B);
        // One track colour gets an extra, heavier darkening layer.
        if ((track & 0xFFFFFF) == 0x8C2F39)
            g.fill(x + 2, y + 2, x + w - 2, y + 12, 0x900D1A2B);
        g.text(Minecraft.getInstance().font, label, x + 5, y + 3, Ui.TEXT, true);
    }

    /** The width a panel needs for its text, kept between 184 and 260. */
    static int panelWidth(int needed) {
        // For example, 150 needed gives 184 and 300 gives 260.
        return Math.clamp(needed, 184, 260);
    }
}
