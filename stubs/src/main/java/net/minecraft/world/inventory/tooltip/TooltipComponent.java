// Stand-in for TooltipComponent (not the real Minecraft): an image part of an item tooltip (the stand-in has none).
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
