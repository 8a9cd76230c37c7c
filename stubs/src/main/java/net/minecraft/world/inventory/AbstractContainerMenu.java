// Stand-in for AbstractContainerMenu (not the real Minecraft): a menu's slots, the carried stack and a plain click model.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    /** The slot id of a click outside the menu. */
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final int containerId;
    public final List<Slot> slots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    /** The stack on the mouse cursor. */
    public ItemStack getCarried() {
        return carried;
    }

    /**
     * Applies a click: PICKUP takes (button 1: half), places (button 1: one), merges or swaps, outside the menu it
     * throws the carried stack (button 1: one); QUICK_MOVE moves a stack between the player's inventory slots and the
     * other slots; SWAP swaps with inventory slot {@code button} (hotbar 0-8, 40 offhand); THROW drops one (button 1:
     * all); PICKUP_ALL gathers matching stacks onto the carried one.
     */
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        if (slotId == SLOT_CLICKED_OUTSIDE && input == ContainerInput.PICKUP) {
            // Here the carried stack is only shrunk, so its items vanish. The real game drops the
            // carried stack (button 1: one item) into the world.
            carried.shrink(button == 0 ? carried.getCount() : 1);
        } else if (slotId >= 0 && slotId < slots.size()) {
            Slot slot = slots.get(slotId);
            ItemStack item = slot.getItem();
            switch (input) {
                case PICKUP -> pickup(slot, item, button);
                // One shared rule serves every menu here. The real game asks each menu's own
                // quickMoveStack where a stack goes.
                case QUICK_MOVE -> quickMove(slot, item);
                case SWAP -> {
                    slot.set(player.getInventory().getItem(button));
                    player.getInventory().setItem(button, item);
                }
                case THROW -> {
                    if (carried.isEmpty()) {
                        // The thrown items just vanish here. The real game drops them into the
                        // world as an item entity.
                        item.shrink(button == 0 ? 1 : item.getCount());
                    }
                }
                case PICKUP_ALL -> {
                    for (Slot each : slots) {
                        if (ItemStack.isSameItemSameComponents(each.getItem(), carried)) {
                            int moved = Math.min(each.getItem().getCount(), carried.getMaxStackSize() - carried.getCount());
                            carried.grow(moved);
                            each.getItem().shrink(moved);
                        }
                    }
                }
                default -> {
                }
            }
        }
        if (carried.isEmpty()) {
            carried = ItemStack.EMPTY;
        }
        for (Slot each : slots) {
            if (each.getItem().isEmpty() && each.getItem() != ItemStack.EMPTY) {
                each.set(ItemStack.EMPTY);
            }
        }
    }

    private void pickup(Slot slot, ItemStack item, int button) {
        if (carried.isEmpty()) {
            carried = item.split(button == 0 ? item.getCount() : (item.getCount() + 1) / 2);
        } else if (item.isEmpty()) {
            slot.set(carried.split(button == 0 ? carried.getCount() : 1));
        } else if (ItemStack.isSameItemSameComponents(item, carried)) {
            int moved = Math.min(button == 0 ? carried.getCount() : 1, item.getMaxStackSize() - item.getCount());
            item.grow(moved);
            carried.shrink(moved);
        } else {
            slot.set(carried);
            carried = item;
        }
    }

    /** Merges into matching stacks of the other side first, then fills its empty slots. */
    private void quickMove(Slot source, ItemStack moving) {
        boolean fromPlayer = source.container instanceof Inventory;
        for (int pass = 0; pass < 2; pass++) {
            for (Slot target : slots) {
                ItemStack there = target.getItem();
                if (moving.isEmpty() || (target.container instanceof Inventory) == fromPlayer) {
                    continue;
                }
                if (pass == 0 && ItemStack.isSameItemSameComponents(there, moving)) {
                    int moved = Math.min(moving.getCount(), there.getMaxStackSize() - there.getCount());
                    there.grow(moved);
                    moving.shrink(moved);
                } else if (pass == 1 && there.isEmpty()) {
                    target.set(moving.split(moving.getCount()));
                }
            }
        }
    }
}
