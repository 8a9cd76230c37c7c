// Stand-in for Minecraft's SoundManager (not the real Minecraft): prints each sound played.
package net.minecraft.client.sounds;

import java.util.Locale;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /** Prints `sound <id> <pitch>`, the pitch with two decimals. */
    public void play(SoundInstance sound) {
        System.out.println(String.format(Locale.ROOT, "sound %s %.2f", sound.getIdentifier(), sound.getPitch()));
    }
}
