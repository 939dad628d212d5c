package net.minecraft.world.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.Vec3;

/** Host stand-in for the game's crossbow: shoots its loaded ammo, fanned out 10 degrees apart when multishot. */
public class CrossbowItem extends Item {
    public CrossbowItem(Properties properties) { super(properties); }

    /** Shoots arrows, or angled rockets for firework ammo, from the shooter's eyes along its look. */
    public static void performShooting(ServerLevel level, LivingEntity shooter, InteractionHand hand, ItemStack weapon, ItemStack ammo, float velocity) {
        int count = EnchantmentHelper.processProjectileCount(level, weapon, shooter, 1);
        Vec3 look = shooter.getViewVector(1.0f);
        for (int i = 0; i < count; i++) {
            double angle = Math.toRadians((i - (count - 1) / 2.0) * 10.0);
            Vec3 direction = new Vec3(look.x * Math.cos(angle) - look.z * Math.sin(angle), look.y, look.x * Math.sin(angle) + look.z * Math.cos(angle));
            Projectile projectile = ammo.is(Items.FIREWORK_ROCKET)
                    ? new FireworkRocketEntity(level, ammo, shooter, shooter.getEyePosition().add(0, -0.15, 0), true)
                    : new Arrow(level, shooter, weapon);
            projectile.shoot(direction, velocity);
            level.addFreshEntity(projectile);
        }
        // Wear depends on the projectile count in this stub, unlike the game, which charges each
        // shot by its ammo: 3 for a firework rocket and 1 otherwise.
        weapon.hurtAndBreak(count > 1 ? 3 : 1, shooter, hand);
    }
}
