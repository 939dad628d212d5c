/*
 * Overrides the third-person arm pose so that the arm holding a shield takes the BLOCK pose while
 * its owner crouches. The pose is looked up per arm, and this hook answers BLOCK only for the
 * shield arm, leaving vanilla to choose the other arm's pose and every non-matching case. The
 * conditions match the other crouch-to-block hooks: the config option is on, the player is
 * crouching, a shield is held, the player is not swinging, and no other item is in use.
 */
package com.dorvitro.client.mixin;

import com.dorvitro.config.DorviTroConfig;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AvatarRenderer.class)
public class ShieldArmPoseMixin {

    /**
     * Injects into the ArmPose getter to override the 3rd person arm rendering pose.
     */
    @Inject(method = "getArmPose", at = @At("HEAD"), cancellable = true)
    private static void forceBlockPoseOnSneak(Avatar player, HumanoidArm arm, CallbackInfoReturnable<HumanoidModel.ArmPose> cir) {
        if (!DorviTroConfig.getCurrent().getEnableCrouchToBlock()) return;
        if (!player.isCrouching()) return;
        boolean hasShieldOffhand = player.getOffhandItem().is(Items.SHIELD);
        boolean hasShieldMainhand = player.getMainHandItem().is(Items.SHIELD);
        boolean isAttacking = player.swinging;
        boolean isUsingOtherItem = player.isUsingItem() && !player.getUseItem().is(Items.SHIELD);

        if ((hasShieldOffhand || hasShieldMainhand) && !isAttacking && !isUsingOtherItem) {
            HumanoidArm shieldArm;
            // An off-hand shield wins when both hands hold one. The off hand sits opposite the
            // main arm, so a right-handed player's shield arm is LEFT.
            if (hasShieldOffhand) {
                shieldArm = player.getMainArm().getOpposite();
            } else {
                shieldArm = player.getMainArm();
            }

            // The other arm keeps its vanilla pose, so a sword in the main hand still shows its
            // own pose.
            if (arm == shieldArm) {
                cir.setReturnValue(HumanoidModel.ArmPose.BLOCK);
            }
        }
    }
}
