package net.pellenia.client.fabric.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** The title screen shows our background image in place of the panorama. */
@Mixin(TitleScreen.class)
abstract class TitleScreenMixin
{
    private static final Identifier BACKGROUND = Identifier.fromNamespaceAndPath(
            "pellenia_client", "textures/gui/brand/title_background.png");

    private static final int TEXTURE_WIDTH = 1536;
    private static final int TEXTURE_HEIGHT = 1024;

    /** Instead of the panorama, we paint the background image where it would be drawn. */
    @Redirect(method = "extractRenderState",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/screens/TitleScreen;extractPanorama(Lnet/minecraft/client/gui/GuiGraphicsExtractor;F)V"))
    private void pellenia$paintBackground(TitleScreen screen, GuiGraphicsExtractor graphics,
            float delta)
    {
        int width = screen.width;
        int height = screen.height;
        int regionWidth = TEXTURE_WIDTH;
        int regionHeight = TEXTURE_HEIGHT;

        // Center-crop to the window so the image covers it at any aspect ratio.
        if (width * (long) TEXTURE_HEIGHT > height * (long) TEXTURE_WIDTH)
        {
            // For 1920x1080, regionHeight is 1536 * 1080 / 1920 = 864, leaving an 80px offset at
            // top and bottom. The max(1) keeps the region non-empty.
            regionHeight = Math.max(1, TEXTURE_WIDTH * height / width);
        }
        else
        {
            regionWidth = Math.max(1, TEXTURE_HEIGHT * width / height);
        }

        // The source region is centred in the texture and stretched to fill the whole window.
        graphics.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, 0, 0,
                (TEXTURE_WIDTH - regionWidth) / 2.0f,
                (TEXTURE_HEIGHT - regionHeight) / 2.0f,
                width, height, regionWidth, regionHeight, TEXTURE_WIDTH, TEXTURE_HEIGHT);
    }
}
