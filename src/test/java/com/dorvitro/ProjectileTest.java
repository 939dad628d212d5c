/*
 * Tests projectile features. Arrows can be parried back with melee clicks or a parry payload.
 * Incoming projectiles are drawn ahead of where they are. Piercing crossbow bolts echo damage
 * inside one mob, multishot is covered, and a firework rocket explodes several times. The config
 * switches that disable these features are checked too. Arrows spawned by shot() start at positive
 * z and head for the origin. The player stands at the origin, so a z velocity below 0 means the
 * arrow is still incoming and one above 0 means it was turned back.
 */
package com.dorvitro;

import static com.dorvitro.Game.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dorvitro.network.WeaponParryPayload;
import java.util.Collections;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class ProjectileTest {
    static Zombie zombie(double x, double y, double z) { return spawn(new Zombie(level()), x, y, z); }

    /** An arrow from the owner at (x, 1.5, z), flying at the player's feet column. */
    static AbstractArrow shot(LivingEntity owner, double x, double z, float speed) {
        Arrow a = new Arrow(level(), owner, ItemStack.EMPTY);
        a.shoot(new Vec3(-x, 0, -z), speed);
        // The spawn comes after shoot, so the motion is set before the arrow enters the level.
        return spawn(a, x, 1.5, z);
    }

    /**
     * The button is held for 3 ticks. The returned z velocity tells an incoming arrow (below 0)
     * from a parried one (above 0).
     */
    static double parry(int button, AbstractArrow a) {
        pressMouse(button);
        ticks(3);
        releaseMouse(button);
        return a.getDeltaMovement().z;
    }

    static EntityRenderState draw(Entity e) {
        Minecraft mc = Minecraft.getInstance();
        // The render states returned by renderFrame are indexed in the same order as the client
        // level's entity list.
        return mc.renderFrame(1).get(mc.level.getAllEntities().indexOf(e));
    }

    static void hold(InteractionHand hand) { player().setItemInHand(hand, new ItemStack(Items.IRON_SWORD)); }

    /** The player's crossbow, enchanted, shoots the ammo along the player's look. */
    static Projectile fire(ResourceKey<Enchantment> e, int lvl, ItemStack ammo, float speed) {
        ItemStack bow = new ItemStack(Items.CROSSBOW);
        bow.enchant(level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(e), lvl);
        player().setItemInHand(InteractionHand.MAIN_HAND, bow);
        // One tick lets the server see the crossbow in the main hand before the shot.
        ticks(1);
        CrossbowItem.performShooting(level(), serverPlayer(), InteractionHand.MAIN_HAND, bow, ammo, speed);
        // The newest entity is taken as the last one in the list. With multishot this is just one
        // of the shots.
        return (Projectile) level().getAllEntities().get(level().getAllEntities().size() - 1);
    }

    static Projectile fire(ResourceKey<Enchantment> e, int lvl) { return fire(e, lvl, new ItemStack(Items.ARROW), 3.15f); }

    static Projectile rocket(int pierce) {
        ItemStack s = new ItemStack(Items.FIREWORK_ROCKET);
        s.set(DataComponents.FIREWORK_EXPLOSIONS, 1);
        return fire(Enchantments.PIERCING, pierce, s, 1.6f);
    }

    /**
     * Counts the blast sounds, one for each firework explosion.
     */
    static int blasts() { return Collections.frequency(level().sounds, SoundEvents.FIREWORK_ROCKET_BLAST); }

    @Test
    void parryTurnsArrowAlongLook() {
        start();
        hold(InteractionHand.MAIN_HAND);
        player().setYRot(-10);
        Zombie z = zombie(0, 0, 8);
        AbstractArrow a = shot(z, 0, 2.5, 1.5f);
        pressMouse(MOUSE_LEFT);
        ticks(1);
        Vec3 look = player().getViewVector(1), v = a.getDeltaMovement();
        assertEquals(look.x * 0.198, v.x, 1e-9);
        assertEquals(look.z * 0.198, v.z, 1e-9);
        // A parried arrow belongs to the player, cannot be picked up, plays the critical-hit sound
        // on the client, and can no longer hurt the player.
        assertSame(serverPlayer(), a.getOwner());
        assertEquals(AbstractArrow.Pickup.DISALLOWED, a.pickup);
        assertTrue(Minecraft.getInstance().level.sounds.contains(SoundEvents.PLAYER_ATTACK_CRIT));
        assertFalse(serverPlayer().hurtServer(level(), level().damageSources().arrow(a, z), 4));
    }

    @Test
    void parryRules() {
        start();
        hold(InteractionHand.MAIN_HAND);
        // Swords in both hands let a right-click parry with the offhand, which has its own
        // cooldown.
        hold(InteractionHand.OFF_HAND);
        Zombie z = zombie(0, 0, 8);
        AbstractArrow a = shot(z, 1.2, 2.5, .5f);
        assertTrue(parry(MOUSE_LEFT, a) < 0); // 26 degrees off the look
        a.discard();
        ticks(1);
        assertTrue(parry(MOUSE_LEFT, a = shot(z, 0, 2.5, .5f)) < 0); // cooldown
        a.discard();
        AbstractArrow p = shot(z, 0, 2.5, .5f);
        assertTrue(parry(MOUSE_RIGHT, p) > 0); // off-hand attack, own cooldown
        ticks(5);
        a = shot(z, 0, 2.5, .5f);
        AbstractArrow own = shot(serverPlayer(), 0, 2.5, .5f);
        // The already-parried arrow p is sent back at the player under the zombie's ownership to
        // show it cannot be parried twice.
        spawn(p, 0, 1.5, 2.5).setDeltaMovement(0, 0, -.5);
        p.setOwner(z);
        assertTrue(parry(MOUSE_LEFT, a) > 0);
        assertTrue(own.getDeltaMovement().z < 0 && p.getDeltaMovement().z < 0); // own, already parried
        ticks(1);
        ClientPlayNetworking.send(new WeaponParryPayload((a = shot(z, 0, 4, .1f)).getId())); // both hands' windows used
        ticks(1);
        assertTrue(a.getDeltaMovement().z < 0);
        // 14 ticks pass before the hands are emptied.
        ticks(14);
        player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD));
        player().setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        ClientPlayNetworking.send(new WeaponParryPayload((a = shot(z, 0, 4, .1f)).getId())); // no weapon
        ticks(1);
        assertTrue(a.getDeltaMovement().z < 0);
    }

    @Test
    void leadDrawsIncomingProjectileAheadButNotThroughWalls() {
        start();
        Zombie z = zombie(0, 0, 8);
        level().setSolid(0, 1, 4);
        // A solid block occupies z 4 to 5 between the zombie and the player.
        AbstractArrow a = shot(z, 0, 3, 3);
        assertEquals(0.5, draw(a).z, 1e-9); // 2.5 ahead
        // The drawing stops 0.1 short of the wall face.
        assertEquals(4.9, draw(shot(z, 0, 6, 3)).z, 1e-9); // wall face at z 5
        assertEquals(6, draw(shot(z, -2, 6, -3)).z, 1e-9); // flying away
        hold(InteractionHand.MAIN_HAND);
        pressMouse(MOUSE_LEFT);
        // A single client tick parries the arrow locally, so it is drawn at its real position.
        Minecraft.getInstance().tick();
        assertEquals(3, draw(a).z, 1e-9); // locally parried: where it is
    }

    @Test
    void piercingCrossbowArrowEchoesInsideAThickMobThenFliesOn() {
        start();
        Zombie z = zombie(0, 0, 0);
        // The player hovers 2.5 above the zombie looking straight down. First hit: ceil(3.15 * 2)
        // = 7, so 20 - 7 = 13. The echoes follow on later ticks at 0.8 and 0.6 of that.
        player().setPos(0, 2.5, 0);
        player().setXRot(90);
        Projectile a = fire(Enchantments.PIERCING, 2);
        ticks(4);
        assertEquals(13, z.getHealth()); // ceil(3.15 * 2)
        ticks(1);
        assertEquals(7, z.getHealth()); // ceil(3.15 * 2 * 0.8)
        ticks(5);
        assertEquals(3, z.getHealth()); // ceil(3.15 * 2 * 0.6)
        ticks(1);
        // After drilling through, the arrow keeps its full downward speed and stays in the level.
        assertEquals(-3.15, a.getDeltaMovement().y, 1e-6);
        assertFalse(a.isRemoved());
    }

    @Test
    void crossbowRules() {
        start();
        Zombie z = zombie(0, 0, 0), z2 = zombie(0, -10, 0);
        player().setPos(0, 2.5, 0);
        player().setXRot(90);
        Projectile a = fire(Enchantments.PIERCING, 1);
        ticks(20);
        // Both zombies lose 13: the first hit of 7 plus one echo of 6.
        assertEquals(7, z.getHealth()); // 2 echoes by depth, capped at 1
        assertEquals(7, z2.getHealth());
        assertTrue(a.isRemoved());

        start();
        zombie(0, 0, 0);
        z2 = zombie(0, -2.5, 0);
        player().setPos(0, 2.5, 0);
        player().setXRot(90);
        a = fire(Enchantments.PIERCING, 2);
        ticks(17);
        assertEquals(9, z2.getHealth()); // reached mid-drill: 1, then echoes at full speed
        assertEquals(-3.15, a.getDeltaMovement().y, 1e-6);

        start();
        z = zombie(0, 0, 5);
        z2 = zombie(0, 0, 15);
        // The mob attack takes z to 17. The arrow's 7 lands anyway and leaves 10.
        z.hurtServer(level(), level().damageSources().mobAttack(z2), 3);
        a = fire(Enchantments.PIERCING, 1);
        ticks(5);
        assertEquals(10, z.getHealth()); // hurt cooldown cleared
        assertTrue(a.isRemoved());

        start();
        // The zombie stands half a block off the center line. The test only requires that it takes
        // some damage.
        z = zombie(0.5, 0, 8);
        fire(Enchantments.MULTISHOT, 1);
        ticks(5);
        assertTrue(z.getHealth() < 20);
    }

    @Test
    void chainedRocketExplodesPierceLevelMoreTimesOnOneTarget() {
        start();
        Zombie z = zombie(0, 0, 5);
        Projectile r = rocket(2);
        ticks(20);
        // Piercing II gives three explosions on the same zombie.
        assertEquals(3, blasts());
        assertEquals(6.54, z.getHealth(), 0.01); // 20 - 5.12 - 5.58 - 2.76
        assertTrue(r.isRemoved());
    }

    @Test
    void rocketChainRules() {
        start();
        zombie(0, 0, 23.5); // hit at life 14: the last burst at life 38 needs the longer lifetime
        rocket(4);
        ticks(45);
        assertEquals(5, blasts());

        start();
        zombie(0, 0, 5);
        // A solid block just behind the zombie cuts the chain short at two blasts and removes the
        // rocket.
        level().setSolid(0, 1, 6);
        Projectile r = rocket(4);
        ticks(10);
        assertEquals(2, blasts());
        assertTrue(r.isRemoved());
    }

    @Test
    void switchesTurnFeaturesOff() {
        start();
        config().setEnableProjectileDeflection(false);
        hold(InteractionHand.MAIN_HAND);
        AbstractArrow a = shot(zombie(0, 0, 8), 0, 2.5, 1);
        // With deflection off, the arrow is drawn where it is, and a parry leaves it incoming.
        assertEquals(2.5, draw(a).z, 1e-9);
        assertTrue(parry(MOUSE_LEFT, a) < 0);

        start();
        config().setEnableCrossbowImprovements(false);
        Zombie z = zombie(0.5, 0, 8);
        fire(Enchantments.MULTISHOT, 1);
        ticks(5);
        // With the crossbow features off, the off-center zombie takes no damage, and a Piercing IV
        // rocket bursts only once.
        assertEquals(20, z.getHealth());
        z = zombie(0, 0, 5);
        rocket(4);
        ticks(20);
        assertEquals(1, blasts());
    }
}
