package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

/** Host stand-in for the game's status effect helpers. */
public final class MobEffectUtil {
    public static boolean hasWaterBreathing(LivingEntity entity) {
        return entity.hasEffect(MobEffects.WATER_BREATHING) || entity.hasEffect(MobEffects.CONDUIT_POWER);
    }

    private MobEffectUtil() {
    }
}
