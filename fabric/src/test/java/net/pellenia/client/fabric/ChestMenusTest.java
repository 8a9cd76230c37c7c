package net.pellenia.client.fabric;

import static net.pellenia.client.fabric.Session.bridged;
import static net.pellenia.client.fabric.Session.frame;
import static net.pellenia.client.fabric.Session.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.IntFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

/** Server chest menus (a pellenia:menu tag, then the chest), at the launcher's default 640x360 size. */
class ChestMenusTest {
    /** The server's menu tag (version 1, kind, title). */
    private static String tag(String kind, String title) {
        // Version 1, then the kind and title strings, hex-encoded; the kind is a holder class
        // name, and the tests vary it to reach different layouts.
        return "payload pellenia:menu " + new Wire().i(1).s(kind, title).hex();
    }

    /** The tag, then the chest it names. */
    private static String open(String kind, int rows, String title) {
        // The tag always comes first, then the chest command with the same title.
        return tag(kind, title) + "\nchest " + rows + " " + title;
    }

    /** Slot commands for the given indexes. */
    private static String slots(IntStream indexes, IntFunction<String> item) {
        // For example, IntStream.range(13, 16) with i -> "apple" gives three lines: slot 13 apple,
        // slot 14 apple and slot 15 apple.
        return indexes.mapToObj(i -> "slot " + i + " " + item.apply(i)).collect(Collectors.joining("\n"));
    }

    @Test
    void storageMenuReplacesBankAndTradeKinds() {
        // The bank and the trade both open the storage layout. Close sends slot 27, the click at
        // 232 99 picks the diamond in slot 0, and Escape closes container 1.
        String out = bridged(new Session(), open("net.example.BankService$Holder", 4, "Bank"), "slot 0 diamond*3 name=\"Gem Stash\"",
                "slot 9 gray_stained_glass_pane name=\"Locked cell\"", "slot 27 barrier name=\"Close\"",
                "slot 31 arrow name=\"Next page\"", "tick", "render", "button Close", "click 232 99", "key ESCAPE",
                open("net.example.TradeManager$Holder", 3, "Trade with Bob"), "tick", "render");
        // In frame 1, the pane named Locked cell is drawn as a padlock sprite, and Close and Next
        // page become text buttons.
        has(frame(out, 1), "item minecraft:diamond 224 91", "sprite pellenia_client:ui/controls/padlock_closed 225 114 14 14",
                "text 180 170 #FFF4F9FF Close", "text 300 170 #FFF4F9FF Next page",
                "text 308 212 #FFACBBD0 Click or shift-click to store.");
        has(out, "screen StorageMenuScreen", "-> click 1 27 0 PICKUP", "-> click 1 0 0 PICKUP", "-> close 1");
        // Frame 2 is the trade, drawn with its own hint line.
        has(frame(out, 2), "fill 319 102 321 164 #80F4C76B", "text 308 200 #FFACBBD0 Click a stack to offer it.");
    }

    @Test
    void nativeMenuShowsCardsToolsFilterAndPages() {
        // Thirteen food cards make two views. Typing "eat" into the field at 550 14 leaves only
        // Fresh Bread, which matches through its "Ready to eat" lore.
        String out = bridged(new Session(), open("net.example.ShopService$Holder", 6, "General Store"),
                "slot 9 bread name=\"Fresh Bread\" lore=\"Ready to eat|Price 40 Marks\"",
                "slot 10 emerald name=\"Confirm purchase\" lore=\"Total 120 Marks\"", "slot 12 paper name=\"Buy 1\"",
                slots(IntStream.range(13, 25), i -> "apple name=\"Apple " + i + "\""), "slot 45 barrier name=\"Close\"",
                "tick", "render", "button Next view", "render", "button Apple 24", "click 550 14", "type eat",
                "tick", "render", "button Fresh Bread", "button Buy 1");
        // Apple 24, Buy 1 and Fresh Bread each send a PICKUP for their own slot.
        has(out, "screen NativeMenuScreen", "-> click 1 24 0 PICKUP", "-> click 1 12 0 PICKUP", "-> click 1 9 0 PICKUP");
        // The price lore line is drawn on the bread card, and the confirm emerald is outlined.
        has(frame(out, 1), "text 18 55 #FFACBBD0 14 entries", "text 76 334 #FFACBBD0 View 1 / 2",
                "text 66 86 #FFACBBD0 Price 40 Marks", "outline 222 67 195 46 #FF70DB9B", "text 305 34 #FFF4F9FF Buy 1",
                "text 313 310 #FFF4F9FF Close");
        has(frame(out, 2), "text 76 334 #FFACBBD0 View 2 / 2", "text 66 73 #FFF4F9FF Apple 23");
        has(frame(out, 3), "text 18 55 #FFACBBD0 1 entry match your filter", "text 66 73 #FFF4F9FF Fresh Bread");
    }

    @Test
    void rankingTableFindsThePlayer() {
        // Slot i is rank #(i - 8) with 1008 - i ores, so slot 9 is #1 with 999 and the player is
        // slot 20, #12. Find me moves to the view holding that row, and clicking the row sends
        // slot 20.
        String out = bridged(new Session(), open("net.example.LeaderboardService$Holder", 6, "Top Miners"),
                slots(IntStream.rangeClosed(9, 20), i -> "player_head name=\"#" + (i - 8) + " " + (i == 20 ? "Player" : "Miner" + i)
                        + "\" lore=\"" + (1008 - i) + " ores\""),
                "slot 49 barrier name=\"Close\"", "tick", "render", "button Find me", "render", "button #12 Player");
        // The top three ranks get distinct colours, and the score is right-aligned.
        has(frame(out, 1), "text 18 31 #FFACBBD0 12 ranked", "text 23 47 #FFF4C76B #1", "text 23 69 #FFD5DCE8 #2",
                "text 23 91 #FFD99A5B #3", "text 568 49 #FFF4C76B 999 ores", "text 76 334 #FFACBBD0 View 1 / 2");
        // View 2 highlights the player's row.
        has(frame(out, 2), "text 76 334 #FFACBBD0 View 2 / 2", "fill 18 42 622 64 #40F4C76B", "text 72 49 #FFFFE49A Player");
        has(out, "-> click 1 20 0 PICKUP");
    }

    @Test
    void workbenchSocketsTakeItemsFromTheBag() {
        // Every slot except 13 and 15 is a blank-named pane, and papers at 12 and 14 label the two
        // inputs. Clicking the bag item (container slot 54) and then the gem socket sends both
        // clicks.
        String out = bridged(new Session(), open("net.example.GemService$Holder", 3, "Gem Socketing"),
                slots(IntStream.range(0, 27).filter(i -> i != 13 && i != 15), i -> "gray_stained_glass_pane name=\" \""),
                "slot 12 paper name=\"Gem Input\"", "slot 14 paper name=\"Rune Input\"", "inv 0 diamond name=\"Sky Gem\"",
                "tick", "render", "click 58 338", "click 130 60", "render");
        has(out, "screen NativeMenuScreen", "-> click 1 54 0 PICKUP", "-> click 1 13 0 PICKUP");
        has(frame(out, 1), "text 50 27 #FFACBBD0 Workbench", "text 92 43 #FFF4C76B Gem Input", "text 92 55 #FFACBBD0 Empty",
                "text 92 64 #FFACBBD0 Choose an item from your", "text 274 43 #FFF4C76B Rune Input",
                "text 207 297 #FFACBBD0 Click an item, then a socket above to place it.");
        // Frame 2 shows the gem in its socket with a take-back hint, and the rune socket stays
        // empty.
        has(frame(out, 2), "text 92 55 #FFF4F9FF Sky Gem", "text 92 64 #FFACBBD0 Click to take it back",
                "text 274 55 #FFACBBD0 Empty");
    }

    @Test
    void auctionBrowseLabelsItsTabs() {
        // Slots 2 to 6 get fixed tab labels by position instead of their own names, and clicking
        // 100 32 sends slot 2.
        String out = bridged(new Session(), open("net.example.AuctionController$Holder", 6, "Auction House"),
                slots(IntStream.rangeClosed(2, 6), i -> "chest name=\"Tab " + i + "\""),
                "slot 19 diamond_sword name=\"Keen Blade\" lore=\"EPIC|Seller Bram|Time left 3h|High bid 1,200\"", "slot 46 book name=\"How auctions work\"",
                "slot 49 arrow name=\"Next page\"", "slot 50 emerald name=\"Lapis lot\"", "tick", "render", "click 100 32");
        // The lot card drops the rarity line and draws the bid above the time left, the reverse of
        // the lore order.
        has(frame(out, 1), "text 68 30 #FFF4F9FF Live auctions", "text 181 30 #FFF4F9FF My auctions",
                "text 292 30 #FFF4F9FF Deliveries", "text 390 30 #FFF4F9FF Sell held item", "text 501 30 #FFF4F9FF Player stores",
                "text 253 228 #FFF4F9FF Auction he…", "text 50 48 #FFACBBD0 2 on this server page",
                "text 92 64 #FFF4F9FF Keen Blade", "text 92 76 #FFACBBD0 High bid 1,200", "text 92 85 #FFACBBD0 Time left 3h",
                "text 274 64 #FFF4F9FF Lapis lot");
        has(out, "-> click 1 2 0 PICKUP");
    }

    @Test
    void talentTreesDrawNodesAndLitEdges() {
        // Both menus share one kind and differ only in title and slots; the second frame must not
        // carry over the first's Branches label.
        String tree = "net.example.MenuManager$MenuHolder";
        String out = bridged(new Session(), open(tree, 6, "Mining Talent Tree"),
                slots(IntStream.of(14, 16, 29, 31, 33, 40), i -> "stone_pickaxe name=\"Talent " + i + " 0/3\""),
                "slot 10 iron_pickaxe name=\"Deep Cuts 2/3\"", "slot 12 iron_pickaxe name=\"Ore Sense 0/1\" lore=\"Click to review this rank.\"",
                "slot 19 gray_stained_glass_pane name=\"Connected path\"", "slot 0 experience_bottle name=\"Your points\"",
                "slot 47 book name=\"Guide\"", "slot 51 compass name=\"Journey\"", "tick", "render",
                open(tree, 6, "Skyhold Island Talents"), slots(IntStream.of(20, 22, 24, 38, 40, 42), i -> "oak_sapling name=\"Isle " + i + " 0/2\""),
                "slot 4 oak_sapling name=\"Roots 1/1\"", "slot 0 experience_bottle name=\"Your points\"", "tick", "render");
        // The rank suffix is split off the name, so "Deep Cuts 2/3" draws as Deep Cuts; the glass
        // pane named Connected path is never drawn by name.
        has(frame(out, 1), "text 48 76 #FFACBBD0 Branches", "text 92 30 #FFF4F9FF Progress & points",
                "text 284 30 #FFF4F9FF Read the tree", "text 461 30 #FFF4F9FF Adventurer tree", "text 91 98 #FFF4C76B Deep Cuts",
                "text 136 112 #FFF4C76B Learned", "text 284 112 #FF70DB9B Ready", "text 274 233 #FFF4F9FF Talent 40",
                "fill 113 135 115 146 #FFF4C76B", "fill 251 135 252 146 #FF3A4660",
                "text 48 337 #FFACBBD0 Hover a talent for its requirements, click to review it");
        // The segment the lit edge shares with an unlit one into the same node is drawn lit, last.
        String shared = "fill 137 146 139 156 ";
        // Comparing the last occurrences proves that the lit colour is the one painted over the
        // shared segment.
        assertTrue(frame(out, 1).lastIndexOf(shared + "#FFF4C76B") > frame(out, 1).lastIndexOf(shared + "#FF3A4660"), frame(out, 1));
        assertFalse(frame(out, 1).contains("Connected path"));
        has(frame(out, 2), "text 291 30 #FFF4F9FF Your points", "text 274 98 #FFF4C76B Roots", "text 366 112 #FFF4C76B Learned",
                "fill 320 146 505 148 #FFF4C76B", "text 554 247 #FF5D6A82 Locked");
        assertFalse(frame(out, 2).contains("Branches"));
    }

    @Test
    void forgeViewPlacesSocketsActionAndGems() {
        // Clicking 490 113, right of the Catalyst label, sends slot 15, one past the label's slot
        // 14.
        String out = bridged(new Session(), open("net.example.ExpeditionForge$Holder", 6, "Expedition Forge"), "slot 0 anvil name=\"Reforge\"",
                "slot 4 book name=\"How the forge works\" lore=\"Place your gear on the left.\"", "slot 10 paper name=\"Gear\"",
                "slot 11 iron_sword name=\"Keen Blade\"", "slot 14 paper name=\"Catalyst\"",
                "slot 22 anvil name=\"Confirm reforge\" lore=\"Cost 200 Marks\"", "slot 27 emerald name=\"Ruby\"",
                "slot 40 gold_ingot name=\"Salvage\"", "slot 49 barrier name=\"Close\"", "tick", "render", "click 490 113");
        // Paper labels become section headings with the item or a hint beside them. The confirm
        // anvil is outlined, and the emerald in slot 27 appears under "Gems in this gear".
        has(frame(out, 1), "text 93 26 #FFF4F9FF Reforge", "text 76 45 #FFF4C76B How the forge works",
                "text 76 54 #FFACBBD0 Place your gear on the left.", "text 109 99 #FFF4C76B Gear", "text 109 110 #FFF4F9FF Keen Blade",
                "text 449 99 #FFF4C76B Catalyst", "text 449 119 #FFACBBD0 Pick from your bag", "outline 241 86 158 54 #FF70DB9B",
                "text 261 93 #FF70DB9B Confirm reforge", "text 278 147 #FFACBBD0 Gems in this gear", "item minecraft:emerald 176 159",
                "text 109 199 #FFF4F9FF Salvage", "text 314 257 #FFF4F9FF Close");
        has(out, "-> click 1 15 0 PICKUP");
    }

    @Test
    void classicViewKeepsTheChest() {
        String shop = "net.example.ShopService$Holder";
        // After Classic view, a repeated tag for the same chest leaves the vanilla ContainerScreen
        // in place, and frame 1 draws its title and pack label.
        String out = bridged(new Session(), open(shop, 3, "Trader"), "slot 0 bread", "slot 26 arrow name=\"Next page\"", "tick",
                "button Classic view", tag(shop, "Trader"), "tick", "render");
        has(out, "screen NativeMenuScreen");
        has(Session.after(out, "button Classic view"), "screen ContainerScreen");
        assertEquals("> tick", Session.after(out, "tick").strip());
        has(frame(out, 1), "text 302 92 #FFF4C76B Trader", "text 240 174 #FF8E9AAF Your pack",
                "sprite pellenia_client:ui/controls/page_right 385 151 14 14");
    }

    @Test
    void chestSearchDimsWhatDoesNotMatch() {
        // Typing "blade" matches the sword by name and the apple by lore, case-insensitively, so
        // only slot 1 (bread) and the empty slot 3 are dimmed.
        String out = bridged(new Session(), "chest 1 Loot", "slot 0 diamond_sword name=\"Keen Blade\"", "slot 1 bread",
                "slot 2 apple lore=\"Crisp blade of grass\"", "render", "click 340 92", "type blade", "render", "key ESCAPE", "key ESCAPE");
        has(frame(out, 1), "text 312 87 #FF8E9AAF Search…");
        assertFalse(frame(out, 1).contains("#C00D1A2B"));
        String dimmed = frame(out, 2);
        has(dimmed, "text 312 87 #FFF4F9FF blade", "fill 258 132 274 148 #C00D1A2B", "fill 294 132 310 148 #C00D1A2B");
        assertFalse(dimmed.contains("fill 240 132 256 148 #C00D1A2B") || dimmed.contains("fill 276 132 292 148 #C00D1A2B"));
        // The first Escape sends nothing; only the second closes container 1.
        assertTrue(out.contains("> key ESCAPE\n> key ESCAPE\n-> close 1\n"));
    }
}
