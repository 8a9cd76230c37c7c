/*
 * Guards LocalPlayer.drop: when the selected hotbar index is locked, the player gets an overlay
 * hint and the drop is cancelled. Single-item and whole-stack drops are both refused, since the
 * all flag is never checked.
 */
package net.pellenia.client.fabric.mixin;

import net.pellenia.client.fabric.PelleniaMenus;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Dropping from a locked hotbar slot is refused. */
@Mixin(LocalPlayer.class)
abstract class LocalPlayerMixin
{
    @Inject(method = "drop", at = @At("HEAD"), cancellable = true)
    private void pellenia$lockedDrop(boolean all, CallbackInfoReturnable<Boolean> info)
    {
        LocalPlayer self = (LocalPlayer) (Object) this;

        if (PelleniaMenus.lockedIndex(self.getInventory().getSelectedSlot()))
        {
            self.sendOverlayMessage(Component.literal(
                    "That slot is locked. Press L over it in your inventory to unlock."));
            // Cancelling with false means no drop is performed for this key press.
            info.setReturnValue(false);
        }
    }
}
