// Stand-in for Fabric API's HudElementRegistry (not the real Fabric API): the ordered HUD layers.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    /**
     * Only these seven vanilla layers exist here, while the game has more, such as the hotbar and
     * crosshair, so naming any of those makes indexOf throw.
     */
    private static final List<Layer> LAYERS = new ArrayList<>();

    static {
        // The vanilla layers in vanilla order; each draws itself as `vanilla <id>`.
        for (Identifier id : List.of(VanillaHudElements.ARMOR_BAR, VanillaHudElements.HEALTH_BAR,
                VanillaHudElements.FOOD_BAR, VanillaHudElements.INFO_BAR, VanillaHudElements.EXPERIENCE_LEVEL,
                VanillaHudElements.MOB_EFFECTS, VanillaHudElements.CHAT)) {
            LAYERS.add(new Layer(id, (graphics, deltaTracker) -> System.out.println("vanilla " + id)));
        }
    }

    private HudElementRegistry() {
    }

    public static void attachElementBefore(Identifier beforeThis, Identifier id, HudElement element) {
        LAYERS.add(indexOf(beforeThis), new Layer(id, element));
    }

    public static void replaceElement(Identifier id, Function<HudElement, HudElement> replacer) {
        int index = indexOf(id);
        LAYERS.set(index, new Layer(id, replacer.apply(LAYERS.get(index).element())));
    }

    /** Stand-in hook: draws every layer in order. */
    public static void extractAll(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        for (Layer layer : LAYERS) {
            layer.element().extractRenderState(graphics, deltaTracker);
        }
    }

    private static int indexOf(Identifier id) {
        for (int i = 0; i < LAYERS.size(); i++) {
            if (LAYERS.get(i).id().equals(id)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No HUD element " + id);
    }

    private record Layer(Identifier id, HudElement element) {
    }
}
