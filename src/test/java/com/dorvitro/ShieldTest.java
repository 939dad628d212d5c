/*
 * Drives the shield features end to end: bashing during a dodge, the just guard, crouch blocking,
 * the client-only raised look, and the config switches and dash multipliers. Each test sets up
 * through start or armed, feeds keys, mouse and ticks through helpers from DodgeTest and Game,
 * then checks health, motion, shield wear, level().sounds and ex().
 */
package com.dorvitro;

import static com.dorvitro.DodgeTest.*;
import static com.dorvitro.Game.*;
import static net.minecraft.sounds.SoundEvents.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dorvitro.network.BashPayload;
import java.util.List;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel.ArmPose;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.properties.conditional.IsUsingItem;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class ShieldTest {
    /** A new world, a shield in the given hand and a zombie two blocks in front. */
    static Zombie armed(InteractionHand hand) {
        start();
        player().setItemInHand(hand, new ItemStack(Items.SHIELD));
        return mob(2);
    }

    /**
     * Arms the off hand, which is the hand wear reads, so tests that check wear go through this
     * overload.
     */
    static Zombie armed() { return armed(InteractionHand.OFF_HAND); }

    /**
     * A new shield starts at 0; the bash test expects 2 here and the crouch-block test expects 3.
     */
    static int wear() { return player().getOffhandItem().getDamageValue(); }

    @Test
    void vWithShieldRaisedBashesTheMobInFront() {
        Zombie z = armed(), behind = mob(-2);
        pressMouse(MOUSE_RIGHT);
        dash();
        // 20 - 18 = 2 health lost to the bash, the same 2 that wear later reports on the shield.
        assertEquals(18, z.getHealth());
        assertTrue(z.getDeltaMovement().x > 0.5);
        assertEquals(2, wear());
        assertTrue(level().sounds.contains(ZOMBIE_ATTACK_IRON_DOOR));
        assertEquals(0.5f, ex());
        assertFalse(hit(behind));
        assertEquals(20, behind.getHealth());
    }

    @Test
    void oneBashPerDodgeHitsEachMobOnceFor12Ticks() {
        Zombie a = armed();
        dash();
        press(KEY_SHIFT);
        ticks(1);
        assertEquals(1.0f, ex());
        assertEquals(18, a.getHealth());
        ticks(10);
        Zombie b = mob(2);
        ticks(1);
        Zombie c = mob(2);
        ticks(1);
        // Trace from the shift press: b, added after 11 ticks, is struck by tick 12, while c,
        // added at tick 12 and checked at tick 13, keeps 20. Meanwhile a, in front the whole time,
        // stays at 18, so it was struck only once.
        assertEquals(List.of(18f, 18f, 20f), List.of(a.getHealth(), b.getHealth(), c.getHealth()));
        assertEquals(1.0f, ex());
        // The payload goes straight through ClientPlayNetworking with no key input, so ex staying
        // at 1.0 is the check that the receiving side ignores it.
        ClientPlayNetworking.send(BashPayload.Companion.getINSTANCE()); // a second bash in this dodge
        ticks(1);
        assertEquals(1.0f, ex());
        player().setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        ticks(20);
        ClientPlayNetworking.send(BashPayload.Companion.getINSTANCE()); // no shield
        ticks(1);
        assertEquals(1.0f, ex());
    }

    @Test
    void shiftWithShieldJustGuardsAHitFromTheFront() {
        Zombie z = armed();
        press(KEY_SHIFT);
        ticks(1);
        assertFalse(hit(z));
        assertEquals(20, serverPlayer().getHealth());
        assertEquals(0.6, z.getDeltaMovement().z, 1e-9);
        // Comparing the whole list also rules out SHIELD_BLOCK: a just guard plays only
        // ANVIL_PLACE.
        assertEquals(List.of(ANVIL_PLACE), level().sounds);
    }

    @Test
    void justGuardLastsTenTicksFromShiftOrRaising() {
        Zombie z = armed();
        press(KEY_SHIFT);
        ticks(10);
        // The hit at tick 10 still plays ANVIL_PLACE and the one at tick 11 plays SHIELD_BLOCK, so
        // tick 10 is the last just-guard tick after a shift press.
        hit(z);
        ticks(1);
        hit(z);
        assertEquals(List.of(ANVIL_PLACE, SHIELD_BLOCK), level().sounds);
        z = armed();
        pressMouse(MOUSE_RIGHT);
        ticks(10);
        // After a right-click raise, tick 10 gives false and tick 11 gives true, unlike the
        // crouch, where tick 11 gives false with SHIELD_BLOCK.
        assertFalse(hit(z));
        ticks(1);
        assertTrue(hit(z));
    }

    @Test
    void crouchingWithShieldBlocksFromTheFrontNotBehind() {
        Zombie z = armed(), behind = mob(-2);
        press(KEY_SHIFT);
        // Eleven ticks puts the hit past the just guard, so a plain block with SHIELD_BLOCK and 3
        // wear is expected.
        ticks(11);
        assertFalse(hit(z));
        assertEquals(3, wear());
        assertEquals(List.of(SHIELD_BLOCK), level().sounds);
        assertTrue(hit(behind));
        // 20 - 3 = 17: the block covers only the front, so the zombie behind costs the player 3
        // health.
        assertEquals(17, serverPlayer().getHealth());
    }

    @Test
    void swingingOrEatingDropsTheCrouchBlock() {
        Zombie z = armed();
        press(KEY_SHIFT);
        ticks(11);
        pressMouse(MOUSE_LEFT);
        ticks(1);
        assertTrue(hit(z));
        z = armed();
        // Bread in the main hand gives the later right click another item to use, and that use
        // must also drop the crouch block.
        player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD));
        press(KEY_SHIFT);
        ticks(11);
        pressMouse(MOUSE_RIGHT);
        ticks(1);
        assertTrue(hit(z));
    }

    /**
     * Renders one frame at partial tick 0.5 and casts its first render state, so it relies on the
     * player's state coming first.
     */
    static AvatarRenderState shown() { return (AvatarRenderState) Minecraft.getInstance().renderFrame(0.5f).get(0); }

    /**
     * Evaluates the using-item condition that item models test, so it tells whether the client
     * would draw this stack raised.
     */
    static boolean modelRaised(ItemStack s) { return new IsUsingItem().get(s, Minecraft.getInstance().level, player(), 0, ItemDisplayContext.NONE); }

    @Test
    void crouchingWithShieldShowsItRaisedOnTheClient() {
        start();
        player().setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.SHIELD));
        press(KEY_SHIFT);
        ticks(1);
        assertTrue(modelRaised(player().getOffhandItem()));
        assertTrue(player().isBlocking());
        // The client player blocks while the server player does not, so the raised look rests on
        // client-side state.
        assertFalse(serverPlayer().isBlocking());
        assertEquals(ArmPose.BLOCK, AvatarRenderer.getArmPose(player(), HumanoidArm.LEFT));
        assertEquals(ArmPose.EMPTY, AvatarRenderer.getArmPose(player(), HumanoidArm.RIGHT));
        AvatarRenderState s = shown();
        assertTrue(s.isUsingItem);
        assertEquals(InteractionHand.OFF_HAND, s.useItemHand);
        assertEquals(1f, s.ticksUsingItem);
    }

    @Test
    void shieldVisualsFollowTheShieldHandAndStopWhileSwinging() {
        armed(InteractionHand.MAIN_HAND);
        press(KEY_SHIFT);
        ticks(1);
        assertEquals(ArmPose.BLOCK, AvatarRenderer.getArmPose(player(), HumanoidArm.RIGHT));
        assertTrue(shown().isUsingItem);
        pressMouse(MOUSE_LEFT);
        ticks(1);
        assertFalse(modelRaised(player().getMainHandItem()));
        assertFalse(player().isBlocking());
        assertEquals(ArmPose.ITEM, AvatarRenderer.getArmPose(player(), HumanoidArm.RIGHT));
        assertFalse(shown().isUsingItem);
    }

    @Test
    void switchesTurnFeaturesOffAndMultipliersScaleTheDash() {
        start();
        config().setEnableDodging(false);
        dash(KEY_W);
        vel(0, 0, 0);
        assertEquals(0, ex());
        Zombie z = armed();
        config().setEnableShieldBash(false);
        press(KEY_SHIFT);
        dash();
        assertEquals(20, z.getHealth());
        assertEquals(0, ex());
        z = armed();
        config().setEnableJustGuard(false);
        pressMouse(MOUSE_RIGHT);
        ticks(1);
        assertTrue(hit(z));
        z = armed();
        config().setEnableCrouchToBlock(false);
        press(KEY_SHIFT);
        ticks(11);
        assertFalse(player().isBlocking());
        assertTrue(hit(z));
        // Dash motion is expected again after start, although dodging was switched off above, so
        // these cases rely on start resetting the config.
        start();
        config().setForwardDashVelocityMultiplier(2);
        dash(KEY_W);
        vel(0, 0.46, 2.4);
        start();
        config().setBackwardDashVelocityMultiplier(3);
        dash(KEY_S);
        vel(0, 0.35, -1.44);
        start();
        config().setSidewaysDashVelocityMultiplier(0.5);
        dash(KEY_A);
        vel(0.36, 0.25, 0);
    }
}
