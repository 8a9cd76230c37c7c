// Stand-in for Minecraft's SimpleSoundInstance (not the real Minecraft): a sound and its pitch (volume unused).
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final Identifier id;
    private final float pitch;

    private SimpleSoundInstance(Identifier id, float pitch) {
        this.id = id;
        this.pitch = pitch;
    }

    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) {
        return forUI(sound.value(), pitch, 0.25F);
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        // The volume is dropped here, unlike Minecraft, which keeps it with the sound.
        return new SimpleSoundInstance(sound.location(), pitch);
    }

    @Override
    public Identifier getIdentifier() {
        return id;
    }

    @Override
    public float getPitch() {
        return pitch;
    }
}
