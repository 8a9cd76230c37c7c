package net.pellenia.client.fabric;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Jobs 34-39: the client's own screens, run in the stand-in launcher at its default 640x360 size. */
class ScreensTest {
    private static final String CLIENT = "chat /" + Session.ROOT;

    /** Joins a server that is not the default one, connects the bridge, then runs the commands. */
    private static String bridged(Session session, String... commands) {
        return session.run(Stream.concat(Stream.of("join play.example.net",
                "payload pellenia:capabilities " + new Wire().i(1, 1).hex()), Stream.of(commands)).toArray(String[]::new));
    }

    /** Asserts that each line was printed as a whole line. */
    private static void printed(String out, String... lines) {
        List<String> all = out.lines().toList();
        for (String line : lines) assertTrue(all.contains(line), () -> "no line '" + line + "' in:\n" + out);
    }

    /** What the n-th render (from 1) drew. */
    private static String frame(String out, int n) {
        return out.split("> render\n")[n].split("\n> ")[0];
    }

    @Test
    void launcherTabsPagesAndTiles() throws IOException {
        // Job 34 [S1]
        Matcher namespace = Pattern.compile("sendCommand\\(\"(\\w+):").matcher(Files.readString(
                Path.of("src/main/java/net/pellenia/client/fabric/PelleniaMenuScreen.java")));
        assertTrue(namespace.find());
        String out = bridged(new Session(), "key B", "tick", "button Island", "button Shops", "key B", "tick",
                "button Client", "button Appearance & HUD", "button Back", "size 640 250", "render", "button Next page", "render");
        printed(out, "screen PelleniaMenuScreen", "-> command " + namespace.group(1) + ":shops", "screen AppearanceScreen");
        printed(Session.after(out, "button Back"), "screen PelleniaMenuScreen");
        // Every tab fits one page at 640x360; at 640x250 (this screen is not scaled, so clicks land) Client pages.
        printed(frame(out, 1), "text 98 197 #FFACBBD0 1 / 2", "text 108 138 #FFF4C76B Appearance & HUD");
        printed(frame(out, 2), "text 98 197 #FFACBBD0 2 / 2", "text 108 138 #FFF4C76B Player Settings");
    }

    @Test
    void characterOverviewShowsVitalsAndGear() {
        // Job 35 [S2]
        String out = bridged(new Session(), "player health 15 20", "player food 12",
                "equip head diamond_helmet name=\"Storm Helm\" damage=300/363", "equip mainhand iron_sword",
                "key B", "tick", "button Character Overview", "move 140 150", "render");
        printed(out, "screen CharacterScreen");
        printed(frame(out, 1), "text 104 84 #FFF4C76B Player", "text 104 99 #FFF4F9FF Health 15/20   Food 12/20   Armor 0",
                "text 130 148 #FFF4F9FF Storm Helm", "fill 130 161 161 164 #FFFF8A80", "text 353 148 #FFF4F9FF Empty",
                "text 130 232 #FFF4F9FF Iron Sword", "item minecraft:iron_sword 107 226", "tooltip Storm Helm");
    }

    @Test
    void appearanceChangesAreSaved() {
        // Job 36 [S3]
        Session session = new Session();
        String out = session.run("join", CLIENT + " settings", "tick", "button Theme: Gold", "button HUD: On",
                "button HUD size: 100%", "button Coordinates: On", "button Durability: On", "render");
        printed(out, "screen AppearanceScreen");
        printed(frame(out, 1), "text 184 93 #FFF4F9FF Theme: Sky", "text 172 119 #FFF4F9FF HUD size: 125%",
                "text 114 158 #FFACBBD0 HUD PREVIEW / SAMPLE VALUES");
        printed(session.preferences(), "theme=SKY", "hud=false", "scale=125", "coordinates=false", "durability=false");
    }

    @Test
    void companionFeaturesToggleOnTwoPages() {
        // Job 37 [S4]
        Session session = new Session();
        String out = session.run("join", CLIENT + " settings", "tick", "button Companion features...",
                "button Minimap: On", "button Next", "render", "button Track chat coordinates: On");
        printed(out, "screen FeaturesScreen");
        printed(frame(out, 1), "text 178 306 #FFACBBD0 2 / 2", "text 135 81 #FFF4F9FF Pellenia chat style: On",
                "text 126 129 #FFF4F9FF Track chat coordinates: On");
        printed(session.preferences(), "minimap=false", "chatCoordinates=false", "compass=true");
    }

    @Test
    void hudLayoutEditorMovesScalesHidesAndResets() {
        // Job 38 [S5 K4]
        Session session = new Session();
        String out = bridged(session, "key U", "tick", "click 40 20", "button +", "drag 40 20 300 150", "key RIGHT",
                "click 200 30 right", "render", "button Done");
        printed(out, "screen HudEditScreen");
        printed(frame(out, 1), "text 227 127 #FFF4C76B Target frame", "text 149 26 #FF9AA3B5 Target frame (hidden)", "text 320 165 #FFF4F9FF Show");
        printed(Session.after(out, "button Done"), "screen none");
        printed(session.preferences(), "layout.player=CENTER,19,-21,0.8,true", "targetFrame=false");
        bridged(session, "key U", "tick", "button Reset all", "button Done");
        printed(session.preferences(), "layout.player=TOP_LEFT,4,4,0.75,true", "targetFrame=true");
    }

    @Test
    void personalWaypointsAddTrackDeleteAndPage() {
        // Job 39 [S6 K5]
        Session session = new Session();
        String out = bridged(session, "payload pellenia:world " + new Wire().l(1, 2).hex(), CLIENT + " waypoint 1 2 3",
                CLIENT + " waypoint 4 5 6", CLIENT + " waypoint 7 8 9", "key J", "tick",
                "button Save here", "render", "click 150 95", "type \"Camp\tSite\"", "button Save here", "render",
                "click 150 95", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE",
                "button Save here", "click 150 95", "type Mine", "button Save here", "render", "button >", "render",
                "button X", "render", "button Yes", "button Track", "render");
        printed(out, "screen WaypointScreen");
        printed(frame(out, 1), "text 104 114 #FF8E9AAF Give this location a name first.");
        printed(frame(out, 2), "text 104 114 #FF8E9AAF Use a short, readable name for this location.");
        assertFalse(frame(out, 2).contains("text 104 226 "), "nothing added");
        printed(frame(out, 3), "text 104 114 #FF8E9AAF Location saved and tracked.", "text 104 226 #FFF4C76B Camp",
                "text 104 238 #FF8E9AAF 0 / 64 / 0", "text 509 298 #FFF4F9FF >");
        printed(frame(out, 4), "text 104 130 #FFF4C76B Mine", "text 438 135 #FFF4F9FF Untrack");
        printed(frame(out, 5), "text 272 70 #FFFFFFFF Delete waypoint?", "text 308 90 #FFFFFFFF Mine");
        printed(frame(out, 6), "text 104 130 #FFF4C76B Chat 1 3", "text 438 135 #FF17243B Untrack", "text 104 226 #FFF4C76B Camp");
        String preferences = session.preferences();
        assertFalse(preferences.contains("=Mine"));
        printed(preferences, "tracked=" + preferences.split("waypoint.0.id=")[1].lines().findFirst().orElseThrow());
    }
}
