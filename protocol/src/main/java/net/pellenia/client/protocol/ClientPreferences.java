/*
 * Holds every client setting in public fields and moves them to and from a Properties file.
 * Boolean settings are found by reflection, so each public boolean field is saved and loaded under
 * its own name with no extra code. Other fields use fixed keys: waypoints are flattened to
 * numbered waypoint.N. keys and layouts to comma lists under layout.ID. load starts from defaults
 * and overrides only the keys present, while save rewrites the whole file.
 */
package net.pellenia.client.protocol;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

/** The client's saved settings; callers read and write the fields directly, then call save. */
public final class ClientPreferences {
    public enum Theme {
        /**
         * accent is an ARGB colour; GOLD's #FFF4C76B is the heading colour the screen tests expect
         * under the default theme.
         */
        GOLD("Gold", 0xFFF4C76B), SKY("Sky", 0xFF8CCBFF), VERDANT("Verdant", 0xFF8FE0A0);

        public final String label;
        public final int accent;

        Theme(String label, int accent) {
            this.label = label;
            this.accent = accent;
        }
    }

    public record Waypoint(String id, String scope, String name, int x, int y, int z) {
        /** Refuses a blank name, one over 32 characters (the name box's limit) or one with control characters. */
        public Waypoint {
            // This runs for every construction, load included, so one saved waypoint with a bad
            // name makes the whole load throw; a null name throws NullPointerException.
            if (name.isBlank() || name.length() > 32 || name.chars().anyMatch(Character::isISOControl))
                throw new IllegalArgumentException("Unusable waypoint name: " + name);
        }

        /** Distance to the block's marker point, (x+.5, y+1.5, z+.5), the point the world marker measures to. */
        public double distance(double px, double py, double pz) {
            // A player at 0.5, 65.5, 0.5 is at distance 0 from the block at 0, 64, 0.
            double dx = px - (x + 0.5), dy = py - (y + 1.5), dz = pz - (z + 0.5);
            return Math.sqrt(dx * dx + dy * dy + dz * dz);
        }
    }

    /**
     * booleans() turns each of these into a saved key, so renaming a field changes its key and a
     * value saved under the old name is ignored.
     */
    public boolean hud = true, hideVanilla = true, coordinates = true, durability = true, minimap = true,
            compass = true, target = true, plateEffects = true, targetFrame = true, damageNumbers = true,
            effects = true, vignette = true, waypointMarker = true, deathWaypoint = true, session = true,
            partyFrames = true, nativeMenus = true, throttleUnfocused = true, rarity = true, styledChat = true,
            chatTimestamps = true, chatMentions = true, chatStack = true, chatCoordinates = true;
    /**
     * A public boolean too, so it is saved like the settings above and defaults to false.
     */
    public boolean serverSeeded;
    public Theme theme = Theme.GOLD;
    /** HUD size in percent. */
    public int scale = 100;
    /** Id of the tracked waypoint; "" for none. */
    public String tracked = "";
    public List<Waypoint> waypoints = new ArrayList<>();
    /** HUD layouts by element id; an element without one uses its fallback. */
    public Map<String, HudLayout> layout = new HashMap<>();
    /** Locked player-inventory slot indices. */
    public Set<Integer> lockedSlots = new HashSet<>();

    /** A missing file gives defaults; an unreadable file or a bad value throws. */
    public static ClientPreferences load(Path file) throws IOException, ReflectiveOperationException {
        var preferences = new ClientPreferences();
        // A missing file gives defaults and is not created here.
        if (Files.notExists(file)) return preferences;
        var properties = new Properties();
        try (var in = Files.newInputStream(file)) {
            properties.load(in);
        }
        for (Field field : booleans()) {
            String value = properties.getProperty(field.getName());
            // Absent keys keep the field default; present ones must be exactly "true" or "false".
            if (value != null) field.setBoolean(preferences, bool(value));
        }
        // valueOf throws IllegalArgumentException on an unknown or lower-case name.
        preferences.theme = Theme.valueOf(properties.getProperty("theme", preferences.theme.name()));
        preferences.scale = Integer.parseInt(properties.getProperty("scale", "100"));
        preferences.tracked = properties.getProperty("tracked", "");
        // Indices are read upward from 0 and stop at the first missing id, so with ids at 0 and 2
        // only waypoint 0 loads; a missing coordinate makes parseInt throw.
        for (int i = 0; properties.containsKey("waypoint." + i + ".id"); i++) {
            String key = "waypoint." + i + ".";
            preferences.waypoints.add(new Waypoint(properties.getProperty(key + "id"), properties.getProperty(key + "scope"),
                    properties.getProperty(key + "name"), Integer.parseInt(properties.getProperty(key + "x")),
                    Integer.parseInt(properties.getProperty(key + "y")), Integer.parseInt(properties.getProperty(key + "z"))));
        }
        for (String key : properties.stringPropertyNames()) {
            if (!key.startsWith("layout.")) continue;
            String[] part = properties.getProperty(key).split(",");
            // substring(7) drops "layout.", so "layout.player" becomes "player"; a value with
            // fewer than five parts throws ArrayIndexOutOfBoundsException.
            preferences.layout.put(key.substring(7), new HudLayout(HudLayout.Anchor.valueOf(part[0]), Integer.parseInt(part[1]),
                    Integer.parseInt(part[2]), Float.parseFloat(part[3]), bool(part[4])));
        }
        // An empty property splits to one empty string, which the isEmpty check skips, so it means
        // no locked slots.
        for (String slot : properties.getProperty("lockedSlots", "").split(","))
            if (!slot.isEmpty()) preferences.lockedSlots.add(Integer.parseInt(slot));
        return preferences;
    }

    /** Writes every setting to the file, replacing what it held. */
    public void save(Path file) throws IOException, ReflectiveOperationException {
        var properties = new Properties();
        // Properties keeps no order, so the key order in the file can differ between saves.
        for (Field field : booleans()) properties.setProperty(field.getName(), String.valueOf(field.getBoolean(this)));
        properties.setProperty("theme", theme.name());
        properties.setProperty("scale", String.valueOf(scale));
        properties.setProperty("tracked", tracked);
        for (int i = 0; i < waypoints.size(); i++) {
            Waypoint point = waypoints.get(i);
            String key = "waypoint." + i + ".";
            properties.setProperty(key + "id", point.id());
            properties.setProperty(key + "scope", point.scope());
            properties.setProperty(key + "name", point.name());
            properties.setProperty(key + "x", String.valueOf(point.x()));
            properties.setProperty(key + "y", String.valueOf(point.y()));
            properties.setProperty(key + "z", String.valueOf(point.z()));
        }
        // The same five fields in the order load splits them, e.g. CENTER,19,-21,0.8,true.
        layout.forEach((id, at) -> properties.setProperty("layout." + id,
                at.anchor() + "," + at.x() + "," + at.y() + "," + at.scale() + "," + at.visible()));
        // Joined from a HashSet in no fixed order; load reads them in any order.
        properties.setProperty("lockedSlots", lockedSlots.stream().map(String::valueOf).collect(Collectors.joining(",")));
        // Everything is gathered before the file is opened, so a reflection failure leaves the old
        // file; opening truncates it, and the parent directory must already exist.
        try (var out = Files.newOutputStream(file)) {
            properties.store(out, "Pellenia client preferences");
        }
    }

    /** True for the seeded server and the one the notice names, in any case, with or without a port or trailing dot. */
    public static boolean isDefaultServer(String host) {
        if (host == null) return false;
        // Upper case, surrounding spaces, a port and one trailing dot are all removed, so "
        // NAME.:25565 " is compared as "name".
        String name = host.strip().toLowerCase(Locale.ROOT);
        int colon = name.lastIndexOf(':');
        if (colon >= 0) name = name.substring(0, colon);
        if (name.endsWith(".")) name = name.substring(0, name.length() - 1);
        return name.equals("mc.skyhold.example") || name.equals("play.cloudrealm.example");
    }

    /** The tracked waypoint if it belongs to the given scope; empty when either is "". */
    public Optional<Waypoint> trackedFor(String scope) {
        // Also empty when the tracked id belongs to a waypoint of another scope.
        if (scope.isEmpty() || tracked.isEmpty()) return Optional.empty();
        return waypoints.stream().filter(point -> point.id().equals(tracked) && point.scope().equals(scope)).findFirst();
    }

    /** Every public boolean field is a saved setting under its own name. */
    private static List<Field> booleans() {
        // getFields returns only public fields, and the filter keeps primitive boolean, so a
        // Boolean field or a private one is not saved.
        return List.of(ClientPreferences.class.getFields()).stream().filter(field -> field.getType() == boolean.class).toList();
    }

    private static boolean bool(String value) {
        // Case matters: "True" throws just as "maybe" does.
        if (!value.equals("true") && !value.equals("false")) throw new IllegalArgumentException("Not a boolean: " + value);
        return value.equals("true");
    }
}
