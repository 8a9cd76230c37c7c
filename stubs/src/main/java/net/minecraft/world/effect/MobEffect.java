// Stand-in for MobEffect (not the real Minecraft): a kind of status effect; its name comes from its registry id.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class MobEffect {
    private final MobEffectCategory category;

    /** Stand-in hook: an effect of the given category (register it in BuiltInRegistries.MOB_EFFECT). */
    public MobEffect(MobEffectCategory category) {
        // Takes no colour here; Minecraft's constructor also needs one.
        this.category = category;
    }

    public MobEffectCategory getCategory() {
        return category;
    }

    /** {@code "effect.<namespace>.<path>"}, translated. */
    public Component getDisplayName() {
        Identifier id = BuiltInRegistries.MOB_EFFECT.getKey(this);
        return Component.translatable("effect." + id.getNamespace() + "." + id.getPath());
    }
}
