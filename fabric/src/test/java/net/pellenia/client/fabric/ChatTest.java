/*
 * Scripts a Session through chat messages and checks the printed chat lines. Repeated lines fold
 * into a count, and a line that mentions the player gets a marker and a ping sound. Coordinates
 * get a clickable track link. A join with no address prints no receipt time, while a join to a
 * server does.
 */
package net.pellenia.client.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ChatTest {
    /** The chat line the command printed, its receipt time ("HH:mm ") cut off. */
    private static String line(String out, String command) {
        // Takes the output after the command and keeps it from the last chat line on; if that line
        // is first, lastIndexOf gives -1 and everything is kept. The HH:mm stamp is then removed,
        // so "chat 12:34 hi" becomes "chat hi".
        String printed = Session.after(out, command).strip();
        return printed.substring(printed.lastIndexOf("\nchat ") + 1).replaceFirst("^chat \\d\\d:\\d\\d ", "chat ");
    }

    @Test
    void repeatedLinesFoldWithACount() {
        // Three identical messages fold into one line ending (x3); a different message starts a
        // fresh line.
        String out = new Session().run("join mc.skyhold.example", "message hello there", "message hello there",
                "message hello there", "message other");
        assertEquals("chat hello there (x3)", line(out, "message hello there"));
        assertEquals("chat other", line(out, "message other"));
    }

    @Test
    void mentionIsMarkedWithAPing() {
        String out = new Session().run("join mc.skyhold.example", "message hey player, look", "message hey player, look",
                "message Player: hi all", "message players unite");
        // The text between the first and the last of the two identical commands is what the first
        // message alone printed.
        String first = out.substring(out.indexOf("> message hey player, look"), out.lastIndexOf("> message hey player, look"));
        assertTrue(first.contains("\nsound minecraft:block.note_block.pling 1.60\n"), first);
        // The marker character prefixes a line that mentions the player, and the repeat folds into
        // (x2).
        assertEquals("chat \u258Dhey player, look (x2)", line(out, "message hey player, look"));
        assertFalse(Session.after(out, "message hey player, look").contains("sound"), "a folded repeat pings again");
        // "Player:" at the start of a line and "players" inside a word get neither the marker nor
        // a sound.
        assertEquals("chat Player: hi all", line(out, "message Player: hi all"));
        assertEquals("chat players unite", line(out, "message players unite"));
        assertFalse(Session.after(out, "message players unite").contains("sound"));
    }

    @Test
    void coordinatesGetATrackLink() {
        String out = new Session().run("join play.example.net", Session.BRIDGE, Session.WORLD,
                "message meet at 100, 64, -200 then 5 6 7", "chatclick");
        // Only the comma-separated triple gets a [Track] link; "5 6 7" stays plain text.
        assertEquals("chat meet at 100, 64, -200 then 5 6 7 [Track] [click: /" + Session.ROOT + " waypoint 100 64 -200]",
                line(out, "message meet at 100, 64, -200 then 5 6 7"));
        // Clicking the link yields tracking feedback for the same three coordinates.
        assertTrue(Session.after(out, "chatclick").contains("\nfeedback Tracking waypoint at 100, 64, -200.\n"), out);
    }

    @Test
    void timestamps() {
        String out = new Session().run("join", "message plain", "leave", "join mc.skyhold.example", "message stamped");
        assertTrue(Session.after(out, "message plain").endsWith("\nchat plain"), out);
        // The regex accepts any valid 00:00 to 23:59 stamp, so the check does not depend on the
        // clock.
        assertTrue(Session.after(out, "message stamped").strip().matches("(?s).*\nchat ([01]\\d|2[0-3]):[0-5]\\d stamped"), out);
    }
}
