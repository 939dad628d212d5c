package net.minecraft.world.effect;

/** Host stand-in for the game's status effect type. */
public record MobEffect(String name) {
}
