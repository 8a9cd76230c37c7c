// Stand-in for Minecraft's ClientPacketListener (not the real Minecraft): the play session; prints what it sends.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
    /**
     * Nothing is sent here; each call only prints, while Minecraft sends a packet to the server.
     */
    public void sendCommand(String command) {
        System.out.println("-> command " + command);
    }

    public void sendChat(String message) {
        System.out.println("-> chat " + message);
    }
}
