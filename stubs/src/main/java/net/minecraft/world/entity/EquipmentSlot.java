package net.minecraft.world.entity;

/** Host stand-in for the game's equipment slots. */
public enum EquipmentSlot { MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD }
