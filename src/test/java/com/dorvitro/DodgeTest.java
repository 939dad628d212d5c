/*
 * Exercises the dodge through simulated key presses and client ticks on a fresh world for each
 * case. It checks dash velocity, hunger exhaustion, the window during which hits are refused,
 * cooldown length, the jump lock during recovery, the airborne and underwater rules, and the
 * server-side guard. Exhaustion is the marker that a dash really happened: every accepted dash
 * asserted here adds 0.5, and the side dash in water adds none. window() and cooldown() turn the
 * hit window and the cooldown into tick counts by polling one tick at a time.
 */
package com.dorvitro;

import static com.dorvitro.Game.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dorvitro.network.DodgePayload;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class DodgeTest {
    /**
     * Direction keys are pressed before V so that the single tick that follows sees them together.
     */
    static void dash(int... keys) {
        for (int k : keys) press(k);
        press(KEY_V);
        ticks(1);
    }

    static void dodge(int... keys) {
        start();
        dash(keys);
    }

    static void vel(double x, double y, double z) {
        Vec3 d = player().getDeltaMovement();
        // Velocity is compared component by component with a tolerance of 1e-6.
        assertArrayEquals(new double[] {x, y, z}, new double[] {d.x, d.y, d.z}, 1e-6);
    }

    static float ex() { return serverPlayer().getFoodData().getExhaustionLevel(); }

    /**
     * A value of 0 here is how the tests detect that jumping is blocked during recovery.
     */
    static double jump() { return player().getAttributeValue(Attributes.JUMP_STRENGTH); }

    static Zombie mob(double z) { return spawn(new Zombie(level()), 0, 0, z); }

    static boolean hit(Zombie z) { return z.doHurtTarget(level(), serverPlayer()); }

    /** Ticks until a zombie's hit lands. */
    static int window() {
        Zombie z = mob(2);
        int n = 0;
        // Stops at 40 ticks, so a window that never closes shows up as 40 instead of hanging the
        // test.
        while (!hit(z) && n < 40) { ticks(1); n++; }
        return n;
    }

    /** Ticks until V dashes again. */
    static int cooldown() {
        int n = 0;
        // e is captured once before the loop. Every pass tries a dash and counts it, so the count
        // includes the attempt whose exhaustion finally changed. For example, a return of 18 means
        // 17 refused attempts and then one accepted dash.
        for (float e = ex(); ex() == e && n < 40; n++) dash();
        return n;
    }

    @Test
    void vWithWDashesAlongTheLookAndRefusesHits() {
        start();
        // A yaw of 90 faces the negative x axis, so the forward dash moves along x at -1.2 instead
        // of along z.
        player().setYRot(90);
        dash(KEY_W);
        vel(-1.2, 0.46, 0);
        assertEquals(0.5f, ex());
        assertEquals(10, window());
        // The zombie's hit lands once the 10-tick window ends, taking 3 health: 20 - 3 = 17.
        assertEquals(17, serverPlayer().getHealth());
    }

    static void type(double x, double y, double z, int window, int... keys) {
        dodge(keys);
        vel(x, y, z);
        assertEquals(window, window());
    }

    @Test
    void keysPickTheTypeAndOppositeKeysCancel() {
        // Backward and sideways dashes get their own speeds and shorter windows, 8 and 4 ticks. At
        // yaw 0, A pushes toward +x and D toward -x.
        type(0, 0.35, -0.48, 8, KEY_S);
        type(0.72, 0.25, 0, 4, KEY_A);
        type(-0.72, 0.25, 0, 4, KEY_D);
        // W with S, and A with D, cancel out and produce the same velocity and window as a plain
        // forward dash.
        type(0, 0.46, 1.2, 10, KEY_W, KEY_S);
        type(0, 0.46, 1.2, 10, KEY_A, KEY_D);
        // The diagonal splits the forward speed 1.2 across x and z, about 0.8485 each, keeping the
        // vertical 0.46.
        type(1.2 / Math.sqrt(2), 0.46, 1.2 / Math.sqrt(2), 10, KEY_W, KEY_A);
    }

    @Test
    void recoveryDragsAndStopsJumpsUntilItEnds() {
        dodge(KEY_W);
        // After 11 more ticks the dash velocity is still unchanged and jumping is normal. On the
        // next tick recovery starts: z turns to -0.36 and jump strength drops to 0. It stays at 0
        // for 8 ticks and returns to 0.42 on the ninth.
        ticks(11);
        vel(0, 0.46, 1.2);
        assertEquals(0.42, jump(), 1e-9);
        ticks(1);
        vel(0, 0.46, -0.36);
        assertEquals(0, jump());
        ticks(7);
        assertEquals(0, jump());
        ticks(1);
        assertEquals(0.42, jump(), 1e-9);
    }

    @Test
    void cooldownByTypeAndShield() {
        // Cooldown lengths in attempts: 18 for a forward dash, 14 for a dash with no direction
        // keys, and 30 for a forward dash with a shield in the offhand.
        dodge(KEY_W);
        assertEquals(18, cooldown());
        dodge();
        assertEquals(14, cooldown());
        start();
        player().setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
        dash(KEY_W);
        assertEquals(30, cooldown());
    }

    @Test
    void airDashAfterTwoAirborneTicksWaitsForLanding() {
        // After one airborne tick the dash still gets the usual 0.46 lift.
        start();
        player().setOnGround(false);
        ticks(1);
        dash(KEY_W);
        vel(0, 0.46, 1.2);
        start();
        player().setOnGround(false);
        // With no airborne tick, an upward motion of 0.3 is kept in place of the 0.46 lift.
        player().setDeltaMovement(0, 0.3, 0);
        dash(KEY_W);
        vel(0, 0.3, 1.2);
        start();
        player().setOnGround(false);
        // After two airborne ticks the downward motion of -0.3 is kept, and recovery waits for
        // landing. Jumping is still normal after 20 ticks in the air, is blocked for 14 ticks
        // after touching ground, and returns on the fifteenth.
        ticks(2);
        player().setDeltaMovement(0, -0.3, 0);
        dash(KEY_W);
        vel(0, -0.3, 1.2);
        ticks(20);
        assertEquals(0.42, jump(), 1e-9);
        player().setOnGround(true);
        ticks(14);
        assertEquals(0, jump());
        ticks(1);
        assertEquals(0.42, jump(), 1e-9);
    }

    /**
     * Water at both the foot and the head block, plus one tick, lets the player register as
     * submerged before the dash.
     */
    static ServerPlayer wet() {
        start();
        level().setWater(0, 0, 0);
        level().setWater(0, 1, 0);
        ticks(1);
        return serverPlayer();
    }

    @Test
    void waterDashFollowsPitchAndCostsAir() {
        ServerPlayer p = wet();
        // A pitch of -30 looks 30 degrees up. The swim dash speed 0.7 splits into a vertical 0.7 *
        // sin 30 = 0.35 and a horizontal 0.7 * cos 30, about 0.606. The dash costs 30 air, taking
        // 300 to 270.
        player().setXRot(-30);
        dash(KEY_W);
        vel(0, 0.35, 0.7 * Math.cos(Math.PI / 6));
        assertEquals(270, p.getAirSupply());
        assertEquals(0.5f, ex());
        p = wet();
        ItemStack helmet = new ItemStack(Items.DIAMOND_HELMET);
        // Respiration II cuts the air cost to 10, so the supply ends at 290.
        helmet.enchant(level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.RESPIRATION), 2);
        p.setItemSlot(EquipmentSlot.HEAD, helmet);
        dash();
        assertEquals(290, p.getAirSupply());
        p = wet();
        // Water Breathing removes the air cost completely.
        p.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 200));
        dash();
        assertEquals(300, p.getAirSupply());
        p = wet();
        // With only 10 air left, the supply clamps at 0 and the player takes 2 damage, going from
        // 20 to 18.
        p.setAirSupply(10);
        dash();
        assertEquals(0, p.getAirSupply());
        assertEquals(18, p.getHealth());
        p = wet();
        // A sideways dash underwater costs neither air nor exhaustion.
        dash(KEY_A);
        assertEquals(300, p.getAirSupply());
        assertEquals(0, ex());
    }

    @Test
    void serverTakesNoDodgeWithinTheCooldown() {
        start();
        // Eleven dodge payloads arrive on consecutive ticks, but exhaustion of 0.5 shows that the
        // server took just one. The zombie's immediate hit also shows that no later dodge opened a
        // new window.
        for (int i = 0; i < 11; i++) {
            ClientPlayNetworking.send(new DodgePayload(0));
            ticks(1);
        }
        assertTrue(hit(mob(2)));
        assertEquals(0.5f, ex());
    }

    @Test
    void leavingForgetsWindowsAndCooldown() {
        dodge(KEY_W);
        // After disconnecting and joining a new world, no hit window is left over and a dash is
        // allowed at once.
        Minecraft.getInstance().disconnect();
        start();
        assertTrue(hit(mob(2)));
        dash(KEY_W);
        vel(0, 0.46, 1.2);
    }
}
