/*
 * Shows a dialogue page as a panel anchored near the bottom of the screen, with the body revealed
 * typewriter-style and one button per reply plus a Leave button. init() lays out panel and buttons
 * from the payload, and extractRenderState draws as many characters as elapsed time allows. A
 * first answer while text is still revealing only finishes the reveal. The next one sends "npc
 * reply <token> <n>" once and disables every button. Leave or Escape sends "npc bye <token>"
 * unless an answer was already sent, then closes the screen. The game is not paused.
 */
package net.pellenia.client.fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public final class DialogueScreen extends Screen {
    private static final Identifier PANEL = Identifier.fromNamespaceAndPath("pellenia_client", "menu/panel");
    private static final Identifier TOOLTIP_STYLE = Identifier.fromNamespaceAndPath("pellenia_client", "menu");
    private static final int GOLD = 0xFFF4C76B;
    private static final int CLOUD = 0xFFF4F9FF;
    private static final int MUTED = 0xFF8E9AAF;
    /**
     * Characters revealed per second.
     */
    private static final float SPEED = 70;
    private final DialoguePayload page;
    /**
     * Taken at construction, not in init(), so a resize that re-runs init does not restart the
     * reveal.
     */
    private final long opened = System.nanoTime();
    private boolean revealedAll;
    /**
     * Set once a reply or bye has been sent, so no second command goes out for the same page.
     */
    private boolean answered;
    private List<String> lines = List.of();
    private int totalChars;
    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;
    private int textTop;

    DialogueScreen(DialoguePayload page) {
        super(Component.literal(page.name()));
        this.page = page;
    }

    String token() {
        return page.token();
    }

    @Override
    protected void init() {
        panelWidth = Math.min(440, width - 24);
        lines = wrap(page.body(), panelWidth - 28);
        totalChars = lines.stream().mapToInt(String::length).sum();
        // Each wrapped line is 11 px tall; an empty body still reserves one line.
        int bodyHeight = Math.max(1, lines.size()) * 11;
        // One extra slot for the Leave button, which always comes last.
        int replies = page.replies().size() + 1;
        int columns = panelWidth >= 360 ? 2 : 1;
        // Ceiling division: 3 replies plus Leave are 4 buttons, which in 2 columns make 2 rows,
        // giving a panel height of 30 + body + 10 + 48 + 8.
        int rows = (replies + columns - 1) / columns;
        panelHeight = 30 + bodyHeight + 10 + rows * 24 + 8;
        left = (width - panelWidth) / 2;
        // Sits 52 px above the bottom edge, but never closer than 8 px to the top.
        top = Math.max(8, height - panelHeight - 52);
        textTop = top + 30;
        int buttonTop = textTop + bodyHeight + 10;
        // At a 440 px panel with 2 columns: (440 - 28 - 6) / 2 = 203 px per button.
        int buttonWidth = (panelWidth - 28 - (columns - 1) * 6) / columns;
        for (int i = 0; i < replies; i++) {
            int x = left + 14 + (i % columns) * (buttonWidth + 6);
            int y = buttonTop + (i / columns) * 24;
            if (i == page.replies().size()) {
                addRenderableWidget(new PelleniaMenuScreen.SpriteButton(x, y, buttonWidth, 20,
                        Component.literal("Leave"), null, 0, false, button -> leave()));
            } else {
                var reply = page.replies().get(i);
                // One-based, the same number the keys 1-5 and the reply command use.
                int number = i + 1;
                var button = addRenderableWidget(new PelleniaMenuScreen.SpriteButton(x, y, buttonWidth, 20,
                        Component.literal(number + ". " + font.plainSubstrByWidth(reply.text(), buttonWidth - 24)).withColor(reply.highlighted() ? GOLD : CLOUD), null, 0,
                        false, pressed -> answer(number)));
                button.active = reply.available();
                var details = new ArrayList<String>(reply.details());
                // A label that had to be truncated gets its full text as the first tooltip line.
                if (font.width(reply.text()) > buttonWidth - 24) details.addFirst(reply.text());
                // A disabled reply with no details of its own still gets a tooltip explaining why.
                if (!reply.available() && details.isEmpty()) details.add("Unavailable");
                if (!details.isEmpty()) {
                    button.setTooltip(Tooltip.create(Component.literal(String.join("\n", details)),
                            Optional.empty(), TOOLTIP_STYLE));
                }
            }
        }
    }

    /**
     * Greedy word wrap: words are added until the next one would exceed width. A word that alone
     * is wider than width stays on its own line without being broken. Runs of whitespace collapse
     * to a single space, and each paragraph adds at least one line, so an empty paragraph becomes
     * a blank line.
     */
    private List<String> wrap(List<String> paragraphs, int width) {
        var out = new ArrayList<String>();
        for (var paragraph : paragraphs) {
            var line = new StringBuilder();
            for (var word : paragraph.split("\\s+")) {
                if (word.isEmpty()) continue;
                var next = line.isEmpty() ? word : line + " " + word;
                if (font.width(next) > width && !line.isEmpty()) {
                    out.add(line.toString());
                    line = new StringBuilder(word);
                } else {
                    line.setLength(0);
                    line.append(next);
                }
            }
            out.add(line.toString());
        }
        return out;
    }

    private int shownChars() {
        if (revealedAll) return totalChars;
        // Elapsed seconds times SPEED: after 2 seconds, 140 characters are shown.
        int shown = (int) ((System.nanoTime() - opened) / 1_000_000_000.0 * SPEED);
        // Latches, so later frames skip the time calculation.
        if (shown >= totalChars) revealedAll = true;
        return Math.min(shown, totalChars);
    }

    private void answer(int number) {
        // Ignores a number with no reply behind it (for example key 5 with three replies) and a
        // reply the server marked unavailable.
        if (answered || number > page.replies().size() || !page.replies().get(number - 1).available()) return;
        // The first valid answer while text is still revealing only reveals the rest, so a reply
        // is not sent before the player could read the page.
        if (!revealedAll) {
            revealedAll = true;
            return;
        }
        answered = true;
        if (minecraft.getConnection() != null) minecraft.getConnection().sendCommand("npc reply " + page.token() + " " + number);
        // This also disables Leave, which is a SpriteButton too; Escape still closes through
        // keyPressed.
        for (var child : children()) if (child instanceof PelleniaMenuScreen.SpriteButton button) button.active = false;
    }

    private void leave() {
        // If a reply was already sent, no bye follows, so the server gets only one command per
        // page.
        if (!answered && minecraft.getConnection() != null) minecraft.getConnection().sendCommand("npc bye " + page.token());
        answered = true;
        minecraft.gui.setScreen(null);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            leave();
            return true;
        }
        if (key == GLFW.GLFW_KEY_SPACE || key == GLFW.GLFW_KEY_ENTER) {
            revealedAll = true;
            return true;
        }
        // GLFW number keys are consecutive codes, so KEY_1..KEY_5 map to replies 1..5.
        if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_5) {
            answer(key - GLFW.GLFW_KEY_1 + 1);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A click from the panel top down to 6 px below the body text skips the reveal and is
        // consumed; clicks lower down reach the buttons.
        if (!revealedAll && event.y() < textTop + lines.size() * 11 + 6 && event.y() >= top) {
            revealedAll = true;
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.fillGradient(0, top - 40, width, height, 0x00000000, 0x90000000);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        Ui.inset(graphics, left, top, panelWidth, panelHeight);
        var name = Ui.heading(font, page.name(), panelWidth - 48);
        int nameWidth = font.width(name);
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, Ui.NAME_TAB, left + 8, top - 11, nameWidth + 24, 18);
        graphics.text(font, name, left + 20, top - 6, GOLD, true);
        // The title is held to the panel width minus 220 px, leaving room on the right for the
        // hint text drawn at the same height.
        if (!page.title().isEmpty()) graphics.text(font, Ui.fit(font, page.title(), Math.max(0, panelWidth - 220)),
                left + 14, top + 12, 0xFFACBBD0, false);
        int remaining = shownChars();
        // Starts one step above, so the first line lands 1 px above textTop after the increment.
        int y = textTop - 12;
        for (var line : lines) {
            y += 11;
            if (remaining <= 0) break; // typewriter: later lines appear only once earlier ones have
            var shown = line.length() <= remaining ? line : line.substring(0, remaining);
            // remaining can go negative here, which stops the loop at the next line; with 30
            // characters shown and lines of 25 and 20, the first is drawn whole and the second
            // shows 5.
            remaining -= line.length();
            graphics.text(font, shown, left + 14, y, CLOUD, false);
        }
        if (revealedAll && !answered) {
            // Once the text is fully shown, the hint names the reply keys, or only Escape when
            // there are no replies; once an answer has been sent, no hint is drawn.
            var hint = "1-" + page.replies().size() + " to reply  ·  Esc to leave";
            if (page.replies().isEmpty()) hint = "Esc to leave";
            graphics.text(font, hint, left + panelWidth - 14 - font.width(hint), top + 12, MUTED, false);
        } else if (!revealedAll) {
            var hint = "Click or Space to skip";
            graphics.text(font, hint, left + panelWidth - 14 - font.width(hint), top + 12, MUTED, false);
        }
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
