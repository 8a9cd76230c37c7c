/*
 * Clamps the value getFramerateLimit returns, after vanilla has computed it. The clamp applies
 * only when the throttle preference is on, the window is inactive and a level is loaded. In every
 * other case the vanilla limit stands.
 */
package net.pellenia.client.fabric.mixin;

import com.mojang.blaze3d.platform.FramerateLimitTracker;

import net.pellenia.client.fabric.ClientState;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * While the window is unfocused and a world is loaded, the frame rate is
 * capped at a background ceiling.
 */
@Mixin(FramerateLimitTracker.class)
abstract class FramerateLimitTrackerMixin
{
    private static final int UNFOCUSED_LIMIT = 30;

    @Inject(method = "getFramerateLimit", at = @At("RETURN"), cancellable = true)
    private void pellenia$unfocused(CallbackInfoReturnable<Integer> info)
    {
        Minecraft mc = Minecraft.getInstance();

        if (!ClientState.preferences.throttleUnfocused || mc.isWindowActive()
                || mc.level == null)
        {
            return;
        }

        // Only ever lowers the limit. Example: a vanilla limit of 144 becomes 30, while a limit of
        // 20 stays 20.
        info.setReturnValue(Math.min(info.getReturnValueI(), UNFOCUSED_LIMIT));
    }
}
