package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/** Host stand-in for the game's mob: a living entity that can hit a target in melee. */
public abstract class Mob extends LivingEntity {
    protected Mob(EntityType<?> type, Level level) { super(type, level); }

    public boolean doHurtTarget(ServerLevel level, Entity target) {
        swing(net.minecraft.world.InteractionHand.MAIN_HAND);
        // Unlike the game, this adds no enchantment damage.
        return target.hurtServer(level, damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }
}
