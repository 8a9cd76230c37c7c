/*
 * Picks the living entity the player is aiming at and paints a HUD frame for it. target() asks
 * look(), which uses vanilla's crosshair entity or else a block-clipped ray out to RANGE. A hit is
 * remembered by entity id and timestamp in shared static state, so for HOLD_MILLIS after looking
 * away the same entity keeps its frame while it is still shown and within range. paint() draws a
 * name/title card when the server's plate marks the entity as an NPC. Other targets get a name
 * line, rank badge, health bar and effect tiles, and with no target a fixed sample is drawn in
 * preview mode.
 */
package net.pellenia.client.fabric;

import java.util.List;

import net.pellenia.client.protocol.ClientPreferences;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The target frame. It shows the mob the player looks at (with a short grace
 * window once looked away), and the mob's active effects right under the bar.
 */
public final class PelleniaTargetFrame {
    private PelleniaTargetFrame() {
    }

    /** How far the look ray searches for a target. */
    private static final double RANGE = 32.0;
    /** How long a frame lingers after the target leaves the crosshair. */
    private static final long HOLD_MILLIS = 4_000L;
    /** Frame width. */
    static final int WIDTH = 184;
    /** Effect tile geometry. */
    private static final int ICON_STEP = 21;
    /**
     * Seven tiles at a 21 px step starting at x=8 end by x=155, inside the 184 px frame. Any
     * further count is written as "+N" just after them.
     */
    private static final int MAX_ICONS = 7;

    /**
     * -1 means nothing is held. lastSeen is a wall-clock millisecond timestamp, meaningful only
     * while lastId is set.
     */
    private static int lastId = -1;
    private static long lastSeen;

    /** Forgets the held target. */
    static void clear() {
        lastId = -1;
    }

    /* Target selection. */

    static LivingEntity target(Minecraft mc) {
        if (mc.level == null || mc.player == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        LivingEntity looked = look(mc);
        if (looked != null) {
            lastId = looked.getId();
            lastSeen = now;
            return looked;
        }
        // Seen at time t and checked at t+4001 ms, the hold has expired and no frame is shown.
        if (lastId < 0 || now - lastSeen > HOLD_MILLIS) {
            return null;
        }
        // The lookup is by id, so an entity that has despawned, or whose id now maps to something
        // else, fails the checks below and resets the hold.
        Entity held = mc.level.getEntity(lastId);
        // A held target drops once it is more than RANGE blocks away.
        if (held instanceof LivingEntity living && shown(mc, living)
                && living.distanceToSqr(mc.player) <= RANGE * RANGE) {
            return living;
        }
        // Resetting means later calls skip the entity lookup until a new target is looked at.
        lastId = -1;
        return null;
    }

    /** The local player, armor stands, spectators, invisible and dead
     * creatures never produce a frame. */
    private static boolean shown(Minecraft mc, LivingEntity living) {
        return living != mc.player && living.isAlive() && !living.isInvisible()
                && !living.isSpectator() && !(living instanceof ArmorStand);
    }

    private static LivingEntity look(Minecraft mc) {
        // Prefer vanilla's crosshair pick; otherwise ray-cast up to RANGE,
        // stopping at the first block in the way.
        if (mc.crosshairPickEntity instanceof LivingEntity near && shown(mc, near)) {
            return near;
        }
        Entity camera = mc.getCameraEntity();
        if (camera == null) {
            return null;
        }
        Vec3 eye = camera.getEyePosition(1.0F);
        Vec3 view = camera.getViewVector(1.0F);
        Vec3 end = eye.add(view.scale(RANGE));
        // Only collision shapes stop the ray and fluids are ignored, so a mob behind water is
        // still found.
        HitResult block = mc.level.clip(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, camera));
        // reach is a squared distance, matching RANGE * RANGE when nothing is hit. A wall 10
        // blocks away gives reach 100, so entities behind it are excluded.
        double reach = block.getType() == HitResult.Type.MISS
                ? RANGE * RANGE : block.getLocation().distanceToSqr(eye);
        // The search box covers the camera's whole path along the ray, grown by one block, and
        // limits which entities are tested.
        AABB sweep = camera.getBoundingBox().expandTowards(view.scale(RANGE)).inflate(1.0);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(camera, eye, end, sweep,
                entity -> entity instanceof LivingEntity living && entity.isPickable()
                        && shown(mc, living), reach);
        return hit != null && hit.getEntity() instanceof LivingEntity living ? living : null;
    }

    /* Painting. */

    /** @return true when a frame was painted. */
    static boolean paint(GuiGraphicsExtractor g, Minecraft mc, ClientPreferences p,
                         boolean preview) {
        // Calling target() from paint is what refreshes the hold state, so selection advances only
        // as often as the frame is painted.
        LivingEntity target = target(mc);
        long now = System.currentTimeMillis();
        if (target != null) {
            // Plates are looked up by entity id. Without one, the vanilla display name is shown in
            // light grey and no rank badge is drawn.
            PlatesPayload.Plate plate = PelleniaNameplates.plate(target.getId());
            if (plate != null && plate.npc()) {
                npc(g, mc.font, p, plate);
                return true;
            }
            MutableComponent name = plate != null
                    ? PelleniaNameplates.name(plate)
                    : Component.literal(target.getDisplayName().getString()).withColor(0xF2F2F2);
            frame(g, mc.font, p, name, plate != null && plate.boss(),
                    plate != null && plate.elite(), target.getHealth(),
                    target.getMaxHealth(), target.getAbsorptionAmount(),
                    PelleniaEffects.on(target), now);
            return true;
        }
        if (!preview) {
            return false;
        }
        MutableComponent name = Component.empty()
                .append(Component.literal("[Lv 12] ").withColor(0x9AA3B5))
                .append(Component.literal("Ashen Marauder").withColor(0xF4C76B));
        List<PelleniaEffects.Shown> sample = List.of(
                sample("poison", 1, now + 6_000L),
                sample("weakness", 0, now + 25_000L),
                sample("resistance", 2, now + 180_000L));
        // The preview shows an elite (gold ELITE badge) at 31 of 48 health, which the label
        // renders as 65% since 100*31/48 = 64.58.
        frame(g, mc.font, p, name, false, true, 31.0F, 48.0F, 0.0F, sample, now);
        return true;
    }

    private static void npc(GuiGraphicsExtractor g, Font font, ClientPreferences p,
                            PlatesPayload.Plate plate) {
        PelleniaHud.box(g, 0, 0, WIDTH, 36, p);
        // A § followed by six hex digits, with an optional #, is removed as one unit before
        // single-letter codes are stripped. That way "§a1b2c3Bob" becomes "Bob", not "1b2c3Bob".
        String plain = plate.name().replaceAll("§#?[0-9a-fA-F]{6}", "")
                .replaceAll("§[0-9a-fk-orx]", "").strip();
        // The text before " · " is the name and the text after it (3 characters further on) is the
        // title; with no separator the whole string is the name.
        int split = plain.indexOf(" · ");
        String who = split < 0 ? plain : plain.substring(0, split);
        String title = split < 0 ? "" : plain.substring(split + 3);
        String rank = "NPC";
        // The name is cut to leave room for the badge plus a 6 px gap, within the 8 px margins on
        // each side.
        int rankWidth = font.width(Ui.heading(rank)) + 6;
        FormattedText nameLine = font.substrByWidth(
                Component.literal(who).withColor(0x8FD3FF), WIDTH - 16 - rankWidth);
        g.text(font, Language.getInstance().getVisualOrder(nameLine), 8, 5, 0xFFFFFFFF, true);
        g.text(font, Ui.heading(rank), WIDTH - 8 - font.width(Ui.heading(rank)), 5,
                0xFF8FD3FF, true);
        if (!title.isEmpty()) {
            // The inner width between the 8 px margins.
            String line = font.plainSubstrByWidth(title, WIDTH - 16);
            g.text(font, line, WIDTH / 2 - font.width(line) / 2, 20, Ui.MUTED, true);
        }
        // Registers the painted 184x36 rectangle with HudElements, as the normal frame is not
        // registered by this method.
        HudElements.track(0, 0, WIDTH, 36);
    }

    private static PelleniaEffects.Shown sample(String id, int amplifier, long ends) {
        Identifier key = Identifier.withDefaultNamespace(id);
        // Sample effects are looked up by their vanilla registry id.
        return new PelleniaEffects.Shown(key, BuiltInRegistries.MOB_EFFECT.getValue(key),
                amplifier, ends);
    }

    private static void frame(GuiGraphicsExtractor g, Font font, ClientPreferences p,
                              MutableComponent name, boolean boss, boolean elite,
                              float health, float maxHealth, float absorption,
                              List<PelleniaEffects.Shown> effects, long now) {
        // 36 px holds the name line and health bar; 69 px adds the row of effect tiles below them.
        int h = effects.isEmpty() ? 36 : 69;
        PelleniaHud.box(g, 0, 0, WIDTH, h, p);
        // Name line, with the rank badge at the right edge.
        String rank = boss ? "BOSS" : elite ? "ELITE" : "";
        int rankWidth = rank.isEmpty() ? 0 : font.width(Ui.heading(rank)) + 6;
        FormattedText nameLine = font.substrByWidth(name, WIDTH - 16 - rankWidth);
        g.text(font, Language.getInstance().getVisualOrder(nameLine), 8, 5, 0xFFFFFFFF, true);
        if (!rank.isEmpty()) {
            g.text(font, Ui.heading(rank), WIDTH - 8 - font.width(Ui.heading(rank)), 5,
                    boss ? 0xFFC9A2FF : Ui.GOLD, true);
        }
        // Health bar with a numeric label.
        float max = Math.max(1.0F, maxHealth);
        // Clamping keeps the bar between empty and full, and the floor of 1 on max avoids dividing
        // by zero. Health 60 of 48 shows as 48 / 48 and 100%.
        float shown = Math.max(0.0F, Math.min(max, health));
        Ui.bar(g, 8, 17, WIDTH - 16, 13, boss ? Ui.BOSS : Ui.HEALTH, shown / max);
        // The absorption amount is added only when it is positive, after two spaces.
        String label = PelleniaHud.number(shown) + " / " + PelleniaHud.number(max)
                + (absorption > 0.0F ? "  +" + PelleniaHud.number(absorption) : "")
                + "   " + Math.round(100.0F * shown / max) + "%";
        g.text(font, label, WIDTH / 2 - font.width(label) / 2, 20, Ui.TEXT, true);
        if (effects.isEmpty()) {
            return;
        }
        int count = Math.min(MAX_ICONS, effects.size());
        for (int i = 0; i < count; i++) {
            PelleniaEffects.Shown s = effects.get(i);
            long seconds = s.secondsLeft(now);
            float fraction = s.fraction(now);
            PelleniaExtras.effectTile(g, font, s, 8 + i * ICON_STEP, 35, fraction, seconds, now);
        }
        // With 10 effects, 7 tiles are drawn and "+3" appears at x = 8 + 7*21 + 2 = 157.
        if (effects.size() > count) {
            g.text(font, "+" + (effects.size() - count), 8 + count * ICON_STEP + 2, 40, Ui.MUTED, true);
        }
    }
}
