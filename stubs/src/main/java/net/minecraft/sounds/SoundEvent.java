// Stand-in for SoundEvent (not the real Minecraft): a sound, known by its id.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/**
 * Lacks Minecraft's optional fixed range.
 */
public record SoundEvent(Identifier location) {
}
