// Stand-in for Minecraft's PauseScreen (not the real Minecraft): the game menu with its vanilla buttons.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(Component.literal(showPauseMenu ? "Game Menu" : "Game Paused"));
        this.showPauseMenu = showPauseMenu;
    }

    @Override
    protected void init() {
        if (!showPauseMenu) {
            return;
        }
        int x = width / 2 - 102;
        int y = height / 4 + 8;
        // Only three buttons are built; Minecraft's game menu also has Advancements, Statistics,
        // Open to LAN and other buttons.
        addRenderableWidget(Button.builder(Component.literal("Back to Game"), button -> {
            minecraft.gui.setScreen(null);
            minecraft.mouseHandler.grabMouse();
        }).bounds(x, y, 204, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Options..."),
                button -> minecraft.gui.setScreen(new OptionsScreen(this, minecraft.options, true)))
                .bounds(x, y + 24, 204, 20).build());
        addRenderableWidget(Button.builder(Component.literal(minecraft.isLocalServer() ? "Save and Quit to Title"
                : "Disconnect"), button -> minecraft.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE))
                .bounds(x, y + 48, 204, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (showPauseMenu) {
            graphics.centeredText(font, title, width / 2, 40, 0xFFFFFFFF);
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
