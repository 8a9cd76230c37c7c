// Stand-in for Minecraft's MouseHandler (not the real Minecraft): the pointer position in GUI pixels.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.screens.Screen;

public class MouseHandler {
    private double x = -1;
    private double y = -1;

    /**
     * The window is ignored; Minecraft scales the raw cursor by it.
     */
    public double getScaledXPos(Window window) {
        return x;
    }

    public double getScaledYPos(Window window) {
        return y;
    }

    /** There is no cursor to capture here. */
    public void grabMouse() {
    }

    /** Stand-in hook: moves the pointer and tells the open screen. */
    public void moveTo(double x, double y) {
        this.x = x;
        this.y = y;
        Screen screen = Minecraft.getInstance().gui.screen();
        if (screen != null) {
            screen.mouseMoved(x, y);
        }
    }
}
