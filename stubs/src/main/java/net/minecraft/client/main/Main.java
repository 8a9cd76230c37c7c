// Stand-in for Minecraft's client main (not the real Minecraft): starts the game and the mod, then runs the session.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.minecraft.client.Minecraft;

public final class Main {
    private Main() {
    }

    /**
     * Args: the game directory, the session file ("-" for standard input), then the mod's client entrypoint classes.
     * Creates the game, runs each entrypoint's onInitializeClient, fires CLIENT_STARTED, then runs the session.
     */
    public static void main(String[] args) throws Exception {
        // Arguments are read by position here, while Minecraft's own Main parses named options
        // such as --gameDir, and client entrypoints are run by Fabric Loader, not by Main.
        Path gameDirectory = Files.createDirectories(Path.of(args[0]).toAbsolutePath());
        Minecraft minecraft = new Minecraft(gameDirectory);
        for (int i = 2; i < args.length; i++) {
            ((ClientModInitializer) Class.forName(args[i]).getConstructor().newInstance()).onInitializeClient();
        }
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(minecraft);
        try (BufferedReader session = args[1].equals("-")
                ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
                : Files.newBufferedReader(Path.of(args[1]))) {
            new Console(minecraft).run(session);
        }
    }
}
