/*
 * Replaces a chest container screen with a custom layout that shows the chest grid without its
 * fully hidden rows, turns a footer row of items into buttons, and draws the player's inventory
 * (the "bag") below them. Clicks and keys become ordinary container inputs, sent through the game
 * mode for the wrapped menu's container id. init works out the layout and a shrink factor from the
 * menu's current contents. tick compares the footer items with a snapshot and rebuilds the widgets
 * when they change. Mouse positions are divided by the scale, so hit tests and drawing share one
 * unscaled canvas.
 */
package net.pellenia.client.fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

public final class StorageMenuScreen extends Screen {
    /**
     * Tooltip style id passed with every tooltip this screen sets.
     */
    private static final Identifier TOOLTIP = Identifier.fromNamespaceAndPath(
            "pellenia_client", "menu");

    /**
     * Pixel sizes of a chest cell and a bag cell, and the height reserved for the bag section in
     * the window height sum.
     */
    private static final int CELL = 22;
    private static final int BAG_CELL = 18;
    private static final int BAG = 96;

    private final ContainerScreen chest;
    private final ChestMenu menu;
    private final int rows;
    /**
     * Index where the player's inventory slots begin in menu.slots, e.g. 54 for a six-row chest.
     */
    private final int chestSlots;
    private final boolean trade;
    private final boolean bank;

    /**
     * Inclusive range of chest rows shown in the grid, after rows made only of hidden cells are
     * trimmed from both ends.
     */
    private int firstRow;
    private int lastRow;
    private int gridRows;
    /**
     * True for chests with at least four rows: their last row becomes footer buttons instead of
     * grid cells.
     */
    private boolean footerRow;
    private float scale = 1;
    private int left;
    private int top;
    private int windowWidth;
    private int windowHeight;
    private int gridX;
    private int gridY;
    private int bagY;
    private List<ItemStack> footerSnapshot = List.of();

    StorageMenuScreen(final ContainerScreen chest, final String kind) {
        super(chest.getTitle());
        this.chest = chest;
        this.menu = chest.getMenu();
        this.rows = menu.getRowCount();
        this.chestSlots = rows * 9;
        this.trade = kind.contains("TradeManager");
        this.bank = kind.contains("Bank");
    }

    private static List<String> lore(final ItemStack item) {
        final ItemLore lore = item.get(DataComponents.LORE);
        if (lore == null) return List.of();
        return lore.lines().stream().map(Component::getString)
                .filter(s -> !s.isBlank()).toList();
    }

    /**
     * Matches any item whose registry path ends in glass_pane, so colored variants count as well.
     */
    private static boolean pane(final ItemStack item) {
        return item.getItem().builtInRegistryHolder().key().identifier()
                .getPath().endsWith("glass_pane");
    }

    private enum Cell { HIDDEN, EMPTY, LOCKED, ITEM }

    /**
     * Checks run in a set order: an empty slot first, then filler, then glass panes by display
     * name. A pane whose stripped name has at most two characters is hidden. Any other pane falls
     * through to ITEM.
     */
    private Cell cell(final int slot) {
        final ItemStack item = menu.slots.get(slot).getItem();
        if (item.isEmpty()) return Cell.EMPTY;
        if (PelleniaMenus.filler(item)) return Cell.HIDDEN;
        if (pane(item)) {
            final String name = item.getHoverName().getString().toLowerCase(Locale.ROOT);
            if (name.startsWith("locked")) return Cell.LOCKED;
            if (name.startsWith("empty")) return Cell.EMPTY;
            if (name.startsWith("not used") || name.strip().length() <= 2)
                return Cell.HIDDEN;
        }
        return Cell.ITEM;
    }

    @Override
    protected void init() {
        footerRow = rows >= 4;
        // Example: with six rows, gridEnd is 5, the grid covers rows 0 to 4, and slots 45 to 53
        // are the footer.
        final int gridEnd = footerRow ? rows - 1 : rows;
        firstRow = 0;
        lastRow = gridEnd - 1;
        while (firstRow < lastRow && rowHidden(firstRow)) firstRow++;
        while (lastRow > firstRow && rowHidden(lastRow)) lastRow--;
        gridRows = lastRow - firstRow + 1;
        final List<Integer> footer = new ArrayList<>();
        if (footerRow) for (int i = chestSlots - 9; i < chestSlots; i++)
            if (cell(i) == Cell.ITEM) footer.add(i);
        // Rounds up to rows of three buttons: seven footer items give (7+2)/3 = 3 rows.
        final int footerRows = (footer.size() + 2) / 3;
        windowWidth = 420;
        // Sums title 30, grid, gap 10, 24 per footer row, 8, bag, 10. Six rows, nothing hidden,
        // four buttons: 30+110+10+48+8+96+10 = 312.
        windowHeight = 30 + gridRows * CELL + 10 + footerRows * 24 + 8 + BAG + 10;
        final int realWidth = minecraft.getWindow().getGuiScaledWidth();
        final int realHeight = minecraft.getWindow().getGuiScaledHeight();
        // Shrink the whole layout when it does not fit the screen.
        scale = Math.min(1, Math.min((float) (realWidth - 8) / windowWidth,
                (float) (realHeight - 8) / windowHeight));
        // The screen size is widened to canvas units, so centring and the background fill still
        // cover the whole window once the pose is scaled.
        width = Math.round(realWidth / scale);
        height = Math.round(realHeight / scale);
        left = (width - windowWidth) / 2;
        top = (height - windowHeight) / 2;
        gridX = left + (windowWidth - 9 * CELL) / 2;
        gridY = top + 30;
        final int footerY = gridY + gridRows * CELL + 10;
        // Three buttons per row inside 14-pixel margins with 6-pixel gaps: (420-40)/3 = 126 pixels
        // each.
        final int buttonWidth = (windowWidth - 28 - 12) / 3;
        for (int k = 0; k < footer.size(); k++) {
            final int slot = footer.get(k);
            addRenderableWidget(new FooterButton(slot,
                    left + 14 + (k % 3) * (buttonWidth + 6),
                    footerY + (k / 3) * 24, buttonWidth));
        }
        bagY = footerY + footerRows * 24 + 14;
        addRenderableWidget(new PelleniaMenuScreen.SpriteButton(
                left + windowWidth - 110, top + windowHeight - 28, 96, 20,
                Component.literal("Classic view"), null, 0, false, b -> classic()));
        // Taken after the buttons are built, so tick compares against the state the buttons were
        // laid out from.
        footerSnapshot = footerItems();
    }

    /**
     * True only when all nine cells of the row are HIDDEN.
     */
    private boolean rowHidden(final int row) {
        for (int c = 0; c < 9; c++)
            if (cell(row * 9 + c) != Cell.HIDDEN) return false;
        return true;
    }

    /**
     * Copies each footer stack so the snapshot does not follow later slot changes. The list is
     * empty when there is no footer row.
     */
    private List<ItemStack> footerItems() {
        final ArrayList<ItemStack> items = new ArrayList<>();
        if (footerRow) for (int i = chestSlots - 9; i < chestSlots; i++)
            items.add(menu.slots.get(i).getItem().copy());
        return items;
    }

    @Override
    public void tick() {
        super.tick();
        // Compares only while this menu is still the player's open container.
        if (minecraft.player == null || minecraft.player.containerMenu == menu) {
            final List<ItemStack> now = footerItems();
            // A mismatch, or a snapshot shorter than the current list, calls rebuildWidgets, which
            // runs init again and so recomputes the layout and the snapshot.
            for (int i = 0; i < now.size(); i++)
                if (i >= footerSnapshot.size() || !ItemStack.matches(now.get(i),
                        footerSnapshot.get(i))) {
                    rebuildWidgets();
                    return;
                }
        }
    }

    /**
     * Expects canvas coordinates. Example: firstRow 1 with x at gridX+45 and y at gridY+23 gives
     * (1+1)*9+2 = slot 20. Bag rows map to chestSlots+0..26, and the hotbar row, below a 4-pixel
     * gap, to chestSlots+27..35. The gap itself and anything outside give -1.
     */
    private int slotAt(final double mx, final double my) {
        final int x = (int) Math.floor(mx), y = (int) Math.floor(my);
        if (x >= gridX && x < gridX + 9 * CELL
                && y >= gridY && y < gridY + gridRows * CELL) {
            final int slot = (firstRow + (y - gridY) / CELL) * 9 + (x - gridX) / CELL;
            return cell(slot) == Cell.HIDDEN ? -1 : slot;
        }
        final int bx = bagX();
        if (x >= bx && x < bx + 9 * BAG_CELL) {
            final int column = (x - bx) / BAG_CELL, dy = y - bagY;
            if (dy >= 0 && dy < 3 * BAG_CELL) return chestSlots + (dy / BAG_CELL) * 9 + column;
            if (dy >= 3 * BAG_CELL + 4 && dy < 3 * BAG_CELL + 4 + BAG_CELL)
                return chestSlots + 27 + column;
        }
        return -1;
    }

    private int bagX() { return left + 20; }

    /**
     * Drops the input silently when there is no player or game mode, when the menu is no longer
     * open, or when PelleniaMenus.locked reports the slot as locked.
     */
    private void send(final int slot, final int button, final ContainerInput input) {
        if (minecraft.player == null || minecraft.gameMode == null
                || minecraft.player.containerMenu != menu
                || PelleniaMenus.locked(menu.slots.get(slot))) return;
        minecraft.gameMode.handleContainerInput(menu.containerId, slot, button, input,
                minecraft.player);
    }

    // Maps screen coordinates onto the scaled canvas.
    private MouseButtonEvent canvas(final MouseButtonEvent e) {
        // Example: at scale 0.5, a click at x 100 lands at canvas x 200.
        return new MouseButtonEvent(e.x() / scale, e.y() / scale, e.buttonInfo());
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent e, final boolean twice) {
        final MouseButtonEvent c = canvas(e);
        // Widgets get the click first, so the footer and Classic view buttons take it before slot
        // handling.
        if (super.mouseClicked(c, twice)) return true;
        final int slot = slotAt(c.x(), c.y());
        // Only left and right buttons act on slots.
        if (slot < 0 || (c.button() != 0 && c.button() != 1)) return false;
        // A double left-click while holding a stack, without shift, sends PICKUP_ALL. Shift sends
        // QUICK_MOVE with the pressed button. Anything else is a plain PICKUP.
        if (twice && c.button() == 0 && !menu.getCarried().isEmpty() && !c.hasShiftDown())
            send(slot, 0, ContainerInput.PICKUP_ALL);
        else send(slot, c.button(), c.hasShiftDown() ? ContainerInput.QUICK_MOVE
                : ContainerInput.PICKUP);
        return true;
    }

    @Override
    public boolean mouseReleased(final MouseButtonEvent e) {
        return super.mouseReleased(canvas(e));
    }

    @Override
    public boolean mouseDragged(final MouseButtonEvent e, final double dx, final double dy) {
        // Drag deltas are scaled too, so widgets see them in canvas units.
        return super.mouseDragged(canvas(e), dx / scale, dy / scale);
    }

    /**
     * Key events carry no position, so the cursor is read from the mouse handler and divided by
     * the scale.
     */
    private double mouseX() { return minecraft.mouseHandler.getScaledXPos(
            minecraft.getWindow()) / scale; }

    private double mouseY() { return minecraft.mouseHandler.getScaledYPos(
            minecraft.getWindow()) / scale; }

    @Override
    public boolean keyPressed(final KeyEvent e) {
        final int slot = slotAt(mouseX(), mouseY());
        // The key codes for 1 to 9 are consecutive, so the difference is hotbar index 0 to 8, sent
        // as the SWAP button.
        if (slot >= 0 && e.key() >= InputConstants.KEY_1 && e.key() <= InputConstants.KEY_9) {
            send(slot, e.key() - InputConstants.KEY_1, ContainerInput.SWAP);
            return true;
        }
        if (slot >= 0 && minecraft.options.keyDrop.matches(e)) {
            // Sends button 1 for THROW when Control is held and button 0 otherwise.
            send(slot, e.hasControlDown() ? 1 : 0, ContainerInput.THROW);
            return true;
        }
        // Lock toggling applies only to bag slots, never to chest slots.
        if (slot >= 0 && e.key() == InputConstants.KEY_L && slot >= chestSlots) {
            PelleniaMenus.toggleLock(menu.slots.get(slot));
            return true;
        }
        if (minecraft.options.keyInventory.matches(e)) {
            onClose();
            return true;
        }
        return super.keyPressed(e);
    }

    private void classic() {
        // Records the wrapped screen in CLASSIC, then shows it again over the same menu.
        PelleniaMenus.CLASSIC.put(chest, true);
        minecraft.gui.setScreen(chest);
    }

    @Override
    public void onClose() {
        // Closing goes through the player's closeContainer when there is a player; otherwise the
        // plain screen close runs.
        if (minecraft.player != null) minecraft.player.closeContainer();
        else super.onClose();
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void extractBackground(final GuiGraphicsExtractor g, final int mx, final int my,
            final float delta) {
        // width and height are already in canvas units, so the dim covers the full window after
        // scaling.
        g.fill(0, 0, width, height, 0x90000000);
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor g, final int mouseX, final int mouseY,
            final float delta) {
        // Everything up to popMatrix is drawn scaled, including widgets, the carried item and
        // tooltip positions.
        g.pose().pushMatrix();
        g.pose().scale(scale, scale);
        final int mx = Math.round(mouseX / scale), my = Math.round(mouseY / scale);
        Ui.window(g, left, top, windowWidth, windowHeight);
        Ui.windowTitle(g, font, title.getString(), left, top, windowWidth, 0);
        final int hovered = slotAt(mx, my);
        Ui.inset(g, gridX - 6, gridY - 6, 9 * CELL + 12, gridRows * CELL + 12);
        if (trade) {
            // Places the 2-pixel line at the middle of the fifth column, gridX + 99.
            final int seam = gridX + 4 * CELL + CELL / 2;
            g.fill(seam - 1, gridY + 2, seam + 1, gridY + gridRows * CELL - 2, 0x80F4C76B);
        }
        for (int r = firstRow; r <= lastRow; r++)
            for (int c = 0; c < 9; c++) {
                final int slot = r * 9 + c;
                drawCell(g, slot, gridX + c * CELL, gridY + (r - firstRow) * CELL, CELL,
                        slot == hovered);
            }
        drawBag(g, hovered);
        // Widgets are drawn after the grid and bag, so they sit on top of them.
        super.extractRenderState(g, mx, my, delta);
        final ItemStack carried = menu.getCarried();
        // The carried stack is centred on the cursor. Tooltips appear only when nothing is
        // carried.
        if (!carried.isEmpty()) {
            g.item(carried, mx - 8, my - 8);
            g.itemDecorations(font, carried, mx - 8, my - 8);
        } else if (hovered >= 0) {
            final ItemStack item = menu.slots.get(hovered).getItem();
            if (!item.isEmpty()) g.setTooltipForNextFrame(font,
                    Screen.getTooltipFromItem(minecraft, item), item.getTooltipImage(),
                    mx, my, TOOLTIP);
        }
        g.pose().popMatrix();
    }

    /**
     * Hidden cells draw nothing. Locked cells get a dark overlay and a padlock but no item. Item
     * cells draw the rarity frame first when the preference is on, then the item, then any lock
     * badge.
     */
    private void drawCell(final GuiGraphicsExtractor g, final int slot, final int x, final int y,
            final int size, final boolean hover) {
        final Cell kind = cell(slot);
        if (kind == Cell.HIDDEN) return;
        g.blitSprite(RenderPipelines.GUI_TEXTURED, hover ? Ui.SLOT_HOVER : Ui.SLOT,
                x, y, size, size);
        // Centres a 16-pixel item: the inset is 3 in a chest cell and 1 in a bag cell.
        final int inset = (size - 16) / 2;
        if (kind == Cell.LOCKED) {
            g.fill(x + 2, y + 2, x + size - 2, y + size - 2, 0x900D1A2B);
            Ui.icon(g, Ui.control("padlock_closed"), x + inset + 1, y + inset + 1, 14);
            return;
        }
        if (kind == Cell.EMPTY) return;
        final ItemStack item = menu.slots.get(slot).getItem();
        final String rarity = PelleniaMenus.rarityName(item);
        if (rarity != null && ClientState.preferences.rarity)
            Ui.icon(g, Ui.rarity(rarity), x, y, size);
        g.item(item, x + inset, y + inset);
        g.itemDecorations(font, item, x + inset, y + inset);
        if (PelleniaMenus.locked(menu.slots.get(slot)))
            PelleniaMenus.lockBadge(g, x + inset, y + inset);
    }

    /**
     * Draws slots chestSlots+0 to chestSlots+35: 27 in three rows, then the hotbar row below a
     * gap, where the selected hotbar slot is outlined in gold.
     */
    private void drawBag(final GuiGraphicsExtractor g, final int hovered) {
        final int x0 = bagX(), y0 = bagY;
        Ui.inset(g, x0 - 6, y0 - 8, 9 * BAG_CELL + 12, 3 * BAG_CELL + 4 + BAG_CELL + 12);
        final int held = minecraft.player == null ? -1
                : minecraft.player.getInventory().getSelectedSlot();
        for (int k = 0; k < 36; k++) {
            final int x = x0 + (k % 9) * BAG_CELL;
            final int y = k < 27 ? y0 + (k / 9) * BAG_CELL : y0 + 3 * BAG_CELL + 4;
            final int slot = chestSlots + k;
            drawCell(g, slot, x, y, BAG_CELL, slot == hovered);
            if (k >= 27 && k - 27 == held)
                g.outline(x, y, BAG_CELL, BAG_CELL, Ui.GOLD);
        }
        // The help column starts right of the bag. Since bagX is left+20, tx is left+198 and tw is
        // 420-14-198 = 208.
        final int tx = x0 + 9 * BAG_CELL + 16, tw = left + windowWidth - 14 - tx;
        g.text(font, Ui.heading("Your bag"), tx, y0 - 4, Ui.GOLD, true);
        final List<String> help = new ArrayList<>();
        // When the kind names both, the bank text takes precedence over the trade text.
        if (bank) {
            help.add("Click or shift-click to store.");
            help.add("Locked cells open with Marks.");
        } else if (trade) {
            help.add("Click a stack to offer it.");
            help.add("Any change clears both confirms.");
        } else {
            help.add("Shift-click moves a stack across.");
        }
        help.add("Keys 1–9 swap with your hotbar.");
        help.add("L locks a bag slot.");
        int y = y0 + 10;
        for (final String line : help) {
            // Each help line is wrapped to tw, and each wrapped line takes 10 pixels.
            for (final FormattedCharSequence wrapped : font.split(Component.literal(line), tw)) {
                g.text(font, wrapped, tx, y, Ui.MUTED, false);
                y += 10;
            }
        }
    }

    /**
     * The button is bound to one footer slot and reads that slot's item every frame, so its name
     * and icon stay current between rebuilds.
     */
    private final class FooterButton extends Button {
        private final int slot;

        FooterButton(final int slot, final int x, final int y, final int w) {
            super(x, y, w, 20, menu.slots.get(slot).getItem().getHoverName(),
                    b -> {}, DEFAULT_NARRATION);
            this.slot = slot;
        }

        @Override
        public void onPress(final InputWithModifiers input) {
            // Keyboard activation sends a left-button input.
            StorageMenuScreen.this.send(slot, 0, input.hasShiftDown()
                    ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP);
        }

        @Override
        protected boolean isValidClickButton(final MouseButtonInfo button) {
            // Lets right clicks reach onClick as well as left clicks.
            return button.button() == 0 || button.button() == 1;
        }

        @Override
        public void onClick(final MouseButtonEvent e, final boolean twice) {
            StorageMenuScreen.this.send(slot, e.button(), e.hasShiftDown()
                    ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP);
        }

        @Override
        protected void extractContents(final GuiGraphicsExtractor g, final int mx, final int my,
                final float delta) {
            final ItemStack item = menu.slots.get(slot).getItem();
            final boolean focus = isHovered();
            final String name = item.getHoverName().getString();
            final String lower = name.toLowerCase(Locale.ROOT);
            // A button counts as done when a lore line starts with "Any change" or the name ends
            // in "confirmed". Done buttons get green outline and text.
            final boolean done = lore(item).stream().anyMatch(l -> l.startsWith("Any change"))
                    || lower.endsWith("confirmed");
            g.blitSprite(RenderPipelines.GUI_TEXTURED, Ui.BUTTON.get(true, focus),
                    getX(), getY(), getWidth(), getHeight());
            if (done) g.outline(getX(), getY(), getWidth(), getHeight(), 0xFF70DB9B);
            // Names mentioning close or starting with cancel, back, previous or next get a control
            // icon. Any other name draws the item itself at 0.875 scale, which is 14 pixels.
            final Identifier icon = lower.contains("close") || lower.startsWith("cancel")
                    ? Ui.control("close") : lower.startsWith("← back") || lower.equals("back")
                    ? Ui.control("back") : lower.contains("previous") ? Ui.control("page_left")
                    : lower.contains("next") ? Ui.control("page_right") : null;
            // Arrows are stripped, any back label reads "Back", and the text is trimmed to leave
            // 26 pixels for the icon and padding. The icon and text are centred as one
            // 16+text-wide block.
            String label = name.replace("←", "").replace("→", "").strip();
            if (label.toLowerCase(Locale.ROOT).startsWith("back")) label = "Back";
            label = font.plainSubstrByWidth(label, getWidth() - 26);
            final int total = 16 + font.width(label);
            final int x = getX() + (getWidth() - total) / 2;
            if (icon != null) Ui.icon(g, icon, x, getY() + 3, 14);
            else {
                g.pose().pushMatrix();
                g.pose().translate(x, getY() + 3);
                g.pose().scale(0.875f, 0.875f);
                g.item(item, 0, 0);
                g.pose().popMatrix();
            }
            g.text(font, label, x + 16, getY() + 6,
                    done ? 0xFF70DB9B : focus ? Ui.GOLD_LIGHT : Ui.TEXT, true);
            // Shows the item tooltip only while hovered with nothing on the cursor.
            if (focus && menu.getCarried().isEmpty())
                g.setTooltipForNextFrame(font, Screen.getTooltipFromItem(minecraft, item),
                        item.getTooltipImage(), mx, my, TOOLTIP);
        }
    }
}
