/*
 * Checks state that must survive between sessions or be reset inside one: the preferences file,
 * seeding of the server list, the death waypoint, and what joining and leaving clear. Several
 * tests run one Session twice, or edit its directory between runs, so the second game starts from
 * files the first one left.
 */
package net.pellenia.client.fabric;

import static net.pellenia.client.fabric.Session.BRIDGE;
import static net.pellenia.client.fabric.Session.WORLD;
import static net.pellenia.client.fabric.Session.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class StateTest {
    @Test
    void preferencesLoadAndSaveAndAnUnreadableFileIsKept() throws Exception {
        Session broken = new Session();
        Path file = broken.dir.resolve("config/pellenia-client.properties");
        Files.createDirectories(file.getParent());
        // "maybe" is neither true nor false, so load rejects the file; the run still toggles the
        // HUD with key H, yet the file must stay exactly as written.
        Files.writeString(file, "hud=maybe\n");
        String out = broken.run("join mc.skyhold.example", "key H", "tick", Session.COMMAND + " settings", "tick",
                "render", "servers");
        has(out, "overlay Pellenia HUD hidden.");
        has(out, "screen AppearanceScreen");
        has(Session.after(out, "render"), "text 194 306 #FFFFBBA0 Preferences unreadable; original file preserved.");
        // While the preferences are unreadable the server list gets no default entry: only the
        // bare echo is printed.
        assertEquals("> servers\n", Session.after(out, "servers"));
        assertEquals("hud=maybe\n", broken.preferences());
    }

    @Test
    void defaultServerIsAddedOnce() throws Exception {
        Session session = new Session();
        // The first run in an empty directory adds the default server.
        assertEquals("> servers\nPellenia mc.skyhold.example\n", session.run("servers"));
        // With the preferences gone but servers.dat kept, the entry is not added a second time.
        Files.delete(session.dir.resolve("config/pellenia-client.properties"));
        assertEquals("> servers\nPellenia mc.skyhold.example\n", session.run("servers"));
        // The second run saved preferences again, so with servers.dat gone the list stays empty
        // rather than being seeded anew.
        Files.delete(session.dir.resolve("servers.dat"));
        assertEquals("> servers\n", session.run("servers"));
    }

    @Test
    void deathPinsALastDeathWaypoint() {
        Session session = new Session();
        // Two deaths at different places, with health restored in between; only one Last death
        // waypoint may remain, at the second place.
        session.run("join play.example.net", BRIDGE, WORLD, "player at 10 70 -5", "player health 0 20", "tick",
                "player health 20 20", "tick", "player at -3 64 8", "player health 0 20", "tick");
        String saved = session.preferences();
        has(saved, "waypoint.0.name=Last death");
        has(saved, "waypoint.0.x=-3");
        has(saved, "waypoint.0.z=8");
        assertFalse(saved.contains("waypoint.1."), saved);
        // 14 is the length of "waypoint.0.id=", so this takes the rest of that line as the id.
        String id = saved.substring(saved.indexOf("waypoint.0.id=") + 14).lines().findFirst().orElseThrow();
        has(saved, "tracked=" + id);
    }

    @Test
    void joiningAndLeavingResetStateAndScreensCloseWhenToolsStop() {
        String status = Session.COMMAND + " status";
        // A party payload in codec wire order whose one member name is drawn as a party frame on
        // render.
        String party = "payload pellenia:party " + new Wire().i(1, 1).s("Ayla").bool(false, true).f(20, 20).i(12).hex();
        // status and render run in the first join; after leave and rejoin, status comes before
        // BRIDGE, so it must report inactive. The menu then opens, and capabilities with features
        // 0 (bit 0 clear, so no menu) close it on the next tick.
        String out = new Session().run("join play.example.net", BRIDGE, WORLD, party, status, "render", "leave",
                "join play.example.net", status, BRIDGE, "render", "key B", "tick",
                "payload pellenia:capabilities " + new Wire().i(1, 0).hex(), "tick");
        assertTrue(out.contains("\nfeedback Pellenia client: local tools ready. Bridge: connected. World data: ready."), out);
        assertTrue(Session.after(out, status).contains("\nfeedback Pellenia client: inactive on this server."
                + " Bridge: not detected. World data: unavailable."), out);
        assertTrue(out.contains("\ntext 9 59 #FFF4F9FF Ayla\n"), out);
        // The last render follows the rejoin, so party members from the first join must be gone.
        assertFalse(Session.after(out, "render").contains("Ayla"), out);
        has(out.substring(out.indexOf("> key B"), out.lastIndexOf("> payload")), "screen PelleniaMenuScreen");
        // The final tick prints only the closed screen.
        assertEquals("> tick\nscreen none\n", Session.after(out, "tick"));
    }
}
