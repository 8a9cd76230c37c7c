/*
 * Replaces the pause menu while showPauseMenu is true. init is cancelled at its head and this
 * class's own buttons are added instead. Rendering draws the framed panel, logo, divider and note
 * before the rest of the frame. Both injections place things through the same left and top
 * helpers, so buttons and frame stay aligned. When showPauseMenu is false, both return early and
 * vanilla runs.
 */
package net.pellenia.client.fabric.mixin;

import java.net.URI;

import net.pellenia.client.fabric.PelleniaMenuScreen;
import net.pellenia.client.fabric.Ui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The pause menu as a small framed panel with our own buttons. */
@Mixin(PauseScreen.class)
abstract class PauseScreenMixin extends Screen
{
    private static final Identifier LOGO = Identifier.fromNamespaceAndPath(
            "pellenia_client", "textures/gui/brand/logo.png");

    private static final URI DISCORD = URI.create("https://discord.example/invite");
    private static final URI WEBSITE = URI.create("https://project.example");

    /**
     * Vertical layout inside the 206-pixel panel, from its top: logo 18-70, buttons from 76 to
     * 176, divider at 182, note at 188.
     */
    private static final int PANEL_WIDTH = 240;
    private static final int PANEL_HEIGHT = 206;
    private static final int BUTTON = 200;

    @Shadow @Final private boolean showPauseMenu;

    /**
     * This constructor exists only so the class compiles against Screen's constructor; the mixin
     * never runs it.
     */
    private PauseScreenMixin(Component title)
    {
        super(title);
    }

    /**
     * Centres the panel. Example: a 480-wide window gives (480 - 240) / 2 = 120.
     */
    private int pellenia$left() { return (width - PANEL_WIDTH) / 2; }
    private int pellenia$top() { return (height - PANEL_HEIGHT) / 2; }

    @Inject(method = "init", at = @At("HEAD"), cancellable = true)
    private void pellenia$menu(CallbackInfo info)
    {
        if (!showPauseMenu)
        {
            return;
        }

        // Cancelled before vanilla adds any widgets, so only the buttons below exist.
        info.cancel();

        // Captured for the lambdas, so the Options and link-confirm screens return to this pause
        // screen.
        Screen self = this;
        // Centres the 200-wide buttons: width / 2 - 100.
        int x = width / 2 - BUTTON / 2;
        int y = pellenia$top() + 76;

        addRenderableWidget(new PelleniaMenuScreen.SpriteButton(x, y, BUTTON, 20,
                Component.translatable("menu.returnToGame"), null, 0, false,
                b -> {
                    // Closing the screen and regrabbing the mouse hands control back to the game.
                    minecraft.gui.setScreen(null);
                    minecraft.mouseHandler.grabMouse();
                }));

        addRenderableWidget(new PelleniaMenuScreen.SpriteButton(x, y + 24, BUTTON, 20,
                Component.translatable("menu.options"), null, 0, false,
                b -> minecraft.gui.setScreen(new OptionsScreen(self, minecraft.options, true))));

        // Two link buttons side by side, with a 4px gap.
        int half = (BUTTON - 4) / 2;

        // Each half is (200 - 4) / 2 = 98, so 98 + 4 + 98 spans the full 200.
        addRenderableWidget(new PelleniaMenuScreen.SpriteButton(x, y + 48, half, 20,
                Component.literal("Discord"), Ui.control("envelope"), 14, false,
                ConfirmLinkScreen.confirmLink(self, DISCORD)));
        addRenderableWidget(new PelleniaMenuScreen.SpriteButton(x + half + 4, y + 48, half, 20,
                Component.literal("Website"), Ui.control("pin"), 14, false,
                ConfirmLinkScreen.confirmLink(self, WEBSITE)));

        addRenderableWidget(new PelleniaMenuScreen.SpriteButton(x, y + 80, BUTTON, 20,
                Component.literal(minecraft.isLocalServer() ? "Save and Quit" : "Quit"),
                Ui.control("close"), 14, false,
                b -> {
                    // Disabled at once so further clicks cannot start a second quit.
                    b.active = false;
                    // The disconnect runs as the callback of draftReportHandled, so any pending
                    // draft report is handled first.
                    minecraft.getReportingContext().draftReportHandled(minecraft, self, () -> {
                        minecraft.disconnectFromWorld(ClientLevel.DEFAULT_QUIT_MESSAGE);
                    }, true);
                }));
    }

    /**
     * Runs at the head so the frame is drawn before, and therefore under, the buttons that render
     * later in the frame.
     */
    @Inject(method = "extractRenderState", at = @At("HEAD"))
    private void pellenia$frame(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
            float delta, CallbackInfo info)
    {
        if (!showPauseMenu)
        {
            return;
        }

        int left = pellenia$left();
        int top = pellenia$top();

        Ui.window(graphics, left, top, PANEL_WIDTH, PANEL_HEIGHT);

        // The logo, centred above the buttons.
        graphics.blit(RenderPipelines.GUI_TEXTURED, LOGO,
                width / 2 - 100, top + 18, 0.0f, 0.0f, 200, 52, 1024, 267, 1024, 267);

        // A one-pixel translucent gold divider, inset 24 pixels from each panel edge, separates
        // the buttons from the note.
        graphics.fill(left + 24, top + 182, left + PANEL_WIDTH - 24, top + 183,
                0x60F4C76B);

        String note = "Paused \u00b7 the world carries on around you";

        // On a local server only "Paused" is shown.
        if (minecraft.isLocalServer())
        {
            note = "Paused";
        }

        // Centred horizontally by subtracting half the text width.
        graphics.text(font, note, width / 2 - font.width(note) / 2, top + 188,
                Ui.MUTED, false);
    }
}
