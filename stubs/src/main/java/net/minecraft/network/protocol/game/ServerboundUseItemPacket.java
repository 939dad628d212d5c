package net.minecraft.network.protocol.game;

import net.minecraft.world.InteractionHand;

/** Host stand-in for the game's "use the item in this hand" packet sent by the client. */
public class ServerboundUseItemPacket {
    private final InteractionHand hand;

    public ServerboundUseItemPacket(InteractionHand hand) { this.hand = hand; }

    public InteractionHand getHand() { return hand; }
}
