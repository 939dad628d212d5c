/*
 * When a main-hand entity interaction consumes the action, the server tick is recorded in a shared
 * map on DorviTro.INSTANCE, keyed by player UUID. An off-hand use-item packet arriving within two
 * ticks of that record is cancelled, and the record is removed. The two hooks depend on this
 * order: the interaction must be recorded before the off-hand packet is handled.
 */
package com.dorvitro.mixin;

import com.dorvitro.DorviTro;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerGamePacketListenerImplMixin {

    @WrapOperation(
            method = "handleInteract",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/server/level/ServerPlayer;interactOn(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/InteractionHand;Lnet/minecraft/world/phys/Vec3;)Lnet/minecraft/world/InteractionResult;"
            )
    )
    private InteractionResult dorvitro$recordMainHandResult(
            ServerPlayer player,
            Entity target,
            InteractionHand hand,
            Vec3 location,
            Operation<InteractionResult> original
    ) {
        // The vanilla interaction always runs first; this wrapper only inspects its result.
        InteractionResult result = original.call(player, target, hand, location);

        // A newer main-hand success overwrites the player's previous tick.
        if (hand == InteractionHand.MAIN_HAND && result.consumesAction()) {
            long currentTick = player.level().getServer().getTickCount();
            DorviTro.INSTANCE.getMainHandConsumedMap().put(player.getUUID(), currentTick);
        }
        return result;
    }

    @Inject(
            method = "handleUseItem",
            at = @At("HEAD"),
            cancellable = true
    )
    private void dorvitro$cancelOffhandUseItemAfterMainHandSuccess(ServerboundUseItemPacket packet, CallbackInfo ci) {
        ServerGamePacketListenerImpl self = (ServerGamePacketListenerImpl) (Object) this;
        ServerPlayer player = self.player;

        // Main-hand use packets are never checked.
        if (packet.getHand() == InteractionHand.OFF_HAND) {
            Long consumedTick = DorviTro.INSTANCE.getMainHandConsumedMap().get(player.getUUID());

            // For example, with a record at tick 100, an off-hand packet at tick 102 is cancelled
            // but one at 103 is not, and the entry stays. Removing the entry on cancel means only
            // one off-hand use is blocked per main-hand success.
            if (consumedTick != null && player.level().getServer().getTickCount() - consumedTick <= 2) {
                DorviTro.INSTANCE.getMainHandConsumedMap().remove(player.getUUID());
                ci.cancel();
            }
        }
    }
}
