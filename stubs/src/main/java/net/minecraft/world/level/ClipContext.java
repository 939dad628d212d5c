package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Host stand-in for the game's ray description for Level.clip. */
public record ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
    public Vec3 getFrom() { return from; }

    public Vec3 getTo() { return to; }

    public enum Block { COLLIDER, OUTLINE }

    public enum Fluid { NONE }
}
