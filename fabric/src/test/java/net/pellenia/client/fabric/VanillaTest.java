/*
 * Checks what the client changes in the game's own screens and behaviour without the bridge: the
 * title and pause menus, container labels, slot locks, rarity marks on items and the frame-rate
 * cap. Runs either join with no address or join the default server. Assertions read the draw calls
 * each render prints at 640x360.
 */
package net.pellenia.client.fabric;

import static net.pellenia.client.fabric.Session.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class VanillaTest {
    @Test
    void titleScreenBackgroundAndAppearanceButton() {
        // The label is quoted because it holds a space.
        String out = new Session().run("open title", "render", "button \"Client appearance\"");
        has(Session.after(out, "render"), "blit pellenia_client:textures/gui/brand/title_background.png 0 0 640 360",
                "sprite minecraft:widget/button 512 8 120 20", "text 521 14 #FFFFFFFF Client appearance");
        has(Session.after(out, "button \"Client appearance\""), "screen AppearanceScreen");
    }

    @Test
    void pauseMenuPanelAndButtons() {
        // The first pause menu comes from a plain join and closes with Save and Quit; the second
        // comes from the default server.
        String out = new Session().run("join", "open pause", "render", "button \"Save and Quit\"", "join mc.skyhold.example",
                "open pause", "render", "button Discord", "key ESCAPE", "button menu.options");
        // The first frame, before Save and Quit, from the session with no address.
        String local = out.substring(out.indexOf("> render"), out.indexOf("> button \"Save and Quit\""));
        has(local, "sprite pellenia_client:ui/window/large_window 200 77 240 206",
                "blit pellenia_client:textures/gui/brand/logo.png 220 95 200 52", "text 302 265 #FFACBBD0 Paused",
                "text 269 159 #FFF4F9FF menu.returnToGame", "text 246 207 #FFFFFFFF Discord",
                "text 348 207 #FFFFFFFF Website", "text 246 239 #FFFFFFFF Save and Quit");
        assertFalse(local.contains("Back to Game"), local);
        // Save and Quit closes to no screen, and that is all it prints.
        assertEquals("> button \"Save and Quit\"\nscreen none", Session.after(out, "button \"Save and Quit\""));
        // The last render is on the default server, with a longer subtitle and Quit in place of
        // Save and Quit.
        has(Session.after(out, "render"), "text 200 265 #FFACBBD0 Paused \u00b7 the world carries on around you",
                "text 246 239 #FFFFFFFF Quit");
        has(Session.after(out, "button Discord"), "screen ConfirmLinkScreen");
        has(Session.after(out, "button menu.options"), "screen OptionsScreen");
    }

    @Test
    void containerAndInventoryLabelsInThemeColours() {
        String out = new Session().run("join", "chest 1 Loot", "render", "key ESCAPE", "open inventory", "render");
        String chest = out.substring(out.indexOf("> render"), out.indexOf("> key ESCAPE"));
        has(chest, "text 240 120 #FFF4C76B Loot", "text 240 152 #FFACBBD0 Inventory");
        // No text in the chest frame may use #FF404040; labels take theme colours.
        assertFalse(chest.contains("#FF404040"), chest);
        String inventory = Session.after(out, "render");
        has(inventory, "text 329 103 #FFF4C76B Crafting");
        // Splitting at "\ntext " gives one piece more than there are text lines, so exactly one
        // text line, Crafting, is drawn.
        assertEquals(1, inventory.split("\ntext ").length - 1, inventory);
    }

    @Test
    void slotLocksRefuseClicksSwapsAndDrops() {
        // At 640x360: 245 225 is hotbar slot 0, 245 137 chest slot 0, 245 168 inventory slot 9.
        Session session = new Session();
        // Key L over hotbar slot 0 locks it. Key 1 over the chest slot would swap with that locked
        // slot, and key 2 with the free slot 1. Key L over the chest slot, then twice over
        // inventory slot 9, then a click there follow. Q drops from the selected hotbar slot after
        // the screen closes.
        String out = session.run("join", "chest 1 Loot", "slot 0 diamond_sword", "inv 0 apple*5", "inv 9 bread",
                "move 245 225", "key L", "render", "click 245 225", "move 245 137", "key 1", "key 2", "key L",
                "move 245 168", "key L", "key L", "click 245 168", "key ESCAPE", "key Q");
        // The last key L unlocks slot 9 again, with the hat sound at pitch 0.80.
        has(Session.after(out, "key L"), "sound minecraft:block.note_block.hat 0.80");
        // The first key L locks hotbar slot 0, with pitch 1.40.
        has(out.substring(out.indexOf("> key L"), out.indexOf("> render")), "sound minecraft:block.note_block.hat 1.40");
        has(Session.after(out, "render"), "fill 250 230 256 236 #FF0D1A2B", "fill 251 232 255 235 #FFF4C76B");
        // A click on the locked slot sends nothing.
        assertEquals("> click 245 225", Session.after(out, "click 245 225"));
        // Key 1 would swap with locked hotbar slot 0, so nothing is sent.
        assertEquals("> key 1", Session.after(out, "key 1"));
        // Key 2 swaps with free slot 1; key L over a chest slot prints nothing, so only inventory
        // slots lock.
        assertEquals("> key 2\n-> click 1 0 1 SWAP\n> key L", out.substring(out.indexOf("> key 2"), out.indexOf("\n> move 245 168")));
        // Slot 9 was locked and unlocked again, so the click goes through.
        has(Session.after(out, "click 245 168"), "-> click 1 9 0 PICKUP");
        // The selected hotbar slot 0 is still locked, so the drop is refused and the item kept.
        has(Session.after(out, "key Q"), "overlay That slot is locked. Press L over it in your inventory to unlock.", "kept");
        // Only slot 0 stays locked once slot 9 has been unlocked.
        has(session.preferences(), "lockedSlots=0");
    }

    @Test
    void rarityWashAndFrameOnItems() {
        // The marks come from slot 0 (EPIC) and inventory slot 9, whose last lore line is
        // LEGENDARY; the stick, stone and dirt get none, which the count of two below checks.
        String out = new Session().run("join", "chest 1 Loot", "slot 0 diamond_sword lore=\"EPIC\"",
                "slot 1 stick lore=\"RARE|Click to use\"", "slot 2 stone lore=\"COMMON\"", "slot 3 dirt lore=\"Rare find\"",
                "inv 9 gold_ingot lore=\"Forged|LEGENDARY\"", "render");
        String frame = Session.after(out, "render");
        // Each wash is a 16x16 fill with alpha 0x30 inside the slot, and each frame sprite is
        // 18x18, one pixel further out on every side.
        has(frame, "fill 240 132 256 148 #30B061FF", "sprite pellenia_client:ui/slots/rarity_epic 239 131 18 18",
                "fill 240 163 256 179 #30F4B13A", "sprite pellenia_client:ui/slots/rarity_legendary 239 162 18 18");
        assertEquals(2, frame.split("ui/slots/rarity_").length - 1, frame);
    }

    @Test
    void frameRateCappedWhileUnfocusedInAWorld() {
        String out = new Session().run("window unfocused", "fps", "join", "fps", "window focused", "fps");
        // Unfocused before joining stays at 120, unfocused in a world drops to 30, and focus
        // brings back 120.
        assertEquals("fps 120\nfps 30\nfps 120", String.join("\n", out.lines().filter(line -> line.startsWith("fps")).toList()));
    }
}
