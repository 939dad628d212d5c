package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.resources.Identifier;

/** Host stand-in for the game's options: the vanilla key mappings the mod and the client read. */
public class Options {
    private static final KeyMapping.Category MOVEMENT = KeyMapping.Category.register(Identifier.withDefaultNamespace("movement"));
    private static final KeyMapping.Category GAMEPLAY = KeyMapping.Category.register(Identifier.withDefaultNamespace("gameplay"));

    /**
     * These key codes are fixed here, while the game's Options also loads keys the player has
     * rebound from its options file.
     */
    public final KeyMapping keyUp = key("key.forward", InputConstants.Type.KEYSYM, 87, MOVEMENT);
    public final KeyMapping keyLeft = key("key.left", InputConstants.Type.KEYSYM, 65, MOVEMENT);
    public final KeyMapping keyDown = key("key.back", InputConstants.Type.KEYSYM, 83, MOVEMENT);
    public final KeyMapping keyRight = key("key.right", InputConstants.Type.KEYSYM, 68, MOVEMENT);
    public final KeyMapping keyShift = key("key.sneak", InputConstants.Type.KEYSYM, 340, MOVEMENT);
    public final KeyMapping keyAttack = key("key.attack", InputConstants.Type.MOUSE, 0, GAMEPLAY);
    public final KeyMapping keyUse = key("key.use", InputConstants.Type.MOUSE, 1, GAMEPLAY);

    private static KeyMapping key(String name, InputConstants.Type type, int code, KeyMapping.Category category) {
        KeyMapping mapping = new KeyMapping(name, type, code, category);
        KeyMapping.register(mapping);
        return mapping;
    }
}
