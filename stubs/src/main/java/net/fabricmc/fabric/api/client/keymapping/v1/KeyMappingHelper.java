// Stand-in for Fabric API's KeyMappingHelper (not the real Fabric API): registers a mod's key mapping.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    /** Every KeyMapping already takes part in key presses from its constructor on. */
    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        // Returned untouched; Fabric API rejects a duplicate name.
        return mapping;
    }
}
