// Stand-in for part of Fabric Loader in this project's stand-in host.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
