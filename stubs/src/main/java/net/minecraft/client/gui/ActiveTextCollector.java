// Stand-in for Minecraft's ActiveTextCollector (not the real Minecraft): draws a widget's text.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface ActiveTextCollector {
    void accept(TextAlignment alignment, int x, int y, Component text);
}
