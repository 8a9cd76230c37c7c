// Stand-in for Minecraft's Tooltip (not the real Minecraft): a widget's hover text, one line per "\n".
package net.minecraft.client.gui.components;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

public class Tooltip {
    private final List<Component> lines;

    private Tooltip(List<Component> lines) {
        this.lines = lines;
    }

    public static Tooltip create(Component message, Optional<TooltipComponent> image, Identifier style) {
        // Splits only at newlines and drops styling; Minecraft's Tooltip wraps the text to a
        // width.
        return new Tooltip(Arrays.stream(message.getString().split("\n", -1))
                .<Component>map(Component::literal).toList());
    }

    public List<Component> lines() {
        return lines;
    }
}
