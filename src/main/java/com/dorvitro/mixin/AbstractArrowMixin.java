/*
 * Changes how arrows behave when their weapon is a crossbow and their owner is a player. Hits
 * ignore the target's invulnerability window, and piercing arrows stall inside a mob while queued
 * follow-up hits land on it. Separately, arrows whose weapon yields more than one projectile per
 * shot get wider hit detection. The onHitEntity head and return hooks start a stall, the tick tail
 * hook advances it once per tick on the server and then restores flight or discards the arrow, and
 * the findHitEntities return hook adds extra hits. All of this state lives in fields added to each
 * arrow.
 */
package com.dorvitro.mixin;

import com.dorvitro.config.DorviTroConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractArrow.class)
public abstract class AbstractArrowMixin {

    /**
     * Base damage read from the arrow; the follow-up damage formula multiplies it by the launch
     * speed.
     */
    @Shadow private double baseDamage;

    /**
     * Count of mobs this arrow has struck; it is compared against pierce level + 1 to decide when
     * the arrow is discarded.
     */
    private int dorvitro$mobsHit = 0;
    /**
     * Id of the last mob struck. Consecutive hits on the same id are ignored, so one mob counts
     * once while the arrow stays inside it.
     */
    private int dorvitro$lastHitEntityId = -1;

    /**
     * True while the arrow is stalled inside a mob. storedVelocity then holds its velocity from
     * before the stall, and originalSpeedForDamage holds that velocity's length.
     */
    private boolean dorvitro$isHitstopping = false;
    private Vec3 dorvitro$storedVelocity = null;
    private double dorvitro$originalSpeedForDamage = 0.0;
    
    /**
     * Remaining follow-up hits, the mob that takes them, ticks until the next hit, and the damage
     * factor of the next hit.
     */
    private int dorvitro$queuedEchoes = 0;
    private Entity dorvitro$echoTarget = null;
    private int dorvitro$echoTimer = 0;
    private double dorvitro$echoDamageMultiplier = 0.8;

    @Shadow protected abstract ItemStack getWeaponItem();
    @Shadow public abstract byte getPierceLevel();
    @Shadow protected abstract boolean canHitEntity(Entity entity);

    @Inject(method = "onHitEntity", at = @At("HEAD"))
    private void dorvitro$beforeHit(EntityHitResult hitResult, CallbackInfo ci) {
        if (!DorviTroConfig.getCurrent().getEnableCrossbowImprovements()) return;
        AbstractArrow self = (AbstractArrow) (Object) this;
        ItemStack weapon = self.getWeaponItem();

        if (weapon != null && weapon.getItem() instanceof CrossbowItem && self.getOwner() instanceof Player) {
            Entity target = hitResult.getEntity();
            if (target != null) {
                // Clearing the invulnerability ticks lets the crossbow hit land even if the target
                // was hurt moments ago.
                target.invulnerableTime = 0;
            }
        }
    }

    @Inject(method = "onHitEntity", at = @At("RETURN"))
    private void dorvitro$afterHit(EntityHitResult hitResult, CallbackInfo ci) {
        if (!DorviTroConfig.getCurrent().getEnableCrossbowImprovements()) return;
        AbstractArrow self = (AbstractArrow) (Object) this;
        ItemStack weapon = self.getWeaponItem();
        Entity target = hitResult.getEntity();

        if (weapon != null && weapon.getItem() instanceof CrossbowItem && self.getOwner() instanceof Player) {
            // Only arrows with a pierce level above 0 stall; for all others the vanilla hit result
            // stands.
            if (self.getPierceLevel() > 0) {
                if (target == null || target.getId() == dorvitro$lastHitEntityId) return;
                
                dorvitro$lastHitEntityId = target.getId();
                dorvitro$mobsHit++;
                
                Vec3 entryPoint = hitResult.getLocation();
                Vec3 direction = self.getDeltaMovement().normalize();
                Vec3 farPoint = entryPoint.add(direction.scale(10.0));
                // Clipping the target's box from a point 10 blocks ahead back to the entry point
                // finds where the arrow would leave the box. If that line misses the box, the box
                // width is used as the depth.
                Optional<Vec3> exitOpt = target.getBoundingBox().clip(farPoint, entryPoint);
                
                double penetrationDistance = 0.0;
                
                if (exitOpt.isPresent()) {
                    penetrationDistance = entryPoint.distanceTo(exitOpt.get());
                } else {
                    penetrationDistance = target.getBbWidth();
                }
                
                int pierceLevel = getPierceLevel();
                // Each pierce level shortens the spacing between follow-up hits by 0.1 blocks,
                // down to a minimum of 0.1. At pierce 3 the spacing is 0.7, so a depth of 1.5
                // gives 2 extra hits and a depth of 0.6 gives none; the result is then capped at
                // the pierce level.
                double hitInterval = Math.max(0.1, 1.0 - (pierceLevel * 0.1)); 
                int calculatedExtraHits = (int) (penetrationDistance / hitInterval);
                
                int extraHits = Math.min(calculatedExtraHits, pierceLevel); 
                
                if (extraHits > 0) {
                    // A mob reached during a drill keeps the velocity stored before the slowdown.
                    if (!dorvitro$isHitstopping) {
                        dorvitro$storedVelocity = self.getDeltaMovement();
                        dorvitro$originalSpeedForDamage = dorvitro$storedVelocity.length();
                    }
                    
                    // For the length of the stall, the arrow crawls at 8% of its stored velocity
                    // and has no gravity.
                    self.setDeltaMovement(dorvitro$storedVelocity.scale(0.08));
                    self.setNoGravity(true);
                    dorvitro$isHitstopping = true;
                    
                    // A new mob replaces any follow-up hits still queued for the previous one; the
                    // first hit lands 5 ticks later with a factor of 0.8.
                    dorvitro$queuedEchoes = extraHits;
                    dorvitro$echoTarget = target;
                    dorvitro$echoTimer = 5;
                    dorvitro$echoDamageMultiplier = 0.8; 
                } else {
                    // With no follow-up hits queued, the arrow is removed once its count reaches
                    // pierce level + 1, for example 4 mobs at pierce 3.
                    if (dorvitro$mobsHit >= self.getPierceLevel() + 1) {
                        self.discard();
                    }
                }
            }
        }
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void dorvitro$drillTick(CallbackInfo ci) {
        AbstractArrow self = (AbstractArrow) (Object) this;
        // Runs only on the server, which the ServerLevel cast and the hurtServer call below rely
        // on.
        if (self.level().isClientSide()) return;
        if (!DorviTroConfig.getCurrent().getEnableCrossbowImprovements()) return;
        
        if (dorvitro$isHitstopping && dorvitro$storedVelocity != null) {
            // The slow speed is reapplied every tick so the stall holds until it ends.
            self.setDeltaMovement(dorvitro$storedVelocity.scale(0.08));
            
            if (dorvitro$queuedEchoes > 0 && dorvitro$echoTarget != null && dorvitro$echoTarget.isAlive()) {
                dorvitro$echoTimer--;
                if (dorvitro$echoTimer <= 0) {
                    dorvitro$echoTarget.invulnerableTime = 0; 
                    
                    // Damage is ceil(launch speed × base damage × factor). With a launch speed of
                    // 3.15 and base damage 2.0 the raw value is 6.3, so the first hit (factor 0.8)
                    // deals ceil(5.04) = 6, the second (0.6) deals 4, and the third (0.4) deals 3.
                    float damage = (float) Math.ceil(dorvitro$originalSpeedForDamage * this.baseDamage * dorvitro$echoDamageMultiplier);
                    dorvitro$echoTarget.hurtServer((ServerLevel) self.level(), self.damageSources().arrow(self, self.getOwner()), damage);
                    
                    // The factor falls by 0.2 per hit but never below 0.1.
                    dorvitro$echoDamageMultiplier = Math.max(0.1, dorvitro$echoDamageMultiplier - 0.2);
                    dorvitro$queuedEchoes--;
                    dorvitro$echoTimer = 5; 
                }
            } else {
                // Reached when no hits are left or the target is gone or dead. A spent arrow is
                // discarded; otherwise the arrow gets back its full stored velocity and gravity.
                dorvitro$isHitstopping = false;
                if (dorvitro$mobsHit >= self.getPierceLevel() + 1) {
                    self.discard(); 
                } else {
                    self.setDeltaMovement(dorvitro$storedVelocity);
                    self.setNoGravity(false);
                    dorvitro$storedVelocity = null; 
                    dorvitro$echoTarget = null;
                }
            }
        }
    }

    @Inject(method = "findHitEntities", at = @At("RETURN"), cancellable = true)
    private void dorvitro$fatMultishotHitbox(Vec3 from, Vec3 to, CallbackInfoReturnable<Collection<EntityHitResult>> cir) {
        if (!DorviTroConfig.getCurrent().getEnableCrossbowImprovements()) return;
        AbstractArrow self = (AbstractArrow) (Object) this;
        ItemStack weapon = getWeaponItem();
        
        if (weapon != null && self.level() instanceof ServerLevel serverLevel && self.getOwner() instanceof LivingEntity shooter) {
            // A count above 1 means the weapon fires several projectiles per shot, and only then
            // is the wider hitbox applied.
            int projectileCount = EnchantmentHelper.processProjectileCount(serverLevel, weapon, shooter, 1);
            
            if (projectileCount > 1) {
                Collection<EntityHitResult> originalHits = cir.getReturnValue();
                List<EntityHitResult> newHits = new ArrayList<>(originalHits);
                
                double thickness = 0.25; 
                // The broad search area is the arrow's box stretched along this tick's motion and
                // grown by 0.25 blocks on every side.
                AABB searchBox = self.getBoundingBox().expandTowards(self.getDeltaMovement()).inflate(thickness);

                for (Entity target : self.level().getEntities(self, searchBox, this::canHitEntity)) {
                    boolean alreadyHit = false;
                    // Entities the vanilla search already returned are skipped, so no target
                    // appears twice.
                    for (EntityHitResult hit : originalHits) {
                        if (hit.getEntity().getId() == target.getId()) {
                            alreadyHit = true;
                            break;
                        }
                    }
                    if (alreadyHit) continue;

                    AABB fatTargetBox = target.getBoundingBox().inflate(thickness);
                    // A candidate counts as hit only if the from-to segment crosses its box
                    // enlarged by 0.25, which lets arrows in a spread catch targets a thin ray
                    // would miss.
                    Optional<Vec3> clip = fatTargetBox.clip(from, to);
                    
                    if (clip.isPresent()) {
                        newHits.add(new EntityHitResult(target, clip.get()));
                    }
                }
                cir.setReturnValue(newHits);
            }
        }
    }
}
