/*
 * Lays out and paints a fixed list of HUD elements. Each element has a default anchored layout, a
 * guessed size and a painter. drawAll walks the list in order, and for each visible element draw
 * works out on-screen bounds from the stored or default layout, then moves and scales the pose to
 * them and runs the painter. Painters can report drawn extents through track into shared static
 * fields. draw resets those fields before each paint and afterwards saves them as the element's
 * measured size, so later frames size the element from what it really drew rather than from the
 * guess.
 */
package net.pellenia.client.fabric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.pellenia.client.protocol.ClientPreferences;
import net.pellenia.client.protocol.HudLayout;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Movable HUD elements; their bounds are clamped so they stay on-screen.
 */
public final class HudElements {
    private HudElements() {}

    /**
     * Returns whether anything was painted; draw records a measured size only when this is true.
     */
    @FunctionalInterface interface Painter {
        boolean paint(GuiGraphicsExtractor g, Minecraft mc, ClientPreferences p, boolean preview);
    }
    /**
     * Reads and writes a preferences flag that takes the place of the layout's own visible flag
     * for one element.
     */
    record Switch(Predicate<ClientPreferences> get, BiConsumer<ClientPreferences, Boolean> set) {}
    record Element(String id, String label, HudLayout fallback, int[] guess, Switch toggle, Painter painter) {
        HudLayout layout(ClientPreferences p) { return p.layout.getOrDefault(id, fallback); }
        boolean visible(ClientPreferences p) { return toggle != null ? toggle.get().test(p) : layout(p).visible(); }
        void setVisible(ClientPreferences p, boolean value) {
            // Without a switch, this stores a copy of the current layout with the new flag, which
            // adds an entry to p.layout even while the element was still using its fallback.
            if (toggle != null) toggle.set().accept(p, value); else p.layout.put(id, layout(p).withVisible(value));
        }
    }

    /**
     * Default layouts start visible.
     */
    private static HudLayout at(HudLayout.Anchor a, int x, int y, float s) { return new HudLayout(a, x, y, s, true); }
    /**
     * The int pair in each element is width then height in unscaled units, used until draw has
     * measured the element; elements with a null switch take their visibility from their layout.
     */
    static final List<Element> ALL = List.of(
        new Element("player", "Player frame", at(HudLayout.Anchor.TOP_LEFT, 4, 4, 0.75F), new int[] {184, 62}, null,
            (g,mc,p,preview) -> PelleniaHud.player(g, mc, p)),
        new Element("target", "Target frame", at(HudLayout.Anchor.TOP_LEFT, 146, 4, 0.75F), new int[] {PelleniaTargetFrame.WIDTH, 69}, new Switch(p -> p.targetFrame, (p,v) -> p.targetFrame = v), PelleniaTargetFrame::paint),
        new Element("party", "Party frames", at(HudLayout.Anchor.TOP_LEFT, 4, 56, 0.75F), new int[] {140, 66}, new Switch(p -> p.partyFrames, (p,v) -> p.partyFrames = v), (g,mc,p,preview) -> PelleniaSocial.party(g, mc.font, 0, 0, p, PelleniaSocial.members(preview)) > 0),
        new Element("minimap", "Minimap", at(HudLayout.Anchor.TOP_RIGHT, -4, 4, 0.8F), new int[] {PelleniaOverlays.MAP_SIZE, PelleniaOverlays.MAP_SIZE}, new Switch(p -> p.minimap, (p,v) -> p.minimap = v), (g,mc,p,preview) -> PelleniaOverlays.minimapElement(g, mc, p.trackedFor(ClientState.scope()).orElse(null))),
        new Element("compass", "Compass", at(HudLayout.Anchor.TOP_RIGHT, -4, 74, 0.8F), new int[] {PelleniaOverlays.COMPASS_WIDTH, PelleniaOverlays.COMPASS_HEIGHT}, new Switch(p -> p.compass, (p,v) -> p.compass = v), (g,mc,p,preview) -> PelleniaOverlays.compassElement(g, mc, p.trackedFor(ClientState.scope()).orElse(null))),
        new Element("coordinates", "Coordinates", at(HudLayout.Anchor.TOP_RIGHT, -4, 89, 0.8F), new int[] {90, 16}, new Switch(p -> p.coordinates, (p,v) -> p.coordinates = v), (g,mc,p,preview) -> PelleniaHud.coordinates(g, mc, p)),
        new Element("effects", "Buffs and debuffs", at(HudLayout.Anchor.TOP_RIGHT, -76, 4, 0.85F), new int[] {102, 25}, new Switch(p -> p.effects, (p,v) -> p.effects = v), PelleniaExtras::buffs),
        new Element("objectives", "Objectives", at(HudLayout.Anchor.TOP_RIGHT, -4, 106, 0.7F), new int[] {184, 60}, null, PelleniaHud::objectives),
        new Element("session", "Session rates", at(HudLayout.Anchor.BOTTOM_RIGHT, -4, -32, 0.75F), new int[] {170, 18}, new Switch(p -> p.session, (p,v) -> p.session = v), (g,mc,p,preview) -> PelleniaExtras.session(g, mc.font, p, preview)),
        new Element("gear", "Gear durability", at(HudLayout.Anchor.BOTTOM_RIGHT, -4, -4, 0.8F), new int[] {126, 26}, new Switch(p -> p.durability, (p,v) -> p.durability = v), PelleniaHud::gear),
        new Element("toasts", "Toasts", at(HudLayout.Anchor.TOP, 0, 62, 0.85F), new int[] {PelleniaSocial.TOAST_WIDTH, PelleniaSocial.TOAST_HEIGHT}, null, (g,mc,p,preview) -> PelleniaSocial.toasts(g, mc, preview)),
        new Element("alerts", "Notices and skill XP", at(HudLayout.Anchor.BOTTOM, 0, -58, 0.85F), new int[] {PelleniaOverlays.ALERT_WIDTH, 42}, null, (g,mc,p,preview) -> PelleniaOverlays.alerts(g, mc, ClientState.hud, p, preview))
    );
    /**
     * Linear search by id; returns null for an unknown id.
     */
    static Element byId(String id) { for (Element e : ALL) if (e.id().equals(id)) return e; return null; }

    /**
     * Last measured width and height per element id, kept across frames and replacing the guess
     * once present.
     */
    private static final Map<String, int[]> sizes = new HashMap<>();
    /**
     * right and bottom hold the farthest edges passed to track since draw last reset them.
     */
    private static int right, bottom;
    static void track(int x, int y, int w, int h) { right = Math.max(right, x + w); bottom = Math.max(bottom, y + h); }
    static int[] size(Element e) { return sizes.getOrDefault(e.id(), e.guess()); }
    /**
     * Element scale times the global percentage, for example 0.75 at p.scale 120 gives 0.9.
     */
    static float scale(Element e, ClientPreferences p) { return e.layout(p).scale() * p.scale / 100F; }
    static int[] bounds(Element e, ClientPreferences p, int screenWidth, int screenHeight) {
        int[] size = size(e);
        float scale = scale(e, p);
        // Example: the player frame's guessed 184 by 62 at scale 0.75 gives w = 138 and h =
        // round(46.5) = 47; the floor of 8 keeps every box at least 8 wide and tall.
        int w = Math.max(8, Math.round(size[0] * scale));
        int h = Math.max(8, Math.round(size[1] * scale));
        HudLayout layout = e.layout(p);
        // Math.clamp throws when min exceeds max, so max(0, ...) keeps the upper bound valid when
        // an element is wider or taller than the screen, which pins it to 0.
        int x = Math.clamp(layout.left(screenWidth, w), 0, Math.max(0, screenWidth - w));
        int y = Math.clamp(layout.top(screenHeight, h), 0, Math.max(0, screenHeight - h));
        return new int[] {x, y, w, h};
    }

    static boolean draw(GuiGraphicsExtractor g, Minecraft mc, ClientPreferences p, Element e, boolean preview) {
        // Bounds use the size measured on an earlier draw, so a change in drawn size moves the box
        // only on the next draw.
        int[] at = bounds(e, p, g.guiWidth(), g.guiHeight());
        float scale = scale(e, p);
        g.pose().pushMatrix();
        g.pose().translate(at[0], at[1]);
        g.pose().scale(scale, scale);
        // Reset before painting so extents left by the previous element are not counted for this
        // one.
        right = bottom = 0;
        boolean drew;
        // popMatrix sits in finally so a painter that throws does not leave the pose stack
        // unbalanced.
        try { drew = e.painter().paint(g, mc, p, preview); }
        finally { g.pose().popMatrix(); }
        // A painter that drew but tracked nothing keeps its previous or guessed size.
        if (drew && right > 0 && bottom > 0) {
            sizes.put(e.id(), new int[] {right, bottom});
        }
        return drew;
    }

    static void drawAll(GuiGraphicsExtractor g, Minecraft mc, ClientPreferences p, boolean preview) {
        // Elements paint in list order; draw's result is not used here.
        for (Element e : ALL) if (e.visible(p)) draw(g, mc, p, e, preview);
    }
}
