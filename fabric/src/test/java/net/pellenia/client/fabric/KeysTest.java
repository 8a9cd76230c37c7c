/*
 * Checks the key bindings and the typed root command by scripting a Session and reading its log. A
 * key press takes effect on the next "tick", so each check expects the key, then the tick, then
 * the result. Some tests reuse one Session across two runs so that saved preferences carry over,
 * and read them through `preferences()`.
 */
package net.pellenia.client.fabric;

import static net.pellenia.client.fabric.Session.BRIDGE;
import static net.pellenia.client.fabric.Session.COMMAND;
import static net.pellenia.client.fabric.Session.WORLD;
import static net.pellenia.client.fabric.Session.bridged;
import static net.pellenia.client.fabric.Session.consecutive;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The keys and the typed client command, run through the stand-in launcher. */
final class KeysTest {
    @Test
    void keyBOpensTheLauncher() {
        // Key B or the bare root command opens the launcher menu.
        String out = bridged(new Session(), "key B", "tick", "key ESCAPE", COMMAND, "tick");
        // B and the root command both open the menu only after the following tick.
        consecutive(out, "> key B", "> tick", "screen PelleniaMenuScreen");
        consecutive(out, "> " + COMMAND, "> tick", "screen PelleniaMenuScreen");
    }

    @Test
    void keyHTogglesTheHud() {
        // H hides the HUD with a notice and saves it; the next start loads it and H shows it again.
        Session session = new Session();
        // The same Session is run twice, so the second run starts with the preferences the first
        // one saved.
        String out = session.run("join mc.skyhold.example", "key H", "tick", "render");
        consecutive(out, "> key H", "> tick", "overlay Pellenia HUD hidden.", "> render");
        // With the HUD hidden, the player label is not drawn.
        assertFalse(Session.after(out, "render").contains("#FFF4C76B Player"), out);
        assertTrue(session.preferences().contains("hud=false"), session.preferences());
        out = session.run("join mc.skyhold.example", "key H", "tick", "render");
        consecutive(out, "> key H", "> tick", "overlay Pellenia HUD enabled.", "> render");
        // Shown again, the player frame's label returns at 10 9.
        assertTrue(Session.after(out, "render").contains("text 10 9 #FFF4C76B Player"), out);
        assertTrue(session.preferences().contains("hud=true"), session.preferences());
    }

    @Test
    void keyKAsksTheServerForTheSocialScreen() {
        // K sends the social command.
        consecutive(bridged(new Session(), "key K", "tick"), "> key K", "> tick", "-> command social");
    }

    @Test
    void statusReportsToolsBridgeWorldAndKeys() {
        // The status line follows the connection state and names the bound keys.
        String status = COMMAND + " status";
        // The status line is read before and after the bridge and world data arrive, in the same
        // session.
        String out = new Session().run("join play.example.net", status, BRIDGE, WORLD, status);
        consecutive(out, "> " + status, "feedback Pellenia client: inactive on this server. Bridge: not detected."
                + " World data: unavailable. Menu: B; HUD: H; waypoints: J.");
        consecutive(out, "> " + status, "feedback Pellenia client: local tools ready. Bridge: connected."
                + " World data: ready. Menu: B; HUD: H; waypoints: J.");
    }

    @Test
    void waypointCommandAddsAndTracksAWaypoint() {
        // The waypoint is saved with y clamped, tracked, and shown in the objectives stack.
        Session session = new Session();
        // A y of 5000 is clamped to 2048.
        String out = bridged(session, WORLD, COMMAND + " waypoint 10 5000 -5", "render");
        consecutive(out, "> " + COMMAND + " waypoint 10 5000 -5", "feedback Tracking waypoint at 10, 2048, -5.");
        // The objectives row shows the tracked waypoint, named from its x and z.
        assertTrue(Session.after(out, "render").contains("text 511 110 #FFF4C76B ◆ Chat 10 -5\n"), out);
        String preferences = session.preferences();
        // The id is read back from the saved preferences, and the tracked key must name that same
        // id.
        Matcher id = Pattern.compile("waypoint\\.0\\.id=(.+)").matcher(preferences);
        assertTrue(id.find(), preferences);
        assertTrue(preferences.contains("tracked=" + id.group(1) + "\n"), preferences);
        assertTrue(preferences.contains("waypoint.0.name=Chat 10 -5\n") && preferences.contains("waypoint.0.x=10\n")
                && preferences.contains("waypoint.0.y=2048\n") && preferences.contains("waypoint.0.z=-5\n"), preferences);
    }

    @Test
    void settingsOpensAppearance() {
        // The settings command opens Appearance & HUD, even in singleplayer.
        consecutive(new Session().run("join", COMMAND + " settings", "tick"), "> " + COMMAND + " settings", "> tick", "screen AppearanceScreen");
    }
}
