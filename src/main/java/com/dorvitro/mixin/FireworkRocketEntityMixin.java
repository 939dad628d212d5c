/*
 * When crossbow improvements are enabled in the config, angled firework rockets that hit an entity
 * can explode repeatedly instead of being removed after one blast. On the first entity hit, the
 * shooter's crossbow piercing count is loaded into a chain counter, the rocket is slowed, and its
 * lifetime is stretched. The discard call inside explode is skipped while a chain is active. The
 * tick hook then fires one more explosion every six ticks until the counter runs out. Hitting a
 * block zeroes the counter, and the damage redirect clears each target's invulnerability window so
 * that every explosion in a chain can hurt it again.
 */
package com.dorvitro.mixin;

import com.dorvitro.config.DorviTroConfig;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FireworkRocketEntity.class)
public abstract class FireworkRocketEntityMixin extends Projectile {

    /**
     * The chain compares these shadowed tick counters: once life exceeds lifetime, chained
     * explosions stop and discard is no longer suppressed.
     */
    @Shadow private int life;
    @Shadow private int lifetime;

    /**
     * Mixin classes are never constructed, so this constructor exists only to satisfy Projectile's
     * constructor signature.
     */
    public FireworkRocketEntityMixin() {
        super(null, null);
    }

    @Shadow public abstract boolean isShotAtAngle();
    /**
     * The empty body is never used; calls resolve to the target class's own explode.
     */
    @Shadow private void explode(ServerLevel level) {}
    @Shadow public abstract ItemStack getItem();

    /**
     * -1 means no entity has been hit yet; the first hit replaces it with the piercing count (zero
     * or more), so the piercing lookup runs only once.
     */
    private int dorvitro$chainExplosionsLeft = -1;
    /**
     * Ticks left until the next chained explosion; it is reset to 6 after each one.
     */
    private int dorvitro$chainTimer = 0;
    /**
     * Holds the id of the entity hit last, so that a second hit on the same entity is ignored; -1
     * means none.
     */
    private int dorvitro$lastHitEntityId = -1;
    /**
     * Read by the discard redirect, which keeps the rocket alive while this flag is true.
     */
    private boolean dorvitro$isProcessingChain = false;

    @Redirect(
            method = "dealExplosionDamage",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;hurtServer(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/damagesource/DamageSource;F)Z")
    )
    private boolean dorvitro$allowMultipleFireworkHits(LivingEntity target, ServerLevel level, DamageSource source, float amount) {
        if (!DorviTroConfig.getCurrent().getEnableCrossbowImprovements()) {
            return target.hurtServer(level, source, amount);
        }
        // Only angled shots get this. With invulnerableTime at zero, each explosion of a chain can
        // damage a target that was hurt moments earlier.
        if (this.isShotAtAngle()) {
            target.invulnerableTime = 0;
        }
        return target.hurtServer(level, source, amount);
    }

    @Inject(method = "onHitEntity", at = @At("HEAD"), cancellable = true)
    private void dorvitro$onHitEntity(EntityHitResult hitResult, CallbackInfo ci) {
        if (!DorviTroConfig.getCurrent().getEnableCrossbowImprovements()) return;

        Entity target = hitResult.getEntity();
        // Cancelling at HEAD skips the whole vanilla hit handling, so the same entity cannot set
        // off another hit.
        if (target.getId() == dorvitro$lastHitEntityId) {
            ci.cancel();
            return;
        }
        dorvitro$lastHitEntityId = target.getId();

        if (!this.level().isClientSide() && this.isShotAtAngle()) {
            if (dorvitro$chainExplosionsLeft == -1) {
                dorvitro$chainExplosionsLeft = dorvitro$getShooterPierceLevel();

                // Slow the rocket down after its first entity hit.
                this.setDeltaMovement(this.getDeltaMovement().scale(0.3));

                if (dorvitro$chainExplosionsLeft > 0) {
                    // For example, with piercing 3 and life 12, the required lifetime is 12 + 30 +
                    // 5 = 47. A lower lifetime is raised to 47, leaving room for three explosions
                    // six ticks apart.
                    int requiredLifetime = this.life + (dorvitro$chainExplosionsLeft * 10) + 5;
                    if (this.lifetime < requiredLifetime) {
                        this.lifetime = requiredLifetime;
                    }
                }
            }

            // With charges left, the flag makes any discard inside explode during this call be
            // skipped, and the timer schedules the first chained blast.
            if (dorvitro$chainExplosionsLeft > 0) {
                dorvitro$isProcessingChain = true;
                dorvitro$chainTimer = 6;
            }
        }
    }

    @Inject(method = "onHitEntity", at = @At("RETURN"))
    private void dorvitro$afterHitEntity(EntityHitResult hitResult, CallbackInfo ci) {
        if (!DorviTroConfig.getCurrent().getEnableCrossbowImprovements()) return;
        dorvitro$isProcessingChain = false;
    }

    @Inject(method = "onHitBlock", at = @At("HEAD"))
    private void dorvitro$onHitBlock(BlockHitResult hitResult, CallbackInfo ci) {
        if (!DorviTroConfig.getCurrent().getEnableCrossbowImprovements()) return;
        // With the counter at zero, the tick hook stops chaining and the discard redirect lets
        // removal through.
        dorvitro$chainExplosionsLeft = 0;
    }

    @Redirect(
            method = "explode",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/projectile/FireworkRocketEntity;discard()V")
    )
    private void dorvitro$smartDiscard(FireworkRocketEntity instance) {
        if (!DorviTroConfig.getCurrent().getEnableCrossbowImprovements()) {
            instance.discard();
            return;
        }
        // The rocket is kept only when all three hold: a chain is being processed, charges remain,
        // and life is still within lifetime.
        if (!dorvitro$isProcessingChain || dorvitro$chainExplosionsLeft <= 0 || this.life > this.lifetime) {
            instance.discard();
        }
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void dorvitro$tickChain(CallbackInfo ci) {
        if (!DorviTroConfig.getCurrent().getEnableCrossbowImprovements()) return;
        if (!this.level().isClientSide() && dorvitro$chainExplosionsLeft > 0 && this.life <= this.lifetime) {
            dorvitro$chainTimer--;
            if (dorvitro$chainTimer <= 0) {
                // For example, with piercing 2 the counter drops to 1 after six ticks, and the
                // explosion keeps the rocket. Six ticks later it drops to 0, so that explosion
                // discards the rocket and the check below removes it as well.
                dorvitro$chainExplosionsLeft--;
                dorvitro$chainTimer = 6;

                if (this.level() instanceof ServerLevel level) {
                    dorvitro$isProcessingChain = true;
                    this.explode(level);
                    dorvitro$isProcessingChain = false;

                    if (dorvitro$chainExplosionsLeft <= 0) {
                        this.discard();
                    }
                }
            }
        }
    }

    /**
     * The main-hand crossbow takes priority over the off hand. The result is 0 when not on the
     * server, when the owner is not a living entity, or when neither hand holds a crossbow. The
     * rocket's own item is passed as the ammo.
     */
    private int dorvitro$getShooterPierceLevel() {
        if (this.level() instanceof ServerLevel serverLevel && this.getOwner() instanceof LivingEntity living) {
            ItemStack weapon = living.getMainHandItem();
            if (!(weapon.getItem() instanceof CrossbowItem)) {
                weapon = living.getOffhandItem();
            }
            if (weapon.getItem() instanceof CrossbowItem) {
                return EnchantmentHelper.getPiercingCount(serverLevel, weapon, this.getItem());
            }
        }
        return 0;
    }
}
