// Stand-in for Minecraft's DynamicTexture (not the real Minecraft): a texture filled from code.
package net.minecraft.client.renderer.texture;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(Supplier<String> label, int width, int height, boolean useCalloc) {
        // The label is not kept here, while Minecraft uses it to name the GPU texture.
        pixels = new NativeImage(width, height, useCalloc);
    }

    public NativeImage getPixels() {
        return pixels;
    }

    /** There is no GPU copy to update here. */
    public void upload() {
    }
}
