package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;

/** Host stand-in for the game's client-side player: the server player's twin (same id, uuid and inventory), moved by input. */
public class LocalPlayer extends Player {
    public final ClientInput input = new ClientInput();
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ServerPlayer serverPlayer) {
        super(level);
        this.minecraft = minecraft;
        setId(serverPlayer.getId());
        setUUID(serverPlayer.getUUID());
        // The game's client player has its own inventory, synced by packets; here it shares the
        // server's.
        shareEquipment(serverPlayer);
    }

    @Override
    public void tick() {
        input.tick(minecraft.options);
        setShiftKeyDown(input.keyPresses.shift());
        super.tick();
    }

    @Override
    public void swing(InteractionHand hand) {
        super.swing(hand);
        minecraft.getConnection().sendSwing(hand);
    }
}
