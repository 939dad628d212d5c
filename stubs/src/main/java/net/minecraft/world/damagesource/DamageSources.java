package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;

/** Host stand-in for the game's factory of damage sources. */
public class DamageSources {
    public DamageSource playerAttack(Player player) { return new DamageSource("player", player, player); }

    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource("mob", mob, mob); }

    public DamageSource arrow(AbstractArrow arrow, Entity owner) { return new DamageSource("arrow", arrow, owner); }

    public DamageSource fireworks(FireworkRocketEntity rocket, Entity owner) { return new DamageSource("fireworks", rocket, owner); }

    public DamageSource drown() { return new DamageSource("drown", null, null); }
}
