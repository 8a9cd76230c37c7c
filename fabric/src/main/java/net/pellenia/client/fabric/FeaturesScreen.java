package net.pellenia.client.fabric;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.pellenia.client.protocol.ClientPreferences;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

/**
 * Paged settings screen with one on/off button per companion feature flag in the shared
 * ClientState.preferences. Each press flips its flag, saves immediately and rebuilds the widgets,
 * so every label is rebuilt from current values. The page index is kept in a field, so it survives
 * the rebuild that re-runs init() and is clamped there when the page count shrinks.
 */
public final class FeaturesScreen extends PelleniaScreen {
    private int page;
    private int pages;
    private int rows;

    /**
     * get reads a flag and flip inverts it; both act directly on the preferences object passed in.
     */
    private record Toggle(String label, Predicate<ClientPreferences> get, Consumer<ClientPreferences> flip) {
    }

    /**
     * List order sets grid position, filling left to right and then top to bottom across pages.
     */
    private static final List<Toggle> TOGGLES = List.of(
            new Toggle("Minimap", p -> p.minimap, p -> p.minimap = !p.minimap),
            new Toggle("Compass", p -> p.compass, p -> p.compass = !p.compass),
            new Toggle("Enemy nameplates", p -> p.target, p -> p.target = !p.target),
            new Toggle("Effects on nameplates", p -> p.plateEffects, p -> p.plateEffects = !p.plateEffects),
            new Toggle("Target frame", p -> p.targetFrame, p -> p.targetFrame = !p.targetFrame),
            new Toggle("Damage numbers", p -> p.damageNumbers, p -> p.damageNumbers = !p.damageNumbers),
            new Toggle("Effect timers", p -> p.effects, p -> p.effects = !p.effects),
            new Toggle("Low health warning", p -> p.vignette, p -> p.vignette = !p.vignette),
            new Toggle("Waypoint marker", p -> p.waypointMarker, p -> p.waypointMarker = !p.waypointMarker),
            new Toggle("Death waypoint", p -> p.deathWaypoint, p -> p.deathWaypoint = !p.deathWaypoint),
            new Toggle("Session rates", p -> p.session, p -> p.session = !p.session),
            new Toggle("Party frames", p -> p.partyFrames, p -> p.partyFrames = !p.partyFrames),
            new Toggle("Hide vanilla bars", p -> p.hideVanilla, p -> p.hideVanilla = !p.hideVanilla),
            new Toggle("Native menus", p -> p.nativeMenus, p -> p.nativeMenus = !p.nativeMenus),
            new Toggle("Throttle when unfocused", p -> p.throttleUnfocused, p -> p.throttleUnfocused = !p.throttleUnfocused),
            new Toggle("Rarity colours", p -> p.rarity, p -> p.rarity = !p.rarity),
            new Toggle("Pellenia chat style", p -> p.styledChat, p -> p.styledChat = !p.styledChat),
            new Toggle("Chat timestamps", p -> p.chatTimestamps, p -> p.chatTimestamps = !p.chatTimestamps),
            new Toggle("Chat mentions", p -> p.chatMentions, p -> p.chatMentions = !p.chatMentions),
            new Toggle("Fold repeated chat", p -> p.chatStack, p -> p.chatStack = !p.chatStack),
            new Toggle("Track chat coordinates", p -> p.chatCoordinates, p -> p.chatCoordinates = !p.chatCoordinates));

    public FeaturesScreen(Screen parent) {
        super("Companion Features", parent);
    }

    @Override
    protected void init() {
        frame(480, 300);
        // Fits as many 24 px rows as the panel allows after 106 px of header and footer, between 1
        // and 8. For a 300 px panel: 194 / 24 = 8 rows, 16 toggles per page, so 21 toggles need 2
        // pages.
        rows = Math.max(1, Math.min(8, (panelHeight - 106) / 24));
        int perPage = rows * 2;
        pages = (TOGGLES.size() + perPage - 1) / perPage;
        // Keeps page valid after a resize reduces the number of pages.
        page = Math.min(page, pages - 1);
        var p = ClientState.preferences;
        int gap = 8;
        // Two columns; 32 px covers the 12 px margins on both sides plus the 8 px gap between
        // columns.
        int w = (panelWidth - 32) / 2;
        int x = left + 12;
        int y = top + 45;
        // The second condition stops early on a last, partly filled page.
        for (int i = 0; i < perPage && page * perPage + i < TOGGLES.size(); i++) {
            var toggle = TOGGLES.get(page * perPage + i);
            // i % 2 picks the column and i / 2 the row.
            button(x + (i % 2) * (w + gap), y + (i / 2) * 24, w, toggle.label() + ": " + (toggle.get().test(p) ? "On" : "Off"), () -> {
                // The flag flips in the shared preferences at once; save() persists it unless the
                // initial read failed.
                toggle.flip().accept(p);
                ClientState.save();
                // Rebuilding re-runs init(), which reads the new value for the label.
                rebuildWidgets();
            });
        }
        if (pages > 1) {
            button(left + panelWidth - 132, top + panelHeight - 30, 56, "Previous", () -> {
                page--;
                rebuildWidgets();
            }).active = page > 0;
            button(left + panelWidth - 70, top + panelHeight - 30, 58, "Next", () -> {
                page++;
                rebuildWidgets();
            }).active = page + 1 < pages;
        }
    }

    @Override
    protected void drawContent(GuiGraphicsExtractor g, int mx, int my, float delta) {
        g.text(font, "Choose what stays on your screen.", left + 14, top + 28, Ui.MUTED);
        g.text(font, fit("Item lock: press L over an inventory slot.", panelWidth - 28), left + 14, top + panelHeight - 48, Ui.MUTED);
        // The counter is shown one-based, so the first page reads "1 / 2".
        if (pages > 1) g.text(font, (page + 1) + " / " + pages, left + 98, top + panelHeight - 24, Ui.MUTED);
    }
}
