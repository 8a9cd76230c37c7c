// Stand-in for Minecraft's ConfirmLinkScreen (not the real Minecraft): asks before opening a link (none opens here).
package net.minecraft.client.gui.screens;

import java.net.URI;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends ConfirmScreen {
    public ConfirmLinkScreen(BooleanConsumer callback, String url) {
        super(callback, Component.literal("Open link?"), Component.literal(url));
    }

    /** A button action asking about the link, then returning to the last screen either way. */
    public static Button.OnPress confirmLink(Screen lastScreen, URI uri) {
        // The answer is ignored and no link ever opens; Minecraft's confirmLink opens the URI when
        // Yes is chosen.
        return button -> Minecraft.getInstance().gui.setScreen(new ConfirmLinkScreen(
                accepted -> Minecraft.getInstance().gui.setScreen(lastScreen), uri.toString()));
    }
}
