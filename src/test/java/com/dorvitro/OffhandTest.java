/*
 * Tests offhand combat by clicking mouse buttons on a fresh world and checking mob health, sounds,
 * particles and the offhand attack ticker. Right-click drives the offhand and left-click the main
 * hand. The ticker charges as ticks pass: 5 ticks give a ratio of 0.4, so a full charge needs
 * about 12.5 ticks, which is why most tests wait 13 ticks before attacking. Config switches are
 * flipped mid-test through Game.config() setters, and Game.start resets them for the next test.
 */
package com.dorvitro;

import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static net.minecraft.world.InteractionHand.OFF_HAND;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvitro.network.OffhandAttackPayload;
import java.util.List;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class OffhandTest {
    static final int L = Game.MOUSE_LEFT, R = Game.MOUSE_RIGHT;

    @BeforeEach
    void start() { Game.start(); }

    static Zombie mob(double x, double z) { return Game.spawn(new Zombie(Game.level()), x, 0, z); }

    /**
     * A pitch of 30 looks down toward the low wolf two blocks ahead.
     */
    static Wolf wolf() {
        Game.player().setXRot(30);
        return Game.spawn(new Wolf(Game.level()), 0, 0, 2);
    }

    /**
     * Returns the offhand stack so the caller can enchant it or read its wear.
     */
    static ItemStack hold(Item main, Item off) {
        ItemStack s = new ItemStack(off);
        Game.player().setItemInHand(MAIN_HAND, new ItemStack(main));
        Game.player().setItemInHand(OFF_HAND, s);
        return s;
    }

    /**
     * The button is held for exactly one tick and then released.
     */
    static void click(int button) {
        Game.pressMouse(button);
        Game.ticks(1);
        Game.releaseMouse(button);
    }

    /**
     * This cast works only because the mixin makes the player class implement DualWieldingPlayer.
     */
    static DualWieldingPlayer dual() { return (DualWieldingPlayer) Game.serverPlayer(); }

    static void ench(ItemStack s, ResourceKey<Enchantment> e) {
        s.enchant(Game.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(e), 2);
    }

    @Test
    void offhandSwordHitsWithCritSharpnessKnockbackAndWear() {
        Zombie z = mob(0, 2);
        ItemStack sword = hold(Items.AIR, Items.DIAMOND_SWORD);
        ench(sword, Enchantments.SHARPNESS);
        ench(sword, Enchantments.KNOCKBACK);
        Game.ticks(13);
        // Being off the ground with a fall distance of 1 makes this hit a critical.
        Game.player().setOnGround(false);
        Game.player().fallDistance = 1;
        click(R);
        assertEquals(8, z.getHealth(), 1e-4); // (1 + 6) * 1.5 + 1.5
        // Knockback II pushes the zombie along z, and the expected value is 0.4 / 2 + 1.0.
        assertEquals(0.4 / 2 + 1.0, z.getDeltaMovement().z, 1e-6);
        assertEquals(2, sword.getDamageValue());
        assertTrue(Game.level().sounds.contains(SoundEvents.PLAYER_ATTACK_CRIT));
        assertTrue(Game.level().particles.containsAll(List.of(ParticleTypes.CRIT, ParticleTypes.ENCHANTED_HIT)));
    }

    @Test
    void mainHandHitOpensComboThatStripsHurtCooldown() {
        Zombie z = mob(0, 2);
        hold(Items.IRON_SWORD, Items.IRON_SWORD);
        Game.ticks(13);
        // Main-hand iron sword: 20 - 6 = 14. The offhand hit right after it deals the full 6
        // again, landing within the zombie's hurt cooldown.
        click(L);
        assertEquals(14, z.getHealth(), 1e-4);
        click(R);
        assertEquals(8, z.getHealth(), 1e-4);
    }

    @Test
    void consumedMainHandInteractionDropsOffhandUseAndAttackWithinTwoTicks() {
        Wolf w = wolf();
        w.setTame(true);
        Zombie z = mob(0, 3);
        hold(Items.AIR, Items.SHIELD);
        ServerGamePacketListenerImpl c = Game.serverPlayer().connection;
        // A consumed interaction with the tame wolf blocks offhand use even 2 ticks later.
        c.handleInteract(w.getId(), MAIN_HAND, w.position());
        Game.ticks(2);
        c.handleUseItem(new ServerboundUseItemPacket(OFF_HAND));
        assertFalse(Game.serverPlayer().isUsingItem());
        // An interaction with the zombie is not consumed, so offhand use goes through straight
        // away.
        c.handleInteract(z.getId(), MAIN_HAND, z.position());
        c.handleUseItem(new ServerboundUseItemPacket(OFF_HAND));
        assertTrue(Game.serverPlayer().isUsingItem());

        hold(Items.AIR, Items.IRON_SWORD);
        Game.ticks(13);
        c.handleInteract(w.getId(), MAIN_HAND, w.position());
        // After a consumed interaction, an offhand attack sent on the same tick leaves the wolf at
        // full health.
        ClientPlayNetworking.send(new OffhandAttackPayload(w.getId()));
        Game.ticks(1);
        assertEquals(20, w.getHealth());
    }

    @Test
    void mainHandSweepOnlyWhenCrouchingAndWithBaseTwo() {
        mob(0, 2);
        Zombie n = mob(1, 2);
        hold(Items.IRON_SWORD, Items.AIR);
        Game.ticks(13);
        // Without crouching, the neighbour at x 1 takes nothing. Crouching sweeps it for 2, from
        // 20 to 18.
        click(L);
        assertEquals(20, n.getHealth());
        Game.press(Game.KEY_SHIFT);
        Game.ticks(13);
        click(L);
        assertEquals(18, n.getHealth(), 1e-4);
    }

    @Test
    void offhandTickerCountsCapsResetsAndSetsCharge() {
        hold(Items.AIR, Items.IRON_SWORD);
        Game.ticks(5);
        // Five ticks give a ratio of 5 / 12.5 = 0.4.
        assertEquals(5, dual().getOffhandAttackStrengthTicker());
        assertEquals(0.4f, dual().getOffhandAttackRatio(0f), 1e-6);
        Zombie z = mob(0, 2);
        click(R);
        // The damage scales as 0.2 + ratio^2 * 0.8: 6 * 0.328 = 1.968, leaving about 18.03.
        assertEquals(20 - 6 * (0.2f + 0.4f * 0.4f * 0.8f), z.getHealth(), 1e-4);
        // The attack resets the ticker, and the tick inside click() brings it back to 1.
        assertEquals(1, dual().getOffhandAttackStrengthTicker());
        dual().setOffhandAttackStrengthTicker(999);
        Game.ticks(2);
        // Starting from 999, two ticks end at 1000, so the count stops rising there.
        assertEquals(1000, dual().getOffhandAttackStrengthTicker());
    }

    @Test
    void untamedAnimalClickTriesOnlyMainHandWhenOffhandHasUseAnimation() {
        wolf();
        hold(Items.IRON_SWORD, Items.SHIELD);
        // With a sword in the main hand, clicking the untamed wolf tries only that hand, so the
        // offhand shield is not raised.
        click(R);
        assertFalse(Game.player().isUsingItem());
        Game.ticks(1);
        Game.player().setItemInHand(MAIN_HAND, ItemStack.EMPTY);
        // With the main hand empty, the same click raises the shield.
        click(R);
        assertTrue(Game.player().isUsingItem());
    }

    @Test
    void missWithNoTargetAtSixBlocksOrOnItselfResetsTickerAndSwings() {
        hold(Items.AIR, Items.IRON_SWORD);
        Game.ticks(10);
        // A click with no target still resets the ticker.
        click(R);
        assertEquals(1, dual().getOffhandAttackStrengthTicker());
        Zombie z = mob(0, 6);
        Game.ticks(10);
        // Six blocks is out of reach. No damage is dealt, but the ticker resets and the server
        // player swings.
        ClientPlayNetworking.send(new OffhandAttackPayload(z.getId()));
        Game.ticks(1);
        assertEquals(20, z.getHealth());
        assertEquals(1, dual().getOffhandAttackStrengthTicker());
        assertTrue(Game.serverPlayer().swinging);
        // An attack payload naming the attacker itself deals no damage.
        ClientPlayNetworking.send(new OffhandAttackPayload(Game.serverPlayer().getId()));
        Game.ticks(1);
        assertEquals(20, Game.serverPlayer().getHealth());
    }

    @Test
    void itemWithUseAnimationIsNoWeaponButEmptyHandsAre() {
        Zombie z = mob(0, 2);
        hold(Items.AIR, Items.TRIDENT);
        Game.ticks(13);
        // A trident is used rather than swung, so the zombie is untouched.
        click(R);
        assertEquals(20, z.getHealth());
        assertTrue(Game.player().isUsingItem());
        hold(Items.AIR, Items.AIR);
        // With both hands empty, 6 ticks are enough for a punch of 1.
        Game.ticks(6);
        click(R);
        assertEquals(19, z.getHealth(), 1e-4);
    }

    @Test
    void calmUntamedAnimalIsSparedAngryOneIsHit() {
        Wolf w = wolf();
        hold(Items.ARROW, Items.IRON_SWORD);
        Game.ticks(13);
        // The arrow in the main hand has no use of its own here. The calm wolf is spared, and once
        // angry it takes the sword's 6, going from 20 to 14.
        click(R);
        assertEquals(20, w.getHealth());
        w.setAngry(true);
        Game.ticks(1);
        click(R);
        assertEquals(14, w.getHealth(), 1e-4);
    }

    @Test
    void offhandSweepFollowsSneakSweepSwitch() {
        mob(0, 2);
        Zombie n = mob(1, 2);
        hold(Items.AIR, Items.IRON_SWORD);
        Game.ticks(13);
        // Offhand sweeping needs a crouch while sneak sweep is on: nothing at first, then 2 damage
        // and the sweep sound.
        click(R);
        assertEquals(20, n.getHealth());
        Game.press(Game.KEY_SHIFT);
        Game.ticks(13);
        click(R);
        assertEquals(18, n.getHealth(), 1e-4);
        assertTrue(Game.level().sounds.contains(SoundEvents.PLAYER_ATTACK_SWEEP));
        // With the switch off, a sweep lands without crouching, taking the neighbour from 18 to
        // 17.
        Game.config().setEnableSneakSweep(false);
        Game.release(Game.KEY_SHIFT);
        Game.ticks(13);
        click(R);
        assertEquals(17, n.getHealth(), 1e-4);
    }

    @Test
    void switchesTurnFeaturesOff() {
        Zombie z = mob(0, 2), n = mob(1, 2);
        // With dual wielding off, the offhand sword click is expected to leave z at full health.
        // The assertion after the empty-hand click covers both clicks.
        Game.config().setEnableDualWielding(false);
        hold(Items.AIR, Items.IRON_SWORD);
        Game.ticks(13);
        click(R);
        Game.config().setEnableDualWielding(true);
        Game.config().setEnableEmptyHandCombat(false);
        hold(Items.AIR, Items.AIR);
        Game.ticks(1);
        click(R);
        assertEquals(20, z.getHealth());
        // Turning off sneak sweep lets an uncrouched main-hand attack sweep the neighbour for 1.
        Game.config().setEnableSneakSweep(false);
        hold(Items.IRON_SWORD, Items.AIR);
        Game.ticks(13);
        click(L);
        assertEquals(19, n.getHealth(), 1e-4);
    }
}
