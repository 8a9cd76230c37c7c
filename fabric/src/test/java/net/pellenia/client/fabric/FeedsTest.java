/*
 * Each test encodes a server feed payload with Wire and replays it through Session after joining a
 * server. It then checks the drawn text and sprites, the sounds, the screens opened and the
 * commands sent back. A payload is version 1 followed by its fields in a fixed order, so adding or
 * reordering a field on either side breaks these strings first.
 */
package net.pellenia.client.fabric;

import static net.pellenia.client.fabric.Session.frames;
import static net.pellenia.client.fabric.Session.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** The server's feed payloads, each run from the payload through the stand-in launcher. */
class FeedsTest {
    @Test
    void partyPayloadDrawsThePartyFrames() {
        // Wren, with both flags true, gets a star and shows 12m; Corvin, with -1, shows away;
        // Isolde, with both flags false, is muted and shows offline.
        String out = run("payload pellenia:party " + new Wire().i(1, 3)
                .s("Wren").bool(true, true).f(34, 40).i(12)
                .s("Corvin").bool(false, true).f(11, 38).i(-1)
                .s("Isolde").bool(false, false).f(0, 30).i(5).hex(), "render");
        has(out, "text 9 59 #FFF4F9FF ★ Wren", "text 91 59 #FF8E9AAF 12m",
                "text 9 74 #FFF4F9FF Corvin", "text 87 74 #FF8E9AAF away",
                "text 9 89 #FF8E9AAF Isolde", "text 73 89 #FF8E9AAF offline");
    }

    @Test
    void toastPayloadShowsTheLastThreeToastsWithTheirSounds() {
        // Four toasts are sent, but only the last three are drawn, stacked, so First Steps is gone
        // by the render.
        String out = run(toast("achievement", "First Steps"), toast("drop", "Rare Drop"), toast("quest", "Quest Complete"),
                toast("level", "Level Up!"), "wait 300", "render");
        has(out, "sound minecraft:ui.toast.challenge_complete 1.00", "sound minecraft:block.amethyst_block.chime 1.00",
                "sound minecraft:entity.player.levelup 1.00",
                "sprite pellenia_client:ui/bars/rare_drop_toast 239 62 162 29", "text 297 69 #FFF4C76B Rare Drop",
                "sprite pellenia_client:ui/bars/quest_complete_toast 239 94 162 29", "text 284 101 #FFF4C76B Quest Complete",
                "sprite pellenia_client:ui/bars/level_up_toast 239 127 162 29", "text 297 133 #FFF4C76B Level Up!");
        assertFalse(Session.after(out, "render").contains("First Steps"), out);
    }

    @Test
    void trackerPayloadDrawsTheQuestPanelAndItsWorldMarker() {
        // Quest q1 has two objectives (1/1 done, 2/5), three more quests and a target named Warden
        // Hale. The target shows in the panel and as a world marker.
        String out = run("payload pellenia:tracker " + new Wire().i(1).s("q1", "The Ember Accord", "Embers").i(2)
                .s("Speak with the Warden").i(1, 1).s("Drive off bandits").i(2, 5).i(3)
                .bool(true).s("Warden Hale").i(0, 64, 30).bool(true, false).hex(), "render");
        has(out, "text 522 110 #FFF4C76B The Ember Accord", "text 521 121 #FF8FD9A0 Speak with the Warden",
                "text 521 129 #FFF4F9FF Drive off bandits", "text 618 129 #FFACBBD0 2/5",
                "text 513 140 #FFFFB347 ➤ Warden Hale", "text 609 140 #FFF4F9FF 31m S",
                "text 513 149 #FFACBBD0 +3 more in your quest book",
                "text 309 178 #F0F4F9FF 31m", "text 291 186 #F0FFB347 Warden Hale");
    }

    @Test
    void flightPayloadDrawsTheFlightCardWhileRiding() {
        // The flight card appears only while the player rides; 30 of 120 is drawn as 25%.
        String out = run("player riding on",
                "payload pellenia:flight " + new Wire().i(1).bool(true).s("Skyport").f(30, 120, 125).hex(),
                "render", "player riding off", "render");
        List<String> frames = frames(out);
        has(frames.get(0), "text 218 40 #FFF4C76B Flying to Skyport",
                "sprite pellenia_client:ui/bars/cast_charge_fill 220 55 50 6", "text 311 54 #FFF4F9FF 25%");
        assertFalse(frames.get(1).contains("Flying to"), out);
    }

    @Test
    void socialPayloadOpensOrUpdatesTheSocialScreenWhoseButtonsSendCommands() {
        // With its first flag false, this payload must not open a screen.
        String quiet = "payload pellenia:social " + new Wire().i(1).bool(false).b(0).i(0, 0, 0).hex();
        // 140 300 is the "Invite a player…" field and 400 300 the "Add a friend…" field; "−" asks, then "?" removes.
        String out = run(quiet,
                "payload pellenia:social " + new Wire().i(1).bool(true).b(0).i(0, 2).s("Wren").bool(true)
                        .s("Corvin").bool(false).i(1).s("Isolde").hex(),
                "click 140 300", "type Ada", "key ENTER", "click 400 300", "type Bram", "button Add", "button ✔", "button −", "button ?", Session.TICK_UNTIL + "-> command social refresh",
                "payload pellenia:social " + new Wire().i(1).bool(false).b(2).i(2, 1).s("Wren").bool(true).i(0).hex(),
                "render", "button Leave");
        assertFalse(Session.after(out, quiet).contains("screen"), out);
        // Counting the split pieces counts the openings: only the second payload opens the screen,
        // and the last one updates it.
        assertEquals(1, out.split("screen SocialScreen\n", -1).length - 1, out);
        // Enter in the invite field creates a party first, as the Invite button does.
        Session.consecutive(out, "> key ENTER", "-> command party create", "-> command party invite Ada");
        // Add, accept (✔) and − followed by ? each send their friends command, and the header
        // counts come from the second payload.
        has(out, "-> command friends add Bram", "-> command friends accept Isolde", "-> command friends remove Wren",
                "-> command social refresh", "text 217 39 #FFACBBD0 2 / 8 · you lead", "text 504 39 #FFACBBD0 1 online · 1",
                "text 66 55 #FFF4F9FF ★ Player  (you)");
        // Leave lies right of Back, so the click reaches it.
        has(Session.after(out, "button Leave"), "-> command party leave");
    }

    @Test
    void skillsPayloadOpensTheSkillsScreenWhoseCardsSendSkillCommands() {
        String skills = "payload pellenia:skills " + new Wire().i(1, 12).s("Wayfarer").l(3240, 5000).i(2)
                .s("mining", "Mining").i(7, 50).l(120, 400).bool(false).i(2, 3).s("Dig deep")
                .s("fishing", "Fishing").i(50, 50).l(0, 0).bool(true).i(0, 9).s("Cast wide").hex();
        // Clicking the Fishing card closes the screen and sends "skills fishing". After the
        // payload reopens the screen, clicking 320 60 sends "adventurer".
        String out = run("open inventory", skills, "render", "button Fishing", skills, "click 320 60");
        has(out, "screen SkillsScreen", "text 123 36 #FFF4C76B Adventurer 12", "text 352 48 #FFF4F9FF 3240 / 5000 XP",
                "text 124 82 #FFF4C76B Mining", "text 132 97 #FFF4F9FF Lv 7  ·  120 / 400 XP", "text 124 107 #FFF4C76B 2 points ready",
                "text 285 82 #FFFFE49A Fishing", "text 310 97 #FFF4F9FF Lv 50  ·  MAX", "text 285 107 #FFF4C76B ★ Mastered");
        has(Session.after(out, "button Fishing"), "screen none", "-> command skills fishing");
        has(Session.after(out, "click 320 60"), "screen none", "-> command adventurer");
    }

    @Test
    void questsPayloadOpensOrUpdatesTheQuestBook() {
        // Fields of one quest: id, title and chain, a byte, giver and turn-in, level 5, not daily.
        // Then one offer line, one objective at 2 of 5 in Gate, 120 marks, 300 Combat XP and one
        // item.
        Wire accord = new Wire().s("q1", "The Ember Accord", "Embers").b(1).s("Warden", "Warden").i(5).bool(false)
                .i(1).s("Help the Warden").i(1).s("Drive off bandits").i(2, 5).s("Gate").l(120).i(1).s("Combat").l(300)
                .i(1).s("Ember Shard");
        // A daily quest with no chain, so its list row shows the giver; all its lists are empty
        // and it has no marks.
        String daily = new Wire().s("q2", "Daily Catch", "").b(0).s("Fisher", "Fisher").i(3).bool(true).i(0, 0).l(0)
                .i(0, 0).hex();
        // Shows 4 completed, tracks q1 and holds one quest, with its first flag false; the next
        // payload opens with both quests, and the last drops Ember Accord and clears tracking.
        String quiet = "payload pellenia:quests " + new Wire().i(1).bool(false).i(4).s("q1").i(1).hex() + accord.hex();
        String out = run(quiet, "payload pellenia:quests " + new Wire().i(1).bool(true).i(4).s("q1").i(2).hex()
                        + accord.hex() + daily, "render", "button Daily Catch", "render",
                "payload pellenia:quests " + new Wire().i(1).bool(false).i(5).s("").i(1).hex() + daily, "render");
        assertFalse(Session.after(out, quiet).contains("screen"), out);
        assertEquals(1, out.split("screen QuestBookScreen\n", -1).length - 1, out);
        List<String> frames = frames(out);
        // Ember Accord is drawn on the right page because it is the tracked quest.
        has(frames.get(0), "text 232 47 #FFACBBD0 4 completed", "text 350 46 #FFF4C76B The Ember Accord",
                "text 334 72 #FFACBBD0 From Warden · turn in to Warden", "text 334 122 #FFF4F9FF Drive off bandits",
                "text 550 122 #FFF4F9FF 2/5", "text 334 162 #FFFFE49A 120 Marks", "text 334 172 #FFF4F9FF +300 Combat XP",
                "text 94 91 #FFF4F9FF Daily Catch");
        // Clicking the Daily Catch row switches the right page to that quest.
        has(frames.get(1), "text 334 46 #FFF4C76B Daily Catch", "text 334 72 #FFACBBD0 Level 3+ · Daily");
        // Daily Catch stays chosen, moves up to the first row and keeps the chosen title colour.
        has(frames.get(2), "text 232 47 #FFACBBD0 5 completed", "text 94 65 #FFFFE49A Daily Catch");
        assertFalse(frames.get(2).contains("Ember Accord"), out);
    }

    @Test
    void roundTripProbeIsAnswered() {
        // The 8-byte token comes back unchanged.
        has(run("payload pellenia:rtt 0123456789abcdef"), "-> payload pellenia:rtt 0123456789abcdef");
    }

    private static String run(String... commands) {
        // Every run starts by joining the same server.
        return new Session().run(Stream.concat(Stream.of("join mc.skyhold.example"), Arrays.stream(commands)).toArray(String[]::new));
    }

    private static String toast(String kind, String title) {
        // Version 1, then the kind, title and a fixed third string.
        return "payload pellenia:toast " + new Wire().i(1).s(kind, title, "line").hex();
    }
}
