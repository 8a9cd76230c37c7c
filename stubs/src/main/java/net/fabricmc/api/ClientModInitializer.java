// Stand-in for Fabric Loader's ClientModInitializer (not the real Fabric Loader): the client entrypoint.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
