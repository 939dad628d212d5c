package net.minecraft.core.particles;

/** Host stand-in for the game's particle types. */
public final class ParticleTypes {
    /**
     * The game has many more particle types than these.
     */
    public static final SimpleParticleType CRIT = new SimpleParticleType("crit");
    public static final SimpleParticleType ENCHANTED_HIT = new SimpleParticleType("enchanted_hit");
    public static final SimpleParticleType SWEEP_ATTACK = new SimpleParticleType("sweep_attack");
    public static final SimpleParticleType DAMAGE_INDICATOR = new SimpleParticleType("damage_indicator");
    public static final SimpleParticleType EXPLOSION = new SimpleParticleType("explosion");

    private ParticleTypes() {
    }
}
