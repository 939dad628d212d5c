package net.minecraft.client.model;

/** Host stand-in for the game's humanoid model: only its arm poses. */
public class HumanoidModel {
    /**
     * Only three poses here; the game's enum also has bow, crossbow and spyglass poses.
     */
    public enum ArmPose { EMPTY, ITEM, BLOCK }
}
