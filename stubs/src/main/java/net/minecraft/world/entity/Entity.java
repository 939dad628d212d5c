package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Host stand-in for the game's entity: id, position, motion, look, hitbox and the water it stands in. */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    private Level level;
    private final RandomSource random = RandomSource.create();
    private double x, y, z;
    public double xo, yo, zo;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    private boolean onGround, noGravity, removed, sprinting, shiftKeyDown;
    protected boolean wasTouchingWater, wasEyeInWater;
    private int airSupply = getMaxAirSupply();
    public int invulnerableTime;
    public boolean needsSync;
    public int tickCount;
    public double fallDistance;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    public RandomSource getRandom() { return random; }

    public DamageSources damageSources() { return level.damageSources(); }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public double getY(double heightFraction) { return y + getBbHeight() * heightFraction; }

    public Vec3 position() { return new Vec3(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    /**
     * Every type gets 0.85 of its height; the game puts player eyes at 1.62, not 1.8 × 0.85 =
     * 1.53.
     */
    public float getEyeHeight() { return getBbHeight() * 0.85f; }

    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 deltaMovement) { this.deltaMovement = deltaMovement; }

    public void setDeltaMovement(double dx, double dy, double dz) { setDeltaMovement(new Vec3(dx, dy, dz)); }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public float getXRot() { return xRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    /** The look direction from pitch (xRot) and yaw (yRot), as the game computes it. */
    public Vec3 getViewVector(float partialTick) {
        // partialTick is ignored and the current angles are used; the game blends in the last
        // tick's angles.
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public boolean onGround() { return onGround; }

    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    public boolean isNoGravity() { return noGravity; }

    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    public boolean isSprinting() { return sprinting; }

    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }

    /** Crouching is the pose held while the sneak key is down. */
    public boolean isCrouching() { return shiftKeyDown; }

    /** The stand-in has no vehicles. */
    public boolean isPassenger() { return false; }

    public boolean isInWater() { return wasTouchingWater; }

    /** The stand-in level holds no lava. */
    public boolean isInLava() { return false; }

    /**
     * Only water is tracked, so any other tag gives false.
     */
    public boolean isEyeInFluid(TagKey<Fluid> fluid) { return fluid.equals(FluidTags.WATER) && wasEyeInWater; }

    public int getAirSupply() { return airSupply; }

    public void setAirSupply(int airSupply) { this.airSupply = airSupply; }

    public int getMaxAirSupply() { return 300; }

    public float getBbWidth() { return type.width(); }

    public float getBbHeight() { return type.height(); }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public double distanceToSqr(Entity other) { return position().distanceToSqr(other.position()); }

    /** The stand-in has no teams, so no two entities are allied. */
    public boolean isAlliedTo(Entity other) { return false; }

    public boolean isAlive() { return !removed; }

    public boolean isRemoved() { return removed; }

    public void discard() { removed = true; }

    public boolean isPickable() { return false; }

    /** Whether a player may attack it; every stand-in entity may. */
    public boolean isAttackable() { return true; }

    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) { return InteractionResult.PASS; }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    public void tick() {
        // Motion is never applied: position, gravity and fallDistance change only when set, where
        // the game moves living entities each tick.
        xo = x;
        yo = y;
        zo = z;
        tickCount++;
        if (invulnerableTime > 0) invulnerableTime--;
        // Water is sampled at one point at the feet and one at eye height; the game's touching
        // check covers the whole hitbox.
        wasTouchingWater = level.isWater(x, y, z);
        wasEyeInWater = level.isWater(x, y + getEyeHeight(), z);
    }
}
