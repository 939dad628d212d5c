package net.minecraft.core.particles;

/** Host stand-in for the game's particle type without extra data. */
public record SimpleParticleType(String name) implements ParticleOptions {
}
