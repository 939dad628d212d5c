package com.mojang.blaze3d.platform;

/** Host stand-in for the game's input constants: kinds of key code. */
public final class InputConstants {
    /**
     * Minecraft's Type also has SCANCODE, missing here.
     */
    public enum Type { KEYSYM, MOUSE }

    private InputConstants() {
    }
}
