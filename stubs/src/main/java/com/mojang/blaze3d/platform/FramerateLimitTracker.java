// Stand-in for Blaze3D's FramerateLimitTracker (not the real Minecraft): the frame-rate limit, a mixin target.
package com.mojang.blaze3d.platform;

import net.minecraft.client.Options;

public class FramerateLimitTracker {
    private final Options options;

    public FramerateLimitTracker(Options options) {
        this.options = options;
    }

    /**
     * Always the option here; Minecraft throttles minimised windows.
     */
    public int getFramerateLimit() {
        return options.framerateLimit;
    }
}
