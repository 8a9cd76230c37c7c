// Stand-in for ChestMenu (not the real Minecraft): rows x 9 chest slots, then the player's 27 main and 9 hotbar slots.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class ChestMenu extends AbstractContainerMenu {
    private final int rows;

    /** Stand-in hook: a chest menu of {@code rows} rows over a new empty container, laid out as the vanilla chest screen. */
    public ChestMenu(int containerId, Inventory playerInventory, int rows) {
        super(containerId);
        this.rows = rows;
        Container container = new SimpleContainer(rows * 9);
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(container, column + row * 9, 8 + column * 18, 18 + row * 18));
            }
        }
        int inventoryTop = 18 + rows * 18 + 13;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(playerInventory, 9 + column + row * 9, 8 + column * 18, inventoryTop + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(playerInventory, column, 8 + column * 18, inventoryTop + 58));
        }
    }

    public int getRowCount() {
        return rows;
    }
}
