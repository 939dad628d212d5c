package net.minecraft.core.particles;

/** Host stand-in for the game's particle description. */
public interface ParticleOptions {
}
