// Stand-in for Minecraft's AbstractContainerScreen (not the real Minecraft): a menu's slots, labels and slot clicks.
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    private static final Identifier HIGHLIGHT_BACK = Identifier.withDefaultNamespace("container/slot_highlight_back");
    private static final Identifier HIGHLIGHT_FRONT = Identifier.withDefaultNamespace("container/slot_highlight_front");

    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY;
    protected final T menu;
    /**
     * This is fixed text; Minecraft's container screen takes the label from the player inventory
     * passed to its constructor.
     */
    protected final Component playerInventoryTitle = Component.literal("Inventory");
    protected int leftPos;
    protected int topPos;
    protected Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Component title) {
        super(title);
        this.menu = menu;
        this.inventoryLabelY = imageHeight - 94;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    /** The widgets; then, relative to leftPos/topPos, highlight, slots, labels and carried item; then the tooltip. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        hoveredSlot = findSlot(mouseX, mouseY);
        graphics.pose().pushMatrix();
        graphics.pose().translate(leftPos, topPos);
        extractSlotHighlightBack(graphics);
        for (Slot slot : menu.slots) {
            if (slot.isActive()) {
                extractSlot(graphics, slot, mouseX, mouseY);
            }
        }
        extractSlotHighlightFront(graphics);
        extractLabels(graphics, mouseX, mouseY);
        ItemStack carried = menu.getCarried();
        graphics.item(carried, mouseX - leftPos - 8, mouseY - topPos - 8);
        graphics.itemDecorations(font, carried, mouseX - leftPos - 8, mouseY - topPos - 8);
        graphics.pose().popMatrix();
        extractTooltip(graphics, mouseX, mouseY);
    }

    protected void extractSlot(GuiGraphicsExtractor graphics, Slot slot, int mouseX, int mouseY) {
        graphics.item(slot.getItem(), slot.x, slot.y);
        graphics.itemDecorations(font, slot.getItem(), slot.x, slot.y);
    }

    protected void extractSlotHighlightBack(GuiGraphicsExtractor graphics) {
        if (hoveredSlot != null) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, HIGHLIGHT_BACK, hoveredSlot.x - 4, hoveredSlot.y - 4, 24,
                    24);
        }
    }

    protected void extractSlotHighlightFront(GuiGraphicsExtractor graphics) {
        if (hoveredSlot != null) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, HIGHLIGHT_FRONT, hoveredSlot.x - 4, hoveredSlot.y - 4, 24,
                    24);
        }
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    /** The hovered slot's item tooltip while nothing is carried. */
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (hoveredSlot != null && menu.getCarried().isEmpty() && !hoveredSlot.getItem().isEmpty()) {
            graphics.setTooltipForNextFrame(font, hoveredSlot.getItem(), mouseX, mouseY);
        }
    }

    /** Sends the click to the server through the game mode. */
    protected void slotClicked(Slot slot, int slotId, int button, ContainerInput input) {
        minecraft.gameMode.handleContainerInput(menu.containerId, slotId, button, input, minecraft.player);
    }

    /** A widget first; else a click on a slot picks up (or, with shift, quick-moves). */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        Slot slot = findSlot(event.x(), event.y());
        // A click outside every slot does nothing here; Minecraft's container screen throws the
        // carried stack on a click outside the window, and also handles drag splitting and
        // double-click collecting.
        if (slot == null) {
            return false;
        }
        slotClicked(slot, slot.index, event.button(),
                event.hasShiftDown() ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP);
        return true;
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        hoveredSlot = findSlot(mouseX, mouseY);
    }

    /** Escape or the inventory key closes; over a slot, 1-9 swap with the hotbar and the drop key throws. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (super.keyPressed(event)) {
            return true;
        }
        if (minecraft.options.keyInventory.matches(event)) {
            onClose();
            return true;
        }
        // The keys 1 to 9 are fixed here; Minecraft's container screen matches the player's hotbar
        // key bindings instead, and also swaps the slot with the offhand.
        if (hoveredSlot != null && event.key() >= InputConstants.KEY_1 && event.key() <= InputConstants.KEY_9) {
            slotClicked(hoveredSlot, hoveredSlot.index, event.key() - InputConstants.KEY_1, ContainerInput.SWAP);
            return true;
        }
        if (hoveredSlot != null && minecraft.options.keyDrop.matches(event)) {
            slotClicked(hoveredSlot, hoveredSlot.index, event.hasControlDown() ? 1 : 0, ContainerInput.THROW);
            return true;
        }
        return false;
    }

    /** Closing the screen closes the menu (the player's closeContainer also closes the screen). */
    @Override
    public void onClose() {
        if (minecraft.player != null) {
            minecraft.player.closeContainer();
        } else {
            super.onClose();
        }
    }

    private Slot findSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            double x = mouseX - leftPos - slot.x;
            double y = mouseY - topPos - slot.y;
            if (slot.isActive() && x >= -1 && x < 17 && y >= -1 && y < 17) {
                return slot;
            }
        }
        return null;
    }
}
