// Stand-in for Minecraft's GuiGraphicsExtractor (not the real Minecraft): prints every draw call, pose applied.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    private static final String OWN_NAMESPACE = "pellenia_client";
    private static final Map<String, Boolean> RESOURCES = new HashMap<>();

    private final int guiWidth;
    private final int guiHeight;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    /** Screen rectangles {left, top, right, bottom}; the top one clips fills, sprites and blits. */
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private List<Component> deferredTooltip;

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        int[] box = box(x1, y1, x2, y2);
        if (box != null) {
            System.out.println("fill " + corners(box) + " " + hex(color));
        }
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {
        int[] box = box(x1, y1, x2, y2);
        if (box != null) {
            System.out.println("gradient " + corners(box) + " " + hex(top) + " " + hex(bottom));
        }
    }

    public void outline(int x, int y, int width, int height, int color) {
        int[] box = box(x, y, x + width, y + height);
        if (box != null) {
            System.out.println("outline " + size(box) + " " + hex(color));
        }
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] box = box(x1, y1, x2, y2);
        scissors.push(box == null ? new int[4] : box);
    }

    public void disableScissor() {
        scissors.pop();
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        int[] box = box(x, y, x + width, y + height);
        if (box != null) {
            System.out.println("sprite " + sprite + " " + size(box)
                    + missing(sprite, "textures/gui/sprites/" + sprite.getPath() + ".png"));
        }
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
        // The colour is ignored, so the tint Minecraft would multiply into the sprite never shows
        // in the output.
        blitSprite(pipeline, sprite, x, y, width, height);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        int[] box = box(x, y, x + width, y + height);
        if (box != null) {
            boolean registered = Minecraft.getInstance().getTextureManager().getTexture(texture) != null;
            System.out.println("blit " + texture + " " + size(box)
                    + (registered ? "" : missing(texture, texture.getPath())));
        }
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        // Printed whether or not it lies inside the scissor and with or without shadow; Minecraft
        // clips text to the scissor like any other element.
        System.out.println("text " + Math.round(at.x) + " " + Math.round(at.y) + " " + hex(color) + " " + text);
    }

    /** The component's own colour, if it has one, replaces the colour's RGB. */
    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, withOwnColor(color, text.getStyle()), shadow);
    }

    /** As for a component, the first character's colour counts. */
    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        StringBuilder plain = new StringBuilder();
        List<Style> styles = new ArrayList<>();
        text.accept((index, style, codePoint) -> {
            plain.appendCodePoint(codePoint);
            styles.add(style);
            return true;
        });
        text(font, plain.toString(), x, y, styles.isEmpty() ? color : withOwnColor(color, styles.getFirst()), shadow);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void textWithWordWrap(Font font, FormattedText text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.split(text, width)) {
            text(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    public ActiveTextCollector textRendererForWidget(AbstractWidget widget, HoveredTextEffects effects) {
        Font font = Minecraft.getInstance().font;
        return (alignment, x, y, text) -> text(font, text, switch (alignment) {
            case LEFT -> x;
            case CENTER -> x - font.width(text) / 2;
            case RIGHT -> x - font.width(text);
        }, y, 0xFFFFFFFF, true);
    }

    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            Vector2f at = pose.transformPosition(x, y, new Vector2f());
            System.out.println("item " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " " + Math.round(at.x) + " "
                    + Math.round(at.y));
        }
    }

    /** The stack count when it is not 1. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        // Only the count is shown; Minecraft also draws the damage bar and cooldown overlay here.
        if (!stack.isEmpty() && stack.getCount() != 1) {
            String count = String.valueOf(stack.getCount());
            text(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
        }
    }

    /** The last tooltip set in a frame is printed after everything else. */
    public void setTooltipForNextFrame(Font font, List<Component> lines, Optional<TooltipComponent> image, int x, int y,
            Identifier style) {
        // Font, image, position and style are dropped; Minecraft keeps them to place the tooltip
        // and draw its image.
        deferredTooltip = lines;
    }

    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        setTooltipForNextFrame(font, Screen.getTooltipFromItem(Minecraft.getInstance(), stack),
                stack.getTooltipImage(), x, y, null);
    }

    /** Stand-in hook: prints the tooltip of the frame, `tooltip <line> | <line>`. */
    public void extractDeferredElements() {
        if (deferredTooltip != null && !deferredTooltip.isEmpty()) {
            System.out.println("tooltip " + deferredTooltip.stream().map(Component::getString)
                    .collect(Collectors.joining(" | ")));
        }
        deferredTooltip = null;
    }

    /** The pose-transformed box, rounded and clipped to the scissor; null when nothing of it is left. */
    private int[] box(float x1, float y1, float x2, float y2) {
        Vector2f a = pose.transformPosition(x1, y1, new Vector2f());
        Vector2f b = pose.transformPosition(x2, y2, new Vector2f());
        int[] box = {Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)), Math.round(Math.max(a.x, b.x)),
                Math.round(Math.max(a.y, b.y))};
        int[] clip = scissors.peek();
        if (clip != null) {
            box = new int[] {Math.max(box[0], clip[0]), Math.max(box[1], clip[1]), Math.min(box[2], clip[2]),
                    Math.min(box[3], clip[3])};
        }
        return box[0] < box[2] && box[1] < box[3] ? box : null;
    }

    private static int withOwnColor(int color, Style style) {
        TextColor own = style.getColor();
        return own == null ? color : (color & 0xFF000000) | own.getValue();
    }

    private static String corners(int[] box) {
        return box[0] + " " + box[1] + " " + box[2] + " " + box[3];
    }

    private static String size(int[] box) {
        return box[0] + " " + box[1] + " " + (box[2] - box[0]) + " " + (box[3] - box[1]);
    }

    private static String hex(int argb) {
        return String.format("#%08X", argb);
    }

    /** " (missing)" for an id in the mod's namespace whose resource assets/<ns>/<path> is not on the class path. */
    private static String missing(Identifier id, String path) {
        if (!id.getNamespace().equals(OWN_NAMESPACE)) {
            return "";
        }
        String resource = "assets/" + id.getNamespace() + "/" + path;
        boolean present = RESOURCES.computeIfAbsent(resource,
                name -> GuiGraphicsExtractor.class.getClassLoader().getResource(name) != null);
        return present ? "" : " (missing)";
    }

    public enum HoveredTextEffects {
        NONE
    }
}
