/*
 * On skinned screens, replaces the vanilla background of ContainerScreen. It dims the whole
 * window, then draws the custom panel at the bounds read through AbstractContainerScreenAccessor.
 * Unskinned screens return early and keep the vanilla background.
 */
package net.pellenia.client.fabric.mixin;

import net.pellenia.client.fabric.PelleniaMenus;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skinned generic containers draw our panel in place of the vanilla background. */
@Mixin(ContainerScreen.class)
abstract class ContainerScreenMixin
{
    @Inject(method = "extractBackground", at = @At("HEAD"), cancellable = true)
    private void pellenia$panel(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
            float delta, CallbackInfo info)
    {
        if (!PelleniaMenus.skinned(this))
        {
            return;
        }

        AbstractContainerScreenAccessor screen = (AbstractContainerScreenAccessor) this;

        // Translucent black (alpha 0x90) across the full window dims the world behind the panel.
        graphics.fill(0, 0, ((ContainerScreen) (Object) this).width,
                ((ContainerScreen) (Object) this).height, 0x90000000);

        PelleniaMenus.background(graphics, (ContainerScreen) (Object) this,
                screen.pellenia$left(), screen.pellenia$top(),
                screen.pellenia$width(), screen.pellenia$height());
        // Cancelling after the panel is drawn stops the vanilla texture from painting over it.
        info.cancel();
    }
}
