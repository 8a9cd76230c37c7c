/*
 * Checks what the HUD draws by scripting a Session after joining the default server and reading
 * the text draw log it returns. `run` adds that join in front of each script, `tracked` adds a
 * bridge connection, a world payload and a waypoint command, and `hud` builds a `pellenia:hud`
 * body with Wire. Each "render" command writes a frame that `Session.frames` splits out. `has`
 * checks for exact lines, and the local `matches` checks for regexes, so colour alpha and
 * positions can vary.
 */
package net.pellenia.client.fabric;

import static net.pellenia.client.fabric.Session.frames;
import static net.pellenia.client.fabric.Session.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** The HUD's parts, each drawn by `render` in a session on the default server. */
class HudTest {
    @Test
    void lowHealthVignette() {
        // Three frames: one before any health is set, one with the player at 4 of 20, and one
        // after a HUD payload that carries health 30 of 40.
        List<String> frames = frames(run("render", "player health 4 20", "render", hud(30, 7, 100, 50), "render"));
        // With no health given, the vignette colour does not appear at all.
        assertFalse(frames.get(0).contains("8A0F14"), frames.get(0));
        // The `#..` leaves the alpha byte free. The top and bottom gradients each fade to fully
        // transparent toward the middle, and two thin side fills cover the full 640 by 360 frame.
        matches(frames.get(1), "gradient 0 0 640 60 #..8A0F14 #008A0F14", "gradient 0 300 640 360 #008A0F14 #..8A0F14",
                "fill 0 0 2 360 #..8A0F14", "fill 638 0 640 360 #..8A0F14");
        // The server's health (30 of 40) wins over the player's.
        assertFalse(frames.get(2).contains("8A0F14"), frames.get(2));
    }

    @Test
    void damageNumbers() {
        // The last two entity numbers are health and its maximum, and health changes only show up
        // across ticks. Zombie 5 goes from 20 to 17.5 and cow 6 from 10 to 9, then the cow goes
        // back to 10 and zombie 7 from 40 to 25.
        String out = run("entity 5 minecraft:zombie 0 64 6 20 20", "entity 6 minecraft:cow 2 64 8 10 10",
                "entity 7 minecraft:zombie -2 64 8 40 40", "tick", "entity 5 health 17.5", "entity 6 health 9", "tick",
                "entity 6 health 10", "entity 7 health 25", "tick", "render");
        // Expected numbers, traced: 2.5 and 1 are losses, +1 is the cow's heal in its own colour,
        // and 15 is zombie 7's loss in a third colour. All four must still be on screen at the one
        // final render.
        matches(Session.after(out, "render"), "text \\d+ \\d+ #..FF6B6B 2.5", "text \\d+ \\d+ #..FF6B6B 1",
                "text \\d+ \\d+ #..55E58A \\+1", "text \\d+ \\d+ #..FFB347 15");
    }

    @Test
    void markerOverTheTrackedWaypoint() {
        // The tracked waypoint is at 0 64 40. The first frame uses the player's starting position,
        // and the second moves the player to two blocks short of it.
        List<String> frames = frames(run(tracked(0, 64, 40, "render", "player at 0 64 38", "render")));
        // The marker shows the distance and the waypoint's name, and that name comes from the chat
        // command's x and z.
        has(frames.get(0), "fill 315 174 320 178 #F0F4C76B", "text 310 184 #F0F4F9FF 41m", "text 297 192 #F0F4C76B Chat 0 40");
        // At two blocks away, the marker colour is gone from the frame.
        assertFalse(frames.get(1).contains("#F0F4C76B"), frames.get(1));
    }

    @Test
    void minimap() {
        // The waypoint is 100 blocks east of a player at the origin with yaw 180. Its pip lands at
        // x 630, just inside the map's right edge (572 + 61 = 633), and the N label sits at the
        // top of the map.
        has(run(tracked(100, 64, 0, "player at 0 64 0 180", "render")), "blit pellenia_client:minimap 572 7 61 61",
                "sprite pellenia_client:ui/minimap/player_cursor 598 32 9 10", "text 601 9 #FFF4C76B N",
                "fill 630 37 632 39 #FFF4C76B");
    }

    /**
     * N and the waypoint pip share the highlight colour, the intercardinal NE is drawn dimmer than
     * the cardinal letters, and all labels share row 77.
     */
    @Test
    void compassStrip() {
        // Facing north with the waypoint behind: its pip is held at the strip's end.
        has(run(tracked(0, 64, 100, "player at 0 64 0 180", "render")), "text 600 77 #FFF4C76B N",
                "text 612 77 #FF8E9AAF NE", "text 629 77 #FFF4F9FF E", "text 571 77 #FFF4F9FF W",
                "fill 629 84 632 86 #FFF4C76B");
    }

    @Test
    void coordinatesStrip() {
        // The coordinates are floored, not rounded: 12.5 becomes 12 and -5.5 becomes -6. Yaw 90
        // shows W. Setting "debug reduced" removes the strip in the second frame.
        List<String> frames = frames(run("player at 12.5 70 -5.5 90", "render", "player debug reduced", "render"));
        has(frames.get(0), "text 569 92 #FFF4F9FF 12  70  -6", "text 622 92 #FFF4C76B W");
        assertFalse(frames.get(1).contains("12  70  -6"), frames.get(1));
    }

    @Test
    void buffsAndDebuffsStrip() {
        // An effect is given as id, amplifier and seconds, and -1 seconds means unending.
        List<String> frames = frames(run("render", "effect minecraft:speed 1 30", "effect minecraft:poison 0 8",
                "effect minecraft:night_vision 0 -1", "render"));
        // With no effects, no icons are drawn.
        assertFalse(frames.get(0).contains("mob_effect"), frames.get(0));
        // Poison, the only harmful one, comes first with an outline. Tiles step 18 px (478, 496,
        // 514). A level numeral appears only for amplifier 1 and up (II), and -1 is shown as ∞.
        has(frames.get(1), "outline 477 4 15 15 #FFB84A4A", "sprite minecraft:mob_effect/poison 478 5 13 13", "text 480 24 #FF8E9AAF 8s",
                "sprite minecraft:mob_effect/speed 496 5 13 13", "text 502 5 #FFFFFFFF II", "text 497 24 #FF8E9AAF 30s",
                "sprite minecraft:mob_effect/night_vision 514 5 13 13", "text 519 24 #FF8E9AAF ∞");
    }

    @Test
    void sessionRates() {
        // Marks go 50, then 40, then 90. Experience goes from 100 of 400 at level 7 to 30 at level
        // 8.
        List<String> frames = frames(run(hud(30, 7, 100, 50), "render", hud(30, 7, 100, 40), "render", hud(30, 8, 30, 90), "render"));
        // A single payload gives no baseline to measure against, so there is no rates line.
        assertFalse(frames.get(0).contains("Marks/h"), frames.get(0));
        // A fall in Marks from 50 to 40 still brings no rates line.
        assertFalse(frames.get(1).contains("Marks/h"), frames.get(1));
        // 50 Marks and 300 + 30 XP across the level-up: however long that took, XP/h is 6.6 times Marks/h.
        Matcher rates = Pattern.compile(" ([\\d.]+)k Marks/h  ·  ([\\d.]+)([km]) XP/h").matcher(frames.get(2));
        assertTrue(rates.find(), frames.get(2));
        // The m case is scaled to thousands so both rates share a unit. The 0.25 tolerance absorbs
        // the one-decimal rounding of the displayed values.
        assertEquals(6.6, Double.parseDouble(rates.group(2)) * (rates.group(3).equals("m") ? 1000 : 1) / Double.parseDouble(rates.group(1)), 0.25);
    }

    @Test
    void gearDurability() {
        // Damage is given as used/max, and the boots carry no damage.
        List<String> frames = frames(run("render", "equip head iron_helmet damage=100/165", "equip chest iron_chestplate damage=10/240",
                "equip feet leather_boots", "equip mainhand diamond_sword damage=1500/1561", "render"));
        assertFalse(frames.get(0).contains("item minecraft:"), frames.get(0));
        // Slots step 16 px from 538. Bar width shrinks as damage grows: 12 px at 10/240, 5 px at
        // 100/165 and 1 px at 1500/1561, each in its own colour. The undamaged boots get no bar.
        has(frames.get(1), "item minecraft:iron_helmet 538 338", "fill 538 352 543 353 #FFF6C85F",
                "item minecraft:iron_chestplate 554 338", "fill 554 352 566 353 #FF6FD08C", "item minecraft:leather_boots 570 338",
                "item minecraft:diamond_sword 586 338", "fill 586 352 587 353 #FFE05A5A");
    }

    @Test
    void vanillaBarsAndEffectIconsHiddenWhileThePelleniaHudStandsIn() {
        // Four frames: no HUD payload, payload received, riding, and the HUD turned off with H.
        List<String> frames = frames(run("render", hud(30, 7, 100, 50), "render", "player riding on", "render", "key H", "tick", "render"));
        // Before any payload, the vanilla bars are still drawn.
        has(frames.get(0), "vanilla minecraft:health_bar", "vanilla minecraft:info_bar");
        // Vanilla effect icons stay hidden even before the payload arrives.
        assertFalse(frames.get(0).contains("vanilla minecraft:mob_effects"), frames.get(0));
        // Once the payload arrives, every vanilla bar and the effect icons are suppressed.
        assertFalse(frames.get(1).matches("(?s).*vanilla minecraft:(armor_bar|health_bar|food_bar|info_bar|experience_level|mob_effects).*"),
                frames.get(1));
        // Chat is never suppressed.
        has(frames.get(1), "vanilla minecraft:chat");
        // While riding, the info bar comes back but the health bar stays hidden.
        has(frames.get(2), "vanilla minecraft:info_bar");
        assertFalse(frames.get(2).contains("vanilla minecraft:health_bar"), frames.get(2));
        // With the Pellenia HUD off, all the vanilla parts return.
        has(frames.get(3), "vanilla minecraft:health_bar", "vanilla minecraft:mob_effects");
    }

    @Test
    void targetFrameFromTheEntityUnderTheCrosshair() {
        // Zombie 5 is at 15 of 20 and the armour stand is close by. The zombie is looked at, then
        // looked away from, then damaged, then removed.
        List<String> frames = frames(run("entity 5 minecraft:zombie 20 64 -20 15 20", "entity 6 minecraft:armor_stand 1 64 -3 20 20",
                "render", "look 5", "render", "look none", "entity 5 health 12", "look 6", "render", "entity 5 remove", "render"));
        assertFalse(frames.get(0).contains("Zombie"), frames.get(0));
        // 15 / 20 is 75%.
        has(frames.get(1), "text 152 8 #FFF2F2F2 Zombie", "text 186 19 #FFF4F9FF 15 / 20   75%");
        // Held after looking away; an armour stand never takes its place.
        has(frames.get(2), "text 152 8 #FFF2F2F2 Zombie", "text 186 19 #FFF4F9FF 12 / 20   60%");
        // Removing the entity clears the held target.
        assertFalse(frames.get(3).contains("Zombie"), frames.get(3));
    }

    @Test
    void combatNameplatesWithEffects() {
        // The plates payload is version 1, count 3, then entity id, name and a kind byte for each.
        // The effects payload is version 1, one creature (entity 5) with two effects, each given
        // as id, amplifier byte and duration in ticks, where -1 means unending.
        String out = run("entity 5 minecraft:zombie 0 64 6 15 20", "entity 6 minecraft:skeleton 3 64 8 20 20 Bony",
                "entity 7 minecraft:villager -3 64 8 20 20 Trader",
                "payload pellenia:plates " + new Wire().i(1, 3).i(5).s("[Lv 30] Ashen King").b(1).i(6).s("Grunt").b(2)
                        .i(7).s("Mira · Smith").b(4).hex(),
                "payload pellenia:effects " + new Wire().i(1, 1, 5).b(2).s("minecraft:poison").b(1).i(100)
                        .s("minecraft:speed").b(0).i(-1).hex(), "render");
        // Poison at amplifier 1 for 100 ticks shows as II5s. Entity 5 shows its plate name with a
        // ten-square bar and health. The villager with kind 4 shows its own name, not the plate's,
        // with no bar.
        has(Session.after(out, "render"),
                "nametag 5 [Lv 30] Ashen King | ■■■■■■■■■■ 15  [minecraft:mob_effect/poison]II5s [minecraft:mob_effect/speed]",
                "nametag 6 Grunt | ■■■■■■■■■■ 20", "nametag 7 Trader");
    }

    /**
     * Each call starts a new Session, so no state carries over between scripts.
     */
    private static String run(String... commands) {
        return new Session().run(Stream.concat(Stream.of("join mc.skyhold.example"), Arrays.stream(commands)).toArray(String[]::new));
    }

    /** The bridge and a world connected, then a personal waypoint tracked there, then the given commands. */
    private static String[] tracked(int x, int y, int z, String... then) {
        // The world payload must come before the waypoint command, because a waypoint added with
        // no world data is refused.
        return Stream.concat(Stream.of(Session.BRIDGE,
                "payload pellenia:world " + new Wire().uuid(UUID.fromString("00112233-4455-6677-8899-aabbccddeeff")).hex(),
                Session.COMMAND + " waypoint " + x + " " + y + " " + z), Arrays.stream(then)).toArray(String[]::new);
    }

    /**
     * The body follows the version-2 layout. Only health (out of 40), level, experience (out of
     * 400) and Marks vary; every other field is empty or zero.
     */
    private static String hud(float health, int level, long experience, long marks) {
        return "payload pellenia:hud " + new Wire().i(2).f(health, 40, 0, 12).bool(false).s("18").i(level).l(experience, 400)
                .s("Wayfarer").l(marks).s("", "", "").i(0, 0).s("", "").f(0).hex();
    }

    /**
     * `String.matches` needs the whole line to match. The failure message is built lazily and
     * shows the full output.
     */
    private static void matches(String out, String... patterns) {
        for (String pattern : patterns) {
            assertTrue(out.lines().anyMatch(line -> line.matches(pattern)), () -> "no '" + pattern + "' in:\n" + out);
        }
    }
}
