/*
 * Starts a new game process for each run, with the test class path and the session directory as
 * its only argument. It writes the commands to the game's standard input one per line, and
 * collects all it prints in out.txt in that directory. The directory outlives a run, so later runs
 * of the same Session see files that earlier runs saved. The static helpers slice that text: after
 * cuts out the part following a command's "> " echo, frames splits at each "> render" echo, and
 * has and consecutive assert on whole lines.
 */
package net.pellenia.client.fabric;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** Runs a session of console commands in the stand-in launcher, in a child JVM with fresh static state. */
final class Session {
    /** The root literal of the client command, as PelleniaClient registers it. */
    static final String ROOT = root();
    /** The client command as typed in chat. */
    static final String COMMAND = "chat /" + ROOT;
    /** The capabilities payload that supports the menu, which connects the bridge. */
    static final String BRIDGE = "payload pellenia:capabilities " + new Wire().i(1, 1).hex();
    /** A world payload (world 00000000-0000-0001-0000-000000000002), which gives waypoints a scope. */
    static final String WORLD = "payload pellenia:world " + new Wire().l(1, 2).hex();

    /** Put before a line, a command for run that ticks until that line is printed (up to 30 s), for the mod's own threads. */
    static final String TICK_UNTIL = "\0tick until ";

    /**
     * Temporary directory made per Session; it holds out.txt and whatever the game saves, and
     * nothing here deletes it.
     */
    final Path dir;

    Session() {
        try {
            dir = Files.createTempDirectory("pellenia-session");
        } catch (IOException error) {
            throw new IllegalStateException(error);
        }
    }

    /** Runs the commands in a new game started in this session's directory and returns what it printed. */
    String run(String... commands) {
        try {
            Path log = dir.resolve("out.txt");
            // The surefire property comes first, so under Maven the child gets the test class
            // path; otherwise it gets this JVM's.
            String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
            List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-Djoml.nounsafe=true", "-cp", classPath, "net.fabricmc.loader.impl.launch.Launcher", dir.toString()));
            // Standard error joins the same log, so crash output shows in the returned text and in
            // assertion messages.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
            // Closing the writer at the end of this block ends the child's input after the last
            // command; the 60 s wait below starts only then.
            try (Writer in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
                for (String line : commands) {
                    if (!line.startsWith(TICK_UNTIL)) {
                        in.write(line + "\n");
                        continue;
                    }
                    // The surrounding newlines make the match a whole line, so waiting for "ready"
                    // does not stop at a longer line that contains it.
                    String wanted = "\n" + line.substring(TICK_UNTIL.length()) + "\n";
                    // Polls the log every 50 ms and writes one tick each round until the line
                    // appears or 30 s pass; on timeout the loop just ends, and later assertions
                    // fail instead.
                    for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30); !read(log).contains(wanted)
                            && System.nanoTime() < end; Thread.sleep(50)) {
                        in.write("tick\n");
                        // Each tick is flushed so it reaches the game while this thread waits;
                        // buffered ticks would never produce the awaited line.
                        in.flush();
                    }
                }
            }
            boolean ended = process.waitFor(60, TimeUnit.SECONDS);
            if (!ended) process.destroyForcibly();
            // A hung child is killed first so it does not outlive the test, then the failure
            // carries the log so far.
            assertTrue(ended, () -> "session still running after 60 s:\n" + read(log));
            return read(log);
        } catch (IOException | InterruptedException error) {
            throw new IllegalStateException(error);
        }
    }

    private static String read(Path file) {
        try {
            return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        } catch (IOException error) {
            throw new IllegalStateException(error);
        }
    }

    /** The saved preferences file. */
    String preferences() {
        return read(dir.resolve("config/pellenia-client.properties"));
    }

    /** What the given command printed, up to the next command's echo. */
    static String after(String out, String command) {
        // lastIndexOf picks the last echo of a repeated command, so after(out, "render") gives the
        // final render.
        int start = out.lastIndexOf("> " + command + "\n");
        if (start < 0) throw new AssertionError("no command " + command + " in:\n" + out);
        // Searching from start + 2 skips this echo's own "> "; the result starts with the echo
        // itself, e.g. "> servers\n" when nothing else was printed.
        int end = out.indexOf("\n> ", start + 2);
        return out.substring(start, end < 0 ? out.length() : end);
    }

    /** Joins a server that is not a default one, connects the bridge, then runs the commands in the session. */
    static String bridged(Session session, String... commands) {
        // Joining a non-default address and sending BRIDGE first means local tools run because of
        // the bridge, not because of a default server.
        return session.run(Stream.concat(Stream.of("join play.example.net", BRIDGE), Stream.of(commands)).toArray(String[]::new));
    }

    /** Asserts that each line was printed as a whole line. */
    static void has(String out, String... lines) {
        List<String> all = out.lines().toList();
        // Whole-line comparison means "text 1 2 #X A" does not match a printed "text 1 2 #X AB".
        for (String line : lines) assertTrue(all.contains(line), () -> "no line '" + line + "' in:\n" + out);
    }

    /** Asserts that the output holds these lines one after another. */
    static void consecutive(String out, String... lines) {
        // The trailing newline requires the last given line to be complete, not a prefix of a
        // longer line.
        assertTrue(out.contains(String.join("\n", lines) + "\n"), out);
    }

    /** What each render drew, in order. */
    static List<String> frames(String out) {
        // skip(1) drops what came before the first render, and each part is cut at the next echo,
        // so a frame holds only what that render printed.
        return Arrays.stream(out.split("> render\n")).skip(1).map(part -> part.split("\n> ")[0]).toList();
    }

    /** What the n-th render (from 1) drew. */
    static String frame(String out, int n) {
        // n counts from 1; a number past the count of renders throws IndexOutOfBoundsException.
        return frames(out).get(n - 1);
    }

    private static String root() {
        try {
            // The literal is read from PelleniaClient's source so COMMAND always matches what it
            // registers; the relative path needs the module directory as working directory.
            Matcher literal = Pattern.compile("ClientCommands\\.literal\\(\"(\\w+)\"\\)").matcher(Files.readString(
                    Path.of("src/main/java/net/pellenia/client/fabric/PelleniaClient.java")));
            if (!literal.find()) throw new IllegalStateException("no client command");
            return literal.group(1);
        } catch (IOException error) {
            throw new IllegalStateException(error);
        }
    }
}
