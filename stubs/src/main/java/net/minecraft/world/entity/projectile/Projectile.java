package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Host stand-in for the game's projectile: an owner, shooting along a direction, and hits dispatched by kind. */
public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<?> type, Level level) { super(type, level); }

    public Entity getOwner() { return owner; }

    public void setOwner(Entity owner) { this.owner = owner; }

    /**
     * No random spread is added in this stub, unlike the game's shooting, which scatters the
     * direction by an inaccuracy value.
     */
    public void shoot(Vec3 direction, float velocity) { setDeltaMovement(direction.normalize().scale(velocity)); }

    /**
     * The owner can never be hit in this stub, unlike the game, where a projectile may hit its
     * owner once it has left the owner.
     */
    protected boolean canHitEntity(Entity target) { return target.isPickable() && target != owner; }

    /** The first solid block on the way from -> to, or else the nearest hittable entity whose box the path crosses. */
    protected HitResult findHit(Vec3 from, Vec3 to) {
        BlockHitResult block = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 end = block.getLocation();
        EntityHitResult nearest = null;
        for (Entity entity : level().getEntities(this, getBoundingBox().expandTowards(end.subtract(from)).inflate(1.0), this::canHitEntity)) {
            Vec3 hit = entity.getBoundingBox().inflate(0.3).clip(from, end).orElse(null);
            if (hit != null && (nearest == null || from.distanceToSqr(hit) < from.distanceToSqr(nearest.getLocation()))) {
                nearest = new EntityHitResult(entity, hit);
            }
        }
        return nearest != null ? nearest : block;
    }

    protected void onHit(HitResult result) {
        if (result instanceof EntityHitResult entityHit) onHitEntity(entityHit);
        else if (result instanceof BlockHitResult blockHit && result.getType() == HitResult.Type.BLOCK) onHitBlock(blockHit);
    }

    protected void onHitEntity(EntityHitResult result) {
    }

    protected void onHitBlock(BlockHitResult result) {
    }
}
