package net.minecraft.world.item;

/** Host stand-in for the game's places an item model is drawn in. */
public enum ItemDisplayContext { NONE, THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND }
