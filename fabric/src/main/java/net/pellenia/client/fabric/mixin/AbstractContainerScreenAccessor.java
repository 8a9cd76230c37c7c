/*
 * Mixin accessor that exposes AbstractContainerScreen's private panel position, panel size and
 * title label position. Other mixins cast a screen to this interface to read those values.
 */
package net.pellenia.client.fabric.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the layout coordinates of any container screen.
 */
@Mixin(AbstractContainerScreen.class)
public interface AbstractContainerScreenAccessor
{
    @Accessor("leftPos")
    int pellenia$left();

    @Accessor("topPos")
    int pellenia$top();

    @Accessor("imageWidth")
    int pellenia$width();

    @Accessor("imageHeight")
    int pellenia$height();

    @Accessor("titleLabelX")
    int pellenia$titleX();

    @Accessor("titleLabelY")
    int pellenia$titleY();
}
