/*
 * Runs after vanilla fills the player render state and marks a crouching, shield-holding player as
 * using the shield, so the third-person model draws the held shield at its raised angle. Only the
 * render state is written (the use flag, the hand and the use-tick count); the entity itself is
 * not changed. The gate is the same as in the other crouch-to-block hooks: config on, crouching,
 * shield held, not swinging and no other item in use.
 */
package com.dorvitro.client.mixin;

import com.dorvitro.config.DorviTroConfig;

import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AvatarRenderer.class)
public class ShieldItemTransformMixin {

    /**
     * Injects into the entity render state extraction to forcefully apply the blocking item transform to the 3rd person model.
     */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void fixShieldItemAngle(Avatar player, AvatarRenderState state, float partialTick, CallbackInfo ci) {
        if (!DorviTroConfig.getCurrent().getEnableCrouchToBlock()) return;
        if (!player.isCrouching()) return;
        boolean hasShieldOffhand = player.getOffhandItem().is(Items.SHIELD);
        boolean hasShieldMainhand = player.getMainHandItem().is(Items.SHIELD);
        boolean isAttacking = player.swinging;
        boolean isUsingOtherItem = player.isUsingItem() && !player.getUseItem().is(Items.SHIELD);

        if ((hasShieldOffhand || hasShieldMainhand) && !isAttacking && !isUsingOtherItem) {
            state.isUsingItem = true;
            // The off hand takes priority when both hands hold a shield, matching the arm chosen
            // for the BLOCK pose.
            state.useItemHand = hasShieldOffhand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
            // Adds twice the partial tick to the tick count and caps the sum at 20: a count of
            // 19.5 with a partial tick of 0.5 gives 20.5, which is capped to 20.
            state.ticksUsingItem = Math.min(state.ticksUsingItem + partialTick * 2.0f, 20.0f);
        }
    }
}
