/*
 * Test harness shared by every test class. A static initializer creates a temporary config
 * directory and records it in the host.configDir system property before any test runs. start()
 * launches the loader, resets the config file to "{}", joins a new world and puts the player on
 * the ground. The remaining helpers reach the client player, server player and overworld through
 * Minecraft.getInstance(), spawn entities, advance client ticks, and press or release key and
 * mouse mappings.
 */
package com.dorvitro;

import com.dorvitro.config.DorviTroConfig;
import com.dorvitro.config.DorviTroConfigData;
import com.mojang.blaze3d.platform.InputConstants;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Test helper: the mod loaded once by the loader stand-in, and a fresh world with default settings per test. */
public final class Game {
    public static final Path CONFIG_DIR;

    static {
        // Runs when Game is first initialized, so CONFIG_DIR and host.configDir are set before
        // start() or writeConfig() touch the file.
        try {
            CONFIG_DIR = Files.createTempDirectory("dorvitro-config");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("host.configDir", CONFIG_DIR.toString());
    }

    /**
     * These are the key codes that press and release pass to KeyMapping as KEYSYM inputs.
     */
    public static final int KEY_W = 87, KEY_A = 65, KEY_S = 83, KEY_D = 68, KEY_V = 86, KEY_SHIFT = 340;
    public static final int MOUSE_LEFT = 0, MOUSE_RIGHT = 1;

    private Game() {
    }

    public static Minecraft start() {
        FabricLoaderImpl.INSTANCE.launch();
        // Writing "{}" before each world leaves every key to its default, which undoes setter
        // calls and file edits made by an earlier test.
        writeConfig("{}");
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.joinNewWorld();
        // Tests assume they begin standing on the ground. Airborne cases clear this flag
        // themselves.
        minecraft.player.setOnGround(true);
        return minecraft;
    }

    /** Writes dorvitro.json and has the mod read it back. */
    public static void writeConfig(String json) {
        try {
            Files.writeString(CONFIG_DIR.resolve("dorvitro.json"), json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // load() reads the file just written and, as ConfigTest shows, can rewrite it.
        DorviTroConfig.INSTANCE.load();
    }

    public static DorviTroConfigData config() { return DorviTroConfig.getCurrent(); }

    public static LocalPlayer player() { return Minecraft.getInstance().player; }

    public static ServerPlayer serverPlayer() { return Minecraft.getInstance().getConnection().serverPlayer(); }

    public static ServerLevel level() { return Minecraft.getInstance().getSingleplayerServer().overworld(); }

    public static <T extends Entity> T spawn(T entity, double x, double y, double z) {
        entity.setPos(x, y, z);
        // The previous-tick coordinates are set to the spawn point so the first tick does not
        // treat the entity as moving there from elsewhere.
        entity.xo = x;
        entity.yo = y;
        entity.zo = z;
        level().addFreshEntity(entity);
        return entity;
    }

    public static void ticks(int count) {
        // Each runTick is one full client tick, and the tests count their timing in these ticks.
        for (int i = 0; i < count; i++) Minecraft.getInstance().runTick();
    }

    public static void press(int key) { KeyMapping.press(InputConstants.Type.KEYSYM, key); }

    public static void release(int key) { KeyMapping.release(InputConstants.Type.KEYSYM, key); }

    public static void pressMouse(int button) { KeyMapping.press(InputConstants.Type.MOUSE, button); }

    public static void releaseMouse(int button) { KeyMapping.release(InputConstants.Type.MOUSE, button); }
}
