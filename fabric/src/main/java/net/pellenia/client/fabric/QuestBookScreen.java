/*
 * Shows a read-only, two-page quest book drawn on a fixed 540x340 canvas that is scaled down to
 * fit the window. Each init does four things in order: it recomputes the scale and page layout,
 * settles the chosen quest, adds one Row button per visible list entry, and wraps the chosen
 * quest's details into fixed-height lines. Drawing and mouse input both divide by the same scale,
 * so every widget position is in canvas units. Choosing a row, scrolling the list and receiving a
 * new snapshot all rebuild the widgets, which reruns init and clamps both scroll offsets again.
 */
package net.pellenia.client.fabric;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Quest book on a scaled canvas: the quests in the order sent on the left page, the chosen
 * quest's offer, objectives and rewards on the right. It only reads; no command is sent.
 */
public final class QuestBookScreen extends PelleniaScreen {
    /**
     * Canvas size in unscaled units; init shrinks the screen so this fits with 4 units to spare on
     * each side, but never enlarges it.
     */
    private static final int CANVAS_W = 540;
    private static final int CANVAS_H = 340;
    /**
     * One list row; each Row button is ROW - 2 tall, which leaves a 2-unit gap between rows.
     */
    private static final int ROW = 26;
    /**
     * One detail line; the right page scrolls in steps of this height.
     */
    private static final int LINE = 10;
    /** A detail line without text draws a divider. */
    private static final Line DIVIDER = new Line(null, 0, null);

    /** One line of the detail page, with an optional right-aligned counter. */
    private record Line(FormattedCharSequence text, int colour, String right) {}

    /**
     * Latest server snapshot, replaced as a whole by update.
     */
    private FeedPayloads.Quests quests;
    /**
     * At most 1; init sets it, and every mouse coordinate is divided by it.
     */
    private float scale = 1f;
    /**
     * May still name a quest that has left the snapshot; init then picks another quest.
     */
    private String chosenId;
    /**
     * Index of the first visible list row and of the first visible detail line.
     */
    private int listScroll, detailScroll;
    /**
     * Layout in canvas units, recomputed on every init from left, top, panelWidth and panelHeight.
     */
    private int listLeft, listWidth, pageLeft, pageWidth, bodyTop, bodyBottom, rowsShown, linesShown;
    /**
     * Empty when no quest is chosen, so drawing and scrolling have nothing to show.
     */
    private List<Line> details = List.of();

    /**
     * chosenId starts null, so the first init selects the tracked quest or the first quest.
     */
    public QuestBookScreen(FeedPayloads.Quests quests) {
        super("Quest Book", null);
        this.quests = quests;
    }

    /**
     * Swaps in a new snapshot and rebuilds every widget. The chosen quest and both scroll offsets
     * are fields, so the reader keeps their place; init clamps the offsets to the new contents.
     */
    void update(FeedPayloads.Quests next) {
        this.quests = next;
        rebuildWidgets();
    }

    /**
     * Maps a window-space click into canvas units and keeps the button info; with scale 0.5 a
     * click at 100,60 reaches widgets at 200,120.
     */
    private MouseButtonEvent canvas(MouseButtonEvent event) {
        return new MouseButtonEvent(event.x() / scale, event.y() / scale, event.buttonInfo());
    }

    /**
     * Linear search by id; a null id or an id absent from the snapshot gives null.
     */
    private FeedPayloads.Quest find(String id) {
        for (FeedPayloads.Quest quest : quests.quests()) if (quest.id().equals(id)) return quest;
        return null;
    }

    /**
     * Resets the detail offset and rebuilds, so init wraps the new quest's lines from the top.
     */
    private void choose(String id) {
        chosenId = id;
        detailScroll = 0;
        rebuildWidgets();
    }

    @Override protected void init() {
        int realWidth = minecraft.getWindow().getGuiScaledWidth();
        int realHeight = minecraft.getWindow().getGuiScaledHeight();
        // Same fit-to-window scaling as the social and skills screens.
        scale = Math.min(1f, Math.min((realHeight - 8) / (float) CANVAS_H, (realWidth - 8) / (float) CANVAS_W));
        // width and height become the window measured in canvas units. For example, a 320x240
        // window gives scale 312/540 ≈ 0.578 and a 554x415 space.
        width = Math.round(realWidth / scale);
        height = Math.round(realHeight / scale);
        frame(CANVAS_W, CANVAS_H);

        // Two pages split at the middle. Each scrollbar takes the 10 units right of its text (a 4-unit
        // gap and a 6-wide track): the list's at its inner edge, the details' at their outer edge.
        listLeft = left + 22;
        // The list starts 22 in from the left and loses another 22 at the middle for its
        // scrollbar; the details start 14 past the middle.
        listWidth = panelWidth / 2 - 44;
        pageLeft = left + panelWidth / 2 + 14;
        pageWidth = panelWidth / 2 - 36;
        bodyTop = top + 52;
        bodyBottom = top + panelHeight - 44;
        // Integer division keeps only whole rows and lines; for example, a 244-unit body fits 9
        // rows and 24 lines.
        rowsShown = (bodyBottom - bodyTop) / ROW;
        linesShown = (bodyBottom - bodyTop) / LINE;

        List<FeedPayloads.Quest> all = quests.quests();
        FeedPayloads.Quest chosen = find(chosenId);
        if (chosen == null) {
            // First open, or the chosen quest left the book: the tracked quest, else the first.
            chosen = find(quests.tracked());
            if (chosen == null && !all.isEmpty()) chosen = all.getFirst();
            detailScroll = 0;
        }
        // Assigned even when unchanged, so chosenId is null exactly when the book is empty.
        chosenId = chosen == null ? null : chosen.id();

        // Clamps the offset to 0 .. size - shown; mouseScrolled only bounds the low end.
        listScroll = Math.max(0, Math.min(listScroll, all.size() - rowsShown));
        // With 12 quests and 9 rows, an offset of 5 clamps to 3 and rows 3 to 11 get buttons. With
        // fewer quests than rows, the upper bound is negative and max brings it to 0.
        for (int i = listScroll; i < all.size() && i < listScroll + rowsShown; i++)
            addRenderableWidget(new Row(listLeft, bodyTop + (i - listScroll) * ROW, all.get(i)));

        // The details are rewrapped on every init, so a new snapshot or a new page width is
        // reflected; detailScroll then gets the same clamp as the list.
        details = chosen == null ? List.of() : details(chosen);
        detailScroll = Math.max(0, Math.min(detailScroll, details.size() - linesShown));
    }

    /** The chosen quest's page as wrapped lines, so it scrolls line by line. */
    private List<Line> details(FeedPayloads.Quest quest) {
        List<Line> lines = new ArrayList<>();
        // The muted header comes first: the chain (only if non-empty), then giver and turn-in,
        // then the level with its daily mark, then the offer text.
        if (!quest.chain().isEmpty()) add(lines, Component.literal(quest.chain()), Ui.MUTED, null);
        add(lines, Component.literal("From " + quest.giver() + " · turn in to " + quest.turnIn()), Ui.MUTED, null);
        add(lines, Component.literal("Level " + quest.minimumLevel() + "+" + (quest.daily() ? " · Daily" : "")), Ui.MUTED, null);
        for (String offer : quest.offer()) add(lines, Component.literal(offer), Ui.TEXT, null);

        // The objectives divider and heading appear only when the quest has objectives.
        if (!quest.objectives().isEmpty()) {
            lines.add(DIVIDER);
            add(lines, Ui.heading("Objectives"), Ui.GOLD, null);
            for (FeedPayloads.Objective objective : quest.objectives()) {
                // have is clamped so the counter never reads above the total, e.g. 7/5 shows 5/5.
                boolean done = objective.have() >= objective.count();
                String count = Math.min(objective.have(), objective.count()) + "/" + objective.count();
                // Finished objectives are muted, and the counter is attached only to the
                // description's first wrapped line.
                add(lines, Component.literal(objective.description()), done ? Ui.MUTED : Ui.TEXT, count);
                if (!objective.zone().isEmpty()) add(lines, Component.literal("  in " + objective.zone()), Ui.MUTED, null);
            }
        }

        // The rewards section appears when any kind of reward exists; marks count only when
        // positive.
        if (quest.marks() > 0 || !quest.experience().isEmpty() || !quest.items().isEmpty()) {
            lines.add(DIVIDER);
            add(lines, Ui.heading("Rewards"), Ui.GOLD, null);
            if (quest.marks() > 0) add(lines, Component.literal(PelleniaHud.compact(quest.marks()) + " Marks"), Ui.GOLD_LIGHT, null);
            for (FeedPayloads.Reward reward : quest.experience())
                add(lines, Component.literal("+" + PelleniaHud.compact(reward.amount()) + " " + reward.skill() + " XP"), Ui.TEXT, null);
            for (String item : quest.items()) add(lines, Component.literal(item), Ui.TEXT, null);
        }
        return lines;
    }

    /** Wraps text to the page, leaving room for the counter beside its first line. */
    private void add(List<Line> lines, Component text, int colour, String right) {
        // The reserve narrows every wrapped line, not just the first; for example, a 30-wide
        // counter on a 234-wide page wraps the text at 198.
        int reserve = right == null ? 0 : font.width(right) + 6;
        List<FormattedCharSequence> wrapped = font.split(text, pageWidth - reserve);
        // Only index 0 carries the counter, so continuation lines never draw it again.
        for (int i = 0; i < wrapped.size(); i++) lines.add(new Line(wrapped.get(i), colour, i == 0 ? right : null));
    }

    /**
     * The matrix is pushed and popped so the scale does not leak to later drawing; the hover
     * coordinates are divided and rounded the same way canvas() divides clicks.
     */
    @Override public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        g.pose().pushMatrix();
        g.pose().scale(scale, scale);
        super.extractRenderState(g, Math.round(mx / scale), Math.round(my / scale), delta);
        g.pose().popMatrix();
    }

    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Clicks are converted to canvas units before super hands them to the widgets.
        return super.mouseClicked(canvas(event), doubleClick);
    }

    @Override public boolean mouseReleased(MouseButtonEvent event) {
        return super.mouseReleased(canvas(event));
    }

    @Override public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // signum turns any wheel delta into -1, 0 or 1, so one event moves a single notch however
        // large the delta is.
        int step = (int) Math.signum(dy);
        // The left page scrolls the list a row per notch, the right page the details three lines
        // per notch. Scrolling up lowers the offset.
        if (mx / scale < left + panelWidth / 2) {
            // The pointer is compared in canvas units with the panel's middle; a positive dy
            // (scrolling up) takes an offset of 4 to 3.
            listScroll = Math.max(0, listScroll - step);
            // Rebuilding reruns init, which applies the upper bound to the offset.
            rebuildWidgets();
        } else {
            // The details are not rebuilt here, so both ends are clamped at once. With 30 lines,
            // 24 shown and an offset of 5, one notch down gives min(8, 6) = 6.
            detailScroll = Math.max(0, Math.min(detailScroll - 3 * step, details.size() - linesShown));
        }
        // Always reports the scroll as handled, wherever the pointer is.
        return true;
    }

    @Override protected void drawContent(GuiGraphicsExtractor g, int mx, int my, float delta) {
        // The book sprite spans from 26 below the top to 8 past the bottom of the body.
        g.blitSprite(RenderPipelines.GUI_TEXTURED, Ui.BOOK, left + 8, top + 26, panelWidth - 16, bodyBottom + 8 - (top + 26));

        g.text(font, Ui.heading("Quests"), listLeft, top + 36, Ui.GOLD, true);
        String completed = quests.completed() + " completed";
        g.text(font, completed, listLeft + listWidth - font.width(completed), top + 37, Ui.MUTED, false);
        List<FeedPayloads.Quest> all = quests.quests();
        if (all.isEmpty())
            g.textWithWordWrap(font, Component.literal("No quests in your book yet."), listLeft, bodyTop + 4, listWidth, Ui.MUTED);
        // The track height is the rows' total height minus the gap under the last row.
        scrollbar(g, listLeft + listWidth + 4, bodyTop, rowsShown * ROW - 2, listScroll, rowsShown, all.size());

        FeedPayloads.Quest quest = find(chosenId);
        // The right page stays blank when no quest is chosen.
        if (quest == null) return;
        boolean tracked = quest.id().equals(quests.tracked());
        if (tracked) Ui.icon(g, Ui.quest("tracked"), pageLeft, top + 34, 12);
        // A tracked quest gets a 12-wide icon, and its title shifts 16 right; headingFit receives
        // only the width that remains.
        int titleX = pageLeft + (tracked ? 16 : 0);
        Ui.headingFit(g, font, quest.title(), titleX, top + 36, pageLeft + pageWidth - titleX, Ui.GOLD);

        int y = bodyTop;
        // Draws only the lines in view, each LINE below the last. A divider line becomes a 2-tall
        // sprite 4 down, which centres it in its 10-unit slot.
        for (int i = detailScroll; i < details.size() && i < detailScroll + linesShown; i++) {
            Line line = details.get(i);
            if (line.text() == null) {
                g.blitSprite(RenderPipelines.GUI_TEXTURED, Ui.DIVIDER, pageLeft, y + 4, pageWidth, 2);
            } else {
                g.text(font, line.text(), pageLeft, y, line.colour(), false);
                // The counter is right-aligned to the page edge on the same baseline as the text.
                if (line.right() != null)
                    g.text(font, line.right(), pageLeft + pageWidth - font.width(line.right()), y, line.colour(), false);
            }
            y += LINE;
        }
        scrollbar(g, pageLeft + pageWidth + 4, bodyTop, linesShown * LINE, detailScroll, linesShown, details.size());
    }

    /** Track and thumb beside a list that holds more than it shows; nothing otherwise. */
    private void scrollbar(GuiGraphicsExtractor g, int x, int y, int height, int first, int shown, int total) {
        // Returning early when everything fits also keeps total - shown positive for the division
        // below.
        if (total <= shown) return;
        g.blitSprite(RenderPipelines.GUI_TEXTURED, Ui.SCROLL_TRACK, x, y, 6, height);
        // The thumb is proportional to shown/total but at least 10 tall. With a height of 234 and
        // 9 of 12 shown, it is 175 tall, and offset 3 of 3 puts it at y + 59.
        int thumb = Math.max(10, height * shown / total);
        g.blitSprite(RenderPipelines.GUI_TEXTURED, Ui.SCROLL_THUMB, x, y + (height - thumb) * first / (total - shown), 6, thumb);
    }

    /**
     * One quest in the list. Its message is the title, so clicking it by name chooses it; the
     * chosen row wears the active tab.
     */
    private final class Row extends Button {
        /**
         * Held so drawing and clicking refer to the quest by id, not by row position.
         */
        private final FeedPayloads.Quest quest;

        Row(int x, int y, FeedPayloads.Quest quest) {
            // The click handler captures the quest's id, so the choice survives rebuilds and
            // reordering.
            super(x, y, listWidth, ROW - 2, Component.literal(quest.title()), b -> choose(quest.id()), DEFAULT_NARRATION);
            this.quest = quest;
        }

        @Override protected void extractContents(GuiGraphicsExtractor g, int mx, int my, float delta) {
            boolean chosen = quest.id().equals(chosenId);
            // The chosen row draws as the active tab; otherwise the sprite reflects hover or
            // focus.
            g.blitSprite(RenderPipelines.GUI_TEXTURED, chosen ? Ui.TAB : isHoveredOrFocused() ? Ui.TAB_HOVER : Ui.TAB_INACTIVE,
                    getX(), getY(), getWidth(), getHeight());
            if (quest.id().equals(quests.tracked())) Ui.icon(g, Ui.quest("tracked"), getX() + 5, getY() + 6, 12);
            // Level at the right, the daily mark just left of it, the title in what remains.
            String level = "Lv " + quest.minimumLevel();
            // The level text is right-aligned 6 units inside the row, and the daily icon sits 13
            // to its left.
            int levelX = getX() + getWidth() - 6 - font.width(level);
            g.text(font, level, levelX, getY() + 3, Ui.MUTED, false);
            if (quest.daily()) Ui.icon(g, Ui.quest("daily"), levelX - 13, getY() + 2, 10);
            int tx = getX() + 22;
            // The title is clipped to the space between the 22-unit icon gutter and 16 units
            // before the level.
            g.text(font, Ui.fit(font, quest.title(), levelX - 16 - tx), tx, getY() + 3, chosen ? Ui.GOLD_LIGHT : Ui.TEXT, false);
            // The second line shows the chain, or the giver when there is no chain, clipped to the
            // full width past the gutter.
            String under = quest.chain().isEmpty() ? quest.giver() : quest.chain();
            g.text(font, Ui.fit(font, under, getX() + getWidth() - 6 - tx), tx, getY() + 13, Ui.MUTED, false);
        }
    }
}
