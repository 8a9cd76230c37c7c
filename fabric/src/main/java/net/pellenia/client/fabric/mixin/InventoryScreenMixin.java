/*
 * Replaces label drawing on the survival inventory. It draws only the title, in gold and without
 * shadow, at the position read through the accessor, then cancels so vanilla draws no labels of
 * its own.
 */
package net.pellenia.client.fabric.mixin;

import net.pellenia.client.fabric.Ui;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The survival inventory draws only its title label, in theme colour. */
@Mixin(InventoryScreen.class)
abstract class InventoryScreenMixin
{
    @Inject(method = "extractLabels", at = @At("HEAD"), cancellable = true)
    private void pellenia$labels(GuiGraphicsExtractor graphics, int mouseX, int mouseY, CallbackInfo info)
    {
        AbstractContainerScreenAccessor screen = (AbstractContainerScreenAccessor) this;

        graphics.text(Minecraft.getInstance().font, ((InventoryScreen) (Object) this).getTitle(),
                screen.pellenia$titleX(), screen.pellenia$titleY(), Ui.GOLD, false);

        // Without this cancel, vanilla would draw its labels on top of the themed title.
        info.cancel();
    }
}
