// Stand-in for Inventory (not the real Minecraft): the player's 41 slots: 0-8 hotbar, 9-35 main, 36-39 armour (feet..head), 40 offhand.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    public static final int SLOT_OFFHAND = 40;

    private int selected;

    public Inventory() {
        super(41);
    }

    /** The selected hotbar slot, 0-8. */
    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int selected) {
        // Any number is kept here; Minecraft's throws for a slot outside the hotbar.
        this.selected = selected;
    }

    public ItemStack getSelectedItem() {
        return getItem(selected);
    }

    /** Takes one item, or the whole stack, off the selected slot; empty when the slot is empty. */
    public ItemStack removeFromSelected(boolean all) {
        ItemStack held = getSelectedItem();
        return held.split(all ? held.getCount() : 1);
    }
}
