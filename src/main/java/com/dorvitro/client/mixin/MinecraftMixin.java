/*
 * Narrows which hands the client tries when the use key is pressed by redirecting the
 * InteractionHand.values() call in startUseItem. In one case it returns an array holding only the
 * main hand: an untamed tamable animal is under the crosshair, the main hand is not empty, and the
 * off-hand item has a use animation other than NONE. Otherwise the full vanilla array is returned.
 */
package com.dorvitro.client.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.phys.EntityHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(Minecraft.class)
public abstract class MinecraftMixin {

    /**
     * Disables off-hand interaction when targeting an untamed animal while the main hand is not empty
     * and the off-hand item has a use animation.
     */
    @Redirect(
            method = "startUseItem",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/InteractionHand;values()[Lnet/minecraft/world/InteractionHand;")
    )
    private InteractionHand[] dorvitro$forceMainHandOnlyForUntamedAnimal() {
        // The double cast is how a mixin reaches the instance it is merged into.
        Minecraft self = (Minecraft) (Object) this;
        if (self.hitResult instanceof EntityHitResult entityHit) {
            if (entityHit.getEntity() instanceof TamableAnimal tamableAnimal) {
                if (!tamableAnimal.isTame() && self.player != null && !self.player.getMainHandItem().isEmpty()) {
                    ItemStack offhandStack = self.player.getItemInHand(InteractionHand.OFF_HAND);
                    if (offhandStack.getUseAnimation() != ItemUseAnimation.NONE) {
                        // The one-element array means the off hand is never tried on this press,
                        // so an off-hand item such as a shield or food is not used even if the
                        // main-hand interaction does nothing.
                        return new InteractionHand[]{InteractionHand.MAIN_HAND};
                    }
                }
            }
        }
        // The fallback keeps the vanilla main-then-off-hand order.
        return InteractionHand.values();
    }
}
