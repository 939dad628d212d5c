package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

/** Stand-in for Fabric API's key mapping helper: adds a mod's key to the game's key mappings. */
public final class KeyMappingHelper {
    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        KeyMapping.register(keyMapping);
        return keyMapping;
    }

    private KeyMappingHelper() {
    }
}
