package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Host stand-in for the game's enchantment keys, and the registry that holds them. */
public final class Enchantments {
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness");
    public static final ResourceKey<Enchantment> KNOCKBACK = key("knockback");
    public static final ResourceKey<Enchantment> RESPIRATION = key("respiration");
    public static final ResourceKey<Enchantment> PIERCING = key("piercing");
    public static final ResourceKey<Enchantment> MULTISHOT = key("multishot");

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name));
    }

    public static void bootstrap(Registry<Enchantment> registry) {
        // Registers only these five keys, each as a bare name, where the game's enchantments carry
        // full effect definitions.
        for (ResourceKey<Enchantment> key : new ResourceKey[] {SHARPNESS, KNOCKBACK, RESPIRATION, PIERCING, MULTISHOT}) {
            registry.register(key, new Enchantment(key.location().path()));
        }
    }

    private Enchantments() {
    }
}
