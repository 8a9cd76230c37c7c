// Stand-in for Minecraft's EditBox (not the real Minecraft): a one-line text field with cursor editing.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class EditBox extends AbstractWidget {
    private static final WidgetSprites SPRITES = new WidgetSprites(Identifier.withDefaultNamespace("widget/text_field"),
            Identifier.withDefaultNamespace("widget/text_field"),
            Identifier.withDefaultNamespace("widget/text_field_highlighted"));

    private final Font textFont;
    private String value = "";
    private int maxLength = 32;
    private int cursorPosition;
    private boolean bordered = true;
    private int textColor = 0xFFE0E0E0;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.textFont = font;
    }

    public String getValue() {
        return value;
    }

    /** Cut to the maximum length; the cursor moves to the end and the responder hears of it. */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPosition = value.length();
        if (responder != null) {
            responder.accept(value);
        }
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            setValue(value);
        }
    }

    public int getCursorPosition() {
        return cursorPosition;
    }

    public void setCursorPosition(int position) {
        cursorPosition = Math.clamp(position, 0, value.length());
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    /** Inserts at the cursor, as far as the maximum length allows. */
    public void insertText(String text) {
        String inserted = text.substring(0, Math.min(text.length(), maxLength - value.length()));
        if (!inserted.isEmpty()) {
            int cursor = cursorPosition + inserted.length();
            setValue(value.substring(0, cursorPosition) + inserted + value.substring(cursorPosition));
            cursorPosition = cursor;
        }
    }

    /** Backspace, Delete, Left, Right, Home and End edit the text; other keys are not handled. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        int cursor = cursorPosition;
        // Modifier keys are ignored, so there is no Ctrl word jump, Shift selection or clipboard,
        // and keys are taken even when the box is inactive; Minecraft's EditBox handles all of
        // these and first checks that it can take input.
        switch (event.key()) {
            case 259 -> {
                if (cursor > 0) {
                    setValue(value.substring(0, cursor - 1) + value.substring(cursor));
                    cursorPosition = cursor - 1;
                }
            }
            case 261 -> {
                if (cursor < value.length()) {
                    setValue(value.substring(0, cursor) + value.substring(cursor + 1));
                    cursorPosition = cursor;
                }
            }
            case 263 -> setCursorPosition(cursor - 1);
            case 262 -> setCursorPosition(cursor + 1);
            case 268 -> setCursorPosition(0);
            case 269 -> setCursorPosition(value.length());
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Any code point is inserted and true is returned, whatever the focus or active state;
        // Minecraft's EditBox checks that it can take input and drops characters not allowed in
        // chat.
        insertText(Character.toString(event.codepoint()));
        return true;
    }

    /** The frame when bordered, then the text, or the hint while the text is empty. */
    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (bordered) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SPRITES.get(active, isFocused()), getX(), getY(),
                    getWidth(), getHeight());
        }
        int x = bordered ? getX() + 4 : getX();
        int y = bordered ? getY() + (getHeight() - 8) / 2 : getY();
        if (!value.isEmpty()) {
            // The text is always drawn from its start, with no cursor; Minecraft's EditBox scrolls
            // to keep the cursor in view and draws it.
            graphics.text(textFont, textFont.plainSubstrByWidth(value, getWidth()), x, y, textColor, true);
        } else if (hint != null) {
            graphics.text(textFont, hint, x, y, 0xFF707070, false);
        }
    }
}
