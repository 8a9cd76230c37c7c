package net.pellenia.client.fabric.mixin;

import net.pellenia.client.fabric.PelleniaMenus;
import net.pellenia.client.fabric.ClientState;
import net.pellenia.client.fabric.Ui;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Rarity wash-and-frame, locked-slot badges and search dimming on slots. */
@Mixin(AbstractContainerScreen.class)
abstract class AbstractContainerScreenMixin
{
    @Shadow protected Slot hoveredSlot;
    @Shadow protected int titleLabelX;
    @Shadow protected int titleLabelY;
    @Shadow protected int inventoryLabelX;
    @Shadow protected int inventoryLabelY;
    @Shadow @Final protected Component playerInventoryTitle;

    /** A slot carrying a placeholder item on a skinned screen. */
    private boolean pellenia$filler(Slot slot)
    {
        // hoveredSlot is null when the cursor is over no slot, so the null check comes first.
        return slot != null && PelleniaMenus.skinned(this)
                && PelleniaMenus.filler(slot.getItem());
    }

    /** Placeholder slots draw nothing at all... */
    @Inject(method = "extractSlot", at = @At("HEAD"), cancellable = true)
    private void pellenia$slot(GuiGraphicsExtractor graphics, Slot slot, int mouseX,
            int mouseY, CallbackInfo info)
    {
        // ...and a navigation item outside the player inventory on a skinned
        // screen draws as a skinned button instead.
        if (PelleniaMenus.skinned(this))
        {
            // Cancelling at HEAD also skips the rarity wash below, so a placeholder draws nothing
            // at all.
            if (PelleniaMenus.filler(slot.getItem()))
            {
                info.cancel();
                return;
            }

            // Slots of the player's own inventory always draw their item normally, even if it is a
            // navigation item.
            if (!(slot.container instanceof Inventory))
            {
                Identifier icon = PelleniaMenus.navigation(slot.getItem());

                if (icon != null)
                {
                    PelleniaMenus.navigationButton(graphics, icon, slot.x, slot.y);
                    info.cancel();
                    return;
                }
            }
        }

        // This preference only gates the wash and frame; the search shade and lock badge at TAIL
        // still draw.
        if (!ClientState.preferences.rarity)
        {
            return;
        }

        String rarity = PelleniaMenus.rarityName(slot.getItem());

        if (rarity != null)
        {
            // Alpha 0x30 (48 of 255) over the rarity's RGB. The colour's top byte must be zero, or
            // the OR raises the alpha.
            graphics.fill(slot.x, slot.y, slot.x + 16, slot.y + 16,
                    0x30000000 | PelleniaMenus.rarityColour(slot.getItem()));
            // The 18x18 frame at offset -1 sits one pixel outside the 16x16 item cell on every
            // side.
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, Ui.rarity(rarity),
                    slot.x - 1, slot.y - 1, 18, 18);
        }
    }

    /** After the item: a translucent shade over slots that do not match the search, and the lock badge. */
    @Inject(method = "extractSlot", at = @At("TAIL"))
    private void pellenia$slotAfter(GuiGraphicsExtractor graphics, Slot slot, int mouseX,
            int mouseY, CallbackInfo info)
    {
        if (PelleniaMenus.hiddenBySearch(this, slot.getItem()))
        {
            // Drawn at TAIL so it covers the item; alpha 0xC0 is about 75% opaque.
            graphics.fill(slot.x, slot.y, slot.x + 16, slot.y + 16, 0xC00D1A2B);
        }

        if (PelleniaMenus.locked(slot))
        {
            // The badge comes after the shade so it stays readable on dimmed slots.
            PelleniaMenus.lockBadge(graphics, slot.x, slot.y);
        }
    }

    /** Labels in theme colours; skinned screens draw none. */
    @Inject(method = "extractLabels", at = @At("HEAD"), cancellable = true)
    private void pellenia$labels(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
            CallbackInfo info)
    {
        if (PelleniaMenus.skinned(this))
        {
            info.cancel();
            return;
        }

        Font font = Minecraft.getInstance().font;

        // The cancel below stops vanilla from drawing the labels a second time.
        graphics.text(font, ((Screen) (Object) this).getTitle(), titleLabelX, titleLabelY,
                Ui.GOLD, false);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY,
                Ui.MUTED, false);

        info.cancel();
    }

    /** No hover highlight over a placeholder slot. */
    @Inject(method = {"extractSlotHighlightBack", "extractSlotHighlightFront"}, at = @At("HEAD"), cancellable = true)
    private void pellenia$highlight(GuiGraphicsExtractor graphics, CallbackInfo info)
    {
        // The same check covers both the back and front highlight passes.
        if (pellenia$filler(hoveredSlot))
        {
            info.cancel();
        }
    }

    /** No tooltip over a placeholder slot. */
    @Inject(method = "extractTooltip", at = @At("HEAD"), cancellable = true)
    private void pellenia$tooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY, CallbackInfo info)
    {
        if (pellenia$filler(hoveredSlot))
        {
            info.cancel();
        }
    }

    /** A locked slot refuses clicks, and a hotbar swap into a locked index is refused too. */
    @Inject(method = "slotClicked", at = @At("HEAD"), cancellable = true)
    private void pellenia$lock(Slot slot, int slotId, int button, ContainerInput input,
            CallbackInfo info)
    {
        // For a SWAP click, button holds the hotbar index being swapped with, so a locked hotbar
        // slot cannot be filled or emptied from another slot.
        if (PelleniaMenus.locked(slot)
                || (input == ContainerInput.SWAP && PelleniaMenus.lockedIndex(button)))
        {
            info.cancel();
        }
    }

    /** Typing goes to the search box before it reaches hotkeys or the container; L toggles the hovered slot's lock. */
    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void pellenia$keys(KeyEvent event, CallbackInfoReturnable<Boolean> info)
    {
        EditBox search = PelleniaMenus.search(this);

        if (search != null && search.isFocused())
        {
            // Escape only unfocuses the box; returning true stops it closing the screen. A second
            // Escape then closes it.
            if (event.key() == GLFW.GLFW_KEY_ESCAPE)
            {
                search.setFocused(false);
                info.setReturnValue(true);
                return;
            }

            // Every other key is consumed even if the box ignores it, so the inventory key and
            // number hotkeys do nothing while typing.
            search.keyPressed(event);
            info.setReturnValue(true);
            return;
        }

        // A negative lockIndex means no lockable slot is hovered; the key then falls through to
        // vanilla.
        if (event.key() == GLFW.GLFW_KEY_L && PelleniaMenus.lockIndex(hoveredSlot) >= 0)
        {
            PelleniaMenus.toggleLock(hoveredSlot);
            info.setReturnValue(true);
        }
    }
}
