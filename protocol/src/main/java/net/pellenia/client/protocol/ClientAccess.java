/*
 * One static check joins being in a world with having either the bridge or a default server
 * address. Outside a world it is always false, and a null address never counts as default.
 */
package net.pellenia.client.protocol;

/** Decides where the client's own tools (menus, HUD, waypoints) may run. */
public final class ClientAccess {
    private ClientAccess() {
    }

    /** In a world, on a server with the bridge or on the default server; never in single-player (null address) without the bridge. */
    public static boolean localToolsAvailable(boolean inWorld, String serverAddress, boolean bridgeAvailable) {
        return inWorld && (bridgeAvailable || ClientPreferences.isDefaultServer(serverAddress));
    }
}
