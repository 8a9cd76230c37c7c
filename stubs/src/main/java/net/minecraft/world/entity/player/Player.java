// Stand-in for Player (not the real Minecraft): a player's profile, inventory, menus, food, experience and equipment.
package net.minecraft.world.entity.player;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();
    private final FoodData foodData = new FoodData();
    private boolean reducedDebugInfo;
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
    /** The open menu; the inventory menu when no container is open. */
    public AbstractContainerMenu containerMenu = inventoryMenu;
    public int experienceLevel;
    /** Progress to the next level, 0..1. */
    public float experienceProgress;

    /** A player of 0.6 x 1.8 blocks with eyes at 1.62. */
    protected Player(int id, GameProfile gameProfile) {
        super(id, "player", 0.6F, 1.8F, 1.62F);
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public UUID getUUID() {
        return gameProfile.id();
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.name());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public boolean isReducedDebugInfo() {
        return reducedDebugInfo;
    }

    public void setReducedDebugInfo(boolean reducedDebugInfo) {
        this.reducedDebugInfo = reducedDebugInfo;
    }

    /** Back to the inventory menu. */
    public void closeContainer() {
        containerMenu = inventoryMenu;
    }

    /** Equipment lives in the inventory: the selected hotbar slot, 40 offhand, 36-39 feet to head. */
    private int inventorySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelectedSlot();
            case OFFHAND -> Inventory.SLOT_OFFHAND;
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD -> 39;
        };
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return inventory.getItem(inventorySlot(slot));
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        inventory.setItem(inventorySlot(slot), stack);
    }
}
