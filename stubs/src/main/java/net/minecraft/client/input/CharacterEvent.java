// Stand-in for Minecraft's CharacterEvent (not the real Minecraft): a typed character.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint) {
}
