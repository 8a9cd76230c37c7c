/*
 * Builds a tabbed, paged launcher screen in which each of five section tabs picks a fixed subset
 * of sixteen destinations. init lays out the tabs, the current page of destination cards and the
 * footer from the screen size. The section and page fields survive rebuilds, so every tab or page
 * button only changes them and calls rebuildWidgets, which runs init again. Choosing a card either
 * switches to one of three client screens, passing this screen as parent, or closes the menu and
 * sends the destination's command to the server. Rendering draws the panel, title plaque and page
 * counter first, then the widgets on top.
 */
package net.pellenia.client.fabric;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ActiveTextCollector;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.TextAlignment;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.WidgetSprites;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

/** Sectioned launcher that opens client screens or runs the matching server menu command. */
public final class PelleniaMenuScreen extends Screen {

    /**
     * Commands beginning with @ are handled on the client by open; all others are sent to the
     * server. icon names a sprite under icon/menu/, used only when PelleniaMenus has no curated
     * icon for the title.
     */
    private record Destination(String title, String detail, String command, String icon) {}

    /**
     * destinations() refers to entries by position, so inserting or reordering entries here
     * changes the contents of every section.
     */
    private static final List<Destination> DESTINATIONS = List.of(
            new Destination("Character Overview", "Vitals, gear and durability", "@character", "equipment"),
            new Destination("Personal Waypoints", "Save favorite places and track their distance", "@waypoints", "your_island"),
            new Destination("Appearance & HUD", "Themes, HUD size, position and visibility", "@appearance", "player_settings"),
            new Destination("Your Island", "Home, co-op and island development", "island", "your_island"),
            new Destination("Equipment", "Armor, weapons, jewelry and trinkets", "equipment", "equipment"),
            new Destination("Skills & Talents", "Explore your skill progression", "skills", "skills_talents"),
            new Destination("Adventurer Tree", "Shape your character's journey", "adventurer", "adventurer_tree"),
            new Destination("Quest Log", "Read your story quests and objectives", "journal", "quest_log"),
            new Destination("Island Journal", "Discover your island's next steps", "island journal", "island_journal"),
            new Destination("Auction House", "Browse player listings", "ah", "auction_house"),
            new Destination("Shops", "Browse NPC merchants", "shops", "shops"),
            new Destination("Achievements", "Explore your milestones", "achievements", "achievements"),
            new Destination("Player Settings", "Privacy, chat and personal displays", "settings", "player_settings"),
            new Destination("Tutorial & Help", "Find your next step", "quickstart", "tutorial_help"),
            new Destination("All Menus", "Open the complete server menu", "menu", "all_menus"),
            new Destination("Friends & Party", "Your party, friends and requests in one place", "social", "player_settings")
    );
    private static final Component TAGLINE = Component.literal("Small beginnings. Endless skies.");
    private static final Identifier PANEL = sprite("menu/panel");
    private static final WidgetSprites BUTTON = Ui.BUTTON;
    /**
     * Passed as the tooltip style for every tooltip this screen creates.
     */
    private static final Identifier TOOLTIP_STYLE = sprite("menu");
    private static final Identifier HEADER = sprite("textures/gui/brand/title_plaque.png");
    /**
     * The plaque is drawn at its native size, so these values serve as the drawn size, the source
     * region and the texture size in the blit.
     */
    private static final int HEADER_TEXTURE_WIDTH = 139;
    private static final int HEADER_TEXTURE_HEIGHT = 41;
    private static final int GOLD = 0xFFF4C76B;
    private static final int CLOUD = 0xFFF4F9FF;
    private static final int TILE_HEIGHT = 40;
    private static final int TILE_GAP = 6;
    private static final int MARGIN = 14;
    private static final int BUTTON_HEIGHT = 20;
    private static final int HEADER_RISE = 20;
    /**
     * Consulted only when a server-bound destination is picked; when it is false, the menu just
     * closes.
     */
    private final BooleanSupplier available;
    /**
     * page and section are left untouched by rebuildWidgets, so a resize or tab switch keeps them;
     * init recomputes pageCount, which rendering then reads.
     */
    private int page;
    private int section;
    private int pageCount;
    private static final String[] SECTIONS = {"Home", "Character", "Adventure", "Island", "Client"};
    private int top, panelLeft, panelTop, panelWidth, panelHeight, headerWidth, headerHeight;

    public PelleniaMenuScreen(BooleanSupplier available) { super(Component.literal("Pellenia")); this.available = available; }
    private static Identifier sprite(String path) { return Identifier.fromNamespaceAndPath("pellenia_client", path); }

    /** Indexes into {@link #DESTINATIONS} for the currently selected section tab. */
    private List<Destination> destinations() {
        // Section 0 and any unlisted value fall to the default list. For example, section 3 picks
        // indices 3, 9, 10 and 1: Your Island, Auction House, Shops and Personal Waypoints.
        int[] slots = switch (section) { case 1 -> new int[]{0, 4, 5, 6, 11, 15};
            case 2 -> new int[]{7, 8, 12, 13, 14}; case 3 -> new int[]{3, 9, 10, 1};
            case 4 -> new int[]{2, 1, 12, 14}; default -> new int[]{0, 3, 7, 5, 15, 9}; };
        return Arrays.stream(slots).mapToObj(DESTINATIONS::get).toList();
    }

    @Override
    protected void init() {
        // Rows are clamped to 1..3 from the height left after 150 px of chrome. A height of 330
        // gives 180 / 60 = 3 rows; a height of 200 gives 0, raised to 1.
        int columns = width >= 360 ? 2 : 1;
        int rows = Math.max(1, Math.min(3, (height - 150) / 60));
        int perPage = columns * rows;
        List<Destination> destinations = destinations();
        // This is ceiling division. Home has 6 entries, so with 1 column and 2 rows (perPage 2) it
        // spans 3 pages.
        pageCount = Math.max(1, (destinations.size() + perPage - 1) / perPage);
        // After a resize or rebuild that reduces the page count, this pulls the current page back
        // onto the last valid page.
        page = Math.min(page, pageCount - 1);
        panelWidth = Math.min(560, width - 20);
        headerWidth = HEADER_TEXTURE_WIDTH;
        headerHeight = HEADER_TEXTURE_HEIGHT;
        // The panel reserves 98 px for header and tabs, 60 px per tile row and 34 px for the
        // footer, so 3 rows give 312 px.
        panelHeight = 98 + rows * 60 + 34;
        panelTop = Math.max(14, (height - panelHeight) / 2);
        top = panelTop + 8;
        panelLeft = (width - panelWidth) / 2;
        int left = panelLeft + 16;
        int inner = panelWidth - 32;
        // 16 px is subtracted for the four 4-px gaps between five tabs. With a 560-wide panel,
        // inner is 528 and each tab is 102 px.
        int tabWidth = (inner - 16) / 5;
        for (int i = 0; i < SECTIONS.length; i++) {
            int nextSection = i;
            // The loop index is copied so that each lambda captures its own section. Switching
            // sections resets to the first page before rebuilding.
            var tab = addRenderableWidget(new SpriteButton(left + i * (tabWidth + 4), panelTop + 66, tabWidth, BUTTON_HEIGHT, Component.literal(SECTIONS[i]), null, 0, false, button -> { section = nextSection; page = 0; rebuildWidgets(); }));
            tab.selected = section == i; tab.setTooltip(tooltip(SECTIONS[i]));
        }
        // Columns are separated by 10 px gaps, matching the x offset used when placing tiles.
        int tileWidth = (inner - (columns - 1) * 10) / columns;
        // The second condition stops early on a partial last page. For example, page 1 of 6
        // entries with perPage 4 shows only entries 4 and 5.
        for (int i = 0; i < perPage && page * perPage + i < destinations.size(); i++) {
            Destination destination = destinations.get(page * perPage + i);
            // i % columns gives the column and i / columns the row. Each row is 60 px apart, while
            // cards are 52 px tall.
            var tile = addRenderableWidget(new CardButton(left + i % columns * (tileWidth + 10), panelTop + 98 + i / columns * 60, tileWidth, destination, button -> open(destination)));
            tile.setTooltip(tooltip(destination.detail()));
        }
        int footer = panelTop + panelHeight - 30;
        if (pageCount > 1) {
            // page-- is unguarded here; it cannot go below 0 because the button is inactive on the
            // first page.
            var back = addRenderableWidget(new SpriteButton(left, footer, 32, BUTTON_HEIGHT, Component.literal("Previous page"), sprite("icon/nav/left"), 16, true, button -> { page--; rebuildWidgets(); }));
            back.active = page > 0; back.setTooltip(tooltip("Previous page"));
            var next = addRenderableWidget(new SpriteButton(left + inner - 32, footer, 32, BUTTON_HEIGHT, Component.literal("Next page"), sprite("icon/nav/right"), 16, true, button -> { page++; rebuildWidgets(); }));
            next.active = page + 1 < pageCount; next.setTooltip(tooltip("Next page"));
        }
        // When paging, 76 px of the inner width is held back for the two 32-px arrow buttons and
        // their spacing.
        int closeWidth = Math.min(120, inner - (pageCount > 1 ? 76 : 0));
        addRenderableWidget(new SpriteButton(width / 2 - closeWidth / 2, footer, closeWidth, BUTTON_HEIGHT, Component.literal("Back to game"), null, 0, false, button -> onClose()));
    }

    private static Tooltip tooltip(String text) { return Tooltip.create(Component.literal(text), Optional.empty(), TOOLTIP_STYLE); }

    private void open(Destination destination) {
        // These three @ commands open client screens with this screen as parent. Any other @
        // command falls through and is sent to the server like a normal command.
        if (destination.command().equals("@appearance")) { minecraft.gui.setScreen(new AppearanceScreen(this)); return; }
        if (destination.command().equals("@character")) { minecraft.gui.setScreen(new CharacterScreen(this)); return; }
        if (destination.command().equals("@waypoints")) { minecraft.gui.setScreen(new WaypointScreen(this)); return; }
        // The menu is closed in both branches. The command is sent with the nerdsmp: prefix only
        // when the supplier allows it and a connection exists.
        if (available.getAsBoolean() && minecraft.getConnection() != null) { onClose(); minecraft.getConnection().sendCommand("nerdsmp:" + destination.command()); } else onClose();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        Ui.inset(graphics, panelLeft, panelTop, panelWidth, panelHeight);
        int headerLeft = (width - headerWidth) / 2;
        // The plaque is centred horizontally and starts 12 px above the panel, so it overlaps the
        // panel's top edge.
        graphics.blit(RenderPipelines.GUI_TEXTURED, HEADER,
                headerLeft, panelTop - 12, 0, 0,
                headerWidth, headerHeight,
                HEADER_TEXTURE_WIDTH, HEADER_TEXTURE_HEIGHT,
                HEADER_TEXTURE_WIDTH, HEADER_TEXTURE_HEIGHT);
        // Places the tagline 6 px above the plaque's bottom edge, which is 29 px below the panel
        // top.
        graphics.centeredText(font, TAGLINE, width / 2, panelTop + headerHeight - 6, 0xFFE8D9B0);
        if (pageCount > 1) {
            // Drawn just right of the Previous button, which spans panelLeft + 16 to panelLeft +
            // 48, and shown as, for example, 2 / 3 for the second of three pages.
            graphics.text(font, (page + 1) + " / " + pageCount, panelLeft + 58, panelTop + panelHeight - 24, Ui.MUTED, false);
        }
        // Called last so that buttons and cards paint over the panel and header.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }
    /**
     * Returning false means opening this menu does not pause the game.
     */
    @Override public boolean isPauseScreen() { return false; }

    /**
     * Draws a button from the shared sprite set in one of three layouts: a centred icon only,
     * fitted centred text only when icon is null, or a left icon followed by the message. init
     * sets selected on the current section's tab.
     */
    public static final class SpriteButton extends Button {
        private final Identifier icon; private final int iconSize; private final boolean iconOnly; boolean selected;
        public SpriteButton(int x, int y, int width, int height, Component message, Identifier icon, int iconSize, boolean iconOnly, OnPress onPress) { super(x, y, width, height, message, onPress, DEFAULT_NARRATION); this.icon = icon; this.iconSize = iconSize; this.iconOnly = iconOnly; }
        @Override protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            // The selected flag keeps a tab highlighted without hover, but inactive buttons are
            // never highlighted.
            boolean highlighted = active && (isHoveredOrFocused() || selected);
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, BUTTON.get(active, highlighted), getX(), getY(), getWidth(), getHeight(), ARGB.white(alpha));
            // Inactive buttons draw their icon at 40% of the current alpha.
            int iconTop = getY() + (getHeight() - iconSize) / 2; int tint = ARGB.white(active ? alpha : alpha * 0.4f);
            if (iconOnly) graphics.blitSprite(RenderPipelines.GUI_TEXTURED, icon, getX() + (getWidth() - iconSize) / 2, iconTop, iconSize, iconSize, tint);
            else {
                var text = graphics.textRendererForWidget(this, GuiGraphicsExtractor.HoveredTextEffects.NONE);
                if (icon == null) {
                    var font = Minecraft.getInstance().font; String label = Ui.fit(font, getMessage().getString(), getWidth() - 12);
                    // Vertical centering assumes 8 px text height. Highlighted buttons use dark
                    // text without a shadow; other active ones the message's own colour, else CLOUD.
                    var own = getMessage().getStyle().getColor();
                    graphics.text(font, label, getX() + (getWidth() - font.width(label)) / 2, getY() + (getHeight() - 8) / 2,
                            !active ? Ui.MUTED : highlighted ? 0xFF17243B : own == null ? CLOUD : 0xFF000000 | own.getValue(), !highlighted);
                    return;
                }
                graphics.blitSprite(RenderPipelines.GUI_TEXTURED, icon, getX() + 6, iconTop, iconSize, iconSize, tint);
                text.accept(TextAlignment.LEFT, getX() + 6 + iconSize + 6, getY() + (getHeight() - 8) / 2, getMessage());
            }
        }
    }

    /**
     * A fixed-height card of TILE_HEIGHT + 12 = 52 px, showing an icon, the destination title and
     * a one-line detail fitted to the width.
     */
    private static final class CardButton extends Button {
        private final Destination destination;
        CardButton(int x, int y, int width, Destination destination, OnPress action) { super(x, y, width, TILE_HEIGHT + 12, Component.literal(destination.title()), action, DEFAULT_NARRATION); this.destination = destination; }
        @Override protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
            // The same hover-or-focus state drives both the gold outline and the lighter title
            // colour.
            var font = Minecraft.getInstance().font; boolean focus = isHoveredOrFocused();
            Ui.inset(graphics, getX(), getY(), getWidth(), getHeight());
            if (focus) graphics.outline(getX() + 1, getY() + 1, getWidth() - 2, getHeight() - 2, GOLD);
            // The 36-px slot at +8, a curated 32-px icon at +10 and a fallback 24-px sprite at +14
            // all centre on the same point, 26 px in.
            Ui.icon(graphics, Ui.SLOT, getX() + 8, getY() + 8, 36);
            Identifier curated = PelleniaMenus.menuIcon(destination.title());
            if (curated != null)
                Ui.icon(graphics, curated, getX() + 10, getY() + 10, 32);
            else
                graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite("icon/menu/" + destination.icon()), getX() + 14, getY() + 14, 24, 24);
            // Text starts after the 52-px icon column and is fitted to leave an 8-px right margin.
            int x = getX() + 52; int textWidth = getWidth() - 60;
            Ui.headingFit(graphics, font, destination.title(), x, getY() + 11, textWidth, focus ? Ui.GOLD_LIGHT : GOLD);
            graphics.text(font, Ui.fit(font, destination.detail(), textWidth), x, getY() + 29, Ui.MUTED, false);
        }
    }
}
