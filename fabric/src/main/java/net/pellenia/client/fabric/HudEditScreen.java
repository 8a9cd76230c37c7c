/*
 * Lets the user rearrange HUD elements with mouse and keyboard, writing each change into the
 * preferences' layout map and visibility flags and persisting through ClientState.save. A click is
 * tested against the widgets, then the panel's title bar, then element bounds from
 * HudElements.bounds, with later elements on top. A left click starts a drag whose position snap
 * adjusts and place stores; the wheel and panel buttons change scale. Selection changes and
 * visibility toggles rebuild the widgets, so init lays out the panel for the current selection.
 * The panel offset is static, so a moved panel keeps its place in later instances.
 */
package net.pellenia.client.fabric;

import java.util.List;

import net.pellenia.client.protocol.ClientPreferences;
import net.pellenia.client.protocol.HudLayout;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * HUD editor: drag, scale and hide HUD elements, with snapping to screen edges,
 * the centre and other elements. The control panel can be moved by its title bar.
 */
public final class HudEditScreen extends Screen
{
    /**
     * Snap radius in pixels: a position within 5 px of a target is pulled onto it. The same value
     * is the Shift step for arrow-key nudges.
     */
    private static final int SNAP = 5;
    /**
     * Gap kept from the screen edges by the edge snap targets.
     */
    private static final int MARGIN = 4;
    private static final int GUIDE = 0xC0F4C76B;
    /**
     * Scale change per wheel notch or button press; scale also rounds results to multiples of
     * this.
     */
    private static final float SCALE_STEP = 0.05F;

    private final Screen parent;

    /**
     * Element shown in the panel. Changing it must rebuild the widgets, as select does, because
     * init adds the scale and visibility row only when it is non-null.
     */
    private HudElements.Element selected;
    /**
     * Element under an active left drag, set on press and cleared on release. grabX and grabY hold
     * the cursor's offset inside it so the element does not jump to the cursor.
     */
    private HudElements.Element dragging;
    private double grabX;
    private double grabY;
    /**
     * Snap guide lines to draw during a drag, or -1 for none.
     */
    private int guideX = -1;
    private int guideY = -1;

    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    /**
     * Offset of the panel from its centred default, kept across rebuilds and new editor instances.
     */
    private static int panelOffsetX;
    private static int panelOffsetY;
    private boolean movingPanel;
    private double panelGrabX;
    private double panelGrabY;

    public HudEditScreen(Screen parent)
    {
        super(Component.literal("Edit HUD layout"));
        this.parent = parent;
    }

    private ClientPreferences prefs() { return ClientState.preferences; }

    /**
     * Runs on every rebuild; the panel is taller when an element is selected, to fit the extra
     * row. With width 400 and zero offset, panelX = 200 - 100 = 100. The clamp keeps the panel on
     * screen, and Math.max(0, ...) keeps the upper bound valid when the screen is narrower than
     * the panel.
     */
    @Override
    protected void init()
    {
        panelW = 200;
        panelH = selected == null ? 62 : 88;
        panelX = Math.clamp(width / 2 - panelW / 2 + panelOffsetX, 0, Math.max(0, width - panelW));
        panelY = Math.clamp(height / 2 - panelH / 2 - 14 + panelOffsetY, 0, Math.max(0, height - panelH));

        // The bottom button row sits 26 px above the panel's lower edge.
        int row = panelY + panelH - 26;
        // Clears every stored layout entry, then shows every element again.
        button(panelX + 6, row, 64, "Reset all", () -> { prefs().layout.clear(); restoreSwitches(); changed(); });
        button(panelX + panelW - 70, row, 64, "Done", this::onClose);

        if(selected != null)
        {
            // Captures the current selection so the button actions keep acting on this element.
            HudElements.Element e = selected;
            int y = panelY + 37;
            // drawPanel centres the scale percentage in the gap between the minus and plus
            // buttons, at panelX + 43.
            button(panelX + 6, y, 18, "-", () -> scale(e, -SCALE_STEP));
            button(panelX + 62, y, 18, "+", () -> scale(e, SCALE_STEP));
            button(panelX + 86, y, 52, e.visible(prefs()) ? "Hide" : "Show", () ->
            {
                e.setVisible(prefs(), !e.visible(prefs()));
                changed();
            });
            button(panelX + 142, y, 52, "Reset", () ->
            {
                // Removes the stored layout entry and then makes the element visible again.
                prefs().layout.remove(e.id());
                e.setVisible(prefs(), true);
                changed();
            });
        }
    }

    /** Panel buttons use the shared Pellenia sprite button. */
    private void button(int x, int y, int w, String label, Runnable action)
    {
        addRenderableWidget(new PelleniaMenuScreen.SpriteButton(x, y, w, 20, Component.literal(label),
            null, 0, false, b -> action.run()));
    }

    private void restoreSwitches()
    {
        for(HudElements.Element e : HudElements.ALL) e.setVisible(prefs(), true);
    }

    /**
     * Saves and rebuilds the widgets so labels such as Hide and Show match the new state.
     */
    private void changed()
    {
        ClientState.save();
        rebuildWidgets();
    }

    /**
     * Adds the step and rounds to the nearest twentieth so float drift cannot accumulate: 1.0 +
     * 0.05 gives 21 after multiplying by 20, so the result is 1.05. It saves without rebuilding,
     * because drawPanel and the tag read the scale each frame.
     */
    private void scale(HudElements.Element e, float step)
    {
        HudLayout layout = e.layout(prefs());
        float next = Math.round((layout.scale() + step) * 20.0F) / 20.0F;
        prefs().layout.put(e.id(), layout.withScale(next));
        ClientState.save();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float frameTime)
    {
        // Darkens the screen and draws faint lines at thirds and brighter centre lines as
        // placement aids.
        g.fill(0, 0, width, height, 0x38000000);
        for(int i = 1; i < 3; i++)
        {
            g.fill(width * i / 3, 0, width * i / 3 + 1, height, 0x18FFFFFF);
            g.fill(0, height * i / 3, width, height * i / 3 + 1, 0x18FFFFFF);
        }
        g.fill(width / 2, 0, width / 2 + 1, height, 0x30FFFFFF);
        g.fill(0, height / 2, width, height / 2 + 1, 0x30FFFFFF);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float frameTime)
    {
        extractBackground(g, mx, my, frameTime);
        ClientPreferences p = prefs();
        // While dragging, the dragged element stays highlighted even if the cursor leaves its
        // bounds.
        HudElements.Element hovered = dragging != null ? dragging : at(mx, my);

        // Elements are drawn in ALL order, then the guides and panel, and the widgets from super
        // last, on top of them.
        for(HudElements.Element e : HudElements.ALL)
        {
            int[] b = HudElements.bounds(e, p, width, height);
            if(e.visible(p)) HudElements.draw(g, minecraft, p, e, true);
            else
            {
                // Hidden is not deleted. The editor still names the element and keeps it re-enableable.
                g.fill(b[0], b[1], b[0] + b[2], b[1] + b[3], 0x70101820);
                String label = e.label() + " (hidden)";
                g.text(font, font.plainSubstrByWidth(label, b[2] - 4), b[0] + 3, b[1] + b[3] / 2 - 4, 0xFF9AA3B5, true);
            }

            boolean focus = e == selected;
            boolean hover = e == hovered;
            // Outline colour precedence: gold when selected, then the hover colour, then blue if
            // visible, else faint white.
            int colour = focus ? Ui.GOLD : hover ? 0xFFE6EEF8 : e.visible(p) ? 0x9077C8F5 : 0x60FFFFFF;
            g.outline(b[0] - 1, b[1] - 1, b[2] + 2, b[3] + 2, colour);

            if(focus || hover)
            {
                // Name and scale tag above the element, or below it near the top edge.
                String tag = e.label() + "  " + Math.round(HudElements.scale(e, p) * 100.0F) + "%";
                // Puts the tag 11 px above the element, or 2 px below it if the tag would start
                // above y = 0.
                int ty = b[1] - 11 >= 0 ? b[1] - 11 : b[1] + b[3] + 2;
                int tw = font.width(tag) + 6;
                int tx = Math.clamp(b[0], 0, Math.max(0, width - tw));
                g.fill(tx, ty, tx + tw, ty + 10, 0xE00D1626);
                g.text(font, tag, tx + 3, ty + 1, focus ? Ui.GOLD : 0xFFE6EEF8, false);
            }
        }

        if(dragging != null)
        {
            if(guideX >= 0) g.fill(guideX, 0, guideX + 1, height, GUIDE);
            if(guideY >= 0) g.fill(0, guideY, width, guideY + 1, GUIDE);
        }
        drawPanel(g);
        super.extractRenderState(g, mx, my, frameTime);
    }

    private void drawPanel(GuiGraphicsExtractor g)
    {
        Ui.inset(g, panelX, panelY, panelW, panelH);
        g.fill(panelX + 3, panelY + 3, panelX + panelW - 3, panelY + 16, 0xFF1C2B42);
        String title = selected == null ? "Edit HUD" : selected.label();
        g.text(font, Ui.heading(font, title, panelW - 30), panelX + 7, panelY + 5, Ui.GOLD, true);
        g.text(font, "\u2261", panelX + panelW - 12, panelY + 5, Ui.MUTED, false);
        PelleniaExtras.small(g, font, "Drag to move \u00b7 Wheel to scale", panelX + 7, panelY + 20, Ui.MUTED);
        PelleniaExtras.small(g, font, "Right-click hides \u00b7 Shift: no snapping", panelX + 7, panelY + 27, Ui.MUTED);

        if(selected != null)
        {
            String scale = Math.round(selected.layout(prefs()).scale() * 100.0F) + "%";
            g.text(font, scale, panelX + 43 - font.width(scale) / 2, panelY + 43, Ui.TEXT, true);
        }
    }

    /**
     * Returns null over the panel so panel clicks never pick an element behind it. Otherwise it
     * scans ALL from last to first, so the element drawn last, which is on top, wins overlaps.
     */
    private HudElements.Element at(double x, double y)
    {
        if(x >= panelX && x < panelX + panelW && y >= panelY && y < panelY + panelH) return null;
        List<HudElements.Element> all = HudElements.ALL;
        for(int i = all.size() - 1; i >= 0; i--)
        {
            int[] b = HudElements.bounds(all.get(i), prefs(), width, height);
            if(x >= b[0] && x < b[0] + b[2] && y >= b[1] && y < b[1] + b[3]) return all.get(i);
        }
        return null;
    }

    /**
     * Rebuilds only on a real change, since rebuilding recreates the panel buttons. Selecting null
     * clears the panel back to its short form.
     */
    private void select(HudElements.Element e)
    {
        if(e == selected) return;
        selected = e;
        rebuildWidgets();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick)
    {
        // Widgets such as the panel buttons get the click first.
        if(super.mouseClicked(event, doubleClick)) return true;

        // The top 17 px of the panel act as a title bar. The grab offset keeps the panel from
        // jumping under the cursor.
        if(event.x() >= panelX && event.x() < panelX + panelW && event.y() >= panelY && event.y() < panelY + 17)
        {
            movingPanel = true;
            panelGrabX = event.x() - panelX;
            panelGrabY = event.y() - panelY;
            return true;
        }

        HudElements.Element e = at(event.x(), event.y());
        // Right-click toggles visibility and selects the element without starting a drag.
        if(event.button() == 1 && e != null)
        {
            e.setVisible(prefs(), !e.visible(prefs()));
            select(e);
            changed();
            return true;
        }
        // Any other click selects what is under the cursor or clears the selection; only button 0
        // starts a drag. Clicks on empty space are not consumed.
        select(e);
        if(e != null && event.button() == 0)
        {
            int[] b = HudElements.bounds(e, prefs(), width, height);
            dragging = e;
            grabX = event.x() - b[0];
            grabY = event.y() - b[1];
        }
        return e != null;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy)
    {
        if(movingPanel)
        {
            int x = (int)Math.round(event.x() - panelGrabX);
            int y = (int)Math.round(event.y() - panelGrabY);
            // Stores the position as an offset from the centred default, the inverse of init's
            // formula, so init's clamping applies when the rebuild places the panel and its
            // buttons.
            panelOffsetX = x - (width / 2 - panelW / 2);
            panelOffsetY = y - (height / 2 - panelH / 2 - 14);
            rebuildWidgets();
            return true;
        }
        if(dragging == null) return super.mouseDragged(event, dx, dy);

        int[] b = HudElements.bounds(dragging, prefs(), width, height);
        int x = (int)Math.round(event.x() - grabX);
        int y = (int)Math.round(event.y() - grabY);
        // Guides reset on every drag event, so holding Shift removes them at once.
        guideX = -1;
        guideY = -1;
        if(!event.hasShiftDown())
        {
            int[] sx = snap(x, b[2], true);
            int[] sy = snap(y, b[3], false);
            x = sx[0]; guideX = sx[1];
            y = sy[0]; guideY = sy[1];
        }
        // Clamping after snapping keeps the element fully on screen even if a snap target lies
        // partly off it.
        x = Math.clamp(x, 0, Math.max(0, width - b[2]));
        y = Math.clamp(y, 0, Math.max(0, height - b[3]));
        place(dragging, x, y, b[2], b[3]);
        return true;
    }

    /** Returns the snapped position and the guide line to draw, or -1 for no guide. */
    private int[] snap(int pos, int size, boolean horizontal)
    {
        // distance starts at SNAP + 1 so only targets within SNAP px can win. The strict
        // comparison keeps the earlier target on a tie.
        int screen = horizontal ? width : height;
        int best = pos;
        int guide = -1;
        int distance = SNAP + 1;
        // Each pair is {position, guide line}: near edge, far edge and centred. With screen 400
        // and size 50, the far target is 346 with its guide at 396, and the centre target is 175
        // with its guide at 200.
        int[][] targets =
        {
            { MARGIN, MARGIN },
            { screen - MARGIN - size, screen - MARGIN },
            { screen / 2 - size / 2, screen / 2 }
        };
        for(int[] t : targets) if(Math.abs(pos - t[0]) < distance) { distance = Math.abs(pos - t[0]); best = t[0]; guide = t[1]; }

        for(HudElements.Element other : HudElements.ALL)
        {
            if(other == dragging) continue;
            int[] o = HudElements.bounds(other, prefs(), width, height);
            int start = horizontal ? o[0] : o[1];
            int end = start + (horizontal ? o[2] : o[3]);
            // Against each other element the targets are: align starts, align ends, sit 2 px after
            // its end, or sit 2 px before its start. The guide marks the shared edge or the 1 px
            // gap.
            int[][] edges =
            {
                { start, start }, { end - size, end }, { end + 2, end + 1 }, { start - size - 2, start - 1 }
            };
            for(int[] t : edges) if(Math.abs(pos - t[0]) < distance) { distance = Math.abs(pos - t[0]); best = t[0]; guide = t[1]; }
        }
        return new int[] { best, distance <= SNAP ? guide : -1 };
    }

    /**
     * Rewrites only the position and size, keeping the element's current scale and visibility. The
     * screen size is passed along to HudLayout.at.
     */
    private void place(HudElements.Element e, int x, int y, int w, int h)
    {
        HudLayout old = e.layout(prefs());
        prefs().layout.put(e.id(), HudLayout.at(x, y, w, h, width, height, old.scale(), old.visible()));
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event)
    {
        if(movingPanel) { movingPanel = false; return true; }
        // Dragging saves once on release; place only updates the in-memory layout during the drag.
        if(dragging != null) { dragging = null; guideX = -1; guideY = -1; ClientState.save(); return true; }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy)
    {
        HudElements.Element e = at(mx, my);
        // When the cursor is over no element, the wheel scales the current selection instead.
        if(e == null) e = selected;
        if(e == null || dy == 0.0) return super.mouseScrolled(mx, my, dx, dy);
        select(e);
        scale(e, dy > 0.0 ? SCALE_STEP : -SCALE_STEP);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event)
    {
        if(selected == null) return super.keyPressed(event);
        // Arrow keys nudge by 1 px, or by SNAP px with Shift, and Delete or Backspace toggles
        // visibility. Other keys, and every key when nothing is selected, go to the default
        // handling.
        int step = event.hasShiftDown() ? SNAP : 1;
        int dx = 0;
        int dy = 0;
        switch(event.key())
        {
            case GLFW.GLFW_KEY_LEFT -> dx = -step;
            case GLFW.GLFW_KEY_RIGHT -> dx = step;
            case GLFW.GLFW_KEY_UP -> dy = -step;
            case GLFW.GLFW_KEY_DOWN -> dy = step;
            case GLFW.GLFW_KEY_DELETE, GLFW.GLFW_KEY_BACKSPACE ->
            {
                selected.setVisible(prefs(), !selected.visible(prefs()));
                changed();
                return true;
            }
            default ->
            {
                return super.keyPressed(event);
            }
        }
        // A nudge clamps to the screen like a drag does, but applies no snapping.
        int[] b = HudElements.bounds(selected, prefs(), width, height);
        place(selected,
            Math.clamp(b[0] + dx, 0, Math.max(0, width - b[2])),
            Math.clamp(b[1] + dy, 0, Math.max(0, height - b[3])),
            b[2], b[3]);
        ClientState.save();
        return true;
    }

    @Override
    public void onClose()
    {
        // Saves again on close, then returns to the screen that opened the editor.
        ClientState.save();
        minecraft.gui.setScreen(parent);
    }

    /**
     * Returns false so the game keeps running while the HUD is being edited.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
