// Stand-in for Minecraft's Font (not the real Minecraft): measures and wraps text, 6 px per character.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int GLYPH_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        // Every character counts 6 px, where Minecraft's Font sums each glyph's own width, so
        // narrow letters come out wider here.
        return text.length() * GLYPH_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    /** The longest prefix no wider than maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.clamp(maxWidth / GLYPH_WIDTH, 0, text.length()));
    }

    public FormattedText substrByWidth(FormattedText text, int maxWidth) {
        String prefix = plainSubstrByWidth(text.getString(), maxWidth);
        return text instanceof Component component ? Component.literal(prefix).withStyle(component.getStyle())
                : Component.literal(prefix);
    }

    /** Word-wrapped lines (also broken at "\n"); a word wider than the line is cut. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        Style style = text instanceof Component component ? component.getStyle() : Style.EMPTY;
        int perLine = Math.max(1, maxWidth / GLYPH_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ", -1)) {
                String joined = line.isEmpty() ? word : line + " " + word;
                if (joined.length() <= perLine) {
                    line = joined;
                    continue;
                }
                if (!line.isEmpty()) {
                    lines.add(FormattedCharSequence.forward(line, style));
                }
                for (line = word; line.length() > perLine; line = line.substring(perLine)) {
                    lines.add(FormattedCharSequence.forward(line.substring(0, perLine), style));
                }
            }
            lines.add(FormattedCharSequence.forward(line, style));
        }
        return lines;
    }
}
