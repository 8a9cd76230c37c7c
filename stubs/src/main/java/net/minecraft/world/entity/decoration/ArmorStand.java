// Stand-in for ArmorStand (not the real Minecraft): the armour stand, a living entity the target frame skips.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.LivingEntity;

public class ArmorStand extends LivingEntity {
    /** Stand-in hook: an armour stand, 0.5 x 1.975 blocks. */
    public ArmorStand(int id) {
        super(id, "armor_stand", 0.5F, 1.975F, 1.975F * 0.85F);
    }
}
