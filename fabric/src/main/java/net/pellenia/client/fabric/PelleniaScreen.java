/*
 * Provides shared chrome for client screens. A subclass calls frame to size and centre its panel,
 * which also adds a Back button. Each render draws the frame, then the subclass content, then the
 * widgets, then any ClientState save error along the bottom edge. Closing returns to the parent
 * screen, and the screen never pauses the game.
 */
package net.pellenia.client.fabric;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The shared chrome for a client-owned screen — Pellenia's own inset frame,
 * title bar and Back button.
 */
public abstract class PelleniaScreen extends Screen {
    protected final Screen parent;
    protected int left;
    protected int top;
    protected int panelWidth;
    protected int panelHeight;

    protected PelleniaScreen(String title, Screen parent) {
        super(Component.literal(title));
        this.parent = parent;
    }

    /** Size and centre the panel, and lay out the shared Back button. */
    protected void frame(int width, int height) {
        // The panel keeps at least an 8 px margin from each window edge, shrinking below the
        // requested size on small windows.
        this.panelWidth = Math.min(width, this.width - 16);
        this.panelHeight = Math.min(height, this.height - 16);
        this.left = (this.width - panelWidth) / 2;
        this.top = (this.height - panelHeight) / 2;
        // The Back button sits 12 px from the left and 30 px above the panel bottom.
        button(left + 12, top + panelHeight - 30, 74, "Back", this::onClose);
    }

    protected Button button(int x, int y, int width, String label, Runnable action) {
        return addRenderableWidget(new PelleniaMenuScreen.SpriteButton(x, y, width, 20,
                Component.literal(label), null, 0,
                false, b -> action.run()));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        drawFrame(g);
        drawContent(g, mouseX, mouseY, partial);
        // The widgets draw after the content, so buttons appear on top of it.
        super.extractRenderState(g, mouseX, mouseY, partial);
        if (!ClientState.saveError.isEmpty()) {
            // The error starts at left + 94, just right of the Back button (which ends at left +
            // 86), and is trimmed to panelWidth - 106 so it stays inside the panel.
            g.text(font, fit(ClientState.saveError, panelWidth - 106), left + 94,
                    top + panelHeight - 12, 0xFFFFBBA0);
        }
    }

    protected void drawFrame(GuiGraphicsExtractor g) {
        Ui.inset(g, left, top, panelWidth, panelHeight);
        int x = left + 4;
        int y = top + 4;
        int width = panelWidth - 4 * 2;
        g.fill(x, y, x + width, y + 18, 0xFF1C2B42);
        g.fill(x, y + 18, x + width, y + 19, 0xFF8A6A2E);
        Ui.titleBar(g, font, title.getString(), x, y, width, 18, 0);
    }

    protected abstract void drawContent(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial);

    protected String fit(String text, int width) {
        if (font.width(text) <= width) return text;
        // The ellipsis width is reserved before cutting. Math.max stops the cut width going
        // negative when the target width is very small.
        return font.plainSubstrByWidth(text, Math.max(0, width - font.width("..."))) + "...";
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
