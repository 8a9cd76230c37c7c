// Stand-in for Fabric Loader's FabricLoader (not the real Fabric Loader): the game and config folders.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The running game's folder, or the working folder before the game exists. */
    public Path getGameDir() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft == null ? Path.of("").toAbsolutePath() : minecraft.gameDirectory.toPath();
    }

    /** <gameDir>/config, created on demand. */
    public Path getConfigDir() {
        Path config = getGameDir().resolve("config");
        try {
            return Files.createDirectories(config);
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }
}
