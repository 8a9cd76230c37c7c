/*
 * Lets the player edit the shared ClientState.preferences from a panel of buttons, and opens the
 * HUD layout editor and features screen with this screen as their parent. Each toggle or cycle
 * runs through change(), which applies the edit, saves, and rebuilds the widgets so init() writes
 * labels from the new values. drawContent previews the HUD with the current preferences when the
 * panel is tall enough, or shows a short note otherwise.
 */
package net.pellenia.client.fabric;

import net.pellenia.client.protocol.ClientPreferences;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class AppearanceScreen extends PelleniaScreen {
    public AppearanceScreen(Screen parent) { super("Appearance & HUD", parent); }

    @Override protected void init() {
        frame(440, 276);
        ClientPreferences p = ClientState.preferences;
        int gap = 8;
        // Two equal columns: 12 px margins on both sides plus the 8 px gap take 32 px, so a 440 px
        // panel gives (440 - 32) / 2 = 204 px per column.
        int w = (panelWidth - 32) / 2;
        int x = left + 12;
        int y = top + 45;
        // Cycles through the first three themes, wrapping back to the first.
        button(x, y, w, "Theme: " + p.theme.label, () -> change(() -> p.theme = ClientPreferences.Theme.values()[(p.theme.ordinal() + 1) % 3]));
        button(x + w + gap, y, w, "HUD: " + on(p.hud), () -> change(() -> p.hud = !p.hud));
        // Steps 75, 100, 125, then back to 75.
        button(x, y + 26, w, "HUD size: " + p.scale + "%", () -> change(() -> p.scale = p.scale >= 125 ? 75 : p.scale + 25));
        // Only opens the editor, not through change(), so nothing is saved or rebuilt here.
        button(x + w + gap, y + 26, w, "Edit HUD layout...", () -> minecraft.gui.setScreen(new HudEditScreen(this)));
        button(x, y + 52, w, "Coordinates: " + on(p.coordinates), () -> change(() -> p.coordinates = !p.coordinates));
        button(x + w + gap, y + 52, w, "Durability: " + on(p.durability), () -> change(() -> p.durability = !p.durability));
        // Anchored to the bottom-right corner, 12 px in from the right edge and 30 px above the
        // bottom.
        button(left + panelWidth - 12 - w, top + panelHeight - 30, w, "Companion features...", () -> minecraft.gui.setScreen(new FeaturesScreen(this)));
    }

    private static String on(boolean value) { return value ? "On" : "Off"; }

    /**
     * Save after every change, and rebuild so the button labels show the new values.
     */
    private void change(Runnable action) { action.run(); ClientState.save(); rebuildWidgets(); }

    @Override protected void drawContent(GuiGraphicsExtractor g, int mx, int my, float delta) {
        // The preview row starts 128 px below the panel top, under the button rows placed from top
        // + 45.
        int y = top + 128;
        // The preview only fits when the panel is at least 258 px tall. Otherwise just a note is
        // shown.
        if (panelHeight >= 258) {
            g.text(font, "HUD PREVIEW / SAMPLE VALUES", left + 14, y - 12, Ui.MUTED);
            PelleniaHud.drawPreview(g, left + 14, y, ClientState.preferences);
            // The wrap width never drops below 70 px; a 440 px panel gives 440 - 234 = 206 px.
            g.textWithWordWrap(font, Component.literal("Your theme, your sky. Changes save automatically and apply on Pellenia."), left + 220, y + 8, Math.max(70, panelWidth - 234), Ui.MUTED);
        } else {
            g.text(font, "Saved automatically", left + 14, y, 0xFF8E9AAF);
        }
    }
}
