/*
 * Drives the client's own screens end to end. Each test feeds console commands to a fresh game
 * through Session, usually after bridged has joined a non-default server and connected the bridge.
 * It then checks the printed screen names, the command echoes and the draw calls of each render.
 * Frames are picked by position with frame, so the number of "render" commands in a run decides
 * which index each assertion reads. Preferences the game wrote are read back from the session
 * directory to prove a choice was saved.
 */
package net.pellenia.client.fabric;

import static net.pellenia.client.fabric.Session.COMMAND;
import static net.pellenia.client.fabric.Session.WORLD;
import static net.pellenia.client.fabric.Session.bridged;
import static net.pellenia.client.fabric.Session.frame;
import static net.pellenia.client.fabric.Session.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The client's own screens, run in the stand-in launcher at its default 640x360 size. */
class ScreensTest {
    @Test
    void launcherTabsPagesAndTiles() throws IOException {
        // Reads the namespace from the menu screen's source instead of fixing it here, so the
        // expected "-> command ns:shops" line follows whatever prefix that screen sends; the
        // relative path needs the module directory as working directory.
        Matcher namespace = Pattern.compile("sendCommand\\(\"(\\w+):").matcher(Files.readString(
                Path.of("src/main/java/net/pellenia/client/fabric/PelleniaMenuScreen.java")));
        // Guards group(1) below, which would throw without a match.
        assertTrue(namespace.find());
        // The second "key B" reopens the menu after Shops left it for a command; "size 640 250"
        // shrinks the window before the first render, so the Client tab needs two pages.
        String out = bridged(new Session(), "key B", "tick", "button Island", "button Shops", "key B", "tick",
                "button Client", "button Appearance & HUD", "button Back", "size 640 250", "render", "button Next page", "render");
        has(out, "screen PelleniaMenuScreen", "-> command " + namespace.group(1) + ":shops", "screen AppearanceScreen");
        // after takes the last echo of a command, so this looks only at what Back printed.
        has(Session.after(out, "button Back"), "screen PelleniaMenuScreen");
        // Every tab fits one page at 640x360; at 640x250 (this screen is not scaled, so clicks land) Client pages.
        has(frame(out, 1), "text 98 197 #FFACBBD0 1 / 2", "text 108 138 #FFF4C76B Appearance & HUD");
        // Frame 2 is drawn after "Next page", so its first entry is the second page's first entry.
        has(frame(out, 2), "text 98 197 #FFACBBD0 2 / 2", "text 108 138 #FFF4C76B Player Settings");
    }

    @Test
    void characterOverviewShowsVitalsAndGear() {
        // The helmet is damaged 300 of 363, so its slot gets a red bar; "move 140 150" puts the
        // cursor over the helmet so the frame also holds its tooltip.
        String out = bridged(new Session(), "player health 15 20", "player food 12",
                "equip head diamond_helmet name=\"Storm Helm\" damage=300/363", "equip mainhand iron_sword",
                "key B", "tick", "button Character Overview", "move 140 150", "render");
        has(out, "screen CharacterScreen");
        // A slot with nothing equipped is labelled Empty, and the sword shows both its name and
        // its item icon.
        has(frame(out, 1), "text 104 84 #FFF4C76B Player", "text 104 99 #FFF4F9FF Health 15/20   Food 12/20   Armor 0",
                "text 130 148 #FFF4F9FF Storm Helm", "fill 130 161 161 164 #FFFF8A80", "text 353 148 #FFF4F9FF Empty",
                "text 130 232 #FFF4F9FF Iron Sword", "item minecraft:iron_sword 107 226", "tooltip Storm Helm");
    }

    @Test
    void appearanceChangesAreSaved() {
        Session session = new Session();
        // Uses a plain "join" with no bridge and opens settings through the chat command; each
        // click cycles one setting once, so Gold becomes Sky, 100% becomes 125% and every On
        // toggle turns off.
        String out = session.run("join", COMMAND + " settings", "tick", "button Theme: Gold", "button HUD: On",
                "button HUD size: 100%", "button Coordinates: On", "button Durability: On", "render");
        has(out, "screen AppearanceScreen");
        has(frame(out, 1), "text 184 93 #FFF4F9FF Theme: Sky", "text 172 119 #FFF4F9FF HUD size: 125%",
                "text 114 158 #FFACBBD0 HUD PREVIEW / SAMPLE VALUES");
        // preferences reads the file the game saved, so this fails unless the clicks were saved.
        has(session.preferences(), "theme=SKY", "hud=false", "scale=125", "coordinates=false", "durability=false");
    }

    @Test
    void companionFeaturesToggleOnTwoPages() {
        Session session = new Session();
        // Minimap is toggled on page 1, "Next" shows page 2 for the render, and the chat
        // coordinates click comes after that render, so the frame still reads On while the file
        // holds false.
        String out = session.run("join", COMMAND + " settings", "tick", "button Companion features...",
                "button Minimap: On", "button Next", "render", "button Track chat coordinates: On");
        has(out, "screen FeaturesScreen");
        has(frame(out, 1), "text 178 306 #FFACBBD0 2 / 2", "text 135 81 #FFF4F9FF Pellenia chat style: On",
                "text 126 129 #FFF4F9FF Track chat coordinates: On");
        // The compass was never clicked, so it keeps its default true.
        has(session.preferences(), "minimap=false", "chatCoordinates=false", "compass=true");
    }

    @Test
    void hudLayoutEditorMovesScalesHidesAndResets() {
        Session session = new Session();
        // Key U opens the layout editor; the element at 40 20 is selected, enlarged with +,
        // dragged and nudged right, and a right click at 200 30 hides the target frame, which the
        // frame then labels hidden.
        String out = bridged(session, "key U", "tick", "click 40 20", "button +", "drag 40 20 300 150", "key RIGHT",
                "click 200 30 right", "render", "button Done");
        has(out, "screen HudEditScreen");
        has(frame(out, 1), "text 227 127 #FFF4C76B Target frame", "text 149 26 #FF9AA3B5 Target frame (hidden)", "text 320 165 #FFF4F9FF Show");
        has(Session.after(out, "button Done"), "screen none");
        // Layout values are anchor, x, y, scale and visibility in the order save writes them;
        // hiding the target frame also saved targetFrame=false.
        has(session.preferences(), "layout.player=CENTER,19,-21,0.8,true", "targetFrame=false");
        // A second run in the same directory starts from the saved file; Reset all puts the player
        // element back at TOP_LEFT 4,4 with scale 0.75 and shows the target frame again.
        bridged(session, "key U", "tick", "button Reset all", "button Done");
        has(session.preferences(), "layout.player=TOP_LEFT,4,4,0.75,true", "targetFrame=true");
    }

    @Test
    void personalWaypointsAddTrackDeleteAndPage() {
        Session session = new Session();
        // Saving with an empty name gives frame 1's hint. "Camp\tSite" holds a tab, a control
        // character that Waypoint refuses, so frame 2 shows the other hint. The nine characters
        // less five backspaces leave "Camp", which saves. "Mine" is then added, paged to, deleted
        // with X and Yes, and Track is pressed last.
        String out = bridged(session, WORLD, COMMAND + " waypoint 1 2 3",
                COMMAND + " waypoint 4 5 6", COMMAND + " waypoint 7 8 9", "key J", "tick",
                "button Save here", "render", "click 150 95", "type \"Camp\tSite\"", "button Save here", "render",
                "click 150 95", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE",
                "button Save here", "click 150 95", "type Mine", "button Save here", "render", "button >", "render",
                "button X", "render", "button Yes", "button Track", "render");
        has(out, "screen WaypointScreen");
        has(frame(out, 1), "text 104 114 #FF8E9AAF Give this location a name first.");
        has(frame(out, 2), "text 104 114 #FF8E9AAF Use a short, readable name for this location.");
        // No list row at y 226 in the frame after the refused name shows that nothing was added.
        assertFalse(frame(out, 2).contains("text 104 226 "), "nothing added");
        has(frame(out, 3), "text 104 114 #FF8E9AAF Location saved and tracked.", "text 104 226 #FFF4C76B Camp",
                "text 104 238 #FF8E9AAF 0 / 64 / 0", "text 509 298 #FFF4F9FF >");
        has(frame(out, 4), "text 104 130 #FFF4C76B Mine", "text 438 135 #FFF4F9FF Untrack");
        has(frame(out, 5), "text 272 70 #FFFFFFFF Delete waypoint?", "text 308 90 #FFFFFFFF Mine");
        has(frame(out, 6), "text 104 130 #FFF4C76B Chat 1 3", "text 438 135 #FF17243B Untrack", "text 104 226 #FFF4C76B Camp");
        String preferences = session.preferences();
        // Mine was deleted after Yes, so no saved value may equal it.
        assertFalse(preferences.contains("=Mine"));
        // Takes the text after the first "waypoint.0.id=" up to the line's end as the first
        // waypoint's id, and expects the final Track click to have saved it as tracked.
        has(preferences, "tracked=" + preferences.split("waypoint.0.id=")[1].lines().findFirst().orElseThrow());
    }
}
