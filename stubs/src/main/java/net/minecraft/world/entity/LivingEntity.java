// Stand-in for LivingEntity (not the real Minecraft): health, armour, effects and equipment of a creature.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;

public class LivingEntity extends Entity {
    private float health = 20.0F;
    private float maxHealth = 20.0F;
    private int armorValue;
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    /** Stand-in hook: a creature of {@code type} ("zombie"...), 0.6 x 1.8 blocks, 20 of 20 health. */
    public LivingEntity(int id, String type) {
        this(id, type, 0.6F, 1.8F, 1.8F * 0.85F);
    }

    protected LivingEntity(int id, String type, float width, float height, float eyeHeight) {
        super(id, type, width, height, eyeHeight);
    }

    public float getHealth() {
        return health;
    }

    /** Clamped to 0..max; 0 is dead. */
    public void setHealth(float health) {
        this.health = Math.clamp(health, 0.0F, maxHealth);
    }

    public float getMaxHealth() {
        return maxHealth;
    }

    /** Stand-in hook: sets the maximum health (the real one comes from attributes). */
    public void setMaxHealth(float maxHealth) {
        this.maxHealth = maxHealth;
        health = Math.min(health, maxHealth);
    }

    /** The stand-in has no absorption hearts. */
    public float getAbsorptionAmount() {
        return 0.0F;
    }

    public int getArmorValue() {
        return armorValue;
    }

    /** Stand-in hook: sets the armour points (the real ones come from attributes). */
    public void setArmorValue(int armorValue) {
        this.armorValue = armorValue;
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0.0F;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects.values();
    }

    /** Replaces any instance of the same effect. */
    public void addEffect(MobEffectInstance instance) {
        // Minecraft's merges with an existing instance of the effect instead of replacing it.
        effects.put(instance.getEffect(), instance);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }
}
