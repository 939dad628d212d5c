package net.minecraft.sounds;

/** Host stand-in for the game's sound categories. */
public enum SoundSource { NEUTRAL, PLAYERS }
