package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** Host stand-in for the game's humanoid avatar (players): adds the main arm. */
public abstract class Avatar extends LivingEntity {
    private HumanoidArm mainArm = HumanoidArm.RIGHT;

    protected Avatar(EntityType<?> type, Level level) { super(type, level); }

    public HumanoidArm getMainArm() { return mainArm; }

    public void setMainArm(HumanoidArm mainArm) { this.mainArm = mainArm; }
}
