package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/** Host stand-in for an active status effect with its remaining duration in ticks. */
public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    /**
     * A duration of -1 runs out at once here; the game treats it as endless.
     */
    private int duration;

    public MobEffectInstance(Holder<MobEffect> effect, int duration) {
        this.effect = effect;
        this.duration = duration;
    }

    public Holder<MobEffect> getEffect() { return effect; }

    /** Counts one tick down; false once the effect has run out. */
    public boolean tick() { return --duration > 0; }
}
