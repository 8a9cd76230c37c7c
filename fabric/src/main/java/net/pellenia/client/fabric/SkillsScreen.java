/*
 * Shows a scaled panel with an Adventurer header and a grid of skill cards built from one Skills
 * payload. init picks a scale that fits the 540 by 372 canvas into the window, enlarges the
 * logical width and height by its inverse, then lays the cards out in three columns. Rendering
 * scales the pose and divides the mouse position, and clicks and releases go through canvas, so
 * drawing, hover and widget hit tests all use canvas coordinates. A click on the header sends
 * "adventurer" and a click on a card sends "skills <id>", both through command, which closes the
 * screen first.
 */
package net.pellenia.client.fabric;

import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Skill browser on a scaled canvas. The header opens the Adventurer menu; each card runs the
 * matching skills command.
 */
public final class SkillsScreen extends PelleniaScreen {
    private static final int CANVAS_W = 540;
    private static final int CANVAS_H = 372;
    private static final int CARD_W = 162;
    private static final int CARD_H = 44;
    private static final int GAP = 8;

    private final FeedPayloads.Skills skills;
    private float scale = 1f;
    private int gridLeft;
    private int gridTop;
    private int columns;

    public SkillsScreen(FeedPayloads.Skills skills) {
        super("Skills", null);
        this.skills = skills;
    }

    /**
     * Maps a window-space event into canvas space by dividing by scale, so at scale 0.5 a click at
     * x 100 becomes x 200.
     */
    private MouseButtonEvent canvas(MouseButtonEvent event) {
        return new MouseButtonEvent(event.x() / scale, event.y() / scale, event.buttonInfo());
    }

    @Override protected void init() {
        int realWidth = minecraft.getWindow().getGuiScaledWidth();
        int realHeight = minecraft.getWindow().getGuiScaledHeight();
        // Leaves 4 pixels of margin on each side and caps at 1, so the canvas shrinks in small
        // windows but never grows; a 480 by 300 window gives min(292/372, 472/540), about 0.785.
        scale = Math.min(1f, Math.min((realHeight - 8) / (float) CANVAS_H, (realWidth - 8) / (float) CANVAS_W));
        // The logical size is the window size in canvas units, so at scale 0.785 a height of 300
        // becomes about 382 and the panel is centred in the scaled space.
        width = Math.round(realWidth / scale);
        height = Math.round(realHeight / scale);
        // The grid layout below reads left, top and panelWidth after this call.
        frame(CANVAS_W, CANVAS_H);

        columns = 3;
        // Centres the three-column grid: 3 × 162 + 2 × 8 = 502 pixels, so a 540-wide panel leaves
        // 19 pixels on each side.
        gridLeft = left + (panelWidth - (columns * CARD_W + (columns - 1) * GAP)) / 2;
        gridTop = top + 74;

        for (int i = 0; i < skills.skills().size(); i++) {
            FeedPayloads.Skill skill = skills.skills().get(i);
            // Card i sits at column i % 3 and row i / 3, with steps of 170 across and 50 down; i =
            // 4 lands at gridLeft + 170, gridTop + 50.
            int x = gridLeft + (i % columns) * (CARD_W + GAP);
            int y = gridTop + (i / columns) * (CARD_H + 6);
            Card card = addRenderableWidget(new Card(x, y, skill));
            card.setTooltip(Tooltip.create(Component.literal(skill.hint() + "\n\nClick to open the "
                    + skill.name() + " talent tree."), Optional.empty(),
                    Identifier.fromNamespaceAndPath("pellenia_client", "menu")));
        }
    }

    private void command(String command) {
        // Without a connection nothing is sent and the screen stays open.
        if (minecraft.getConnection() == null) return;
        // Close this screen, then send the command to the server.
        onClose();
        minecraft.getConnection().sendCommand(command);
    }

    @Override public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        g.pose().pushMatrix();
        g.pose().scale(scale, scale);
        // The mouse position is divided by scale so hover checks in drawContent and the widgets
        // match the scaled drawing.
        super.extractRenderState(g, Math.round(mx / scale), Math.round(my / scale), delta);
        g.pose().popMatrix();
    }

    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        MouseButtonEvent at = canvas(event);
        // Header hit box in canvas units, 14 pixels in from each panel edge and 42 high, the same
        // rectangle drawContent outlines; it is tested before super so no widget under it also
        // receives the click.
        if (at.x() >= left + 14 && at.x() < left + panelWidth - 14 && at.y() >= top + 24 && at.y() < top + 66) {
            command("adventurer");
            return true;
        }
        return super.mouseClicked(at, doubleClick);
    }

    @Override public boolean mouseReleased(MouseButtonEvent event) {
        // Releases are converted too, so press and release reach widgets in the same coordinate
        // space.
        return super.mouseReleased(canvas(event));
    }

    @Override
    protected void drawContent(GuiGraphicsExtractor g, int mx, int my, float delta) {
        int x = left + 14;
        int y = top + 24;
        int w = panelWidth - 28;
        // mx and my already arrive in canvas units from extractRenderState.
        boolean hover = mx >= x && mx < x + w && my >= y && my < y + 42;
        Ui.inset(g, x, y, w, 42);
        if (hover) g.outline(x + 1, y + 1, w - 2, 40, Ui.GOLD);
        Ui.icon(g, Ui.SLOT, x + 3, y + 3, 36);
        Ui.icon(g, Ui.icon("skills", "adventurer"), x + 5, y + 5, 32);
        g.text(font, Ui.heading("Adventurer " + skills.adventurerLevel()), x + 48, y + 6, Ui.GOLD, true);
        g.text(font, skills.rank(), x + 48, y + 20, Ui.MUTED, false);
        // The bar runs from 160 pixels into the header to 8 pixels short of its right edge.
        int barX = x + 160, barW = w - 168;
        // A needed value of zero or less counts as maximum level, which fills the bar and avoids
        // dividing by zero.
        boolean max = skills.adventurerNeeded() <= 0;
        Ui.bar(g, barX, y + 17, barW, 12, Ui.ADVENTURER_XP,
                max ? 1f : (float) skills.adventurerXp() / skills.adventurerNeeded());
        String label = max ? "Maximum level"
                : PelleniaHud.compact(skills.adventurerXp()) + " / " + PelleniaHud.compact(skills.adventurerNeeded()) + " XP";
        // Centres the label horizontally over the bar.
        g.text(font, label, barX + barW / 2 - font.width(label) / 2, y + 19, Ui.TEXT, true);
    }

    /**
     * Button whose press sends the skill's command and whose drawing is delegated to card, passing
     * hover or keyboard focus as the highlight.
     */
    private final class Card extends Button {
        private final FeedPayloads.Skill skill;

        Card(int x, int y, FeedPayloads.Skill skill) {
            super(x, y, CARD_W, CARD_H, Component.literal(skill.name()),
                    b -> command("skills " + skill.id()), DEFAULT_NARRATION);
            this.skill = skill;
        }

        @Override protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float delta) {
            card(g, skill, getX(), getY(), isHoveredOrFocused());
        }
    }

    private void card(GuiGraphicsExtractor g, FeedPayloads.Skill skill, int x, int y, boolean hover) {
        Ui.inset(g, x, y, CARD_W, CARD_H);
        if (hover) g.outline(x + 1, y + 1, CARD_W - 2, CARD_H - 2, Ui.GOLD);
        Ui.icon(g, Ui.SLOT, x + 4, y + 4, 36);
        Ui.icon(g, Ui.icon("skills", skill.id()), x + 6, y + 6, 32);

        int tx = x + 44;
        g.text(font, Ui.heading(skill.name()), tx, y + 5, skill.mastered() ? Ui.GOLD_LIGHT : Ui.GOLD, true);
        // Either reaching maxLevel or a needed value of zero or less shows a full bar and "MAX";
        // level 10 of 10 counts as maximum even with XP left.
        boolean max = skill.level() >= skill.maxLevel() || skill.xpNeeded() <= 0;
        Ui.bar(g, tx, y + 19, 111, 9, Ui.SKILL_XP,
                max ? 1f : (float) skill.xp() / skill.xpNeeded());
        String xp = "Lv " + skill.level() + "  ·  "
                + (max ? "MAX" : PelleniaHud.compact(skill.xp()) + " / " + PelleniaHud.compact(skill.xpNeeded()) + " XP");
        g.pose().pushMatrix();
        // Moves the origin to the bar's centre (tx + 55.5) before shrinking to 0.75, so drawing at
        // minus half the text width centres the small label on the bar.
        g.pose().translate(tx + 111 / 2f, y + 20);
        g.pose().scale(0.75f, 0.75f);
        g.text(font, xp, -font.width(xp) / 2, 0, Ui.TEXT, true);
        g.pose().popMatrix();

        // Footer: mastery and unspent talent points, otherwise the number of points spent.
        String foot = (skill.mastered() ? "★ Mastered" : "")
                + (skill.pointsReady() > 0
                ? (skill.mastered() ? "  " : "") + skill.pointsReady() + " point" + (skill.pointsReady() == 1 ? "" : "s") + " ready"
                : "");
        // With nothing mastered and no points ready, the footer falls back to points spent, e.g.
        // "3 talent points spent"; mastered with 2 ready gives "★ Mastered  2 points ready".
        if (foot.isEmpty())
            foot = skill.pointsSpent() + " talent point" + (skill.pointsSpent() == 1 ? "" : "s") + " spent";
        // The footer is cut to the 111-pixel bar width and shown in gold whenever points are ready
        // or the skill is mastered.
        g.text(font, font.plainSubstrByWidth(foot, 111), tx, y + 31,
                skill.pointsReady() > 0 || skill.mastered() ? Ui.GOLD : Ui.MUTED, false);
    }
}
