package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Host stand-in for the game's enchantment effects: sharpness adds 0.5 per level plus 0.5 damage, knockback adds its
 * level, multishot adds two projectiles a level, piercing pierces its level; none has a post-attack effect here.
 */
public final class EnchantmentHelper {
    private static int level(Level level, ItemStack stack, ResourceKey<Enchantment> key) {
        return stack.getEnchantmentLevel(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key));
    }

    public static float modifyDamage(ServerLevel level, ItemStack weapon, Entity target, DamageSource source, float damage) {
        int sharpness = level(level, weapon, Enchantments.SHARPNESS);
        return sharpness > 0 ? damage + 0.5f * sharpness + 0.5f : damage;
    }

    public static float modifyKnockback(ServerLevel level, ItemStack weapon, Entity target, DamageSource source, float knockback) {
        return knockback + level(level, weapon, Enchantments.KNOCKBACK);
    }

    public static int processProjectileCount(ServerLevel level, ItemStack weapon, Entity shooter, int count) {
        return count + 2 * level(level, weapon, Enchantments.MULTISHOT);
    }

    public static int getPiercingCount(ServerLevel level, ItemStack weapon, ItemStack ammo) {
        return level(level, weapon, Enchantments.PIERCING);
    }

    /** The highest level of the enchantment on anything the entity wears or holds. */
    public static int getEnchantmentLevel(Holder<Enchantment> enchantment, LivingEntity entity) {
        int best = 0;
        // Every slot counts here, hands too, while the game counts only the slots the
        // enchantment's definition lists, such as the head for respiration.
        for (EquipmentSlot slot : EquipmentSlot.values()) best = Math.max(best, entity.getItemBySlot(slot).getEnchantmentLevel(enchantment));
        return best;
    }

    public static void doPostAttackEffects(ServerLevel level, Entity target, DamageSource source) {
    }

    public static void doPostAttackEffectsWithItemSource(ServerLevel level, Entity target, DamageSource source, ItemStack weapon) {
    }

    private EnchantmentHelper() {
    }
}
