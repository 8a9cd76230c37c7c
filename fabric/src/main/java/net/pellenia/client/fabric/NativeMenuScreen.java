/*
 * Redraws a vanilla chest menu as its own screen, in which each widget sends a click to the chest
 * slot it stands for. On every build, collect sorts the chest slots into content cards, tool and
 * navigation buttons, sockets and an optional header row. Those are then laid out as a paged card
 * grid, a ranked table, a talent tree drawn from a Graph, or the forge's fixed layout. The whole
 * canvas is drawn and hit-tested at one scale factor, so mouse events are divided by it before
 * widgets see them. Each tick compares the slots with the copy taken at the end of the last build
 * and rebuilds when they differ.
 */
package net.pellenia.client.fabric;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.IntUnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.blaze3d.platform.InputConstants;
import net.pellenia.client.protocol.ForgeLayout;
import net.pellenia.client.protocol.IslandTalentGraph;
import net.pellenia.client.protocol.MenuLayout;
import net.pellenia.client.protocol.TalentGraph;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/** Native rendering of a chest menu. Every widget forwards a click to its vanilla slot. */
public final class NativeMenuScreen extends Screen {
    /**
     * Passed as the tooltip style id to setTooltipForNextFrame whenever a hovered entry or bag
     * slot shows its item tooltip.
     */
    private static final Identifier TOOLTIP = Identifier.fromNamespaceAndPath("pellenia_client", "menu");
    /**
     * Matches leaderboard names such as "#12 Name": group 1 is the place and group 2 the player
     * name. Three or more such slots switch the screen to table mode.
     */
    private static final Pattern RANK = Pattern.compile("^#(\\d+)\\s+(.*)$");
  /**
   * Matches quantity pickers named like "Buy 16" or "Sell 64"; chip treats them as chips unless
   * their lore shows a total, payout or bundle line.
   */
  private static final Pattern QUANTITY = Pattern.compile("^(Buy|Sell) \\d+$");
  /**
   * Matches a lore line that starts with Sell followed by digits and commas, e.g. "Sell 1,250";
   * selling() uses it to decide whether a merchant menu shows the bag.
   */
  private static final Pattern PRICE = Pattern.compile("^Sell\\s+[\\d,]+.*");
    /**
     * Matches lines that start with Progress, Completed or a run of bar glyphs and contain "have /
     * of". For "Progress: 3,200 / 10,000", group 1 is "3,200" and group 2 is "10,000".
     */
    private static final Pattern PROGRESS = Pattern.compile(
            "^(?:Progress|Completed|[■□▮▯█░▌|\\s]+).*?([\\d,]+)\\s*/\\s*([\\d,]+).*$");
    /**
     * Sort order for key lore lines in details(). A key line whose leading words match none of
     * these entries sorts after all of them.
     */
    private static final List<String> KEY_ORDER = List.of(
            "Buy", "Sell", "Price", "Cost", "Total", "Payout", "High bid", "Starting bid", "Time left");
    /**
     * A lore line whose stripped text begins with one of these terms is a key line in details().
     * The \b means "Buyer" does not match Buy, while "Rewards" still matches through its own
     * alternative.
     */
    private static final Pattern KEY_LINE = Pattern.compile(
            "^(Buy|Sell|Total|Payout|Cost|Price|Reward|Rewards|High bid|Starting bid|Time left|Seller|Status|Bundle|Requires|Balance|Progress|Completed|Level)\\b.*");
    /**
     * Medal colours for second and third place in row(); first place uses Ui.GOLD.
     */
    private static final int SILVER = 0xFFD5DCE8, BRONZE = 0xFFD99A5B;
    /**
     * ROW_A shades rows with an even place number, and ROW_ME marks the player's own row in place
     * of the normal shading.
     */
    private static final int ROW_A = 0x30F4F9FF, ROW_ME = 0x40F4C76B;
    /**
     * READY colours nodes that can be learned, Confirm outlines and full progress bars; LOCKED
     * colours nodes with no rank.
     */
    private static final int READY = 0xFF70DB9B, LOCKED = 0xFF5D6A82;
  /**
   * Extra canvas height kept below the layout for the bag panel. The bag inset runs from 4 to 92
   * pixels below the layout, so it fits inside these 100.
   */
  private static final int BAG = 100;

  /**
   * A talent tree. nodes gives the chest slot of each node in node-index order, and edges join
   * node indices. box maps a node index and the layout width to that node's box. lightsAt gives
   * the rank a node needs before its outgoing edges are lit. label is drawn above the tree only
   * when it is not empty.
   */
  record Graph(
      List<Integer> nodes,
      List<Integer> connectors,
      List<TalentGraph.Edge> edges,
      BiFunction<Integer, Integer, MenuLayout.Box> box,
      IntUnaryOperator lightsAt,
      String label) {}
  /**
   * In this tree, nodes 0 to 3 need rank 2 to light their outgoing edges and every other node
   * needs rank 1.
   */
  private static final Graph SKILL_TREE = new Graph(TalentGraph.NODES, TalentGraph.CONNECTORS, TalentGraph.EDGES,
      TalentGraph::node, from -> from < 4 ? 2 : 1, "Branches");
  /**
   * The empty label means drawTree writes no heading for this tree.
   */
  private static final Graph ISLAND_TREE = new Graph(IslandTalentGraph.NODES, IslandTalentGraph.CONNECTORS,
      IslandTalentGraph.EDGES, IslandTalentGraph::node, IslandTalentGraph::lightsAt, "");
  /**
   * Null unless the constructor matched one of the two trees; every use of it is guarded by
   * treeMenu or treeMode.
   */
  private final Graph graph;
    /**
     * treeMode and tableMode are recomputed by collect and bag by init, so they can change between
     * rebuilds of the same screen.
     */
    private boolean treeMode, tableMode, bag;
  /**
   * Kinds are matched as substrings of the kind string. Any match shows the bag panel on every
   * build that is not in tree mode.
   */
  private static final List<String> BAG_KINDS = List.of(
      "RepairService", "IdentificationService", "KitchenService", "AlchemyService",
      "ExpeditionForge", "ArcaneMenus", "SkillLampService", "AuctionController");
  /**
   * Fixed at construction from the kind string. merchant and auction also pick the help text
   * beside the bag.
   */
  private final boolean bagKind, merchant, auction;
    private final ContainerScreen chest;
    private final ChestMenu menu;
    /**
     * At most 1. The canvas is drawn at this factor, so width and height hold the unscaled canvas
     * size that the layout is computed in.
     */
    private float scale = 1f;
    /**
     * left and top are the canvas position of the layout's corner, page is the zero-based view
     * index, and bodyHeight is the layout height plus any bag height.
     */
    private int left, top, page, bodyHeight;
    private final int chestSlots;
    private MenuLayout layout;
    private final boolean auctionBrowse;
    private EditBox search;
    /**
     * Filter text that outlives each rebuild; every new EditBox is seeded from it.
     */
    private String query = "";
    /**
     * Set by a search edit, by a slot that differs from snapshot, or by a click on a stale entry.
     * tick rebuilds while it is true.
     */
    private boolean refresh;
    /**
     * Copies of every chest slot item taken at the end of each build, for tick to compare against.
     */
    private List<ItemStack> snapshot = List.of();
    /**
     * Rebuilt by collect on every build. Each entry holds the item as it was when the lists were
     * built.
     */
    private final List<Entry> content = new ArrayList<>(), tools = new ArrayList<>(), navigation = new ArrayList<>();
    /**
     * sockets holds chest slots that the player fills from the bag. header holds top-row slots
     * that are drawn as one-line info bars.
     */
    private final Set<Integer> sockets = new HashSet<>(), header = new HashSet<>();
    /**
     * Maps a socket slot to a copy of the item that labels it. The label supplies the socket
     * heading and the tooltip of an empty socket.
     */
    private final Map<Integer, ItemStack> socketLabels = new HashMap<>();
    /**
     * Once true, socket detection is not repeated. Sockets therefore keep their slots after being
     * filled, and the sockets set is never cleared.
     */
    private boolean socketsKnown;
    private final boolean treeMenu;
    private final boolean forgeMenu;
    private ForgeLayout forge;
    /**
     * A chest slot paired with a copy of its item at collect time; click compares that copy with
     * the live item to detect a widget built from old contents.
     */
    private record Entry(Slot slot, ItemStack item) {}
    /**
     * Forge-only lists: tabs from ForgeLayout.TABS and gems from the row of slots 27 to 35.
     * forgeAction is slot 22 and forgeHelp is slot 4.
     */
    private final List<Entry> forgeTabs = new ArrayList<>(), forgeGems = new ArrayList<>();
    private Entry forgeAction;
    private ItemStack forgeHelp = ItemStack.EMPTY;

    /**
     * Classifies the menu from the kind string, the title and the chest size; these choices stay
     * fixed while widgets are rebuilt in init. Each chest row holds 9 slots, so a six-row chest
     * has 54 chest slots. The bag code reads the 36 menu slots after them.
     */
    NativeMenuScreen(ContainerScreen chest, String kind) {
        super(chest.getTitle());
        this.chest = chest;
        this.menu = chest.getMenu();
        this.chestSlots = menu.getRowCount() * 9;
        this.auctionBrowse = MenuLayout.auctionBrowse(kind, title.getString(), chestSlots);
        // The skill tree is tested first, so a menu matching both trees gets SKILL_TREE.
        this.graph = TalentGraph.matches(kind, title.getString(), chestSlots) ? SKILL_TREE
            : IslandTalentGraph.matches(kind, title.getString(), chestSlots) ? ISLAND_TREE : null;
        this.treeMenu = graph != null;
    this.bagKind = BAG_KINDS.stream().anyMatch(kind::contains);
    this.merchant = kind.contains("NpcManager");
    this.auction = kind.contains("AuctionController");
    this.forgeMenu = ForgeLayout.matches(kind, title.getString(), chestSlots);
    }

    /**
     * Scans only the chest slots and returns on the first lore line matching PRICE. Empty slots
     * have no lore, so they never match.
     */
    private boolean selling() {
        for (int i = 0; i < chestSlots; i++) {
        if (lore(menu.slots.get(i).getItem()).stream().anyMatch(l -> PRICE.matcher(l).matches())) return true;
        }
        return false;
    }

    /**
     * Rebuilds the whole screen in order: sort the slots, choose the bag and scale, compute the
     * layout, recreate the search box, add one widget per shown entry, then copy the slots for
     * tick. rebuildWidgets from tick, paging and Find me comes back through here.
     */
    @Override protected void init() {
        // The search box is about to be replaced, so its focus and cursor are saved first. On
        // first open there is no box, and the cursor goes to the end of query.
        boolean searchFocused = search != null && search.isFocused();
        int cursor = search == null ? query.length() : search.getCursorPosition();
    // Must run before the bag test, because sockets and treeMode come from collect.
    collect();
    // The bag shows outside tree mode for listed kinds, for any menu with sockets, and for
    // merchants that list a sale price.
    bag = !treeMode && (bagKind || !sockets.isEmpty() || (merchant && selling()));
    int bagHeight = bag ? BAG : 0;
        int realWidth = minecraft.getWindow().getGuiScaledWidth();
        int realHeight = minecraft.getWindow().getGuiScaledHeight();
    // The canvas needs 540 units of width for trees and 400 otherwise, and 396, 330 or 300 of
    // height plus the bag. For a 320 by 240 window with a bag in a normal menu, min(312/400,
    // 232/400) gives 0.58.
    scale = Math.min(1f, Math.min(
        (realWidth - 8) / (treeMenu ? 540f : 400f),
        (realHeight - 8) / ((treeMenu ? 396f : forgeMenu ? 330f : 300f) + bagHeight)));
        // Canvas size in unscaled units; in the 0.58 example, 320 / 0.58 rounds to 552.
        width = Math.round(realWidth / scale);
        height = Math.round(realHeight / scale);
    // The body gets the canvas height minus margins and bag, capped at 420. For the forge it is
    // raised to at least 330. The counts of tools, navigation and content let MenuLayout place
    // them and work out the number of pages.
    layout = MenuLayout.of(Math.min(640, width - 8),
        Math.min(420, Math.max(forgeMenu ? 330 : 0, height - 8 - bagHeight)),
        tools.size(), navigation.size(), content.size(), tableMode);
        // The forge layout is built from the finished MenuLayout size, so both share one width and
        // height.
        if (forgeMenu) forge = ForgeLayout.of(layout.width(), layout.height());
    bodyHeight = layout.height() + bagHeight;
        // The entry count may have shrunk since the last build, e.g. after filtering, so the saved
        // page is clamped into range.
        page = layout.clampPage(page);
        // Centres the layout and bag horizontally and vertically on the canvas.
        left = (width - layout.width()) / 2;
        top = (height - bodyHeight) / 2;

        // Anchored at the top-right of the window; the anonymous subclass draws its own frame
        // sprite, larger than the box, before the text.
        search = new EditBox(font, left + layout.width() - 140, top + 6, 120, 10,
                Component.literal("Filter this page")) {
            @Override
            public void extractWidgetRenderState(GuiGraphicsExtractor g,
                                                 int mx, int my, float delta) {
                g.blitSprite(RenderPipelines.GUI_TEXTURED,
                        isFocused() ? Ui.SEARCH_FOCUSED : Ui.SEARCH, getX() - 18, getY() - 4,
                        getWidth() + 22, 18);
                super.extractWidgetRenderState(g, mx, my, delta);
            }
        };
        search.setBordered(false);
        search.setTextColor(Ui.TEXT);
        search.setMaxLength(80);
        search.setHint(Component.literal("Filter this page…").withColor(Ui.MUTED));
        // setValue runs before the responder is attached, so restoring the saved text does not
        // reset the page or request another rebuild.
        search.setValue(query);
        search.setCursorPosition(Math.min(cursor, query.length()));
        // Each edit returns to page 0 and marks the screen for a rebuild, which happens on the
        // next tick.
        search.setResponder(value -> { query = value; page = 0; refresh = true; });
    // The box is still created in tree and forge modes, because keyPressed reads
    // search.isFocused() on every key.
    if (!treeMode && !forgeMenu) addRenderableWidget(search);
        if (!treeMode && !forgeMenu && searchFocused) setFocused(search);

        // The forge places every widget from ForgeLayout and copies the slots itself, so the card
        // grid and footer below are skipped.
        if (forgeMenu) { forgeWidgets(); return; }

        // Tools and navigation get compact labels, which make EntryButton draw them as buttons and
        // not cards.
        for (int i = 0; i < tools.size(); i++)
            control(tools.get(i), layout.tool(i), toolLabel(tools.get(i)), false);
        for (int i = 0; i < navigation.size(); i++)
        control(navigation.get(i), layout.navigation(i), navLabel(navigation.get(i)), true);

        // First content index shown on this page; e.g. page 2 with 12 cards per page starts at
        // entry 24.
        int offset = page * layout.perPage();
        if (treeMode) {
            // Tree nodes are built straight from the graph's slot list in node order, so each
            // node's box matches its index in the graph.
            for (int i = 0; i < graph.nodes().size(); i++) {
            MenuLayout.Box box = graph.box().apply(i, layout.width());
            Slot slot = menu.slots.get(graph.nodes().get(i));
                addRenderableWidget(new EntryButton(new Entry(slot, slot.getItem().copy()),
                        left + box.x(), top + box.y(), box.width(), box.height(), null, false));
            }
        } else for (int i = 0; i < layout.perPage() && offset + i < content.size(); i++) {
            MenuLayout.Box box = layout.card(i);
            addRenderableWidget(new EntryButton(content.get(offset + i), left + box.x(),
                    top + box.y(), box.width(), box.height(), null, false));
        }

        // Footer row, 28 units above the bottom of the layout.
        int bottom = top + layout.height() - 28;
            // Paging arrows appear only when there is more than one page, and each is disabled at
            // its end.
            if (!treeMode && layout.pages() > 1) {
            arrow(left + 14, bottom, "page_left", "Previous view", () -> changePage(-1)).active = page > 0;
            arrow(left + 42, bottom, "page_right", "Next view", () -> changePage(1))
                    .active = page + 1 < layout.pages();
        }
        // Switches this chest to the vanilla screen; see classic().
        addRenderableWidget(new PelleniaMenuScreen.SpriteButton(left + layout.width() - 110, bottom, 96, 20,
            Component.literal("Classic view"), null, 0, false, b -> classic()));
        // Computed once per build; Find me jumps to the page holding that row, e.g. row 30 with 12
        // per page opens page 2.
        int mine = myRow();
        if (tableMode && mine >= 0) addRenderableWidget(
                new PelleniaMenuScreen.SpriteButton(left + layout.width() - 196, bottom, 80, 20,
                    Component.literal("Find me"), Ui.control("pin"), 14, false, b -> {
                            page = layout.clampPage(mine / layout.perPage());
                            rebuildWidgets();
                        }));

        // Copied last, after all widgets exist, so tick compares against the contents this build
        // showed.
        snapshot = new ArrayList<>();
        for (int i = 0; i < chestSlots; i++) snapshot.add(menu.slots.get(i).getItem().copy());
        refresh = false;
    }

    /**
     * Adds a small icon button, 24 by 20, that runs the given action when pressed.
     */
    private Button arrow(int x, int y, String icon,
                                                             String label, Runnable action) {
        return addRenderableWidget(new PelleniaMenuScreen.SpriteButton(x, y, 24, 20,
                Component.literal(label), Ui.control(icon), 14, true, b -> action.run()));
    }

    /**
     * Passing a label marks the button as compact, and nav selects navigation icons and turns off
     * the active highlight.
     */
    private void control(Entry entry, MenuLayout.Box box, String label, boolean nav) {
        addRenderableWidget(new EntryButton(entry, left + box.x(), top + box.y(),
                box.width(), box.height(), label, nav));
    }

    /**
     * Returns the index in content, which is the filtered list, of the ranked entry whose name
     * equals the player's name ignoring case. Returns -1 when there is no player or no such row.
     */
    private int myRow() {
        if (minecraft.player == null) return -1;
        String me = minecraft.player.getGameProfile().name();
        for (int i = 0; i < content.size(); i++) {
            Matcher m = RANK.matcher(content.get(i).item().getHoverName().getString());
        if (m.matches() && m.group(2).equalsIgnoreCase(me)) return i;
        }
        return -1;
    }

    /**
     * Lore lines as plain strings with blank lines dropped; an item without lore gives an empty
     * list.
     */
    private static List<String> lore(ItemStack item) {
        ItemLore lore = item.get(DataComponents.LORE);
    if (lore == null) return List.of();
        return lore.lines().stream().map(Component::getString).filter(s -> !s.isBlank()).toList();
    }

    /**
     * Decides whether an item is a small toggle or filter control rather than content. Ranked
     * names never are. A "Buy 16" style name is a chip unless its lore has a Total, Payout, You
     * receive or One bundle line, so "Sell 64" with a Payout line stays a card. Otherwise the
     * listed selection and click-hint lore lines make it a chip.
     */
    private static boolean chip(ItemStack item) {
    String name = item.getHoverName().getString();
    if (RANK.matcher(name).matches()) return false;
    if (QUANTITY.matcher(name).matches() && lore(item).stream().noneMatch(l ->
        l.startsWith("Total") || l.startsWith("Payout") || l.startsWith("You receive")
            || l.startsWith("One bundle"))) return true;
    return lore(item).stream().anyMatch(l -> l.endsWith("shown now.") || l.equals("Showing now.")
        || l.equals("Selected") || l.equals("Click to view this ranking.")
        || l.equals("Click to change the filter.") || l.equals("Click to choose the next chapter.")
        || l.equals("Click to change quantity.")
        || l.equals("Focus this method. Your inputs stay in place."));
    }

    /**
     * Reads the colour of the first non-blank segment of the name; returning a value from the
     * visitor ends the walk there. Unstyled text counts as white. A name in 0x55FF55 green, or
     * lore that shows a selected state, marks the item active.
     */
    private static boolean active(ItemStack item) {
        int[] colour = {0xFFFFFFFF};
        item.getHoverName().visit((style, text) -> {
            if (text.isBlank()) return Optional.empty();
            colour[0] = style.getColor() == null ? 0xFFFFFFFF : style.getColor().getValue();
            return Optional.of(Boolean.TRUE);
        }, Style.EMPTY);
        if (colour[0] == 0x55FF55) return true;
        return lore(item).stream().anyMatch(l -> l.endsWith("shown now.")
                || l.equals("Showing now.") || l.startsWith("Selected"));
    }

    /** Glass panes with a name of at most two characters are treated as decoration. */
    private static boolean decoration(ItemStack item) {
    // Uses only the registry path, so panes from any namespace count, e.g. a path ending in
    // "stained_glass_pane".
    String id = item.getItem().builtInRegistryHolder().key().identifier().getPath();
    return id.endsWith("glass_pane") && item.getHoverName().getString().strip().length() <= 2;
    }

    /**
     * Treats empty slots as sockets when the menu is padded with filler: at least one filler, one
     * to four empty slots, and not an auction browse or tree. For example, 40 fillers and 2 empty
     * slots make both slots sockets, while 6 empty slots make none.
     */
    private void findSockets() {
        if (socketsKnown) return;
        int fillers = 0;
        List<Integer> empty = new ArrayList<>();
        for (int i = 0; i < chestSlots; i++) {
            ItemStack item = menu.slots.get(i).getItem();
        if (item.isEmpty()) empty.add(i);
        else if (PelleniaMenus.filler(item)) fillers++;
        }
        // An entirely empty menu leaves the decision open until contents arrive.
        if (fillers == 0 && empty.size() == chestSlots) return;
        // From here the decision is final, even when the checks below reject sockets, so a menu
        // that later fills cannot gain sockets.
        socketsKnown = true;
        if (fillers == 0 || empty.isEmpty() || empty.size() > 4 || auctionBrowse) return;

    if (treeMenu) return;
        sockets.addAll(empty);
    // An item named "... Input" directly left of a socket labels it.
    for (int i : empty) {
        // A slot in column 0 starts a row and has nothing to its left. Otherwise the label is the
        // previous slot, e.g. socket 13 checks slot 12.
        ItemStack beside = i % 9 > 0 ? menu.slots.get(i - 1).getItem() : ItemStack.EMPTY;
        if (!beside.isEmpty() && beside.getHoverName().getString().endsWith("Input"))
        socketLabels.put(i, beside.copy());
    }
    }

    /** The forge menu uses fixed slot positions. */
    private void collectForge() {
        // Runs on every collect, so the forge lists are cleared here; content, tools and
        // navigation were already cleared by collect.
        forgeTabs.clear();
        forgeGems.clear();
        forgeAction = null;
        socketsKnown = true;
        // Slots 11 and 15 are always the primary and catalyst sockets, labelled by slots 10 and 14
        // when those hold an item.
        sockets.add(11);
        sockets.add(15);
        for (int[] pair : new int[][] {{11, 10}, {15, 14}}) {
        ItemStack label = menu.slots.get(pair[1]).getItem();
        if (!label.isEmpty()) socketLabels.put(pair[0], label.copy());
        }
        forgeHelp = menu.slots.get(4).getItem().copy();
        for (int i = 0; i < chestSlots; i++) {
        Slot slot = menu.slots.get(i);
        ItemStack item = slot.getItem();
        // The two sockets go into content even when empty, and only they do, which forgeWidgets
        // relies on.
        if (i == 11 || i == 15) {
            // Empty sockets are still click targets.
            content.add(new Entry(slot, item.copy()));
            continue;
        }
        if (item.isEmpty() || PelleniaMenus.filler(item) || decoration(item)) continue;
        Entry entry = new Entry(slot, item.copy());
        String name = item.getHoverName().getString();
        // The order of tests decides routing: tabs, slot 22 as the action, slots 27 to 35 as gems,
        // slots 45 and up as footer navigation, and slots with ForgeLayout.placed dropped, while
        // the rest become extras. A "Next Improvement" item below slot 45 fails both the gem and
        // placed tests, so it ends up in tools.
        if (ForgeLayout.TABS.contains(i)) forgeTabs.add(entry);
        else if (i == 22) forgeAction = entry;
        else if (i >= 27 && i <= 35 && !name.startsWith("Next Improvement")) forgeGems.add(entry);
        else if (i >= 45) navigation.add(entry);
        else if (ForgeLayout.placed(i) && !name.startsWith("Next Improvement")) continue;
        else tools.add(entry);
        }
    }

    /**
     * Places forge widgets in ForgeLayout boxes. At most six tabs and extrasFit extras are shown,
     * and any beyond that get no widget.
     */
    private void forgeWidgets() {
        for (int i = 0; i < forgeTabs.size() && i < 6; i++) {
        ForgeLayout.Box box = forge.tab(i);
        addRenderableWidget(new EntryButton(forgeTabs.get(i), left + box.x(), top + box.y(),
            box.width(), box.height(), forgeTabs.get(i).item().getHoverName().getString(), false));
        }
        for (Entry entry : content) {
        // Content holds only slots 11 and 15 here; 11 takes the primary box and the other takes
        // the catalyst box.
        ForgeLayout.Box box = entry.slot().index == 11
            ? forge.primary() : forge.catalyst();
        addRenderableWidget(new EntryButton(entry, left + box.x(), top + box.y(), box.width(), box.height(),
            null, false));
        }
        if (forgeAction != null) {
        ForgeLayout.Box box = forge.action();
        addRenderableWidget(new EntryButton(forgeAction, left + box.x(), top + box.y(), box.width(), box.height(),
            null, false));
        }
        for (Entry gem : forgeGems) {
        // Gem slots 27 to 35 map to gem positions 0 to 8.
        ForgeLayout.Box box = forge.gem(gem.slot().index - 27);
        addRenderableWidget(new EntryButton(gem, left + box.x(), top + box.y(), box.width(), box.height(),
            null, false));
        }
        for (int i = 0; i < tools.size() && i < forge.extrasFit(); i++) {
        ForgeLayout.Box box = forge.extra(i);
        addRenderableWidget(new EntryButton(tools.get(i), left + box.x(), top + box.y(), box.width(), box.height(),
            null, false));
        }
        for (int i = 0; i < navigation.size(); i++) {
        ForgeLayout.Box box = forge.footer(i, navigation.size());
        addRenderableWidget(new EntryButton(navigation.get(i), left + box.x(), top + box.y(), box.width(), box.height(),
            navLabel(navigation.get(i)), true));
        }
        // Repeats the copy from the end of init, because init returns before reaching it for the
        // forge.
        snapshot = new ArrayList<>();
        for (int i = 0; i < chestSlots; i++) snapshot.add(menu.slots.get(i).getItem().copy());
        refresh = false;
    }

    /**
     * Draws the forge's help panel from slot 4, titled Forge when that slot is empty, with at most
     * three lore lines cut to width. It also draws a heading over the gems and gold links from the
     * primary socket to the action and from the action to the catalyst.
     */
    private void drawForge(GuiGraphicsExtractor g) {
        ForgeLayout.Box help = forge.help();
        Ui.inset(g, left + help.x(), top + help.y(), help.width(), help.height());
        List<String> lines = lore(forgeHelp);
        String heading = forgeHelp.isEmpty() ? "Forge" : forgeHelp.getHoverName().getString();
        g.text(font, Ui.heading(heading), left + help.x() + 8, top + help.y() + 5, Ui.GOLD, true);
        for (int i = 0; i < Math.min(3, lines.size()); i++)
        g.text(font, font.plainSubstrByWidth(lines.get(i), help.width() - 16),
            left + help.x() + 8, top + help.y() + 16 + i * 10, Ui.MUTED, false);
        if (!forgeGems.isEmpty()) {
        String label = "Gems in this gear";
        g.text(font, label, left + (layout.width() - font.width(label)) / 2,
            top + forge.gemsLabelY(), Ui.MUTED, false);
        }
        ForgeLayout.Box action = forge.action(), primary = forge.primary(), catalyst = forge.catalyst();
        // The links sit at the vertical middle of the primary socket box.
        int y = top + primary.y() + primary.height() / 2;
        g.fill(left + primary.x() + primary.width() + 1, y, left + action.x() - 1, y + 2, Ui.GOLD);
        g.fill(left + action.x() + action.width() + 1, y, left + catalyst.x() - 1, y + 2, Ui.GOLD);
    }

    /**
     * Sorts the chest slots for the current query. A first pass counts ranked names and non-chip
     * items in the top row and body to choose table and header modes. A second pass assigns each
     * slot to sockets, content, tools, navigation or header.
     */
    private void collect() {
        content.clear(); tools.clear(); navigation.clear(); header.clear();
    if (forgeMenu) {
      collectForge();
      return;
    }
    // A tree menu shows as a tree only once every node slot holds an item; until then it is laid
    // out as normal cards.
    treeMode = treeMenu && graph.nodes().stream().allMatch(index -> !menu.slots.get(index).getItem().isEmpty());
        findSockets();
        // The lowercased filter compares against the lowercased name and lore in matches.
        String filter = query.toLowerCase(Locale.ROOT).strip();
        int ranked = 0, topRow = 0, body = 0;
        for (int i = 0; i < chestSlots; i++) {
        ItemStack item = menu.slots.get(i).getItem();
        // Ranked names are counted before the skip test, so a ranked item counts even if it would
        // be skipped as filler or decoration.
        if (RANK.matcher(item.getHoverName().getString()).matches()) ranked++;
        if (item.isEmpty() || PelleniaMenus.filler(item) || decoration(item) || chip(item)) continue;
        // The body count leaves out the bottom row; with 54 slots the body is slots 9 to 44.
        if (i < 9) topRow++;
        else if (i < chestSlots - 9) body++;
        }
        tableMode = !treeMode && ranked >= 3;
    // A header is drawn only in plain card menus with one to three real items in the top row and
    // at least one in the body.
    boolean hasHeader = !treeMode && !tableMode && !auctionBrowse
        && topRow >= 1 && topRow <= 3 && body >= 1;

        // Socket labels are shown on the socket itself, not as separate entries.
        Set<Integer> labels = new HashSet<>();
    // s - 1 is the label slot that findSockets read, so the label appears only on its socket and
    // not as a separate card.
    for (int s : sockets) if (socketLabels.containsKey(s)) labels.add(s - 1);
        // Sockets come first in content, ignore the filter and are not shown as separate entries
        // below; the entry count drawn on screen subtracts them.
        for (int s : sockets) content.add(new Entry(menu.slots.get(s), menu.slots.get(s).getItem().copy()));
        for (int i = 0; i < chestSlots; i++) {
            if (sockets.contains(i) || labels.contains(i)) continue;
            Slot slot = menu.slots.get(i);
            ItemStack item = slot.getItem();
            if (item.isEmpty() || PelleniaMenus.filler(item) || decoration(item)) continue;
            Entry entry = new Entry(slot, item.copy());
        String name = item.getHoverName().getString();
    // In a tree, node slots become content. Connector slots named Connected path(s) are dropped.
    // Other bottom-row slots, except 47 and 51, become navigation, and everything else, including
    // 47 and 51, becomes tools labelled by toolLabel.
    if (treeMode) {
      if (graph.nodes().contains(i)) content.add(entry);
      else if (!graph.connectors().contains(i)
              || !(name.contains("Connected path") || name.contains("Connected paths"))) {
        if (i >= chestSlots - 9 && i != 47 && i != 51) navigation.add(entry);
        else tools.add(entry);
      }
      continue;
    }
      // The bottom row is the last nine chest slots, e.g. 45 to 53 of 54. After navigation, the
      // branches run in order: auction slots 2 to 6 become tabs, header items become info bars,
      // chips and unranked items in table mode become tools, and what remains is content only when
      // it matches the filter.
      boolean bottomRow = i >= chestSlots - 9;
      // In auction browse, only recognised navigation items in the bottom row become navigation:
      // arrow-named items, items known to PelleniaMenus.navigation, and slot 46. Other bottom-row
      // items fall through to the branches below. In every other menu, the whole bottom row is
      // navigation.
      if (auctionBrowse
        ? bottomRow && (PelleniaMenus.navigation(item) != null || i == 46
            || name.startsWith("←") || name.endsWith("→"))
        : bottomRow) navigation.add(entry);
      else if (auctionBrowse && i >= 2 && i <= 6) tools.add(entry);
      else if (hasHeader && i < 9 && !chip(item)) { header.add(i); tools.add(entry); }
      else if (!auctionBrowse && (chip(item) || (tableMode && !RANK.matcher(name).matches()))) tools.add(entry);
            else if (filter.isEmpty() || matches(item, filter)) content.add(entry);
        }
    }

    /**
     * True if the name or any non-blank lore line contains the query after lowercasing; the caller
     * has already lowercased and stripped the query.
     */
    private static boolean matches(ItemStack item, String query) {
        if (item.getHoverName().getString().toLowerCase(Locale.ROOT).contains(query)) {
            return true;
        }
        return lore(item).stream()
                .anyMatch(line -> line.toLowerCase(Locale.ROOT).contains(query));
    }

    /**
     * Gives fixed names to skill-tree slots 0, 47 and 51 and to the auction tabs in slots 2 to 6;
     * every other entry shows its item name.
     */
    private String toolLabel(Entry e) {
        if (treeMode && graph == SKILL_TREE) return switch (e.slot().index) {
        case 0 -> "Progress & points";
        case 47 -> "Read the tree";
        case 51 -> "Adventurer tree";
        default -> e.item().getHoverName().getString();
        };
    if (auctionBrowse) return switch (e.slot().index) {
      case 2 -> "Live auctions";
      case 3 -> "My auctions";
      case 4 -> "Deliveries";
      case 5 -> "Sell held item";
      case 6 -> "Player stores";
      default -> e.item().getHoverName().getString();
    };
        return e.item().getHoverName().getString();
    }

    /**
     * Normalises navigation names so navIcon can find an icon. The tests run in order, so
     * "Previous page" wins over a later close match, and "← Back to hub" becomes Back. Any other
     * name is returned unchanged.
     */
    private String navLabel(Entry e) {
    String name = e.item().getHoverName().getString();
    String lower = name.toLowerCase(Locale.ROOT);
        if (lower.contains("previous page")) return "Previous page";
        if (lower.contains("next page")) return "Next page";
    if (lower.startsWith("← back") || lower.equals("back")) return "Back";
    if (lower.contains("close")) return "Close";
    if (auctionBrowse && e.slot().index == 46) return "Auction help";
        return name;
    }

    /**
     * Maps a label to a control sprite, with arrows in the label also counting. Null means
     * control() draws the entry's own item as the icon.
     */
    private static Identifier navIcon(String label) {
    String lower = label.toLowerCase(Locale.ROOT);
    if (lower.equals("close")) return Ui.control("close");
    if (lower.equals("back")) return Ui.control("back");
    if (lower.startsWith("previous") || lower.startsWith("←")) return Ui.control("page_left");
    if (lower.startsWith("next") || lower.endsWith("→")) return Ui.control("page_right");
    if (lower.contains("help")) return Ui.control("help");
    if (lower.startsWith("refresh")) return Ui.control("refresh");
    return null;
    }

    @Override
    public void tick() {
        super.tick();
        // The scan stops at the first difference. An index past the end of snapshot counts as
        // changed, so an empty snapshot always triggers a rebuild.
        for (int i = 0; !refresh && i < chestSlots; i++)
            if (i >= snapshot.size() || !ItemStack.matches(snapshot.get(i), menu.slots.get(i).getItem()))
                refresh = true;
        if (refresh) rebuildWidgets();
    }

    /**
     * Trees have a single view. The page is clamped, and nothing is rebuilt when clamping leaves
     * it unchanged, e.g. Next on the last page.
     */
    private void changePage(int delta) {
        if (treeMode) return;
        int next = layout.clampPage(page + delta);
        if (next != page) { page = next; rebuildWidgets(); }
    }

    /**
     * Clicks are sent only while this menu is still the player's open container.
     */
    private boolean live() {
        return minecraft.player != null && minecraft.gameMode != null
                && minecraft.player.containerMenu == menu;
    }

    /**
     * If the slot no longer holds the item this widget shows, nothing is sent; the screen is
     * marked for rebuild so the next click lands on what is drawn.
     */
    private void click(Entry entry, int button, boolean shift) {
        if (!live()) return;
        if (!ItemStack.matches(entry.item(), entry.slot().getItem())) { refresh = true; return; }
        slotClick(entry.slot().index, button, shift);
    }

    /**
     * Shift sends a quick move and otherwise a pickup. The button is passed through, 0 for left
     * and 1 for right.
     */
    private void slotClick(int slot, int button, boolean shift) {
        if (!live()) return;
        minecraft.gameMode.handleContainerInput(menu.containerId, slot, button,
                shift ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP, minecraft.player);
    }

  /**
   * The bag grid starts 14 units in from the left and 12 below the layout, and bagSlotAt uses the
   * same origin.
   */
  private int bagX() { return left + 14; }
  private int bagY() { return top + layout.height() + 12; }

  /**
   * Maps canvas coordinates to a menu slot. Three 18-unit rows from y 0 to 53 hold the main
   * inventory and, after a 4-unit gap, y 58 to 75 holds the hotbar, across nine columns and 162
   * units. E.g. x 40, y 60 is hotbar column 2, slot chestSlots + 29, while y 55 in the gap gives
   * -1.
   */
  private int bagSlotAt(double mx, double my) {
    if (!bag) return -1;
    int x = (int) Math.floor(mx) - bagX(), y = (int) Math.floor(my) - bagY();
    if (x < 0 || x >= 162) return -1;
    int column = x / 18;
    if (y >= 0 && y < 54) return chestSlots + (y / 18) * 9 + column;
    if (y >= 58 && y < 76) return chestSlots + 27 + column;
    return -1;
  }

  private void drawBag(GuiGraphicsExtractor g, int mx, int my) {
    int x0 = bagX(), y0 = bagY();
    Ui.inset(g, x0 - 6, y0 - 8, 174, 88);
    int hovered = bagSlotAt(mx, my);
    // Selected hotbar index, 0 to 8, used to outline the held slot.
    int held = minecraft.player == null ? -1 : minecraft.player.getInventory().getSelectedSlot();
    for (int k = 0; k < 36; k++) {
      // The first 27 slots fill three rows, and slots 27 to 35 sit 4 units lower as the hotbar,
      // matching bagSlotAt.
      int x = x0 + (k % 9) * 18, y = k < 27 ? y0 + (k / 9) * 18 : y0 + 54 + 4;
      int index = chestSlots + k;
      g.blitSprite(RenderPipelines.GUI_TEXTURED,
          index == hovered ? Ui.SLOT_HOVER : Ui.SLOT, x, y, 18, 18);
      ItemStack item = menu.slots.get(index).getItem();
      if (!item.isEmpty()) {
        String rarity = PelleniaMenus.rarityName(item);
        if (rarity != null && ClientState.preferences.rarity)
          Ui.icon(g, Ui.rarity(rarity), x, y, 18);
        g.item(item, x + 1, y + 1);
        g.itemDecorations(font, item, x + 1, y + 1);
      }
      // Only hotbar cells are compared with the selected index.
      if (k >= 27 && k - 27 == held) g.outline(x, y, 18, 18, Ui.GOLD);
      if (PelleniaMenus.locked(menu.slots.get(index))) PelleniaMenus.lockBadge(g, x + 1, y + 1);
    }

    // The help text sits right of the 162-unit grid and is cut to the width that remains.
    int tx = x0 + 162 + 16, tw = layout.width() - (tx - left) - 14;
    g.text(font, Ui.heading("Your bag"), tx, y0 - 4, Ui.GOLD, true);
    ItemStack inHand = minecraft.player == null ? ItemStack.EMPTY : minecraft.player.getInventory().getSelectedItem();
    List<String> help = new ArrayList<>();
    help.add("In hand: " + (inHand.isEmpty() ? "nothing" : inHand.getHoverName().getString()));
    // Socket help wins over auction and merchant help, which wins over the general station line.
    if (!sockets.isEmpty()) {
      help.add("Click an item, then a socket above to place it.");
      help.add("Shift-click sends it straight in.");
    } else if (auction) {
      help.add("Click any item here to auction it.");
      help.add("Nothing leaves your bag until you confirm.");
    } else if (merchant) {
      help.add("Right-click goods to review a sale.");
      help.add("Matching items here are what you sell.");
    } else {
      help.add("Stations work on the item in your hand.");
    }
    // Merchant menus do not show the number-key hint, although keyPressed accepts the keys
    // whenever the bag is shown.
    if (!merchant) help.add("Keys 1–9 choose what you hold.");
    for (int i = 0; i < help.size(); i++) {
      g.text(font, font.plainSubstrByWidth(help.get(i), tw), tx, y0 + 10 + i * 11,
          i == 0 ? Ui.TEXT : Ui.MUTED, false);
    }
  }

  /**
   * Records this chest in PelleniaMenus.CLASSIC and shows the vanilla chest screen in place of
   * this one.
   */
  private void classic() {
        PelleniaMenus.CLASSIC.put(chest, true);
        minecraft.gui.setScreen(chest);
    }

    /**
     * Closing through the player closes the container menu itself. Without a player, the plain
     * screen close is used.
     */
    @Override public void onClose() {
        if (minecraft.player != null) minecraft.player.closeContainer();
        else super.onClose();
    }

    /**
     * The game keeps running while this screen is open.
     */
    @Override public boolean isPauseScreen() { return false; }

    /**
     * Converts window coordinates to canvas coordinates; at scale 0.5, a click at x 100 lands at
     * canvas x 200.
     */
    private MouseButtonEvent canvas(MouseButtonEvent e) {
    return new MouseButtonEvent(e.x() / scale, e.y() / scale, e.buttonInfo());
    }

  /**
   * Left and right clicks on the bag go straight to that menu slot and never reach widgets. Other
   * buttons and clicks outside the bag go to the widgets in canvas coordinates.
   */
  @Override public boolean mouseClicked(MouseButtonEvent e, boolean twice) {
    MouseButtonEvent c = canvas(e);
    int bagSlot = bagSlotAt(c.x(), c.y());
    if (bagSlot >= 0 && (c.button() == 0 || c.button() == 1)) {
      // Locked bag slots swallow the click.
      if (!PelleniaMenus.locked(menu.slots.get(bagSlot))) slotClick(bagSlot, c.button(), c.hasShiftDown());
      return true;
    }
    return super.mouseClicked(c, twice);
    }

    @Override public boolean mouseReleased(MouseButtonEvent e) { return super.mouseReleased(canvas(e)); }

    /**
     * Drag deltas are scaled like the position, so widgets see canvas distances.
     */
    @Override public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
    return super.mouseDragged(canvas(e), dx / scale, dy / scale);
    }

    /**
     * Scrolling over the card area pages; scrolling up gives the previous page. Elsewhere the
     * event goes to widgets, already in canvas units.
     */
    @Override public boolean mouseScrolled(double mx, double my, double dx, double dy) {
    mx /= scale;
    my /= scale;
    if (mx >= left && mx < left + layout.width()
          && my >= top + layout.bodyTop() && my < top + layout.bodyBottom()) {
            changePage(dy > 0 ? -1 : dy < 0 ? 1 : 0);
            return true;
        }
        return super.mouseScrolled(mx, my, dx, dy);
    }

    /**
     * While the search box has focus, it gets every key but Escape, so typing the inventory key or
     * a digit edits the filter. Digits 1 to 9 pick hotbar slots 0 to 8 only while the bag is
     * shown.
     */
    @Override public boolean keyPressed(KeyEvent e) {
        if (search.isFocused() && e.key() != InputConstants.KEY_ESCAPE)
            return super.keyPressed(e);
        if (e.key() == InputConstants.KEY_PAGEDOWN) { changePage(1); return true; }
        if (e.key() == InputConstants.KEY_PAGEUP) { changePage(-1); return true; }
    if (bag && minecraft.player != null && e.key() >= InputConstants.KEY_1 && e.key() <= InputConstants.KEY_9) {
      minecraft.player.getInventory().setSelectedSlot(e.key() - InputConstants.KEY_1);
      return true;
    }
        if (minecraft.options.keyInventory.matches(e)) { onClose(); return true; }
        return super.keyPressed(e);
    }

    /**
     * All drawing happens inside one pushed scale, with the mouse converted to canvas units by
     * rounding. Order: window, mode panel, texts, bag, widgets, then carried item or tooltip on
     * top.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor g,
                                   int mouseX, int mouseY, float delta) {
        g.pose().pushMatrix();
        g.pose().scale(scale, scale);
        int mx = Math.round(mouseX / scale), my = Math.round(mouseY / scale);
        Ui.window(g, left, top, layout.width(), bodyHeight);
    Ui.windowTitle(g, font, title.getString(), left, top, layout.width(), treeMode ? 0 : 160);
    if (treeMode) drawTree(g);
    else if (forgeMenu) drawForge(g);
    else {
      // Sockets are always in content, so they are subtracted from the count; e.g. 14 entries with
      // 2 sockets reads "12 entries". Any menu with sockets shows "Workbench" in place of the
      // count.
      int shown = content.size() - sockets.size();
      String count = shown + (tableMode ? " ranked" : auctionBrowse ? " on this server page"
          : shown == 1 ? " entry" : " entries") + (query.isBlank() ? "" : " match your filter");
      g.text(font, sockets.isEmpty() ? count : "Workbench",
          left + 14, top + layout.bodyTop() - 11, Ui.MUTED, false);
    }
    if (content.isEmpty() && !treeMode && !forgeMenu)
      g.text(font, query.isBlank() ? "Nothing here yet." : "Nothing on this page matches.",
          left + 18, top + layout.bodyTop() + 14, Ui.MUTED, false);
    if (!treeMode && !forgeMenu && layout.pages() > 1)
      g.text(font, "View " + (page + 1) + " / " + layout.pages(),
          left + 72, top + layout.height() - 22, Ui.MUTED, false);
    if (treeMode) g.text(font, "Hover a talent for its requirements, click to review it",
        left + 14, top + layout.height() - 22, Ui.MUTED, false);
    if (bag) drawBag(g, mx, my);

        // Widgets are drawn after the panel so that cards sit on top of it.
        super.extractRenderState(g, mx, my, delta);

        // The carried item follows the cursor, and tooltips are not shown while something is
        // carried.
        ItemStack carried = menu.getCarried();
        if (!carried.isEmpty()) {
            g.item(carried, mx - 8, my - 8);
            g.itemDecorations(font, carried, mx - 8, my - 8);
        } else {
      ItemStack hover = ItemStack.EMPTY;
      int bagSlot = bagSlotAt(mx, my);
      if (bagSlot < 0) {
        for (GuiEventListener child : children())
          if (child instanceof EntryButton entry && entry.isHovered()) {
            // An empty socket shows its label item's tooltip if it has one; otherwise nothing is
            // shown.
            hover = entry.entry.item().isEmpty()
                ? socketLabels.getOrDefault(entry.entry.slot().index, ItemStack.EMPTY)
                : entry.entry.item();
            break;
          }
      } else hover = menu.slots.get(bagSlot).getItem();
            if (!hover.isEmpty())
                g.setTooltipForNextFrame(font, Screen.getTooltipFromItem(minecraft, hover),
          hover.getTooltipImage(), mx, my, TOOLTIP);
        }
        g.pose().popMatrix();
    }

    public void extractBackground(GuiGraphicsExtractor g,
                                  int mx, int my, float delta) {
        // Dims the whole canvas behind the window.
        g.fill(0, 0, width, height, 0x90000000);
    }

    /**
     * Removes one character at a time until the text plus an ellipsis fits. Only the root style is
     * kept, and if nothing fits the result is the ellipsis alone.
     */
    private Component trimmed(Component text, int pixels) {
        if (font.width(text) <= pixels) return text;
        String s = text.getString();
        while (!s.isEmpty() && font.width(Component.literal(s + "…").withStyle(text.getStyle())) > pixels)
            s = s.substring(0, s.length() - 1);
        return Component.literal(s + "…").withStyle(text.getStyle());
    }

    /**
     * Returns lore to show on a card, leaving out blank, "Click to" and "---" lines. Key lines
     * come first, sorted by KEY_ORDER.
     */
    private static List<Component> details(Entry entry) {
        ItemLore lore = entry.item().get(DataComponents.LORE);
        if (lore == null) return List.of();
        List<Component> lines = lore.lines().stream()
                .filter(line -> !line.getString().isBlank())
                .filter(line -> !line.getString().startsWith("Click to")
                        && !line.getString().startsWith("---"))
                .toList();
    // Key terms come first in a fixed order; with fewer than two, the remaining lore follows them.
    ArrayList<Component> key = new ArrayList<>();
    for (Component line : lines) {
      if (KEY_LINE.matcher(line.getString().strip()).matches()) key.add(line);
    }
    // Lines are ranked by the first KEY_ORDER entry they start with as whole words, as KEY_LINE
    // matches them. Key lines not in that list share the last rank, and List.sort is stable, so
    // they keep their lore order.
    key.sort(Comparator.comparingInt(line -> {
      String text = line.getString().strip();
      for (int i = 0; i < KEY_ORDER.size(); i++) {
        // lookingAt anchors at the start, so "High bid: 500" ranks 6 and "Seller: x" ranks 9, the
        // size of KEY_ORDER.
        if (Pattern.compile(KEY_ORDER.get(i) + "\\b").matcher(text).lookingAt()) return i;
      }
      return KEY_ORDER.size();
    }));
    // With two or more key lines only those are shown; e.g. a listing with Price and Seller lines
    // shows just those two.
    if (key.size() >= 2) return key;
    ArrayList<Component> result = new ArrayList<>(key);
    for (Component line : lines) if (!key.contains(line)) result.add(line);
        return result;
    }

    /**
     * Uses the first lore line that matches PROGRESS and has a positive total, and clamps the
     * result to 1. "Progress 3/4" gives 0.75. Lines whose numbers do not fit a long are skipped.
     * -1 means no bar.
     */
    private static float progress(ItemStack item) {
        for (String line : lore(item)) {
            Matcher m = PROGRESS.matcher(line.strip());
            if (!m.matches()) continue;
            try {
        long have = Long.parseLong(m.group(1).replace(",", ""));
        long of = Long.parseLong(m.group(2).replace(",", ""));
                if (of <= 0) continue;
                return Math.min(1f, (float) have / of);
            } catch (NumberFormatException ignored) {}
        }
        return -1f;
    }

    /**
     * Reads a lore line "Rank n/m" first, then a name ending in "n/m"; e.g. "Swift Feet 2/5" gives
     * 2. An item with neither has rank 0.
     */
    private static int rank(ItemStack item) {
        for (String line : lore(item)) {
            Matcher match = Pattern.compile("^Rank (\\d+)/\\d+$").matcher(line);
            if (match.matches()) return Integer.parseInt(match.group(1));
        }
        Matcher named = Pattern.compile("(\\d+)/\\d+$").matcher(item.getHoverName().getString().strip());
        if (named.find()) return Integer.parseInt(named.group(1));
        return 0;
    }

    /**
     * A node counts as ready only when a lore line equals this exact hint.
     */
    private static boolean ready(ItemStack item) {
    return lore(item).stream().anyMatch(line -> line.equals("Click to review this rank."));
    }

    /**
     * Each edge is drawn as an elbow: down from the bottom centre of its source node to the
     * midpoint, across, then down into the top centre of its target.
     */
    private void drawTree(GuiGraphicsExtractor g) {
    if (!graph.label().isEmpty()) g.text(font, graph.label(), left + 14, top + 82, Ui.MUTED, false);
    // Unlit edges are drawn first, so a lit one stays on top where two edges share a segment.
    for (boolean drawLit : new boolean[] {false, true}) for (TalentGraph.Edge edge : graph.edges()) {
      MenuLayout.Box from = graph.box().apply(edge.from(), layout.width()), to = graph.box().apply(edge.to(), layout.width());
        int x1 = left + from.x() + from.width() / 2, y1 = top + from.y() + from.height();
        int x2 = left + to.x() + to.width() / 2, y2 = top + to.y(), middle = (y1 + y2) / 2;
      // An edge is lit once its source node's rank reaches the graph's threshold; in the skill
      // tree, node 2 at rank 1 stays unlit.
      boolean lit = rank(menu.slots.get(graph.nodes().get(edge.from())).getItem()) >= graph.lightsAt().applyAsInt(edge.from());
      if (lit != drawLit) continue;
        // Lit edges get a translucent gold glow 2 units wider on each side, drawn under the line
        // itself.
        int color = lit ? Ui.GOLD : 0xFF3A4660, glow = lit ? 0x60F4C76B : 0;
        if (glow != 0) {
            g.fill(x1 - 2, y1, x1 + 4, middle, glow);
            g.fill(Math.min(x1, x2) - 2, middle - 2, Math.max(x1, x2) + 4, middle + 4, glow);
            g.fill(x2 - 2, middle, x2 + 4, y2, glow);
        }
        g.fill(x1, y1, x1 + 2, middle, color);
        g.fill(Math.min(x1, x2), middle, Math.max(x1, x2) + 2, middle + 2, color);
        g.fill(x2, middle, x2 + 2, y2, color);
    }
        // The legend sits at a fixed offset of 312 below the window top.
        int y = top + 312;
        legend(g, left + 14, y, READY, "Ready to learn");
        legend(g, left + 124, y, Ui.GOLD, "Learned");
        legend(g, left + 204, y, LOCKED, "Locked");
    }

    /**
     * A 7-unit colour swatch followed by its label, used by the tree legend.
     */
    private void legend(GuiGraphicsExtractor g, int x, int y,
                        int colour, String label) {
        g.fill(x, y + 1, x + 7, y + 8, colour);
        g.text(font, label, x + 11, y, Ui.MUTED, false);
    }

    /**
     * Draws a 36-unit slot frame, then the rarity frame when the item has one. It then shows
     * either a menu icon, when not a listing and without rarity, or the item drawn at double size.
     * A count above 1 is drawn in the bottom-right corner.
     */
    private void badge(GuiGraphicsExtractor g, ItemStack item,
                       int x, int y, boolean listing) {
        Ui.icon(g, Ui.SLOT, x, y, 36);
        if (item.isEmpty()) return;
        String rarity = PelleniaMenus.rarityName(item);
        if (rarity != null) Ui.icon(g, Ui.rarity(rarity), x, y, 36);
    Identifier icon = listing || rarity != null ? null : PelleniaMenus.menuIcon(item.getHoverName().getString());
        if (icon != null) Ui.icon(g, icon, x + 2, y + 2, 32);
        else {
            g.pose().pushMatrix();
            g.pose().translate(x + 2, y + 2);
            g.pose().scale(2f, 2f);
            g.item(item, 0, 0);
            g.pose().popMatrix();
        }
        if (item.getCount() > 1) {
            String count = String.valueOf(item.getCount());
            g.text(font, count, x + 33 - font.width(count), y + 25, Ui.TEXT, true);
        }
    }

    /**
     * One button per entry. The draw style depends on the screen's mode, and every click goes
     * through click() so stale items are caught.
     */
    private final class EntryButton extends Button {
        private final Entry entry;
        private final String compactLabel;
        private final boolean nav;

        EntryButton(Entry entry, int x, int y, int w, int h, String compactLabel, boolean nav) {
            // The press action does nothing, because onPress and onClick are overridden to send
            // slot clicks.
            super(x, y, w, h, entry.item().getHoverName(), b -> {}, DEFAULT_NARRATION);
            this.entry = entry;
            this.compactLabel = compactLabel;
            this.nav = nav;
        }

        /**
         * Keyboard activation arrives here and counts as a left click; mouse clicks come through
         * onClick with their real button.
         */
        @Override public void onPress(InputWithModifiers input) {
            click(entry, 0, input.hasShiftDown());
        }

        /**
         * Right clicks are accepted too, so they reach the slot as button 1.
         */
        @Override protected boolean isValidClickButton(MouseButtonInfo button) {
            return button.button() == 0 || button.button() == 1;
        }

        @Override public void onClick(MouseButtonEvent e, boolean twice) {
            click(entry, e.button(), e.hasShiftDown());
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor g,
                                       int mx, int my, float delta) {
            // Compact labels are tested first, so tools and navigation look like buttons in every
            // mode; the card style below is the fallback.
            boolean focus = isHoveredOrFocused();
      if (compactLabel != null) {
                if (header.contains(entry.slot().index)) info(g, focus);
                else control(g, focus);
                return;
            }
            if (treeMode) { node(g, focus); return; }
            if (tableMode) { row(g, focus); return; }
            if (sockets.contains(entry.slot().index)) { socket(g, focus); return; }
            if (forgeMenu && entry == forgeAction) { forgeAction(g, focus); return; }
            if (forgeMenu && forgeGems.contains(entry)) { cell(g, focus); return; }

      // Default card: badge, name, up to two detail lines and an optional progress bar.
      String name = entry.item().getHoverName().getString();
      // Names starting with Confirm always get a READY outline, even without focus.
      boolean confirm = name.startsWith("Confirm");
      Ui.inset(g, getX(), getY(), getWidth(), getHeight());
      if (focus || confirm) g.outline(getX() + 1, getY() + 1, getWidth() - 2, getHeight() - 2,
          confirm ? READY : Ui.GOLD);
      badge(g, entry.item(), getX() + 6, getY() + 6, true);
      // Text starts right of the 36-unit badge drawn at offset 6.
      int tx = getX() + 48, tw = getWidth() - 54;
      g.text(font, trimmed(entry.item().getHoverName(), tw), tx, getY() + 7, Ui.TEXT, true);
      List<Component> lines = details(entry);
      for (int i = 0; i < Math.min(2, lines.size()); i++) {
        g.text(font, trimmed(lines.get(i), tw), tx, getY() + 20 + i * 11, Ui.MUTED, false);
      }
      // The bar runs along the bottom edge of the card and turns READY when full.
      float progress = progress(entry.item());
      if (progress >= 0f) {
        int bx = tx, bw = tw, by = getY() + getHeight() - 5;
        g.fill(bx, by, bx + bw, by + 2, 0xFF0D1A2B);
        g.fill(bx, by, bx + Math.round(bw * progress), by + 2,
            progress >= 1f ? READY : Ui.GOLD);
      }
        }

    /**
     * Outline priority: Confirm in READY, then focus, then a lore hint in gold, then dim. Lore
     * lines beginning with Click are coloured as hints.
     */
    private void forgeAction(GuiGraphicsExtractor g, boolean focus) {
            String name = entry.item().getHoverName().getString();
      boolean confirm = name.startsWith("Confirm");
      List<String> lines = lore(entry.item());
      boolean ready = confirm || lines.stream().anyMatch(l -> l.startsWith("Click to review"));
            Ui.inset(g, getX(), getY(), getWidth(), getHeight());
            g.outline(getX() + 1, getY() + 1, getWidth() - 2, getHeight() - 2,
          confirm ? READY : focus ? Ui.GOLD_LIGHT : ready ? Ui.GOLD : 0xFF3A4660);
      g.item(entry.item(), getX() + 6, getY() + 6);
            int tx = getX() + 26, tw = getWidth() - 32;
      g.text(font, trimmed(entry.item().getHoverName(), tw), tx, getY() + 10,
              confirm ? READY : Ui.TEXT, true);
            // Lines that fit below the title at 10 units each; a 68-unit box gives 4.
            int room = (getHeight() - 28) / 10;
            for (int i = 0; i < Math.min(room, lines.size()); i++) {
                String line = lines.get(i);
                int colour = line.startsWith("Click") ? (confirm ? READY : Ui.GOLD) : Ui.MUTED;
        g.text(font, font.plainSubstrByWidth(line, tw + 20), getX() + 6, getY() + 26 + i * 10,
            colour, false);
            }
        }

    /**
     * Gem cells draw the item at double size and are outlined in gold when the gem is active or
     * selected.
     */
    private void cell(GuiGraphicsExtractor g, boolean focus) {
            Ui.icon(g, focus ? Ui.SLOT_HOVER : Ui.SLOT, getX(), getY(), getWidth());
            g.pose().pushMatrix();
            g.pose().translate(getX() + 2, getY() + 2);
            g.pose().scale(2f, 2f);
            g.item(entry.item(), 0, 0);
            g.pose().popMatrix();
      if (active(entry.item()) || lore(entry.item()).stream().anyMatch(l -> l.startsWith("Selected")))
        g.outline(getX(), getY(), getWidth(), getHeight(), Ui.GOLD);
        }

    /**
     * Reads the live slot rather than the entry copy, so the socket shows what is in it now. The
     * heading is the label item's name or Input, and the two text lines depend on whether the slot
     * is filled and what the cursor carries.
     */
    private void socket(GuiGraphicsExtractor g, boolean focus) {
            ItemStack item = entry.slot().getItem();
      ItemStack label = socketLabels.get(entry.slot().index);
      Ui.inset(g, getX(), getY(), getWidth(), getHeight());
            g.outline(getX() + 1, getY() + 1, getWidth() - 2, getHeight() - 2,
          focus ? Ui.GOLD_LIGHT : item.isEmpty() ? 0xFF3A4660 : Ui.GOLD);
            Ui.icon(g, focus ? Ui.SLOT_HOVER : Ui.SLOT, getX() + 6, getY() + 6, 36);
            if (!item.isEmpty()) {
                g.pose().pushMatrix();
                g.pose().translate(getX() + 8, getY() + 8);
                g.pose().scale(2f, 2f);
                g.item(item, 0, 0);
                g.pose().popMatrix();
            }
            int tx = getX() + 48, tw = getWidth() - 54;
      Component heading = label != null ? label.getHoverName() : Component.literal("Input");
      g.text(font, trimmed(heading, tw), tx, getY() + 7, Ui.GOLD, true);
      String line1 = item.isEmpty() ? "Empty" : item.getHoverName().getString();
            String line2 = menu.getCarried().isEmpty()
          ? (item.isEmpty() ? (forgeMenu ? "Pick from your bag" : "Choose an item from your bag")
                : (forgeMenu ? "Click to take back" : "Click to take it back"))
          : (forgeMenu ? "Click to place it"
                : "Click to place " + menu.getCarried().getHoverName().getString());
            g.text(font, font.plainSubstrByWidth(line1, tw), tx, getY() + 20,
          item.isEmpty() ? Ui.MUTED : Ui.TEXT, false);
            g.text(font, font.plainSubstrByWidth(line2, tw), tx, getY() + 31, Ui.MUTED, false);
      }

    /**
     * Header bar: the item, its name in gold and, when both fit, the first detail line on the same
     * row; otherwise only the name, cut to width.
     */
    private void info(GuiGraphicsExtractor g, boolean focus) {
      Ui.inset(g, getX(), getY(), getWidth(), getHeight());
      if (focus) g.outline(getX(), getY(), getWidth(), getHeight(), Ui.GOLD_LIGHT);
      g.item(entry.item(), getX() + 2, getY() + 2);
      List<Component> lines = details(entry);
      Component name = entry.item().getHoverName();
      int room = getWidth() - 24;
      if (!lines.isEmpty() && font.width(name) + 12 < room) {
        g.text(font, name, getX() + 20, getY() + 6, Ui.GOLD, true);
        int used = font.width(name) + 8;
        g.text(font, trimmed(lines.getFirst(), room - used), getX() + 20 + used,
            getY() + 6, Ui.MUTED, false);
      } else g.text(font, trimmed(name, room), getX() + 20, getY() + 6, Ui.GOLD, true);
    }

    /**
     * Draws a tools or navigation button. Non-navigation controls whose item is active stay lit
     * with a gold outline. The icon and label are centred together, and a navigation button
     * without a known icon draws its own item shrunk to 14 units.
     */
    private void control(GuiGraphicsExtractor g, boolean focus) {
      boolean on = !nav && active(entry.item());
      g.blitSprite(RenderPipelines.GUI_TEXTURED,
          Ui.BUTTON.get(true, focus || on), getX(), getY(), getWidth(), getHeight());
      if (on) g.outline(getX(), getY(), getWidth(), getHeight(), Ui.GOLD);
      Identifier icon = nav ? navIcon(compactLabel) : null;
      boolean ownItem = nav && icon == null;
      int iconWidth = icon != null || ownItem ? 16 : 0;
      // Arrow glyphs are removed because the icon already shows the direction.
      Component label = trimmed(Component.literal(compactLabel.replace("←", "")
          .replace("→", "").strip()), getWidth() - 10 - iconWidth);
      int total = iconWidth + font.width(label);
      int x = getX() + (getWidth() - total) / 2;
      if (icon != null) Ui.icon(g, icon, x, getY() + 3, 14);
      else if (ownItem) {
        g.pose().pushMatrix();
        g.pose().translate(x, getY() + 3);
        g.pose().scale(0.875F, 0.875F);
        g.item(entry.item(), 0, 0);
        g.pose().popMatrix();
      }
      g.text(font, label, x + iconWidth, getY() + 6,
          on ? Ui.GOLD : focus ? Ui.GOLD_LIGHT : Ui.TEXT, true);
        }

    /**
     * Draws a leaderboard row: place with medal colour, item, name, and the first lore line as a
     * right-aligned score. The name is cut so it never runs under the score.
     */
    private void row(GuiGraphicsExtractor g, boolean focus) {
            Matcher match = RANK.matcher(entry.item().getHoverName().getString());
            String place = match.matches() ? match.group(1) : "?";
            String name = match.matches() ? match.group(2) : entry.item().getHoverName().getString();
            boolean me = minecraft.player != null
                    && name.equalsIgnoreCase(minecraft.player.getGameProfile().name());
            // Rows alternate shading by place; the player's own row is highlighted.
            g.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(),
          me ? ROW_ME : Integer.parseInt("0" + place.replaceAll("\\D", "")) % 2 == 0
              ? ROW_A : 0x18F4F9FF);
            if (focus) g.outline(getX(), getY(), getWidth(), getHeight(), Ui.GOLD);
      int medal = switch (place) {
        case "1" -> Ui.GOLD;
        case "2" -> SILVER;
        case "3" -> BRONZE;
        default -> Ui.MUTED;
      };
      g.text(font, Ui.heading("#" + place), getX() + 5, getY() + 5, medal, true);
      g.item(entry.item(), getX() + 34, getY() + 3);
            List<String> lines = lore(entry.item());
            String score = lines.isEmpty() ? "" : lines.getFirst();
            int scoreWidth = font.width(score);
      g.text(font, font.plainSubstrByWidth(name, getWidth() - 62 - scoreWidth - 8),
          getX() + 54, getY() + 7, me ? Ui.GOLD_LIGHT : Ui.TEXT, false);
            g.text(font, score, getX() + getWidth() - 6 - scoreWidth, getY() + 7,
          Ui.GOLD, false);
        }

    /**
     * Draws a talent node: its colour comes from ready, then rank above 0, then locked. Trailing
     * "n/m" is removed from the name, and up to five pips show ranks filled out of the maximum.
     */
    private void node(GuiGraphicsExtractor g, boolean focus) {
            boolean isReady = ready(entry.item());
            int ranks = rank(entry.item());
      int colour = isReady ? READY : ranks > 0 ? Ui.GOLD : LOCKED;
            Ui.inset(g, getX(), getY(), getWidth(), getHeight());
            g.outline(getX() + 1, getY() + 1, getWidth() - 2, getHeight() - 2,
          focus ? Ui.GOLD_LIGHT : colour);
            badge(g, entry.item(), getX() + 6, getY() + 8, true);
      String name = entry.item().getHoverName().getString().replaceAll("\\s+\\d+/\\d+$", "");
      g.text(font, trimmed(Component.literal(name), getWidth() - 54), getX() + 48, getY() + 10,
              isReady || ranks > 0 ? colour : Ui.TEXT, true);
            Matcher max = Pattern.compile("(\\d+)/(\\d+)$")
                    .matcher(entry.item().getHoverName().getString());
            // The maximum comes from the name, with 1 when absent; e.g. "3/5" at rank 3 gives
            // three filled pips and two outlined.
            int of = max.find() ? Integer.parseInt(max.group(2)) : 1;
            for (int i = 0; i < Math.min(of, 5); i++) {
                int px = getX() + 48 + i * 10;
        g.fill(px, getY() + 26, px + 7, getY() + 33, 0xFF0D1A2B);
                if (i < ranks) g.fill(px + 1, getY() + 27, px + 6, getY() + 32, Ui.GOLD);
        else g.outline(px, getY() + 26, 7, 7, colour);
            }
            String state = isReady ? "Ready" : ranks > 0 ? "Learned" : "Locked";
            g.text(font, state, getX() + getWidth() - 6 - font.width(state), getY() + 26, colour, false);
        }
    }
}
