package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Host stand-in for the game client, with its integrated server in the same process. Each tick it picks what the
 * crosshair is on, handles the attack and use keys, ticks the local player, sends its movement and fires
 * END_CLIENT_TICK; then the server ticks.
 */
public class Minecraft {
    private static Minecraft instance;
    /** The signed-in user's profile id: their player has it in every world they join. */
    private final UUID profileId = UUID.randomUUID();

    public final Options options = new Options();
    public LocalPlayer player;
    public ClientLevel level;
    public HitResult hitResult;
    public Entity crosshairPickEntity;
    private MinecraftServer server;
    private ClientPacketListener connection;
    private final EntityRenderer<Entity, EntityRenderState> entityRenderer = new EntityRenderer<>() {
        @Override
        public EntityRenderState createRenderState() { return new EntityRenderState(); }
    };
    private final AvatarRenderer avatarRenderer = new AvatarRenderer();

    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public MinecraftServer getSingleplayerServer() { return server; }

    public ClientPacketListener getConnection() { return connection; }

    /** Starts a new integrated server with one level and joins it with a new player (leaving any world first). */
    public void joinNewWorld() {
        if (connection != null) disconnect();
        KeyMapping.releaseAll();
        server = new MinecraftServer();
        ServerPlayer serverPlayer = new ServerPlayer(server.overworld());
        serverPlayer.setUUID(profileId);
        server.overworld().addFreshEntity(serverPlayer);
        server.getPlayerList().getPlayers().add(serverPlayer);
        connection = new ClientPacketListener(new ServerGamePacketListenerImpl(serverPlayer));
        level = new ClientLevel(server.overworld());
        player = new LocalPlayer(this, level, serverPlayer);
        level.addFreshEntity(player);
        hitResult = null;
        crosshairPickEntity = null;
    }

    /** Leaves the world: both sides' disconnect events fire and the server forgets the player. */
    public void disconnect() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        ServerPlayer serverPlayer = connection.serverPlayer();
        server.getPlayerList().getPlayers().remove(serverPlayer);
        serverPlayer.discard();
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(serverPlayer.connection, server);
        connection = null;
        player = null;
        level = null;
    }

    /** One client tick followed by one server tick. */
    public void runTick() {
        tick();
        server.tickServer();
    }

    public void tick() {
        pick();
        handleKeybinds();
        level.tickEntities();
        connection.sendMovement(player);
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** The render state of every entity the client sees, as the renderers extract them for a frame. */
    public List<EntityRenderState> renderFrame(float partialTick) {
        List<EntityRenderState> states = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            states.add(entity instanceof Avatar avatar ? avatarRenderer.createRenderState(avatar, partialTick) : entityRenderer.createRenderState(entity, partialTick));
        }
        return states;
    }

    /** The nearest pickable entity within 3 blocks of the eyes along the look, else the block within 4.5 (or a miss). */
    private void pick() {
        Vec3 eye = player.getEyePosition(), look = player.getViewVector(1.0f);
        BlockHitResult block = level.clip(new ClipContext(eye, eye.add(look.scale(4.5)), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        Vec3 end = eye.add(look.scale(Math.min(3.0, eye.distanceTo(block.getLocation()))));
        EntityHitResult nearest = null;
        for (Entity entity : level.getEntities(player, player.getBoundingBox().expandTowards(look.scale(3.0)).inflate(1.0), Entity::isPickable)) {
            Vec3 hit = entity.getBoundingBox().clip(eye, end).orElse(null);
            if (hit != null && (nearest == null || eye.distanceToSqr(hit) < eye.distanceToSqr(nearest.getLocation()))) nearest = new EntityHitResult(entity, hit);
        }
        hitResult = nearest != null ? nearest : block;
        crosshairPickEntity = nearest != null ? nearest.getEntity() : null;
    }

    /**
     * Holding the use key repeats nothing here; the game calls startUseItem again every four ticks
     * while it is held.
     */
    private void handleKeybinds() {
        while (options.keyAttack.consumeClick()) startAttack();
        while (options.keyUse.consumeClick()) startUseItem();
        if (player.isUsingItem() && !options.keyUse.isDown()) {
            player.stopUsingItem();
            connection.sendReleaseUsingItem();
        }
    }

    /**
     * A block under the crosshair is not mined here, unlike the game, which starts breaking it.
     */
    private void startAttack() {
        if (hitResult instanceof EntityHitResult entityHit
                && AttackEntityCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, entityHit.getEntity(), entityHit) == InteractionResult.PASS) {
            connection.sendAttack(entityHit.getEntity());
        }
        player.resetAttackStrengthTicker();
        player.swing(InteractionHand.MAIN_HAND);
    }

    /** Right-click: each hand in turn tries the entity or block under the crosshair, then its item, until one consumes the click. */
    private void startUseItem() {
        if (player.isUsingItem()) return;
        for (InteractionHand hand : InteractionHand.values()) {
            if (hitResult instanceof EntityHitResult entityHit) {
                InteractionResult result = UseEntityCallback.EVENT.invoker().interact(player, level, hand, entityHit.getEntity(), entityHit);
                if (result == InteractionResult.PASS) connection.sendInteract(entityHit.getEntity(), hand, entityHit.getLocation());
                if (result.consumesAction()) return;
            } else if (hitResult instanceof BlockHitResult blockHit && hitResult.getType() == HitResult.Type.BLOCK) {
                if (UseBlockCallback.EVENT.invoker().interact(player, level, hand, blockHit).consumesAction()) return;
            }
            ItemStack stack = player.getItemInHand(hand);
            InteractionResult result = UseItemCallback.EVENT.invoker().interact(player, level, hand);
            if (result == InteractionResult.PASS && !stack.isEmpty()) {
                connection.sendUseItem(hand);
                result = stack.use(level, player, hand);
            }
            if (result.consumesAction()) return;
        }
    }
}
