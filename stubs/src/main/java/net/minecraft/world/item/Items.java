/*
 * Shield, trident and mace are plain Item objects here, where the game gives each its own item
 * class; their tags are fixed in code rather than loaded from data.
 */
package net.minecraft.world.item;

import net.minecraft.tags.ItemTags;

/** Host stand-in for the game's items that the mod and its tests use. */
public final class Items {
    public static final Item AIR = new Item(new Item.Properties());
    public static final Item SHIELD = new Item(new Item.Properties().useAnimation(ItemUseAnimation.BLOCK).durability(336));
    public static final Item IRON_SWORD = new Item(new Item.Properties().tags(ItemTags.SWORDS, ItemTags.WEAPON_ENCHANTABLE).durability(250).weapon(5, -2.4));
    public static final Item DIAMOND_SWORD = new Item(new Item.Properties().tags(ItemTags.SWORDS, ItemTags.WEAPON_ENCHANTABLE).durability(1561).weapon(6, -2.4));
    public static final Item IRON_AXE = new Item(new Item.Properties().tags(ItemTags.AXES, ItemTags.WEAPON_ENCHANTABLE).durability(250).weapon(8, -3.1));
    public static final Item IRON_PICKAXE = new Item(new Item.Properties().tags(ItemTags.PICKAXES).durability(250).weapon(3, -2.8));
    public static final Item MACE = new Item(new Item.Properties().tags(ItemTags.WEAPON_ENCHANTABLE).durability(500).weapon(5, -3.4));
    public static final Item TRIDENT = new Item(new Item.Properties().tags(ItemTags.WEAPON_ENCHANTABLE).useAnimation(ItemUseAnimation.SPEAR)
            .durability(250).weapon(8, -2.9));
    public static final Item CROSSBOW = new CrossbowItem(new Item.Properties().useAnimation(ItemUseAnimation.CROSSBOW).durability(465));
    public static final Item ARROW = new Item(new Item.Properties());
    public static final Item FIREWORK_ROCKET = new Item(new Item.Properties());
    public static final Item BONE = new Item(new Item.Properties());
    public static final Item BREAD = new Item(new Item.Properties().useAnimation(ItemUseAnimation.EAT));
    public static final Item DIAMOND_HELMET = new Item(new Item.Properties().durability(363));

    private Items() {
    }
}
