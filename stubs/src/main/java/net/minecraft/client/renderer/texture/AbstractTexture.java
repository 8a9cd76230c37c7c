// Stand-in for Minecraft's AbstractTexture (not the real Minecraft): a texture the texture manager holds.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
}
