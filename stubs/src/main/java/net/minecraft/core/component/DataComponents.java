package net.minecraft.core.component;

import net.minecraft.world.item.component.ItemAttributeModifiers;

/** Host stand-in for the game's item data components that the mod reads. */
public final class DataComponents {
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = new DataComponentType<>("attribute_modifiers");
    /** Number of firework explosions a rocket item carries. */
    public static final DataComponentType<Integer> FIREWORK_EXPLOSIONS = new DataComponentType<>("fireworks");

    private DataComponents() {
    }
}
