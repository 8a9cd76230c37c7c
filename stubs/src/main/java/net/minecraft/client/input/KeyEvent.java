// Stand-in for Minecraft's KeyEvent (not the real Minecraft): a key press with its GLFW code.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) implements InputWithModifiers {
}
