package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.InteractionHand;

/** Host stand-in for the game's player render state: item use and arm poses. */
public class AvatarRenderState extends EntityRenderState {
    public boolean isUsingItem;
    public InteractionHand useItemHand = InteractionHand.MAIN_HAND;
    public float ticksUsingItem;
    public HumanoidModel.ArmPose leftArmPose = HumanoidModel.ArmPose.EMPTY;
    public HumanoidModel.ArmPose rightArmPose = HumanoidModel.ArmPose.EMPTY;
}
