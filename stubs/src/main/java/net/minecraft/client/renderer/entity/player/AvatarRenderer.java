package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;

/** Host stand-in for the game's player renderer: item use state and the pose of each arm. */
public class AvatarRenderer extends EntityRenderer<Avatar, AvatarRenderState> {
    @Override
    public AvatarRenderState createRenderState() { return new AvatarRenderState(); }

    @Override
    public void extractRenderState(Avatar avatar, AvatarRenderState state, float partialTick) {
        super.extractRenderState(avatar, state, partialTick);
        state.isUsingItem = avatar.isUsingItem();
        state.useItemHand = avatar.getUsedItemHand();
        state.ticksUsingItem = avatar.isUsingItem() ? avatar.getTicksUsingItem() + partialTick : 0.0f;
        state.rightArmPose = getArmPose(avatar, HumanoidArm.RIGHT);
        state.leftArmPose = getArmPose(avatar, HumanoidArm.LEFT);
    }

    /** EMPTY for an empty hand, BLOCK while raising a shield in it, else ITEM. */
    public static HumanoidModel.ArmPose getArmPose(Avatar avatar, HumanoidArm arm) {
        InteractionHand hand = arm == avatar.getMainArm() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        ItemStack stack = avatar.getItemInHand(hand);
        if (stack.isEmpty()) return HumanoidModel.ArmPose.EMPTY;
        // The game gives other use animations, such as a bow's, their own arm poses; this stub
        // knows only the shield's BLOCK and otherwise gives ITEM.
        if (avatar.isUsingItem() && avatar.getUsedItemHand() == hand && stack.getUseAnimation() == ItemUseAnimation.BLOCK) {
            return HumanoidModel.ArmPose.BLOCK;
        }
        return HumanoidModel.ArmPose.ITEM;
    }
}
