// Stand-in for Minecraft's ServerList (not the real Minecraft): the saved servers in <gameDir>/servers.dat.
package net.minecraft.client.multiplayer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public class ServerList {
    private final Path file;
    private final List<ServerData> servers = new ArrayList<>();

    public ServerList(Minecraft minecraft) {
        this.file = minecraft.gameDirectory.toPath().resolve("servers.dat");
    }

    /** A missing or unreadable file gives an empty list. */
    public void load() {
        servers.clear();
        CompoundTag tag = NbtIo.read(file);
        if (tag == null) {
            return;
        }
        for (JsonElement element : tag.data.getAsJsonArray("servers")) {
            JsonObject server = element.getAsJsonObject();
            servers.add(new ServerData(server.get("name").getAsString(), server.get("ip").getAsString(),
                    ServerData.Type.OTHER));
        }
    }

    public void save() {
        JsonArray list = new JsonArray();
        for (ServerData server : servers) {
            JsonObject entry = new JsonObject();
            entry.addProperty("name", server.name);
            entry.addProperty("ip", server.ip);
            list.add(entry);
        }
        CompoundTag tag = new CompoundTag();
        tag.data.add("servers", list);
        // A failed write throws here, while Minecraft's save logs the error and carries on.
        try {
            NbtIo.write(tag, file);
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    /** Hidden entries are kept like the others here. */
    public void add(ServerData server, boolean hidden) {
        servers.add(server);
    }

    public ServerData get(int index) {
        return servers.get(index);
    }

    public int size() {
        return servers.size();
    }
}
