/*
 * Gives server chest menus Pellenia's chrome and, where enabled, swaps them for custom screens. A
 * companion payload reaches tagged, which either marks the already-open container screen with a
 * matching title or parks its title and kind as a single pending entry. opened then matches the
 * next container screen against that entry for up to three seconds. mark records the screen in
 * SKINNED and may schedule its replacement by StorageMenuScreen or NativeMenuScreen. The remaining
 * static helpers draw the panel, slot cells, lock badges and navigation buttons, and decide
 * filler, rarity, icons, search hiding and slot locks. The screen-keyed weak maps, the pending
 * fields and ClientState.preferences are shared by all of them.
 */
package net.pellenia.client.fabric;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

/** Menu-shell chrome around Pellenia's existing chest-based plugin GUIs. */
public final class PelleniaMenus {
    private PelleniaMenus() {}

    private static final Identifier PANEL = sprite("menu/panel");
    private static final Identifier BUTTON = sprite("menu/button");
    private static final int GOLD = 0xFFF4C76B;
    private static final int TILE = 0xFF1A2A44;
    private static final int TILE_EDGE = 0xFF31435F;
    private static final int SHADE = 0xFF0D1A2B;

    /**
     * Builds a sprite id in the pellenia_client namespace, so "menu/panel" becomes
     * pellenia_client:menu/panel.
     */
    private static Identifier sprite(String path) {
        return Identifier.fromNamespaceAndPath("pellenia_client", path);
    }

    // Server companion packet → the matching vanilla container screen is about to open.
    private static final long PENDING_NANOS = 3_000_000_000L;
    /**
     * Used as a set, since the Boolean value is never read. Weak keys let closed screens drop out
     * without explicit removal, and the synchronized wrapper serializes each map call.
     */
    private static final Map<Screen, Boolean> SKINNED =
            Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Null means nothing is pending. Only one entry is held, so a newer tag overwrites an older
     * one that has not been matched yet.
     */
    private static String pendingTitle;
    private static String pendingKind;
    private static long pendingAt;

    /** Screens that keep the classic look and are never replaced by a native menu. */
    static final Map<Screen, Boolean> CLASSIC =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Titles are compared as exact plain strings, so formatting differences are ignored but any
     * text difference prevents a match.
     */
    static void tagged(Minecraft mc, MenuPayload menu) {
        // If the matching screen is already open, mark it now; otherwise wait briefly for it to open.
        if (mc.gui.screen() instanceof ContainerScreen open
                && open.getTitle().getString().equals(menu.title())) {
            mark(mc, open, menu.kind());
        } else {
            // Pending state is recorded for opened to pick up; pendingAt starts the three-second
            // window.
            pendingTitle = menu.title();
            pendingKind = menu.kind();
            pendingAt = System.nanoTime();
        }
    }

    /**
     * Non-container screens leave the pending entry untouched. A container screen with a different
     * title also keeps it, so a later screen can still match inside the window.
     */
    static void opened(Screen screen) {
        if (!(screen instanceof ContainerScreen chest) || pendingTitle == null) return;
        // Example: tagged at t and opened at t + 3.5 s gives 3.5e9 ns, which exceeds 3e9, so the
        // entry is dropped without marking.
        if (System.nanoTime() - pendingAt > PENDING_NANOS) {
            pendingTitle = null;
            return;
        }
        if (screen.getTitle().getString().equals(pendingTitle)) {
            mark(Minecraft.getInstance(), chest, pendingKind);
            // Cleared after a match, so one payload marks at most one screen.
            pendingTitle = null;
        }
    }

    /** Companion kinds that keep the plain server menu; they still get the Pellenia panel. */
    private static final List<String> SLOT_MENUS =
            List.of("RecipeStudio", "StudioUi", "ContentEditor", "StaffManager");

    /** Companion kinds whose slots hold stored/inventory items — they get the dedicated storage
     *  menu. The rest use the native menu screen. */
    private static final List<String> STORAGE_MENUS =
            List.of("BankService", "BankHolder", "TradeManager", "CharacterEquipmentService", "RunLoot");

    /** Re-skins in place; when the native redesign is enabled this replaces the generic look
     *  with the storage or native menu variant for the companion kind. */
    private static void mark(Minecraft mc, ContainerScreen screen, String kind) {
        // Recorded before the classic and preference checks, so classic screens and screens with
        // native menus switched off still count as skinned and keep the chrome.
        SKINNED.put(screen, true);
        if (CLASSIC.containsKey(screen)) return;
        if (!ClientState.preferences.nativeMenus) return;
        // kind::contains is a substring test: a kind such as "BankServiceMenu" matches
        // "BankService". Storage kinds are checked before SLOT_MENUS, so a kind containing names
        // from both lists gets the storage menu.
        if (STORAGE_MENUS.stream().anyMatch(kind::contains)) {
            // Deferred to the client thread. The identity check skips the swap if the player has
            // closed or replaced the screen in the meantime.
            mc.execute(() -> { if (mc.gui.screen() == screen) mc.gui.setScreen(new StorageMenuScreen(screen, kind)); });
            return;
        }
        // Slot-menu kinds stop here and keep the skinned vanilla screen.
        if (SLOT_MENUS.stream().anyMatch(kind::contains)) return;
        mc.execute(() -> { if (mc.gui.screen() == screen) mc.gui.setScreen(new NativeMenuScreen(screen, kind)); });
    }

    /** Container screens currently wearing the Pellenia chrome. */
    public static boolean skinned(Object screen) {
        // False for null or any non-Screen object.
        return screen instanceof Screen s && SKINNED.containsKey(s);
    }

    /** Unnamed glass panes are filler chrome. */
    public static boolean filler(ItemStack item) {
        if (item.isEmpty()) return false;
        // Only the registry path is checked, so "light_gray_stained_glass_pane" qualifies whatever
        // its namespace.
        String id = item.getItem().builtInRegistryHolder().key().identifier().getPath();
        // The hover name must be blank. A pane that keeps its default item name is not filler;
        // only panes renamed to empty or whitespace text are.
        return id.endsWith("glass_pane") && item.getHoverName().getString().isBlank();
    }

    /** Maps an arrow or barrier control in a chest layout to Pellenia's navigation glyph, or null. */
    public static Identifier navigation(ItemStack item) {
        // Matching is case-insensitive on the display name. A barrier maps only to close, and an
        // arrow maps to page or back controls.
        if (!item.is(Items.ARROW) && !item.is(Items.BARRIER)) return null;
        String name = item.getHoverName().getString().toLowerCase(Locale.ROOT);
        if (item.is(Items.BARRIER)) return name.contains("close") ? Ui.control("close") : null;
        if (name.contains("previous page")) return Ui.control("page_left");
        if (name.contains("next page")) return Ui.control("page_right");
        // "« Previous Page" becomes page_left through contains, but back needs a name starting
        // with "back" or "← back", or exactly "cancel".
        if (name.startsWith("← back") || name.startsWith("back") || name.equals("cancel"))
            return Ui.control("back");
        return null;
    }

    /** Replaces the plain chest backdrop with a deep titled panel. Player inventory slots and
     *  occupied menu slots stay on small raised cells. */
    public static void background(GuiGraphicsExtractor g, ContainerScreen screen,
                                  int left, int top, int width, int height) {
        Font font = Minecraft.getInstance().font;
        // Grows the window 6 px left and right, 8 px above and 6 px below the container area
        // (height + 14 - 8).
        Ui.window(g, left - 6, top - 8, width + 12, height + 14);
        // Sentinel meaning no active player-inventory slot was found, so no divider is drawn.
        int dividerY = Integer.MAX_VALUE;
        for (var slot : screen.getMenu().slots) {
            if (!slot.isActive()) continue;
            boolean player = slot.container instanceof Inventory;
            // Keeps the topmost player slot. Example: a slot at y = 84 gives dividerY = top + 70,
            // with the rule at top + 74 and the label at top + 77.
            if (player) dividerY = Math.min(dividerY, top + slot.y - 14);
            // Player slots always get a cell. Menu slots get one only when they hold a non-filler
            // item, so empty and filler menu slots show the bare panel.
            if (player || (!slot.getItem().isEmpty() && !filler(slot.getItem())))
                g.blitSprite(RenderPipelines.GUI_TEXTURED, Ui.SLOT,
                        left + slot.x - 1, top + slot.y - 1, 18, 18);
        }
        if (dividerY != Integer.MAX_VALUE) {
            g.fill(left + 8, dividerY + 4, left + width - 8, dividerY + 5, 0x804A5A75);
            g.text(font, "Your pack", left + 8, dividerY + 7, 0xFF8E9AAF, false);
        }
        Ui.windowTitle(g, font, screen.getTitle().getString(), left - 6, top - 8, width + 12, 0);
    }

    /** Rarity names as they appear in lore, with their display colours. */
    private static final String[] RARITIES = {
        "RELIC", "MYTHIC", "LEGENDARY", "EPIC", "RARE", "UNCOMMON", "COMMON"
    };
    /**
     * Parallel to RARITIES, same order and length: index i of one names index i of the other.
     */
    private static final int[] RARITY_COLOURS = {
        0x3FD7C9, 0xE0405A, 0xF4B13A, 0xB061FF, 0x4A8CFF, 0x55D46A, 0x9AA3B5
    };

    /** The lowercase rarity name matching an item's rarity colour, or null. */
    public static String rarityName(ItemStack item) {
        // rarityColour returns 0 for common items, which matches no entry, so common items give
        // null rather than "common".
        int colour = rarityColour(item);
        for (int i = 0; i < RARITY_COLOURS.length; i++)
            if (colour == RARITY_COLOURS[i]) return RARITIES[i].toLowerCase(Locale.ROOT);
        return null;
    }

    /** The rarity colour named by an upper-case lore line, or 0 (also for common items). Items
     *  whose lore contains a "click to" hint are actions, not catalogue entries, and get 0. */
    public static int rarityColour(ItemStack item) {
        // Empty and filler stacks never carry a rarity.
        if (item.isEmpty() || filler(item)) return 0;
        ItemLore lore =
                item.get(DataComponents.LORE);
        if (lore == null) return 0;
        for (Component line : lore.lines()) {
            String plain = line.getString().toLowerCase(Locale.ROOT);
            // A "click to" hint on any lore line rules the item out, even if another line names a
            // rarity.
            if (plain.contains("click to")) return 0;
        }
        for (Component line : lore.lines()) {
            String plain = line.getString().strip();
            // Only fully upper-case lines qualify, so "Epic blade" is skipped while "EPIC BLADE"
            // passes.
            if (plain.isEmpty() || !plain.equals(plain.toUpperCase(Locale.ROOT))) continue;
            // The first qualifying line decides. "LEGENDARY SWORD" matches index 2 through the
            // trailing-space prefix and returns 0xF4B13A, while COMMON, the last index, returns 0.
            for (int i = 0; i < RARITIES.length; i++)
                if (plain.equals(RARITIES[i]) || plain.startsWith(RARITIES[i] + " "))
                    return i == RARITIES.length - 1 ? 0 : RARITY_COLOURS[i];
        }
        return 0;
    }

    /** Menu title keywords → icon sprite. Matching is first-hit, so more specific words come first. */
    private static final String[][] MENU_ICONS = {
        {"workshop", "skills/smithing"}, {"forge", "skills/smithing"},
        {"auction", "menu_icons/trade"}, {"shop", "menu_icons/trade"}, {"market", "menu_icons/trade"},
        {"trade", "menu_icons/trade"}, {"merchant", "menu_icons/trade"}, {"store", "menu_icons/trade"},
        {"bank", "menu_icons/bank"}, {"vault", "menu_icons/bank"},
        {"island", "menu_icons/island"}, {"homestead", "menu_icons/island"},
        {"friend", "menu_icons/friends"}, {"party", "menu_icons/party"},
        {"community", "menu_icons/party"}, {"social", "menu_icons/party"}, {"guild", "menu_icons/party"},
        {"setting", "menu_icons/settings"}, {"appearance", "menu_icons/settings"},
        {"tutorial", "menu_icons/help"}, {"help", "menu_icons/help"}, {"guide", "menu_icons/help"},
        {"quest", "menu_icons/quests"}, {"journal", "menu_icons/quests"},
        {"achievement", "menu_icons/achievements"}, {"milestone", "menu_icons/achievements"},
        {"leaderboard", "menu_icons/leaderboards"}, {"ranking", "menu_icons/leaderboards"},
        {"expedition", "menu_icons/expeditions"}, {"dungeon", "menu_icons/expeditions"},
        {"travel", "menu_icons/travel"}, {"flight", "menu_icons/travel"}, {"warp", "menu_icons/travel"},
        {"pellenia", "menu_icons/travel"}, {"cosmetic", "menu_icons/cosmetics"}, {"title", "menu_icons/cosmetics"}, {"wardrobe", "menu_icons/cosmetics"},
        {"mail", "menu_icons/mail"},
        {"character", "menu_icons/character"}, {"profile", "menu_icons/character"},
        {"equipment", "menu_icons/character"}, {"gear", "menu_icons/character"},
        {"adventure", "menu_icons/map"}, {"campaign", "menu_icons/map"}, {"map", "menu_icons/map"},
        {"waypoint", "menu_icons/map"},
        {"alchem", "skills/alchemy"}, {"brew", "skills/alchemy"},
        {"cook", "skills/cooking"}, {"kitchen", "skills/cooking"},
        {"fish", "skills/fishing"}, {"excavat", "skills/excavation"}, {"dig", "skills/excavation"},
        {"mining", "skills/mining"}, {"farm", "skills/farming"}, {"forest", "skills/forestry"},
        {"hunt", "skills/hunting"}, {"enchant", "skills/enchanting"}, {"build", "skills/building"},
        {"smith", "skills/smithing"}, {"craft", "skills/smithing"}, {"repair", "skills/smithing"},
        {"skill", "skills/adventurer"}, {"talent", "skills/adventurer"}, {"adventurer", "skills/adventurer"}};

    /**
     * First substring hit wins, so "Guild Bank" gets the bank icon, because "bank" is listed
     * before "guild". Returns null when no keyword occurs.
     */
    public static Identifier menuIcon(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String[] entry : MENU_ICONS)
            if (lower.contains(entry[0]))
                return Ui.sprite(entry[1]);
        return null;
    }

    // ---- Search: name/lore filter for chest menus ----

    /** One search box per container screen. */
    private static final Map<Screen, EditBox> SEARCH =
            Collections.synchronizedMap(new WeakHashMap<>());

    static void addSearch(ContainerScreen screen, int left, int top, int width) {
        Font font = Minecraft.getInstance().font;
        // Sits above the panel's right side, 96 px in from the right edge and 27 px above the top,
        // as a 74 by 12 text field.
        EditBox box = new EditBox(font, left + width - 96, top - 27, 74, 12,
                Component.literal("Search")) {
            @Override
            public void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
                // The frame sprite reaches 24 px left of and 5 px above the text, 104 by 20 for
                // the default width, and turns to the focused variant while typing.
                g.blitSprite(RenderPipelines.GUI_TEXTURED,
                        isFocused() ? Ui.SEARCH_FOCUSED : Ui.SEARCH, getX() - 24, getY() - 5,
                        getWidth() + 30, 20);
                super.extractWidgetRenderState(g, mouseX, mouseY, delta);
            }
        };
        // The sprite supplies the frame, so the vanilla border is turned off.
        box.setBordered(false);
        box.setTextColor(Ui.TEXT);
        box.setHint(Component.literal("Search…").withColor(0xFF8E9AAF));
        box.setMaxLength(40);
        // Adding to the screen's widget list makes the screen draw it and route input to it. The
        // SEARCH entry lets hiddenBySearch find it again.
        Screens.getWidgets(screen).add(box);
        SEARCH.put(screen, box);
    }

    /** The screen's search box, or null. */
    public static EditBox search(Object screen) {
        // Null for non-screens and for screens that never had a box added.
        return screen instanceof Screen s ? SEARCH.get(s) : null;
    }

    public static boolean hiddenBySearch(Object screen, ItemStack item) {
        EditBox box = search(screen);
        // An empty or whitespace-only query hides nothing.
        if (box == null || box.getValue().isBlank()) return false;
        // Once a query is active, empty and filler slots are hidden so only candidate items stay
        // visible.
        if (item.isEmpty() || filler(item)) return true;
        // Surrounding spaces are stripped, so "  sword " searches for "sword". The name is checked
        // first, then each lore line, all case-insensitively.
        String query = box.getValue().toLowerCase(Locale.ROOT).strip();
        if (item.getHoverName().getString().toLowerCase(Locale.ROOT).contains(query))
            return false;
        ItemLore lore =
                item.get(DataComponents.LORE);
        if (lore != null) for (Component line : lore.lines())
            if (line.getString().toLowerCase(Locale.ROOT).contains(query)) return false;
        return true;
    }

    // ---- Slot locking ----

    /** Player-inventory index for a slot, or -1 when the slot is not in the player's inventory. */
    public static int lockIndex(Slot slot) {
        // Uses the index within the player's inventory rather than the menu slot number, so a lock
        // follows the same inventory position across different menus.
        return slot != null && slot.container instanceof Inventory
                ? slot.getContainerSlot() : -1;
    }

    public static boolean locked(Slot slot) {
        int index = lockIndex(slot);
        return index >= 0 && ClientState.preferences.lockedSlots.contains(index);
    }

    public static boolean lockedIndex(int index) {
        // Looks up a raw index with no range check, for callers that already hold an inventory
        // index.
        return ClientState.preferences.lockedSlots.contains(index);
    }

    public static void toggleLock(Slot slot) {
        int index = lockIndex(slot);
        if (index < 0) return;
        Set<Integer> locked = ClientState.preferences.lockedSlots;
        // remove reports whether the index was present, so a single call both unlocks a locked
        // slot and otherwise locks it.
        if (!locked.remove(index)) locked.add(index);
        ClientState.save();
        // A higher pitch (1.4) confirms a lock, and a lower one (0.8) confirms an unlock.
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance
                .forUI(SoundEvents.NOTE_BLOCK_HAT, locked.contains(index) ? 1.4F : 0.8F));
    }

    /** The little brass padlock pinned to a locked slot's corner. */
    public static void lockBadge(GuiGraphicsExtractor g, int x, int y) {
        // Fills a 6 by 6 shade square in the slot's lower-right corner. The gold body, two shackle
        // posts and top bar sit inside it, and the bar rises one pixel above it.
        g.fill(x + 10, y + 9, x + 16, y + 15, SHADE);
        g.fill(x + 11, y + 11, x + 15, y + 14, GOLD);
        g.fill(x + 11, y + 9, x + 12, y + 11, GOLD);
        g.fill(x + 14, y + 9, x + 15, y + 11, GOLD);
        g.fill(x + 12, y + 8, x + 14, y + 9, GOLD);
    }

    public static void navigationButton(GuiGraphicsExtractor g, Identifier icon, int x, int y) {
        // An 18 by 18 button frame around the 16 px slot, with the icon inset to 14 by 14 so it
        // runs from x + 1 to x + 15.
        g.blitSprite(RenderPipelines.GUI_TEXTURED,
                Ui.BUTTON.get(true, false), x - 1, y - 1, 18, 18);
        g.blitSprite(RenderPipelines.GUI_TEXTURED,
                icon, x + 1, y + 1, 14, 14);
    }
}
