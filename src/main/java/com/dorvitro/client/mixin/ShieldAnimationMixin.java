/*
 * Makes LivingEntity.isBlocking report true on the client for a crouching player holding a shield
 * in either hand, while the player is not swinging and not using a non-shield item. The hook runs
 * before the vanilla method, and whenever it sets no value the vanilla result is used.
 */
package com.dorvitro.client.mixin;

import com.dorvitro.config.DorviTroConfig;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public class ShieldAnimationMixin {

    /**
     * Forces the client-side prediction of the blocking state to return true if the player is sneaking.
     */
    @Inject(method = "isBlocking", at = @At("HEAD"), cancellable = true)
    private void forceShieldAnimationOnSneak(CallbackInfoReturnable<Boolean> cir) {
        if (!DorviTroConfig.getCurrent().getEnableCrouchToBlock()) return;
        LivingEntity entity = (LivingEntity) (Object) this;
        // Non-player entities, such as mobs holding shields, are left to the vanilla logic.
        if (!(entity instanceof Player)) return;
        // Limited to the client level, so this injection leaves the server's own blocking result
        // unchanged.
        if (entity.level().isClientSide() && entity.isCrouching()) {
            boolean hasShield = entity.getOffhandItem().is(Items.SHIELD) || entity.getMainHandItem().is(Items.SHIELD);
            boolean isAttacking = entity.swinging;
            boolean isUsingOtherItem = entity.isUsingItem() && !entity.getUseItem().is(Items.SHIELD);

            if (hasShield && !isAttacking && !isUsingOtherItem) {
                cir.setReturnValue(true);
            }
        }
    }
}
