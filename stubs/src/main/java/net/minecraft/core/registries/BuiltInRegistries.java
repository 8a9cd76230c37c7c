// Stand-in for BuiltInRegistries (not the real Minecraft): items (any id, created on demand), the vanilla mob effects, sounds.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    private BuiltInRegistries() {
    }

    /**
     * Any item id is created on its first lookup here, while Minecraft's item registry gives air
     * for an unknown id.
     */
    public static final Registry<Item> ITEM = new Registry<>(Identifier.withDefaultNamespace("item"), id -> new Item());
    public static final Registry<MobEffect> MOB_EFFECT = new Registry<>(Identifier.withDefaultNamespace("mob_effect"), null);
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(Identifier.withDefaultNamespace("sound_event"), null);

    static {
        effects(MobEffectCategory.BENEFICIAL, "speed haste strength instant_health jump_boost regeneration resistance"
                + " fire_resistance water_breathing invisibility night_vision health_boost absorption saturation luck"
                + " slow_falling conduit_power dolphins_grace hero_of_the_village");
        effects(MobEffectCategory.HARMFUL, "slowness mining_fatigue instant_damage nausea blindness hunger weakness"
                + " poison wither levitation unluck darkness wind_charged weaving oozing infested");
        effects(MobEffectCategory.NEUTRAL, "glowing bad_omen trial_omen raid_omen");
    }

    private static void effects(MobEffectCategory category, String paths) {
        for (String path : paths.split(" ")) {
            MOB_EFFECT.register(Identifier.withDefaultNamespace(path), new MobEffect(category));
        }
    }
}
