// Stand-in for LocalPlayer (not the real Minecraft): the client's own player, "Player" with a fixed UUID.
package net.minecraft.client.player;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    /** Stand-in hook: the local player's UUID. */
    public static final UUID STAND_IN_UUID = UUID.fromString("5f3c8a2e-1b7d-4e9a-9c61-0d2b7e4f8a13");

    /** Stand-in hook: the local player named "Player" with entity id {@code id}. */
    public LocalPlayer(int id) {
        super(id, new GameProfile(STAND_IN_UUID, "Player"));
    }

    /** Drops one item (or the stack) from the selected hotbar slot; false when there was nothing to drop. */
    public boolean drop(boolean fullStack) {
        // Nothing is sent to the server here, while Minecraft's drop also sends a player action
        // packet.
        return !getInventory().removeFromSelected(fullStack).isEmpty();
    }

    /** Tells the server, then closes the menu and its screen. */
    @Override
    public void closeContainer() {
        System.out.println("-> close " + containerMenu.containerId);
        super.closeContainer();
        Minecraft.getInstance().gui.setScreen(null);
    }

    /** The action bar. */
    public void sendOverlayMessage(Component message) {
        System.out.println("overlay " + message.getString());
    }
}
