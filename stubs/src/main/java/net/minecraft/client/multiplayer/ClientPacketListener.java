package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Host stand-in for the client's connection: in one process, each packet goes straight to the server's handler. */
public class ClientPacketListener {
    private final ServerGamePacketListenerImpl server;

    public ClientPacketListener(ServerGamePacketListenerImpl server) { this.server = server; }

    public ServerPlayer serverPlayer() { return server.player; }

    public void send(CustomPacketPayload payload) { ServerPlayNetworking.receive(payload, server.player); }

    public void sendInteract(Entity target, InteractionHand hand, Vec3 location) { server.handleInteract(target.getId(), hand, location); }

    public void sendAttack(Entity target) { server.handleAttack(target.getId()); }

    public void sendUseItem(InteractionHand hand) { server.handleUseItem(new ServerboundUseItemPacket(hand)); }

    public void sendReleaseUsingItem() { server.handleReleaseUsingItem(); }

    public void sendSwing(InteractionHand hand) { server.handleSwing(hand); }

    /** The movement packet: the server's twin takes the local player's position, look and movement state. */
    public void sendMovement(LocalPlayer player) {
        // The game's server checks each movement packet and moves its player itself; here the
        // values are copied onto the twin with no checks.
        ServerPlayer twin = server.player;
        twin.setPos(player.position());
        twin.setYRot(player.getYRot());
        twin.setXRot(player.getXRot());
        twin.setOnGround(player.onGround());
        twin.setShiftKeyDown(player.isShiftKeyDown());
        twin.setSprinting(player.isSprinting());
        twin.fallDistance = player.fallDistance;
    }
}
