// Stand-in for Blaze3D's Window (not the real Minecraft): the GUI size and the focus flag, no real window.
package com.mojang.blaze3d.platform;

public class Window {
    /**
     * Fixed starting size; Minecraft computes it from the framebuffer size and GUI scale.
     */
    private int guiScaledWidth = 640;
    private int guiScaledHeight = 360;
    private boolean focused = true;

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }

    public boolean isFocused() {
        return focused;
    }

    /** Stand-in hook: sets the GUI size; Minecraft.resize also re-initialises the open screen. */
    public void setGuiScaledSize(int width, int height) {
        guiScaledWidth = width;
        guiScaledHeight = height;
    }

    /** Stand-in hook: the window gains or loses focus. */
    public void setFocused(boolean focused) {
        this.focused = focused;
    }
}
