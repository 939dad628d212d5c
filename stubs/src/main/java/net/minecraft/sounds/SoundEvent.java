package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** Host stand-in for the game's sound event. */
public record SoundEvent(Identifier location) {
}
