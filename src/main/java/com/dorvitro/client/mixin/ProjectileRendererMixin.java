/*
 * Shifts where projectiles flying toward the local player are drawn, moving them forward along
 * their flight after vanilla has filled in the render state. A projectile's forward offset is
 * computed once, the first time it is seen heading at the player fast enough, and kept in a shared
 * map keyed by UUID. The entry is dropped when the projectile is parried locally, removed, or
 * moves against the stored offset. On every call, a block raycast from the vanilla render position
 * to the shifted point pulls the drawn position back to any wall it meets.
 */
package com.dorvitro.client.mixin;

import com.dorvitro.client.DorviTroClient;
import com.dorvitro.config.DorviTroConfig;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renders projectiles flying toward the player slightly ahead along their velocity, using a 3D raycast
 * so they "wall hug" instead of rendering through blocks.
 */
@Mixin(EntityRenderer.class)
public abstract class ProjectileRendererMixin<T extends Entity, S extends EntityRenderState> {
    
    /**
     * Maps projectile UUID to its fixed offset; an entry lasts until one of the removal checks
     * below runs for that projectile.
     */
    private static final ConcurrentHashMap<UUID, Vec3> OFFSET_CACHE = new ConcurrentHashMap<>();

    @Inject(method = "extractRenderState", at = @At("RETURN"))
    public void onExtractRenderState(T entity, S state, float partialTicks, CallbackInfo ci) {
        if (!DorviTroConfig.getCurrent().getEnableProjectileDeflection()) return;
        if (entity instanceof Projectile projectile) {
            Minecraft client = Minecraft.getInstance();
            if (client.player == null) return;
            
            // Arrows the client has parried draw at their true position; the parried set is
            // checked by numeric entity id, while the cache is keyed by UUID.
            if (DorviTroClient.INSTANCE.getLocallyParriedArrows().contains(projectile.getId())) {
                OFFSET_CACHE.remove(projectile.getUUID());
                return;
            }
            
            if (projectile.isRemoved()) {
                OFFSET_CACHE.remove(projectile.getUUID());
                return;
            }

            Vec3 offset = OFFSET_CACHE.get(projectile.getUUID());
            Vec3 velocity = projectile.getDeltaMovement();

            // When the squared speed is at or below 0.05 (about 0.22 blocks per tick), this test
            // is skipped, so a nearly stalled projectile keeps its offset.
            if (offset != null && velocity.lengthSqr() > 0.05) {
                // A negative dot product means the projectile now moves against the stored offset,
                // for example after bouncing back, so the shift is dropped and it renders where it
                // really is.
                if (velocity.dot(offset) < 0) {
                    OFFSET_CACHE.remove(projectile.getUUID());
                    return;
                }
            }

            if (offset == null) {
                if (velocity.lengthSqr() < 0.05) return;
                Vec3 vecToPlayer = client.player.position().subtract(projectile.position());
                // Only a velocity with a positive component toward the player's position gets an
                // offset; projectiles moving away or sideways render unchanged and are not cached.
                if (velocity.dot(vecToPlayer) > 0) {
                    Vec3 dir = velocity.normalize();
                    double speed = velocity.length();
                    // The offset is 1.2 ticks of travel, capped at 2.5 blocks: a speed of 1.5
                    // gives 1.8, while a speed of 3.0 would give 3.6 and is cut to 2.5.
                    double offsetDistance = speed * 1.2;
                    offsetDistance = Math.min(offsetDistance, 2.5);
                    offset = new Vec3(dir.x * offsetDistance, dir.y * offsetDistance, dir.z * offsetDistance);
                    OFFSET_CACHE.put(projectile.getUUID(), offset);
                } else {
                    return;
                }
            }

            // 3D Raycast checks against real walls to prevent rendering the arrow through walls
            Vec3 renderPos = new Vec3(state.x, state.y, state.z);
            Vec3 targetPos = renderPos.add(offset);
            
            // The ray tests block collision shapes, ignores fluids, and passes the projectile as
            // the context entity.
            HitResult hitResult = projectile.level().clip(new ClipContext(renderPos, targetPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
            
            if (hitResult.getType() == HitResult.Type.BLOCK) {
                Vec3 hitLoc = hitResult.getLocation();
                Vec3 dir = offset.normalize();
                Vec3 safePos = hitLoc.add(dir.scale(0.1)); // Nudge slightly past the hit point
                // Only snap if the wall is actually closer than the intended offset
                if (renderPos.distanceToSqr(safePos) < renderPos.distanceToSqr(targetPos)) {
                    targetPos = safePos;
                }
            }

            // Writing back into the state only moves where this frame draws the projectile; the
            // entity's real position is untouched.
            state.x = targetPos.x;
            state.y = targetPos.y;
            state.z = targetPos.z;
        }
    }
}
