package net.minecraft.client.main;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.spongepowered.asm.mixin.MixinEnvironment;

/**
 * Host stand-in for the game's client start: the loader loads the mods, the client joins a new integrated world with
 * a zombie that shoots an arrow at the player, both sides tick for the given number of ticks (each tick drawn by the
 * renderers), and what was loaded is printed.
 */
public final class Main {
    public static void main(String[] args) throws IOException {
        // Unlike the game's Main, the first argument is a tick count, not an option list.
        int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 40;
        FabricLoaderImpl loader = FabricLoaderImpl.INSTANCE;
        loader.launch();
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.joinNewWorld();
        ServerLevel level = minecraft.getSingleplayerServer().overworld();
        Zombie zombie = new Zombie(level);
        zombie.setPos(0, 0, 8);
        level.addFreshEntity(zombie);
        Arrow arrow = new Arrow(level, zombie, ItemStack.EMPTY);
        arrow.shoot(new Vec3(0, 0, -1), 1.5f);
        level.addFreshEntity(arrow);
        for (int i = 0; i < ticks; i++) {
            minecraft.runTick();
            minecraft.renderFrame(1.0f);
        }
        System.out.println("Ticked " + ticks + " ticks; player health " + minecraft.getConnection().serverPlayer().getHealth() + ", zombie health " + zombie.getHealth());
        minecraft.disconnect();
        // Loads every mixin target that the short run above did not reach, so all of them are applied (or fail) here.
        MixinEnvironment.getCurrentEnvironment().audit();
        System.out.println("Mods loaded: " + loader.modIds());
        loader.entrypointsCalled().forEach(entrypoint -> System.out.println("Entrypoint called: " + entrypoint));
        loader.appliedMixins().forEach(mixin -> System.out.println("Mixin applied: " + mixin));
        System.out.println("Config dir: " + loader.getConfigDir());
        try (Stream<Path> files = Files.list(loader.getConfigDir())) {
            files.forEach(file -> System.out.println("Config file: " + file));
        }
    }

    private Main() {
    }
}
