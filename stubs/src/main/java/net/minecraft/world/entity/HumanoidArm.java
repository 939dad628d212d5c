package net.minecraft.world.entity;

/** Host stand-in for the game's left and right arm. */
public enum HumanoidArm {
    LEFT, RIGHT;

    public HumanoidArm getOpposite() { return this == LEFT ? RIGHT : LEFT; }
}
