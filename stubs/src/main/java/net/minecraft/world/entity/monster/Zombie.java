package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/** Host stand-in for the game's zombie: a hostile mob that hits for 3. */
public class Zombie extends Mob {
    public Zombie(Level level) {
        super(EntityType.ZOMBIE, level);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(3.0);
    }
}
