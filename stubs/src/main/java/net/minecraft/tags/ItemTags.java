package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/** Host stand-in for the game's item tags. */
public final class ItemTags {
    public static final TagKey<Item> SWORDS = create("swords");
    public static final TagKey<Item> AXES = create("axes");
    public static final TagKey<Item> PICKAXES = create("pickaxes");
    public static final TagKey<Item> WEAPON_ENCHANTABLE = create("enchantable/weapon");

    private static TagKey<Item> create(String path) { return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(path)); }

    private ItemTags() {
    }
}
