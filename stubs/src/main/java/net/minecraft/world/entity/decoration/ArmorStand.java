package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Host stand-in for the game's armor stand; a marker stand cannot be hit. */
public class ArmorStand extends LivingEntity {
    private boolean marker;

    public ArmorStand(Level level) { super(EntityType.ARMOR_STAND, level); }

    public boolean isMarker() { return marker; }

    public void setMarker(boolean marker) { this.marker = marker; }
}
