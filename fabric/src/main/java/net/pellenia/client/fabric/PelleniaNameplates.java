package net.pellenia.client.fabric;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Entity-linked combat plates: a name row and a segmented health bar for the entities the
 *  server sends plates for. */
public final class PelleniaNameplates {
    private static final int SEGMENTS = 10;
    private static final int PLATE_EFFECTS = 4;
    /**
     * 32 blocks, kept squared so callers compare without a square root.
     */
    private static final double RANGE_SQUARED = 32.0 * 32.0;

    private PelleniaNameplates() {}

    private static PlatesPayload indexed;
    private static Map<Integer, PlatesPayload.Plate> byId = Map.of();

    /** The plate — name row plus segmented bar — for an entity, or null when no plate should show. */
    public static Component[] lines(Entity entity, double distanceSquared) {
        PlatesPayload plates = ClientState.plates;
        if (plates == null || !ClientState.preferences.target
                || distanceSquared > RANGE_SQUARED) return null;
        if (!(entity instanceof LivingEntity living)
                || !living.isAlive() || living.isInvisible()) return null;
        PlatesPayload.Plate plate = plate(entity.getId());
        // NPC plates never get a combat plate here.
        if (plate == null || plate.npc()) return null;
        // A floor of 1 keeps the division finite when max health is zero or negative.
        float max = Math.max(1, living.getMaxHealth());
        float health = Math.max(0, Math.min(max, living.getHealth()));
        float fraction = health / max;
        // Any living health shows at least one segment: 0.4/20 rounds to 0, then becomes 1. 15/20
        // gives 7.5, which rounds to 8.
        int filled = health <= 0 ? 0 : Math.max(1, Math.round(fraction * SEGMENTS));
        MutableComponent bar = Component.empty()
                .append(Component.literal("■".repeat(filled)).withColor(0xD9534F))
                .append(Component.literal("■".repeat(SEGMENTS - filled)).withColor(
                        0x3A4152))
                .append(Component.literal(" " + PelleniaHud.number(health))
                        .withColor(0xC8CDD8));
        if (ClientState.preferences.plateEffects) {
            Component effects = PelleniaEffects.plateLine(
                    PelleniaEffects.on(living), PLATE_EFFECTS);
            if (effects != null)
                bar.append(Component.literal("  ")).append(effects);
        }
        return new Component[] {name(plate), bar};
    }

    static PlatesPayload.Plate plate(int entityId) {
        PlatesPayload plates = ClientState.plates;
        if (plates == null) return null;
        // Rebuilt only when a different payload object arrives; the check is by reference, not
        // contents.
        if (plates != indexed) {
            Map<Integer, PlatesPayload.Plate> map = new HashMap<>();
            // When entity ids repeat, the later plate wins.
            for (PlatesPayload.Plate plate : plates.plates()) map.put(plate.entityId(), plate);
            byId = map;
            indexed = plates;
        }
        return byId.get(entityId);
    }

    /** Plate names: a leading [tag] stays in the calm tag colour, the name takes the rank's
     *  colour, and raw section codes are stripped first — they would print as literal "§f"
     *  text, hex legacy form included. */
    static MutableComponent name(PlatesPayload.Plate plate) {
        // Six-digit hex runs, with or without '#', are removed first, so a single-code pass
        // cannot take only their first digit. A second pass removes single lower-case codes.
        String text = plate.name().replaceAll("§#?[0-9a-fA-F]{6}", "")
                .replaceAll("§[0-9a-fk-orx]", "").strip();
        // Boss outranks elite, and elite outranks NPC.
        int colour = plate.boss() ? 0xC9A2FF
                : plate.elite() ? 0xF4C76B : plate.npc() ? 0x8FD3FF : 0xF2F2F2;
        MutableComponent name = Component.empty();
        // Split a leading [bracketed tag] off so it keeps the tag colour while the name takes the rank colour.
        Matcher tag = Pattern.compile("^(\\[[^\\]]*\\])\\s*").matcher(text);
        // Only a tag at the very start counts. Whitespace after it is consumed and replaced by one
        // space.
        if (tag.find()) {
            name.append(Component.literal(tag.group(1) + " ").withColor(0x9AA3B5));
            text = text.substring(tag.end());
        }
        return name.append(Component.literal(text).withColor(colour));
    }
}
