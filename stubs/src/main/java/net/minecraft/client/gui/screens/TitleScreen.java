// Stand-in for Minecraft's TitleScreen (not the real Minecraft): the panorama and the game logo.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class TitleScreen extends Screen {
    private static final Identifier PANORAMA =
            Identifier.withDefaultNamespace("textures/gui/title/background/panorama_0.png");
    private static final Identifier LOGO = Identifier.withDefaultNamespace("textures/gui/title/minecraft.png");

    public TitleScreen() {
        super(Component.literal("Title Screen"));
    }

    /** The panorama is drawn by extractRenderState. */
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        this.extractPanorama(graphics, partialTick);
        graphics.blit(RenderPipelines.GUI_TEXTURED, LOGO, width / 2 - 128, 30, 0.0F, 0.0F, 256, 44, 256, 64, 256, 64);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    protected void extractPanorama(GuiGraphicsExtractor graphics, float partialTick) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, PANORAMA, 0, 0, 0.0F, 0.0F, width, height, 1024, 1024, 1024, 1024);
    }
}
