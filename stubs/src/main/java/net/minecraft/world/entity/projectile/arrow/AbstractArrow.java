package net.minecraft.world.entity.projectile.arrow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Host stand-in for the game's arrow: flies with drag and gravity, hits the entities on its path (all of them when
 * piercing, each once), deals damage from its speed and base damage, and sticks in the first solid block.
 */
public abstract class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.ALLOWED;
    private double baseDamage = 2.0;
    private byte pierceLevel;
    private ItemStack firedFromWeapon;
    private Set<Integer> piercedIds;
    private boolean inGround;

    protected AbstractArrow(EntityType<?> type, Level level, LivingEntity owner, ItemStack weapon) {
        super(type, level);
        setOwner(owner);
        setPos(owner.getX(), owner.getEyePosition().y - 0.1, owner.getZ());
        firedFromWeapon = weapon;
        if (!weapon.isEmpty() && level instanceof ServerLevel serverLevel) {
            pierceLevel = (byte) EnchantmentHelper.getPiercingCount(serverLevel, weapon, ItemStack.EMPTY);
        }
    }

    public ItemStack getWeaponItem() { return firedFromWeapon; }

    public byte getPierceLevel() { return pierceLevel; }

    @Override
    protected boolean canHitEntity(Entity entity) {
        return super.canHitEntity(entity) && (piercedIds == null || !piercedIds.contains(entity.getId()));
    }

    @Override
    public void tick() {
        super.tick();
        // An arrow in the ground stays here forever, unlike the game, which removes it after it
        // has been stuck for a while.
        if (inGround) return;
        Vec3 from = position();
        BlockHitResult block = level().clip(new ClipContext(from, from.add(getDeltaMovement()), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 to = block.getLocation();
        for (EntityHitResult hit : findHitEntities(from, to)) {
            if (isRemoved()) break;
            onHitEntity(hit);
        }
        if (isRemoved()) return;
        if (block.getType() == HitResult.Type.BLOCK) {
            onHitBlock(block);
            return;
        }
        setPos(to);
        Vec3 motion = getDeltaMovement().scale(0.99);
        // Drag is 0.99 even in water in this stub, unlike the game, where an arrow in water keeps
        // only 0.6 of its speed each tick.
        setDeltaMovement(isNoGravity() ? motion : motion.add(0, -0.05, 0));
    }

    /** The entities whose box the path crosses, nearest first; only the nearest unless piercing. */
    protected Collection<EntityHitResult> findHitEntities(Vec3 from, Vec3 to) {
        List<EntityHitResult> hits = new ArrayList<>();
        for (Entity entity : level().getEntities(this, getBoundingBox().expandTowards(to.subtract(from)).inflate(1.0), this::canHitEntity)) {
            entity.getBoundingBox().clip(from, to).ifPresent(hit -> hits.add(new EntityHitResult(entity, hit)));
        }
        hits.sort(Comparator.comparingDouble(hit -> from.distanceToSqr(hit.getLocation())));
        return pierceLevel > 0 || hits.isEmpty() ? hits : hits.subList(0, 1);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        // Arrows never add critical bonus damage in this stub, unlike the game, where a critical
        // arrow adds a random extra amount.
        int damage = (int) Math.ceil(Math.max(0.0, getDeltaMovement().length() * baseDamage));
        if (pierceLevel > 0) {
            if (piercedIds == null) piercedIds = new HashSet<>();
            if (piercedIds.size() >= pierceLevel + 1) {
                discard();
                return;
            }
            piercedIds.add(target.getId());
        }
        DamageSource source = damageSources().arrow(this, getOwner() != null ? getOwner() : this);
        if (level() instanceof ServerLevel level && target.hurtServer(level, source, damage)) {
            if (pierceLevel <= 0) discard();
        } else {
            // Bounces off a target that took no damage.
            setDeltaMovement(getDeltaMovement().scale(-0.1));
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        setPos(result.getLocation());
        setDeltaMovement(Vec3.ZERO);
        inGround = true;
    }

    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }
}
