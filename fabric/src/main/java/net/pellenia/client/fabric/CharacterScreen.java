/*
 * Shows a read-only character sheet: the player's name, a health/food/armor line, and six
 * equipment tiles laid out two per row. init sizes the frame, works out how many tile rows fit and
 * keeps the current page in range. It adds previous/next buttons that change page and call
 * rebuildWidgets, which runs init again. drawContent reads the rows and page fields on each frame
 * to pick which slots to draw. SLOTS and LABELS are parallel arrays read with the same index.
 */
package net.pellenia.client.fabric;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public final class CharacterScreen extends PelleniaScreen {
    private static final EquipmentSlot[] SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND};
    private static final String[] LABELS = {"Head", "Chest", "Legs", "Feet", "Main hand", "Off hand"};
    private int page;
    private int rows;

    public CharacterScreen(Screen parent) { super("Character Overview", parent); }

    @Override protected void init() {
        frame(460, 280);
        // Rows that fit below the 92 px header, at 42 px per row, clamped to 1..3. If panelHeight
        // is 280: (280-126)/42 = 3 rows and one page. If it is 200: 74/42 = 1 row and three pages.
        rows = Math.max(1, Math.min(3, (panelHeight - 126) / 42));
        // Six slots, two per row: three rows in total.
        int pages = (3 + rows - 1) / rows;
        // Keeps page valid when a rebuild yields fewer pages than before, for example after a
        // resize that lets more rows fit.
        page = Math.min(page, pages - 1);
        if (pages > 1) {
            // The buttons are greyed out at either end, so page stays between 0 and pages-1.
            button(left + panelWidth - 112, top + panelHeight - 30, 44, "<", () -> { page--; rebuildWidgets(); }).active = page > 0;
            button(left + panelWidth - 60, top + panelHeight - 30, 44, ">", () -> { page++; rebuildWidgets(); }).active = page < pages - 1;
        }
    }

    @Override protected void drawContent(GuiGraphicsExtractor g, int mx, int my, float delta) {
        LocalPlayer player = minecraft.player;
        // Without a local player there is nothing to read, so only a hint is drawn.
        if (player == null) {
            g.text(font, "Join Pellenia to view your character.", left + 14, top + 48, Ui.TEXT);
            return;
        }
        g.text(font, fit(player.getName().getString(), panelWidth - 30), left + 14, top + 44, Ui.GOLD);
        String stats = String.format(Locale.ROOT, "Health %.0f/%.0f   Food %d/20   Armor %d", player.getHealth(), player.getMaxHealth(), player.getFoodData().getFoodLevel(), player.getArmorValue());
        g.text(font, fit(stats, panelWidth - 28), left + 14, top + 59, Ui.TEXT);
        g.text(font, "Vanilla equipment - hover for full item details", left + 14, top + 75, 0xFF8E9AAF);
        int tileWidth = (panelWidth - 34) / 2;
        // The second condition stops a partial last page. With rows 2 on page 1, the first index
        // is 4, so only i = 0 and 1 (slots 4 and 5) are drawn.
        for (int i = 0; i < rows * 2 && page * rows * 2 + i < SLOTS.length; i++) {
            int index = page * rows * 2 + i;
            ItemStack stack = player.getItemBySlot(SLOTS[index]);
            // i % 2 picks the column and i / 2 the row within the page. The 42 px row step matches
            // the divisor used in init.
            int x = left + 12 + i % 2 * (tileWidth + 10);
            int y = top + 92 + i / 2 * 42;
            g.fill(x, y, x + tileWidth, y + 36, 0xCC17243B);
            g.text(font, LABELS[index], x + 28, y + 4, 0xFF8E9AAF);
            g.text(font, fit(stack.isEmpty() ? "Empty" : stack.getHoverName().getString(), tileWidth - 32), x + 28, y + 16, Ui.TEXT);
            if (!stack.isEmpty()) {
                g.item(stack, x + 5, y + 10);
                if (stack.isDamageableItem()) {
                    // Durability fraction left. With max 250 and damage 200 it is exactly 0.2 and
                    // uses the theme accent; damage 201 gives 0.196 and turns the bar red.
                    float remaining = (stack.getMaxDamage() - stack.getDamageValue()) / (float) stack.getMaxDamage();
                    g.fill(x + 28, y + 29, x + tileWidth - 6, y + 32, 0xFF283752);
                    g.fill(x + 28, y + 29, x + 28 + Math.round((tileWidth - 34) * remaining), y + 32, remaining < 0.2F ? 0xFFFF8A80 : ClientState.preferences.theme.accent);
                }
                // The item tooltip appears only while the mouse is inside a non-empty tile.
                if (mx >= x && mx < x + tileWidth && my >= y && my < y + 36) g.setTooltipForNextFrame(font, stack, mx, my);
            }
        }
    }
}
