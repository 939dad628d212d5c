package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Host stand-in for the game's level: its entities, which unit blocks are solid or water, ray clipping against the
 * solid ones, and a record of the sounds and particles played in it.
 */
public abstract class Level {
    /**
     * One registry set, holding only the five enchantments, is shared by every level here, unlike
     * the game's per-level registries.
     */
    private static final RegistryAccess REGISTRY_ACCESS = new RegistryAccess();

    static {
        Registry<net.minecraft.world.item.enchantment.Enchantment> enchantments = new Registry<>();
        Enchantments.bootstrap(enchantments);
        REGISTRY_ACCESS.add(Registries.ENCHANTMENT, enchantments);
    }

    protected final List<Entity> entities = new ArrayList<>();
    protected final Set<Long> solidBlocks;
    protected final Set<Long> waterBlocks;
    private final DamageSources damageSources = new DamageSources();
    public final List<SoundEvent> sounds = new ArrayList<>();
    public final List<ParticleOptions> particles = new ArrayList<>();

    protected Level(Set<Long> solidBlocks, Set<Long> waterBlocks) {
        this.solidBlocks = solidBlocks;
        this.waterBlocks = waterBlocks;
    }

    protected Level() { this(new HashSet<>(), new HashSet<>()); }

    /** A level over the same blocks as another (the client's view of the server's level). */
    protected Level(Level sameBlocks) { this(sameBlocks.solidBlocks, sameBlocks.waterBlocks); }

    public abstract boolean isClientSide();

    public MinecraftServer getServer() { return null; }

    public RegistryAccess registryAccess() { return REGISTRY_ACCESS; }

    public DamageSources damageSources() { return damageSources; }

    private static long pack(int x, int y, int z) { return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF); }

    private static long pack(double x, double y, double z) { return pack((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    public void setSolid(int x, int y, int z) { solidBlocks.add(pack(x, y, z)); }

    public void setWater(int x, int y, int z) { waterBlocks.add(pack(x, y, z)); }

    public boolean isWater(double x, double y, double z) { return waterBlocks.contains(pack(x, y, z)); }

    /** The first solid block face on the segment, or a miss at its end. */
    public BlockHitResult clip(ClipContext context) {
        // Unlike the game, the context's block mode and entity are ignored: every solid block
        // counts as a full cube, whether COLLIDER or OUTLINE is asked for.
        Vec3 from = context.getFrom(), to = context.getTo();
        Vec3 nearest = null;
        for (int x = (int) Math.floor(Math.min(from.x, to.x)); x <= Math.floor(Math.max(from.x, to.x)); x++) {
            for (int y = (int) Math.floor(Math.min(from.y, to.y)); y <= Math.floor(Math.max(from.y, to.y)); y++) {
                for (int z = (int) Math.floor(Math.min(from.z, to.z)); z <= Math.floor(Math.max(from.z, to.z)); z++) {
                    if (!solidBlocks.contains(pack(x, y, z))) continue;
                    Vec3 hit = new AABB(x, y, z, x + 1, y + 1, z + 1).clip(from, to).orElse(null);
                    if (hit != null && (nearest == null || from.distanceToSqr(hit) < from.distanceToSqr(nearest))) nearest = hit;
                }
            }
        }
        return nearest == null ? new BlockHitResult(to, true) : new BlockHitResult(nearest, false);
    }

    public List<Entity> getAllEntities() { return entities; }

    public void addFreshEntity(Entity entity) { entities.add(entity); }

    public Entity getEntity(int id) {
        for (Entity entity : getAllEntities()) if (entity.getId() == id && !entity.isRemoved()) return entity;
        return null;
    }

    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(area) && predicate.test(entity)) found.add(entity);
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getEntities(null, area, type::isInstance)) {
            if (predicate.test(type.cast(entity))) found.add(type.cast(entity));
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) { return getEntitiesOfClass(type, area, e -> true); }

    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only records the sound; position, volume, pitch and the excluded entity are dropped, and
        // nothing reaches any player.
        sounds.add(sound);
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        sounds.add(sound);
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd) {
        // Only records the particle; its position and speed are dropped.
        particles.add(particle);
    }

    /** Ticks every entity, then forgets the removed ones. */
    public void tickEntities() {
        for (Entity entity : new ArrayList<>(entities)) if (!entity.isRemoved()) entity.tick();
        entities.removeIf(Entity::isRemoved);
    }
}
