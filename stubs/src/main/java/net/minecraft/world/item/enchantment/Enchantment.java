package net.minecraft.world.item.enchantment;

/** Host stand-in for the game's enchantment; its effects are applied by EnchantmentHelper. */
public record Enchantment(String name) {
}
