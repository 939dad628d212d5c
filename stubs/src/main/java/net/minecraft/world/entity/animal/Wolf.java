package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

/** Host stand-in for the game's wolf: tamable, and neutral until angered. */
public class Wolf extends TamableAnimal implements NeutralMob {
    private boolean angry;

    public Wolf(Level level) { super(EntityType.WOLF, level); }

    @Override
    public boolean isAngry() { return angry; }

    public void setAngry(boolean angry) { this.angry = angry; }
}
