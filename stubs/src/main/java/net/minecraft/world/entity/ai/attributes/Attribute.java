package net.minecraft.world.entity.ai.attributes;

/** Host stand-in for the game's attribute type with its default base value. */
public record Attribute(String name, double defaultValue) {
}
