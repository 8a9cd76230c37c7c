// Stand-in for Minecraft's ServerData (not the real Minecraft): a server list entry.
package net.minecraft.client.multiplayer;

public class ServerData {
    public String name;
    public String ip;

    /**
     * The type argument is not stored here, unlike Minecraft.
     */
    public ServerData(String name, String ip, Type type) {
        this.name = name;
        this.ip = ip;
    }

    public enum Type {
        OTHER
    }
}
