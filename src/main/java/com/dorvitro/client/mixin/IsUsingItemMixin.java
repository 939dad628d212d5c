/*
 * Makes the item-model "using item" condition report true for a shield held by a crouching entity,
 * so the shield model switches to its raised look without the use key being held. The check runs
 * before the vanilla getter and overrides the result only when the crouch-to-block option is on;
 * in every other case the vanilla result stands.
 */
package com.dorvitro.client.mixin;

import com.dorvitro.config.DorviTroConfig;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.conditional.IsUsingItem;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(IsUsingItem.class)
public class IsUsingItemMixin {

    /**
     * Intercepts the "is_using_item" predicate property so our custom visual state works correctly.
     */
    @Inject(method = "get", at = @At("HEAD"), cancellable = true)
    private void forceShieldBlockingState(ItemStack itemStack, @Nullable ClientLevel level, @Nullable LivingEntity owner, int seed, ItemDisplayContext displayContext, CallbackInfoReturnable<Boolean> cir) {
        // Returning without setting a value lets the vanilla predicate compute the result as
        // usual.
        if (!DorviTroConfig.getCurrent().getEnableCrouchToBlock()) return;
        if (owner != null && owner.isCrouching() && itemStack.is(Items.SHIELD)) {
            boolean isAttacking = owner.swinging;
            boolean isUsingOtherItem = owner.isUsingItem() && !owner.getUseItem().is(Items.SHIELD);

            // A swing in progress or the use of any other item keeps the vanilla answer, so
            // attacking or eating while crouched does not show the shield raised.
            if (!isAttacking && !isUsingOtherItem) {
                cir.setReturnValue(true);
            }
        }
    }
}
