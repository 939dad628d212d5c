package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Host stand-in for the game's status effects. */
public final class MobEffects {
    public static final Holder<MobEffect> WATER_BREATHING = register("water_breathing");
    public static final Holder<MobEffect> CONDUIT_POWER = register("conduit_power");

    private static Holder<MobEffect> register(String name) {
        return new Holder.Reference<>(ResourceKey.create(Registries.MOB_EFFECT, Identifier.withDefaultNamespace(name)), new MobEffect(name));
    }

    private MobEffects() {
    }
}
