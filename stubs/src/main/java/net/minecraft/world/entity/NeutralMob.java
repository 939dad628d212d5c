package net.minecraft.world.entity;

/** Host stand-in for the game's mobs that are calm until angered. */
public interface NeutralMob {
    boolean isAngry();
}
