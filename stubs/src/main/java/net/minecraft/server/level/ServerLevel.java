package net.minecraft.server.level;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

/** Host stand-in for the game's server-side level. */
public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) { this.server = server; }

    @Override
    public boolean isClientSide() { return false; }

    @Override
    public MinecraftServer getServer() { return server; }

    /**
     * Only records the particle and returns 1; the game returns the number of players it reached.
     */
    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count, double xd, double yd, double zd, double speed) {
        particles.add(particle);
        return 1;
    }
}
