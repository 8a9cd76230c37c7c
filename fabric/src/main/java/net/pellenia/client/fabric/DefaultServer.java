/*
 * Adds the default server entry to the vanilla multiplayer server list at most once per
 * preferences file, then records that in preferences. Nothing is written when the list file exists
 * but cannot be read. The seeded flag is set only when the entry is confirmed present, so a failed
 * attempt is retried on a later call.
 */
package net.pellenia.client.fabric;

import java.nio.file.Files;
import java.nio.file.Path;

import net.pellenia.client.protocol.ClientPreferences;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.nbt.NbtIo;

import org.slf4j.LoggerFactory;

public final class DefaultServer {
    private DefaultServer() {
    }

    public static void seed(Minecraft client) {
        if (ClientState.preferences.serverSeeded) return;
        try {
            var file = client.gameDirectory.toPath().resolve("servers.dat");
            // an existing but unreadable server list is left untouched
            if (Files.exists(file) && NbtIo.read(file) == null) return;
            var servers = new ServerList(client);
            servers.load();
            boolean found = false;
            // The |= keeps found true once any entry matches, whatever its position.
            for (int i = 0; i < servers.size(); i++) found |= ClientPreferences.isDefaultServer(servers.get(i).ip);
            if (!found) {
                servers.add(new ServerData("Pellenia", "mc.skyhold.example", ServerData.Type.OTHER), false);
                servers.save();
                // Reloading from disk confirms that save() really wrote the entry before the
                // seeded flag is stored.
                var verify = new ServerList(client);
                verify.load();
                for (int i = 0; i < verify.size(); i++) found |= ClientPreferences.isDefaultServer(verify.get(i).ip);
            }
            // found is true either because the entry already existed or because the reload saw it;
            // otherwise the flag stays unset for a retry.
            if (found) {
                ClientState.preferences.serverSeeded = true;
                ClientState.save();
            }
        } catch (Exception error) {
            // Any failure, including an unreadable list, leaves serverSeeded false and the
            // existing server file as it was.
            LoggerFactory.getLogger("Pellenia").warn("Could not add the default server; saved servers were preserved", error);
        }
    }
}
