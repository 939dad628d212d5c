package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Host stand-in for the game's client-side level. It shares the server level's blocks and, as a synced client would,
 * sees the server's entities with their ids; its own entities are the local player.
 */
public class ClientLevel extends Level {
    private final ServerLevel serverLevel;

    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel);
        this.serverLevel = serverLevel;
    }

    @Override
    public boolean isClientSide() { return true; }

    @Override
    public List<Entity> getAllEntities() {
        List<Entity> all = new ArrayList<>(entities);
        // Server entity objects themselves, not the game's client-side copies.
        for (Entity entity : serverLevel.getAllEntities()) if (!(entity instanceof ServerPlayer)) all.add(entity);
        return all;
    }
}
