// Stand-in for Minecraft's TextureManager (not the real Minecraft): textures registered under an id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        textures.put(id, texture);
    }

    public AbstractTexture getTexture(Identifier id) {
        // An unknown id gives null here, while Minecraft loads and registers a texture for it.
        return textures.get(id);
    }
}
