// Stand-in for Fabric API's ClientConfigurationConnectionEvents (not the real Fabric API): the configuration phase.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientConfigurationPacketListenerImpl;

public final class ClientConfigurationConnectionEvents {
    public static final Event<Init> INIT = new Event<>(listeners -> (handler, client) ->
            listeners.forEach(listener -> listener.onConfigurationInit(handler, client)));

    private ClientConfigurationConnectionEvents() {
    }

    @FunctionalInterface
    public interface Init {
        void onConfigurationInit(ClientConfigurationPacketListenerImpl handler, Minecraft client);
    }
}
