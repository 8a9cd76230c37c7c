/*
 * Hooks the start of EntityRenderer.extractNameTag. When PelleniaNameplates returns lines for the
 * entity at its squared camera distance, those lines become the result instead of the vanilla name
 * tag.
 */
package net.pellenia.client.fabric.mixin;

import net.pellenia.client.fabric.PelleniaNameplates;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** An entity the server sends a combat plate for shows that plate in place of its name tag. */
@Mixin(EntityRenderer.class)
abstract class EntityRendererMixin
{
    @Inject(method = "extractNameTag", at = @At("HEAD"), cancellable = true)
    private void pellenia$plate(Entity entity, double distanceToCameraSq, CallbackInfoReturnable<Component[]> info)
    {
        // The squared distance is passed on exactly as the vanilla method received it.
        Component[] lines = PelleniaNameplates.lines(entity, distanceToCameraSq);

        // Without a plate the vanilla tag stays.
        if (lines != null)
        {
            // Setting a return value in a cancellable HEAD injection skips the rest of the vanilla
            // method.
            info.setReturnValue(lines);
        }
    }
}
