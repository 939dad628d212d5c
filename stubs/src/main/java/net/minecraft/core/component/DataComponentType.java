package net.minecraft.core.component;

/** Host stand-in for the game's typed item data component key. */
public record DataComponentType<T>(String name) {
}
