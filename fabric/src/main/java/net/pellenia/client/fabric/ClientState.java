/*
 * Holds the client's shared state in static fields: preferences loaded once from the config
 * directory, the protocol session, the current world id, and the latest HUD and nameplate payloads
 * with the HUD arrival time. save() writes preferences back, but never after a failed initial
 * read. scope() combines server host, player UUID and world into one key, and reset() clears the
 * session and per-world data.
 */
package net.pellenia.client.fabric;

import java.nio.file.Path;
import java.util.Locale;
import java.util.UUID;

import net.pellenia.client.protocol.ClientAccess;
import net.pellenia.client.protocol.ClientPreferences;
import net.pellenia.client.protocol.ClientSession;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

import org.slf4j.LoggerFactory;

public final class ClientState {
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("pellenia-client.properties");
    private static boolean readFailed;
    /**
     * Static initializers run in textual order, so this must stay above preferences: load() may
     * set an error message here, and a later "" initializer would overwrite it.
     */
    public static String saveError = "";
    public static ClientPreferences preferences = load();
    public static final ClientSession SESSION = new ClientSession();
    public static UUID world;
    public static HudPayload hud;
    public static long hudAt;
    public static PlatesPayload plates;

    private ClientState() {
    }

    private static ClientPreferences load() {
        try {
            return ClientPreferences.load(FILE);
        } catch (Exception error) {
            LoggerFactory.getLogger("Pellenia").error("Could not load client preferences", error);
            // Latched for the whole run so save() never overwrites the unreadable file that is
            // being kept.
            readFailed = true;
            saveError = "Preferences unreadable; original file preserved.";
            var defaults = new ClientPreferences();
            // Marking the fallback as seeded makes DefaultServer.seed skip, since its seeded flag
            // could not be persisted on this run anyway.
            defaults.serverSeeded = true;
            return defaults;
        }
    }

    public static void save() {
        if (readFailed) return;
        try {
            preferences.save(FILE);
            // A successful save clears any earlier save error message.
            saveError = "";
        } catch (Exception error) {
            saveError = "Could not save. Check file permissions.";
            LoggerFactory.getLogger("Pellenia").error(saveError, error);
        }
    }

    public static boolean bridgeAvailable() {
        return SESSION.menuAvailable(System.nanoTime());
    }

    public static boolean available() {
        var client = Minecraft.getInstance();
        return ClientAccess.localToolsAvailable(client.player != null && client.getConnection() != null,
                client.getCurrentServer() == null ? null : client.getCurrentServer().ip, bridgeAvailable());
    }

    public static void reset() {
        SESSION.reset();
        world = null;
        hud = null;
        plates = null;
    }

    public static String scope() {
        var client = Minecraft.getInstance();
        // Returns an empty key unless the bridge is up, a world id has arrived and the player and
        // server entry both exist.
        if (!bridgeAvailable() || world == null || client.player == null || client.getCurrentServer() == null) return "";
        var host = client.getCurrentServer().ip.trim().toLowerCase(Locale.ROOT);
        // Every host that isDefaultServer accepts collapses to one canonical host, so data keyed
        // by scope is shared across those aliases.
        if (ClientPreferences.isDefaultServer(host)) host = "mc.skyhold.example";
        return host + "/" + client.player.getUUID() + "/" + world;
    }
}
