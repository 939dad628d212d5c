package net.minecraft.server.network;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** Host stand-in for the server's handler of one player's packets. */
public class ServerGamePacketListenerImpl {
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
        player.connection = this;
    }

    /** A click on an entity with one hand. */
    public void handleInteract(int entityId, InteractionHand hand, Vec3 location) {
        // There is no reach check; the game ignores clicks on entities that are out of range.
        Entity target = player.level().getEntity(entityId);
        if (target != null) player.interactOn(target, hand, location);
    }

    /** A main-hand attack on an entity; Fabric's callback may take it over before the game's own attack. */
    public void handleAttack(int entityId) {
        // There is no reach check here either before attacking.
        Entity target = player.level().getEntity(entityId);
        if (target == null || target == player) return;
        InteractionResult result = AttackEntityCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, target, null);
        if (result == InteractionResult.PASS) player.attack(target);
    }

    public void handleUseItem(ServerboundUseItemPacket packet) {
        InteractionHand hand = packet.getHand();
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty()) return;
        if (UseItemCallback.EVENT.invoker().interact(player, player.level(), hand) != InteractionResult.PASS) return;
        stack.use(player.level(), player, hand);
    }

    /**
     * Only clears the use; the game first lets the item act on release.
     */
    public void handleReleaseUsingItem() { player.stopUsingItem(); }

    public void handleSwing(InteractionHand hand) { player.swing(hand); }
}
