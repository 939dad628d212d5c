package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Host stand-in for the game's plain arrow, shot by an entity from a weapon (or none). */
public class Arrow extends AbstractArrow {
    public Arrow(Level level, LivingEntity owner, ItemStack weapon) { super(EntityType.ARROW, level, owner, weapon); }
}
