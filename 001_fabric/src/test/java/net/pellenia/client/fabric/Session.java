package net.pellenia.client.fabric;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Runs a session of console commands in the stand-in launcher, in a child JVM with fresh static state. */
final class Session {
    /** The root literal of the client command, as PelleniaClient registers it. */
    static final String ROOT = root();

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
            Path file = dir.resolve("session.txt");
            Files.writeString(file, String.join("\n", commands) + "\n");
            String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
            List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-Djoml.nounsafe=true", "-cp", classPath, "net.fabricmc.loader.impl.launch.Launcher", dir.toString(), file.toString()));
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroyForcibly();
            return out;
        } catch (IOException | InterruptedException error) {
            throw new IllegalStateException(error);
        }
    }

    /** The saved preferences file. */
    String preferences() {
        try {
            return Files.readString(dir.resolve("config/pellenia-client.properties"));
        } catch (IOException error) {
            throw new IllegalStateException(error);
        }
    }

    /** What the given command printed, up to the next command's echo. */
    static String after(String out, String command) {
        int start = out.lastIndexOf("> " + command + "\n");
        if (start < 0) throw new AssertionError("no command " + command + " in:\n" + out);
        int end = out.indexOf("\n> ", start + 2);
        return out.substring(start, end < 0 ? out.length() : end);
    }

    private static String root() {
        try {
            Matcher literal = Pattern.compile("ClientCommands\\.literal\\(\"(\\w+)\"\\)").matcher(Files.readString(
                    Path.of("src/main/java/net/pellenia/client/fabric/PelleniaClient.java")));
            if (!literal.find()) throw new IllegalStateException("no client command");
            return literal.group(1);
        } catch (IOException error) {
            throw new IllegalStateException(error);
        }
    }
}
