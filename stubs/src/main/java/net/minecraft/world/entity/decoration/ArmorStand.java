package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Host stand-in for the game's armor stand (the sweep leaves marker stands alone). */
public class ArmorStand extends LivingEntity {
    public ArmorStand(Level level) { super(EntityType.ARMOR_STAND, level); }

    /** No stand-in armor stand is a marker. */
    public boolean isMarker() { return false; }
}
