package net.minecraft.world.entity.player;

/** Host stand-in for the game's snapshot of a player's movement keys. */
public record Input(boolean forward, boolean backward, boolean left, boolean right, boolean jump, boolean shift, boolean sprint) {
    public static final Input EMPTY = new Input(false, false, false, false, false, false, false);
}
