package net.minecraft.world.level.material;

/** Host stand-in for the game's fluid type (only named by fluid tags here). */
public class Fluid {
}
