// Stand-in for Blaze3D's RenderPipeline (not the real Minecraft): a named draw mode, unused by the printout.
package com.mojang.blaze3d.pipeline;

public class RenderPipeline {
    private final String name;

    public RenderPipeline(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
