package net.minecraft.world;

/** Host stand-in for the game's hands. */
public enum InteractionHand { MAIN_HAND, OFF_HAND }
