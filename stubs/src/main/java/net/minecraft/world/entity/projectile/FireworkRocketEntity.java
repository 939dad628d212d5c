package net.minecraft.world.entity.projectile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Host stand-in for the game's firework rocket: flies until its lifetime or a hit, then explodes, hurting living
 * entities within 5 blocks in sight by 5 + 2 per explosion of its item, less with distance.
 */
public class FireworkRocketEntity extends Projectile {
    private int life;
    private int lifetime;
    private ItemStack item;
    private boolean shotAtAngle;

    public FireworkRocketEntity(EntityType<?> type, Level level) { super(type, level); }

    public FireworkRocketEntity(Level level, ItemStack item, Entity shooter, Vec3 pos, boolean shotAtAngle) {
        this(EntityType.FIREWORK_ROCKET, level);
        this.item = item;
        this.shotAtAngle = shotAtAngle;
        setOwner(shooter);
        setPos(pos);
        // The lifetime ignores the rocket item's flight duration in this stub, unlike the game,
        // which scales the fixed part of the lifetime by ten ticks for each level of flight.
        lifetime = 20 + getRandom().nextInt(6) + getRandom().nextInt(7);
    }

    public boolean isShotAtAngle() { return shotAtAngle; }

    public ItemStack getItem() { return item; }

    @Override
    public void tick() {
        super.tick();
        if (!shotAtAngle) setDeltaMovement(getDeltaMovement().multiply(1.15, 1.0, 1.15).add(0.0, 0.04, 0.0));
        Vec3 from = position();
        HitResult hit = findHit(from, from.add(getDeltaMovement()));
        if (hit.getType() != HitResult.Type.MISS) onHit(hit);
        if (isRemoved()) return;
        setPos(hit.getType() == HitResult.Type.BLOCK ? hit.getLocation() : from.add(getDeltaMovement()));
        life++;
        if (level() instanceof ServerLevel level && life > lifetime) explode(level);
    }

    private void explode(ServerLevel level) {
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.FIREWORK_ROCKET_BLAST, SoundSource.NEUTRAL, 3.0f, 1.0f);
        level.sendParticles(ParticleTypes.EXPLOSION, getX(), getY(), getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        dealExplosionDamage(level);
        this.discard();
    }

    private void dealExplosionDamage(ServerLevel level) {
        int explosions = item.getOrDefault(DataComponents.FIREWORK_EXPLOSIONS, 0);
        if (explosions <= 0) return;
        float damage = 5.0f + explosions * 2;
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(5.0))) {
            double distance = Math.sqrt(distanceToSqr(living));
            Vec3 target = new Vec3(living.getX(), living.getY(0.5), living.getZ());
            if (distance > 5.0 || level.clip(new ClipContext(position(), target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                    .getType() == HitResult.Type.BLOCK) continue;
            living.hurtServer(level, damageSources().fireworks(this, getOwner()), damage * (float) Math.sqrt((5.0 - distance) / 5.0));
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        if (level() instanceof ServerLevel level) explode(level);
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        if (level() instanceof ServerLevel level) explode(level);
    }
}
