/*
 * Round-trips a ClientPreferences with every field changed through save and load in a JUnit
 * temporary directory, then checks that a missing file gives defaults while a malformed file or a
 * directory throws. It also pins down which host strings count as the default server and which
 * waypoint names are accepted.
 */
package net.pellenia.client.protocol;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientPreferencesTest {
    /**
     * JUnit gives each test a fresh directory and deletes it afterwards, so files from one test
     * never reach another.
     */
    @TempDir Path dir;

    @Test
    void saveAndLoadKeepEveryField() throws Exception {
        var saved = new ClientPreferences();
        saved.hud = false;
        saved.chatCoordinates = false;
        saved.serverSeeded = true;
        saved.theme = ClientPreferences.Theme.VERDANT;
        saved.scale = 125;
        // The name mixes a non-ASCII letter, '=' and ':', which a key=value file could misread,
        // and the coordinates include negatives and -2,000,000 to check that signed values
        // survive.
        var home = new ClientPreferences.Waypoint("a", "mc.skyhold.example/p/w", "Höhle = 3: Nord", 1, -64, -2_000_000);
        saved.waypoints.add(home);
        // A waypoint on a second server that is not tracked, so trackedFor can be shown to return
        // empty there.
        saved.waypoints.add(new ClientPreferences.Waypoint("b", "other:25565/p/w", "Last death", 0, 0, 0));
        saved.tracked = "a";
        saved.layout.put("minimap", new HudLayout(HudLayout.Anchor.BOTTOM_RIGHT, -4, -30, 1.25F, false));
        saved.lockedSlots.addAll(Set.of(0, 8, 40));
        Path file = dir.resolve("prefs.properties");
        saved.save(file);
        var loaded = ClientPreferences.load(file);
        assertFalse(loaded.hud);
        assertFalse(loaded.chatCoordinates);
        // chatStack was never set, so this checks that its default comes back as true.
        assertTrue(loaded.chatStack);
        assertTrue(loaded.serverSeeded);
        assertEquals(ClientPreferences.Theme.VERDANT, loaded.theme);
        assertEquals(125, loaded.scale);
        assertEquals("a", loaded.tracked);
        assertEquals(saved.waypoints, loaded.waypoints);
        assertEquals(saved.layout, loaded.layout);
        assertEquals(Set.of(0, 8, 40), loaded.lockedSlots);
        // trackedFor returns the tracked waypoint only for the server key it was saved under; the
        // other server's waypoint is "b", so that lookup is empty.
        assertEquals(home, loaded.trackedFor("mc.skyhold.example/p/w").orElseThrow());
        assertTrue(loaded.trackedFor("other:25565/p/w").isEmpty());
    }

    @Test
    void missingFileGivesDefaultsButUnreadableThrows() throws Exception {
        var defaults = ClientPreferences.load(dir.resolve("absent.properties"));
        assertTrue(defaults.hud);
        assertFalse(defaults.serverSeeded);
        assertEquals(100, defaults.scale);
        // A scale that is not a number must make load throw rather than fall back to defaults, and
        // so must a path that is a directory.
        Path corrupt = Files.writeString(dir.resolve("corrupt.properties"), "scale=large\n");
        assertThrows(Exception.class, () -> ClientPreferences.load(corrupt));
        assertThrows(Exception.class, () -> ClientPreferences.load(Files.createDirectory(dir.resolve("folder"))));
    }

    @Test
    void defaultServerHosts() {
        // Matching ignores case, surrounding spaces, a port and a trailing dot, on either default
        // domain.
        for (String host : List.of("mc.skyhold.example", " MC.Skyhold.Example:25565 ", "mc.skyhold.example.", "play.cloudrealm.example.:25566"))
            assertTrue(ClientPreferences.isDefaultServer(host), host);
        // A parent domain, a name with an extra label, an empty string and localhost must not
        // match.
        for (String host : List.of("skyhold.example", "mc.skyhold.example.evil", "", "localhost:25565"))
            assertFalse(ClientPreferences.isDefaultServer(host), host);
        assertFalse(ClientPreferences.isDefaultServer(null));
    }

    @Test
    void waypointNames() {
        // Empty, blank, 33-character and tab-containing names are each rejected with
        // IllegalArgumentException.
        for (String name : List.of("", "   ", "x".repeat(33), "tab\there"))
            assertThrows(IllegalArgumentException.class, () -> new ClientPreferences.Waypoint("i", "s", name, 0, 0, 0), name);
        // Exactly 32 characters, spaces, digits with minus signs, a non-ASCII letter, ':' and '='
        // are all kept unchanged.
        for (String name : List.of("x".repeat(32), "Chat -30000000 -30000000", "Last death", "Ω: a=b"))
            assertEquals(name, new ClientPreferences.Waypoint("i", "s", name, 0, 0, 0).name());
    }
}
