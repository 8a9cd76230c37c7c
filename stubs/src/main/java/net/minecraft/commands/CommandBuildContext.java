// Stand-in for Minecraft's CommandBuildContext (not the real Minecraft): handed to command registration, unused.
package net.minecraft.commands;

public interface CommandBuildContext {
}
