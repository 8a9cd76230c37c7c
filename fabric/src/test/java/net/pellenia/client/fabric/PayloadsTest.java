/*
 * Checks how server payloads change client state. Each test encodes a body with Wire, sends it as
 * a "payload <channel> <hex>" command through a Session, and inspects the log. Most scripts go
 * through `Session.bridged` so the bridge is already up. Local helpers build HUD and dialogue
 * bodies, and where frames are compared the scripts are sliced around the relevant "render".
 */
package net.pellenia.client.fabric;

import static net.pellenia.client.fabric.Session.bridged;
import static net.pellenia.client.fabric.Session.consecutive;
import static net.pellenia.client.fabric.Session.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The server payloads that set state, feed the HUD and open or tag screens. */
final class PayloadsTest {
    @Test
    void capabilitiesConnectTheBridge() {
        // Capabilities without the menu bit leave the tools off; with it the bridge connects.
        String off = "payload pellenia:capabilities " + new Wire().i(1, 0).hex();
        String on = Session.BRIDGE;
        // The capabilities body is version 1 with a flags value of 0.
        String out = new Session().run("join play.example.net", off, "key B", "tick", on, "key B", "tick");
        // With the flags at 0, key B gives only the notice.
        consecutive(out, "> " + off, "> key B", "> tick",
                "overlay Pellenia tools work on play.cloudrealm.example or a server running the Pellenia bridge.");
        // The bridge logs its connection, and B then opens the menu.
        consecutive(out, "> " + on, "[main] INFO Pellenia - Server bridge connected", "> key B", "> tick", "screen PelleniaMenuScreen");
    }

    @Test
    void worldGivesWaypointsAScope() {
        // The world id becomes part of the waypoint's scope; another world hides the tracked row.
        Session session = new Session();
        // A second world payload replaces the world the waypoint was added in.
        String out = bridged(session, Session.WORLD, Session.COMMAND + " waypoint 10 70 -5",
                "payload pellenia:world " + new Wire().l(1, 3).hex(), "render");
        // The waypoint's row is gone once the world changes.
        assertFalse(Session.after(out, "render").contains("Chat 10 -5"), out);
        // The waypoint stays stored under a three-part, slash-separated scope that ends in a world
        // id.
        assertTrue(session.preferences().contains("waypoint.0.scope=play.example.net/5f3c8a2e-1b7d-4e9a-9c61-0d2b7e4f8a13/"
                + "00000000-0000-0001-0000-000000000002\n"), session.preferences());
    }

    private static String hud(int version) {
        // The fields shared by versions 1 and 2: health 15 of 20 with +4 and 7, level 12, XP 30 of
        // 120, title, Marks, quest lines, an event with two lines and a timer, and an alert.
        Wire wire = new Wire().i(version).f(15, 20, 4, 7).bool(true).s("Full").i(12).l(30, 120).s("Knight").l(250)
                .s("§6The Ember Accord", "Speak to Wren", "Harvest Festival").i(2).s("Pumpkins 3/5", "Lanterns 1/4")
                .i(1).s("Ends in 2h").s("Storm incoming");
        // Only version 2 appends the skill toast text and its progress of 0.5.
        return "payload pellenia:hud " + (version == 2 ? wire.s("Mining +35 XP").f(0.5F) : wire).hex();
    }

    @Test
    void hudFeedsFrameCardPanelsAndAlerts() {
        // Versions 1 and 2 fill the player frame, progress card, overlay panel and notice; v2 adds the skill toast.
        String out = bridged(new Session(), hud(1), "render", hud(2), "render");
        // The v1 frame is the text from the first render up to the second HUD command.
        String v1 = out.substring(out.indexOf("> render"), out.indexOf("> " + hud(2)));
        String v2 = Session.after(out, "render");
        // Both versions must draw the same shared fields at the same places.
        for (String frame : new String[] {v1, v2}) {
            consecutive(frame, "text 114 9 #FFFFE49A Lv 12");
            consecutive(frame, "text 53 21 #FFF4F9FF 15 / 20  +4");
            consecutive(frame, "text 64 31 #FFF4F9FF 30 / 120");
            consecutive(frame, "text 19 42 #FFB8E8C0 7", "text 42 42 #FFACBBD0 Knight");
            consecutive(frame, "text 96 42 #FFF4C76B 250 Marks");
            // The leading `§6` formatting code is not drawn as text.
            consecutive(frame, "text 513 110 #FFF4C76B The Ember Accord", "text 513 117 #FFF4F9FF Speak to Wren");
            consecutive(frame, "text 513 135 #FFF4C76B Harvest Festival", "text 513 143 #FFF4F9FF Pumpkins 3/5",
                    "text 513 150 #FFF4F9FF Lanterns 1/4", "text 513 157 #FFF4F9FF Ends in 2h");
            consecutive(frame, "text 284 292 #FFF4F9FF Storm incoming");
        }
        assertFalse(v1.contains("Mining"), v1);
        // The toast bar's track runs from 264 to 376 (112 px), and progress 0.5 fills 264 to 320
        // (56 px).
        consecutive(v2, "text 287 269 #FFF4F9FF Mining +35 XP", "fill 264 278 376 280 #FF283752", "fill 264 278 320 280 #FFF4C76B");
    }

    @Test
    void platesNameTheTarget() {
        // The target frame takes the plate's name with a BOSS or ELITE badge, or an NPC card.
        String plates = new Wire().i(1, 3).i(101).s("[Lv 30] Ashen King").b(1).i(102).s("Grave Brute").b(2)
                .i(103).s("Wren · Innkeeper").b(4).hex();
        // King is looked at before any plates arrive, then again after, then the two other
        // entities in turn.
        String out = bridged(new Session(), "entity 101 zombie 0 64 3 40 50 King", "entity 102 skeleton 3 64 3 30 30",
                "entity 103 villager -3 64 3 20 20", "look 101", "render", "payload pellenia:plates " + plates,
                "render", "look 102", "render", "look 103", "render");
        // Before plates arrive, the frame uses the entity's own name.
        consecutive(out, "text 152 8 #FFF2F2F2 King", "sprite pellenia_client:ui/bars/bar_frame 152 17 126 10");
        // With a plate, the name is replaced and a boss fill of 98 px shows 40 of 50 (80%).
        consecutive(out, "text 152 8 #FFFFFFFF [Lv 30] Ashen King", "text 260 8 #FFC9A2FF BOSS",
                "sprite pellenia_client:ui/bars/bar_frame 152 17 126 10", "sprite pellenia_client:ui/bars/boss_health_fill 154 18 98 7",
                "text 186 19 #FFF4F9FF 40 / 50   80%");
        consecutive(out, "text 152 8 #FFFFFFFF Grave Brute", "text 256 8 #FFF4C76B ELITE");
        // The plate name is split at " · " into the NPC's name and its role.
        consecutive(Session.after(out, "render"), "sprite pellenia_client:ui/window/inner_inset_panel 146 4 138 27",
                "text 152 8 #FF8FD3FF Wren", "text 265 8 #FF8FD3FF NPC", "text 195 19 #FFACBBD0 Innkeeper");
    }

    @Test
    void effectsShowTilesUnderTheTarget() {
        // A creature's effects become tiles under its frame, harmful first, with level and time.
        String effects = new Wire().i(1, 1).i(101).b(2).s("minecraft:speed").b(0).i(-1).s("minecraft:poison").b(1).i(400).hex();
        String out = bridged(new Session(), "entity 101 zombie 0 64 3 40 50", "look 101", "payload pellenia:effects " + effects, "render");
        // Poison is drawn first although it was sent second, and 400 ticks shows as 20s. Each tile
        // gets a dark track and then a coloured fill.
        consecutive(Session.after(out, "render"), "sprite minecraft:mob_effect/poison 153 31 12 12", "text 158 31 #FFFFFFFF II",
                "fill 152 45 166 46 #FF0D1626", "fill 152 45 166 46 #FFD05050", "text 154 48 #FF8E9AAF 20s");
        // Tiles step 16 px (153, 169).
        consecutive(Session.after(out, "render"), "sprite minecraft:mob_effect/speed 169 31 12 12", "fill 168 45 181 46 #FF0D1626",
                "fill 168 45 181 46 #FFF4C76B", "text 173 48 #FF8E9AAF ∞");
    }

    private static String dialogue(String token, String name) {
        // The body is version 1, then token, name, role, one line of text, and then the replies.
        Wire wire = new Wire().i(1).s(token, name, "Innkeeper").i(1).s("Welcome, traveller.");
        if (!name.isEmpty()) wire.i(2).s("Rent a room").bool(true, true).i(0).s("Ask about the road").bool(true, false).i(0);
        // An empty name gives zero replies, and the tests use that body as the close for its
        // token.
        return "payload pellenia:dialogue " + (name.isEmpty() ? wire.i(0) : wire).hex();
    }

    @Test
    void dialogueOpensTakesRepliesAndClosesByToken() {
        // A page opens; the first number key only ends the reveal, the next replies;
        // a close for another token is ignored, one for its own closes it; a click replies too.
        String out = bridged(new Session(), dialogue("t-1", "Wren"), "key 2", "render", "key 2", dialogue("t-0", ""),
                dialogue("t-1", ""), dialogue("t-2", "Wren"), "key SPACE", "button 1. Rent a room");
        // The first key 2 only ends the text reveal, so nothing is sent before the render.
        consecutive(out, "> " + dialogue("t-1", "Wren"), "screen DialogueScreen", "> key 2", "> render");
        consecutive(out, "text 120 195 #FFF4C76B Wren", "text 114 213 #FFACBBD0 Innkeeper",
                "text 114 230 #FFF4F9FF Welcome, traveller.", "text 352 213 #FF8E9AAF 1-2 to reply  ·  Esc to leave");
        has(out, "text 173 258 #FFF4C76B 1. Rent a room", "text 361 258 #FFF4F9FF 2. Ask about the road");
        // The second key 2 replies for t-1. The close for t-0 is ignored, t-1's own close shuts
        // the screen, and for t-2 a click on reply 1 sends it.
        consecutive(out, "> key 2", "-> command npc reply t-1 2", "> " + dialogue("t-0", ""), "> " + dialogue("t-1", ""), "screen none",
                "> " + dialogue("t-2", "Wren"), "screen DialogueScreen", "> key SPACE", "> button 1. Rent a room", "-> command npc reply t-2 1");
    }

    @Test
    void menuTagsTheNextChestForTheSkin() {
        // A tag sent before or after its chest opens gives that chest the Pellenia window; others stay plain.
        String studio = "payload pellenia:menu " + new Wire().i(1).s("net.example.StudioUi$Holder", "Studio").hex();
        String workshop = "payload pellenia:menu " + new Wire().i(1).s("net.example.StudioUi$Holder", "Workshop").hex();
        // The Studio tag is sent before any chest opens, the Plain chest must not take it, and the
        // Workshop tag arrives after its chest is already open.
        String out = bridged(new Session(), studio, "chest 1 Plain", "render", "key ESCAPE", "chest 1 Studio", "render",
                "key ESCAPE", "chest 1 Workshop", workshop, "render");
        // The untagged chest keeps the plain layout.
        consecutive(out, "text 240 120 #FFF4C76B Plain", "text 240 152 #FFACBBD0 Inventory");
        consecutive(out, "fill 240 153 400 154 #804A5A75", "text 240 156 #FF8E9AAF Your pack", "text 302 110 #FFF4C76B Studio");
        consecutive(out, "fill 240 153 400 154 #804A5A75", "text 240 156 #FF8E9AAF Your pack", "text 296 110 #FFF4C76B Workshop");
        // Only the two tagged chests draw the large window sprite, counted by splitting on that
        // line.
        assertEquals(2, out.split("sprite pellenia_client:ui/window/large_window 226 106 188 146\n").length - 1, out);
    }
}
