package net.minecraft.world.item;

/** Host stand-in for the game's item use animations. */
public enum ItemUseAnimation { NONE, EAT, DRINK, BLOCK, BOW, SPEAR, CROSSBOW }
