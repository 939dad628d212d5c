package net.minecraft.world.entity.player;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Host stand-in for the game's player: food, the attack strength ticker and the melee attack with its sweep. */
public abstract class Player extends Avatar {
    private final FoodData foodData = new FoodData();
    protected int attackStrengthTicker;

    protected Player(Level level) {
        super(EntityType.PLAYER, level);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1.0);
    }

    /**
     * The eye height is fixed in this stub, unlike the game, where it drops while crouching or
     * swimming.
     */
    @Override
    public float getEyeHeight() { return 1.62f; }

    public FoodData getFoodData() { return foodData; }

    public void causeFoodExhaustion(float exhaustion) { foodData.addExhaustion(exhaustion); }

    public float getCurrentItemAttackStrengthDelay() { return (float) (20.0 / getAttributeValue(Attributes.ATTACK_SPEED)); }

    public float getAttackStrengthScale(float adjustTicks) {
        return Math.max(0.0f, Math.min(1.0f, (attackStrengthTicker + adjustTicks) / getCurrentItemAttackStrengthDelay()));
    }

    public void resetAttackStrengthTicker() { attackStrengthTicker = 0; }

    public InteractionResult interactOn(Entity entity, InteractionHand hand, Vec3 location) {
        return entity.interact(this, hand, location);
    }

    public void crit(Entity target) { level().addParticle(ParticleTypes.CRIT, target.getX(), target.getY(0.5), target.getZ(), 0, 0, 0); }

    public void magicCrit(Entity target) { level().addParticle(ParticleTypes.ENCHANTED_HIT, target.getX(), target.getY(0.5), target.getZ(), 0, 0, 0); }

    /** The main-hand melee attack: charge, critical hit, enchantment bonus, knockback and the sweep. */
    public void attack(Entity target) {
        if (!(level() instanceof ServerLevel level)) return;
        ItemStack weapon = getWeaponItem();
        DamageSource source = weapon.getDamageSource(this);
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        float bonus = EnchantmentHelper.modifyDamage(level, weapon, target, source, damage) - damage;
        float scale = getAttackStrengthScale(0.5f);
        damage *= 0.2f + scale * scale * 0.8f;
        bonus *= scale;
        resetAttackStrengthTicker();
        boolean fullStrength = scale > 0.9f;
        boolean knockbackAttack = isSprinting() && fullStrength;
        // Blindness does not block a critical hit in this stub, unlike the game, which requires
        // that the player is not blinded.
        boolean critical = fullStrength && fallDistance > 0.0 && !onGround() && !onClimbable() && !isInWater()
                && !isPassenger() && !isSprinting() && target instanceof LivingEntity;
        if (critical) damage *= 1.5f;
        float total = damage + bonus;
        boolean sweep = isSweepAttack(fullStrength, critical, knockbackAttack);
        if (!target.hurtServer(level, source, total)) return;
        if (knockbackAttack && target instanceof LivingEntity living) {
            double yaw = Math.toRadians(getYRot());
            living.knockback(0.5, Math.sin(yaw), -Math.cos(yaw), source, total);
            // The sprint ends here but the player keeps its speed, unlike the game, which also
            // cuts the player's horizontal motion to 0.6 after a knockback hit.
            setSprinting(false);
        }
        if (sweep) doSweepAttack(target, total, source, scale);
        if (critical) crit(target);
        if (bonus > 0) magicCrit(target);
        if (target instanceof LivingEntity living) {
            if (weapon.hurtEnemy(living, this)) weapon.postHurtEnemy(living, this);
        }
        // The attack adds no food exhaustion in this stub, unlike the game, which adds 0.1 to the
        // attacker's exhaustion on each attack.
        EnchantmentHelper.doPostAttackEffectsWithItemSource(level, target, source, weapon);
    }

    /** The game's own sweep: full strength, not critical or knockback, on the ground, with a sword. */
    protected boolean isSweepAttack(boolean fullStrengthAttack, boolean criticalAttack, boolean knockbackAttack) {
        return fullStrengthAttack && !criticalAttack && !knockbackAttack && onGround()
                && getItemInHand(InteractionHand.MAIN_HAND).is(ItemTags.SWORDS);
    }

    /** Hits mobs beside the target; the sweep's base damage is its first float constant. */
    protected void doSweepAttack(Entity target, float damage, DamageSource source, float attackStrengthScale) {
        float sweepDamage = 1.0F + (float) getAttributeValue(Attributes.SWEEPING_DAMAGE_RATIO) * damage;
        ServerLevel level = (ServerLevel) level();
        for (LivingEntity nearby : level.getEntitiesOfClass(LivingEntity.class, target.getBoundingBox().inflate(1.0, 0.25, 1.0))) {
            if (nearby != this && nearby != target && !isAlliedTo(nearby) && !(nearby instanceof ArmorStand stand && stand.isMarker())
                    && distanceToSqr(nearby) < 9.0) {
                float hit = EnchantmentHelper.modifyDamage(level, getWeaponItem(), nearby, source, sweepDamage) * attackStrengthScale;
                double yaw = Math.toRadians(getYRot());
                nearby.knockback(0.4, Math.sin(yaw), -Math.cos(yaw), source, hit);
                if (nearby.hurtServer(level, source, hit)) EnchantmentHelper.doPostAttackEffects(level, nearby, source);
            }
        }
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0F, 1.0F);
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, getX(), getY(0.5), getZ(), 0, 0.0, 0.0, 0.0, 0.0);
    }

    @Override
    public void tick() {
        super.tick();
        attackStrengthTicker++;
    }
}
