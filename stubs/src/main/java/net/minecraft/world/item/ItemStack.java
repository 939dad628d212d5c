/*
 * Keeps count, wear, components and enchantments in plain fields and maps; enchantments sit in a
 * map of their own, so getOrDefault never sees them, unlike the game, where they are the
 * enchantments component.
 */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;

/** Host stand-in for the game's item stack: item, count, wear, components and enchantments. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    private int damage;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();
    private final Map<ResourceKey<Enchantment>, Integer> enchantments = new HashMap<>();

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public ItemStack(Item item) { this(item, 1); }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public boolean isEmpty() { return item == Items.AIR || count <= 0; }

    public int getCount() { return count; }

    public void shrink(int amount) { count -= amount; }

    public boolean is(Item other) { return getItem() == other; }

    public boolean is(TagKey<Item> tag) { return getItem().is(tag); }

    public <T> void set(DataComponentType<T> type, T value) { components.put(type, value); }

    @SuppressWarnings("unchecked")
    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        Object value = components.containsKey(type) ? components.get(type) : getItem().components().get(type);
        return value == null ? fallback : (T) value;
    }

    public ItemUseAnimation getUseAnimation() { return getItem().getUseAnimation(); }

    public InteractionResult use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }

    public void enchant(Holder<Enchantment> enchantment, int level) { enchantments.put(enchantment.key(), level); }

    public int getEnchantmentLevel(Holder<Enchantment> enchantment) { return enchantments.getOrDefault(enchantment.key(), 0); }

    public int getDamageValue() { return damage; }

    public int getMaxDamage() { return getItem().getMaxDamage(); }

    /** Wears the item down; at its durability it breaks, leaving the stack empty. */
    public void hurtAndBreak(int amount, LivingEntity owner, InteractionHand hand) {
        // Unlike the game, the hand argument is ignored, and neither Unbreaking nor creative mode
        // lowers the wear: every point counts.
        if (getMaxDamage() <= 0 || isEmpty()) return;
        damage += amount;
        if (damage >= getMaxDamage()) {
            shrink(1);
            damage = 0;
            owner.level().playSound(null, owner.getX(), owner.getY(), owner.getZ(), SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 0.8f, 0.8f);
        }
    }

    public DamageSource getDamageSource(LivingEntity attacker) {
        return attacker instanceof Player player ? attacker.damageSources().playerAttack(player) : attacker.damageSources().mobAttack(attacker);
    }

    /** True for weapons, which then take their wear in postHurtEnemy. */
    public boolean hurtEnemy(LivingEntity target, LivingEntity attacker) { return getItem().isWeapon(); }

    public void postHurtEnemy(LivingEntity target, LivingEntity attacker) { hurtAndBreak(1, attacker, InteractionHand.MAIN_HAND); }
}
