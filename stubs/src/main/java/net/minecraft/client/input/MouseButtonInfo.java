// Stand-in for Minecraft's MouseButtonInfo (not the real Minecraft): which mouse button, with modifiers.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) implements InputWithModifiers {
}
