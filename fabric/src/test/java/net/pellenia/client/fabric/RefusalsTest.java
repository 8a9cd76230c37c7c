/*
 * Checks the failure paths. Malformed payloads must each produce a "rejected" line right after the
 * command that sent them; off the bridge the tools must show only a notice; and waypoint commands
 * must be refused when there is no world scope or storage is full. `rejects` packs several
 * payloads into one session after joining a server, then matches each command to its message in
 * order.
 */
package net.pellenia.client.fabric;

import static net.pellenia.client.fabric.Session.bridged;
import static net.pellenia.client.fabric.Session.consecutive;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The error paths: payloads the codecs refuse, the tools off the bridge, and refused waypoints. */
final class RefusalsTest {
    /** Sends each (channel, body, message) triple in one session and asserts its codec refused it with that message. */
    private static void rejects(String... triples) {
        // One slot for the join plus one for each triple, so nine strings make four commands.
        String[] commands = new String[triples.length / 3 + 1];
        commands[0] = "join play.example.net";
        for (int i = 0; i < triples.length; i += 3) commands[i / 3 + 1] = "payload " + triples[i] + " " + triples[i + 1];
        String out = new Session().run(commands);
        // Each payload's refusal must directly follow its own command line.
        for (int i = 0; i < triples.length; i += 3) consecutive(out, "> " + commands[i / 3 + 1], "rejected " + triples[i] + ": " + triples[i + 2]);
    }

    @Test
    void wrongVersionsAndSizesAreRejected() {
        // Each version check refuses a version it does not know (the feed payloads share one), and each
        // fixed-size codec a wrong size.
        rejects("pellenia:capabilities", new Wire().i(1).b(0, 0, 1).hex(), "Invalid Pellenia capability payload size",
                "pellenia:world", new Wire().l(1).i(2).b(0, 0, 0).hex(), "Invalid world payload",
                "pellenia:rtt", new Wire().i(1).b(0, 0, 0).hex(), "Invalid Pellenia round-trip payload size",
                "pellenia:hud", new Wire().i(3).hex(), "Unsupported HUD payload 3",
                "pellenia:plates", new Wire().i(2).hex(), "Unsupported nameplate payload 2",
                "pellenia:effects", new Wire().i(2).hex(), "Unsupported effects payload 2",
                "pellenia:dialogue", new Wire().i(2).hex(), "Unsupported dialogue payload 2",
                "pellenia:menu", new Wire().i(2).hex(), "Unsupported menu payload 2",
                "pellenia:party", new Wire().i(2).hex(), "Unsupported party payload 2",
                "pellenia:tracker", new Wire().i(2).hex(), "Unsupported tracker payload 2",
                "pellenia:flight", new Wire().i(2).hex(), "Unsupported flight payload 2");
    }

    @Test
    void countsPastTheirCapsAreRejected() {
        // Each count check refuses a count one past its cap (the feed payloads share one), and so the payload.
        String hud = new Wire().i(1).f(0, 0, 0, 0).bool(false).s("").i(0).l(0, 0).s("").l(0).s("", "", "").hex();
        String dialogue = new Wire().i(1).s("t", "Wren", "").hex();
        // Implied caps: 16 HUD lines, 128 plates or creatures, 32 effects, 24 dialogue lines, 5
        // replies (after 0 lines), 16 party entries and 6 objectives.
        rejects("pellenia:hud", hud + new Wire().i(17).hex(), "Too many HUD lines",
                "pellenia:plates", new Wire().i(1, 129).hex(), "Too many nameplates",
                "pellenia:effects", new Wire().i(1, 129).hex(), "Too many creatures with effects",
                "pellenia:effects", new Wire().i(1, 1, 7).b(33).hex(), "Too many effects",
                "pellenia:dialogue", dialogue + new Wire().i(25).hex(), "Too many dialogue lines",
                "pellenia:dialogue", dialogue + new Wire().i(0, 6).hex(), "Too many replies",
                "pellenia:party", new Wire().i(1, 17).hex(), "Too many entries: 17",
                "pellenia:tracker", new Wire().i(1).s("q", "", "").i(7).hex(), "Too many objectives");
    }

    @Test
    void offTheBridgeTheToolsAreUnavailable() {
        // On a server that is not a default one and has no bridge,
        // B, H, J and the root command give the notice; K and U do nothing.
        String notice = "overlay Pellenia tools work on play.cloudrealm.example or a server running the Pellenia bridge.";
        String command = Session.COMMAND;
        Session session = new Session();
        // Every key is followed by a tick, because keys are handled on the tick.
        String out = session.run("join play.example.net", "key B", "tick", "key H", "tick", "key J", "tick", command, "tick",
                "key K", "tick", "key U", "tick");
        consecutive(out, "> key B", "> tick", notice, "> key H", "> tick", notice, "> key J", "> tick", notice, "> " + command, "> tick",
                notice, "> key K", "> tick", "> key U", "> tick");
        // Refused, H never changed the saved preference.
        assertTrue(session.preferences().contains("hud=true"), session.preferences());
    }

    @Test
    void waypointsAreRefusedWhenFullOrUnscoped() {
        // No world data means no scope, and 32 stored waypoints are the most.
        String waypoint = Session.COMMAND + " waypoint ";
        // The first waypoint is sent before the world data, so it has no scope.
        List<String> commands = new ArrayList<>(List.of(waypoint + "1 2 3", Session.WORLD));
        // Thirty-two waypoints, 0 to 31, fill the store.
        for (int i = 0; i < 32; i++) commands.add(waypoint + i + " 64 0");
        // The thirty-third is refused.
        commands.add(waypoint + "99 64 99");
        Session session = new Session();
        String out = bridged(session, commands.toArray(String[]::new));
        consecutive(out, "> " + waypoint + "1 2 3", "error Waypoints are full or unavailable here.");
        consecutive(out, "> " + waypoint + "31 64 0", "feedback Tracking waypoint at 31, 64, 0.");
        consecutive(out, "> " + waypoint + "99 64 99", "error Waypoints are full or unavailable here.");
        // The last accepted waypoint is stored in slot 31, and neither the unscoped one nor the
        // overflow one is saved.
        assertTrue(session.preferences().contains("waypoint.31.name=Chat 31 0\n"), session.preferences());
        assertFalse(session.preferences().contains("waypoint.32.") || session.preferences().contains("Chat 1 3"), session.preferences());
    }
}
