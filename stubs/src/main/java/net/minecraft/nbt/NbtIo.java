// Stand-in for Minecraft's NbtIo (not the real Minecraft): reads and writes a tag file (JSON text here).
package net.minecraft.nbt;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public final class NbtIo {
    private NbtIo() {
    }

    /** The file's tag, or null when it is missing or unreadable. */
    public static CompoundTag read(Path file) {
        try {
            JsonElement json = JsonParser.parseString(Files.readString(file));
            return json.isJsonObject() ? new CompoundTag(json.getAsJsonObject()) : null;
        } catch (IOException | RuntimeException error) {
            return null;
        }
    }

    public static void write(CompoundTag tag, Path file) throws IOException {
        Files.writeString(file, tag.data.toString());
    }
}
