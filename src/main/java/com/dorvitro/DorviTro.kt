/*
 * Adds server-side combat moves: dodging, shield bashing, just guarding, crouch blocking, offhand
 * attacks and projectile parrying. Client packets for each move are handled by receivers that run
 * their work as server tasks and record per-player tick deadlines in the concurrent maps of this
 * object. The damage hook reads those deadlines to cancel incoming hits, while an end-of-tick hook
 * drives running bashes and ages out parried projectiles. A main-hand attack opens a short combo
 * window, and a following offhand hit uses it up to ignore the target's invulnerability frames.
 * onInitialize must run before any packet arrives, since it loads the config and registers all
 * five payload types and their handlers.
 */
package com.dorvitro

import com.dorvitro.config.DorviTroConfig
import com.dorvitro.network.BashPayload
import com.dorvitro.network.DodgePayload
import com.dorvitro.network.JustGuardPayload
import com.dorvitro.network.OffhandAttackPayload
import com.dorvitro.network.WeaponParryPayload
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.fabric.api.event.player.AttackEntityCallback
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
import net.minecraft.core.component.DataComponents
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.core.registries.Registries
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.tags.FluidTags
import net.minecraft.tags.ItemTags
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.effect.MobEffectUtil
import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.decoration.ArmorStand
import net.minecraft.world.entity.projectile.Projectile
import net.minecraft.world.entity.projectile.arrow.AbstractArrow
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.item.component.ItemAttributeModifiers
import net.minecraft.world.item.enchantment.EnchantmentHelper
import net.minecraft.world.item.enchantment.Enchantments
import net.minecraft.world.phys.Vec3

object DorviTro : ModInitializer {
    /**
     * Invincibility lengths in ticks for dodge type 0 (10), type 2 (8) and type 1 (4); an unknown
     * type gets the type 0 length.
     */
    private const val DODGE_SYNC_TICKS = 10L
    private const val DODGE_ROLL_TICKS = 8L
    private const val DODGE_BACK_TICKS = 4L
    /**
     * A bash grants 10 ticks of invincibility but keeps hitting for 12, so its last two hitting
     * ticks carry no dodge protection.
     */
    private const val BASH_SYNC_TICKS = 10L
    private const val BASH_ANIM_TICKS = 12L
    // The client's shortest dodge cooldown, its extra with a shield, and its parry window and cooldown
    private const val DODGE_COOLDOWN_TICKS = 12L
    private const val SHIELD_COOLDOWN_TICKS = 12L
    private const val PARRY_ACTIVE_TICKS = 3L
    private const val PARRY_COOLDOWN_TICKS = 14L

    /**
     * Tick until which the player ignores damage that has an entity behind it. Dodges and bashes
     * write it, and the damage hook removes it lazily once it has passed.
     */
    private val dodgeInvincibilityMap = ConcurrentHashMap<UUID, Long>()
    /**
     * Tick of a main-hand input. An entry no more than 2 ticks old makes the next offhand attack
     * packet be dropped, and that check removes it.
     */
    val mainHandConsumedMap = ConcurrentHashMap<UUID, Long>()
    /**
     * Last tick, inclusive, of the crouch just guard window opened by a JustGuard packet.
     */
    private val shiftJustGuardMap = ConcurrentHashMap<UUID, Int>()
    /**
     * Running bashes; the tick hook removes each one once its end tick passes or its player is
     * gone.
     */
    private val activeBashes = ConcurrentHashMap<UUID, BashState>()
    /**
     * Last tick, inclusive, in which an offhand hit counts as a combo after a main-hand attack.
     */
    private val canOffhandComboMap = ConcurrentHashMap<UUID, Long>()
    /**
     * Keyed by projectile UUID and holding the tick it was parried. It is not cleared on
     * disconnect; the tick hook drops entries after 200 ticks.
     */
    private val parriedArrowsMap = ConcurrentHashMap<UUID,Long>()
    /**
     * Tick before which no new dodge is accepted; bashes also read and extend it.
     */
    private val dodgeCooldownMap = ConcurrentHashMap<UUID, Long>()
    /**
     * The cooldown end of the last dodge that already carried a bash, so each cooldown allows only
     * one bash.
     */
    private val bashedDodgeMap = ConcurrentHashMap<UUID, Long>()
    /**
     * Two start ticks, one per hand, for the player's parry windows.
     */
    private val parryWindowsMap = ConcurrentHashMap<UUID, LongArray>()

    override fun onInitialize() {
        // The handlers below read DorviTroConfig.current each time they run, so the config has to
        // be loaded first.
        DorviTroConfig.load()

        // Network Registration
        PayloadTypeRegistry.serverboundPlay().register(DodgePayload.TYPE, DodgePayload.CODEC)
        PayloadTypeRegistry.serverboundPlay().register(BashPayload.TYPE, BashPayload.CODEC)
        PayloadTypeRegistry.serverboundPlay().register(OffhandAttackPayload.TYPE, OffhandAttackPayload.CODEC)
        PayloadTypeRegistry.serverboundPlay().register(JustGuardPayload.TYPE, JustGuardPayload.CODEC)
        PayloadTypeRegistry.serverboundPlay().register(WeaponParryPayload.TYPE, WeaponParryPayload.CODEC)

        // Cleanup on Disconnect
        ServerPlayConnectionEvents.DISCONNECT.register { handler, _ ->
            val uuid = handler.player.uuid
            // Every per-player map is cleared here; parriedArrowsMap is keyed by projectile and is
            // left to the tick hook's age-out.
            dodgeInvincibilityMap.remove(uuid)
            shiftJustGuardMap.remove(uuid)
            activeBashes.remove(uuid)
            canOffhandComboMap.remove(uuid)
            mainHandConsumedMap.remove(uuid)
            dodgeCooldownMap.remove(uuid)
            bashedDodgeMap.remove(uuid)
            parryWindowsMap.remove(uuid)
        }

        // Handle Dodging
        ServerPlayNetworking.registerGlobalReceiver(DodgePayload.TYPE) { payload, context ->
            val player = context.player() as ServerPlayer
            val server = player.level().server

            // The config check and all state changes happen inside the queued server task, so they
            // see the config as it is when the task runs.
            server.execute {
                if (!DorviTroConfig.current.enableDodging) return@execute

                val currentTick = server.tickCount.toLong()
                // Dodges come no faster than the client's cooldown allows, longer with a shield
                if (currentTick < (dodgeCooldownMap[player.uuid] ?: 0L)) return@execute
                // Example: a dodge at tick 100 while holding a shield blocks further dodges until
                // tick 124, or until 112 without one. The end is set before the dodge type is
                // read, so any accepted packet starts the cooldown.
                dodgeCooldownMap[player.uuid] = currentTick + DODGE_COOLDOWN_TICKS + if (holdsShield(player)) SHIELD_COOLDOWN_TICKS else 0L
                // A type 1 dodge at tick 100 protects through tick 104 and a type 2 dodge through
                // 108; type 0 and any unknown value get 10 ticks.
                val durationTicks = when (payload.dodgeType) {
                    0 -> DODGE_SYNC_TICKS
                    1 -> DODGE_BACK_TICKS
                    2 -> DODGE_ROLL_TICKS
                    else -> DODGE_SYNC_TICKS
                }
                dodgeInvincibilityMap[player.uuid] = currentTick + durationTicks
                // Outside water every dodge type costs 0.5 exhaustion. Under water,
                // applyUnderwaterDodgeCost still checks the air supply and water breathing itself.
                if (player.isEyeInFluid(FluidTags.WATER)) {
                    // Underwater only dodge type 0 costs food and air
                    if(payload.dodgeType == 0){
                        player.causeFoodExhaustion(0.5F)
                        applyUnderwaterDodgeCost(player)
                    }
                }
                else {
                    player.causeFoodExhaustion(0.5F)
                }
            }
        }

        // Handle Shield Bash
        ServerPlayNetworking.registerGlobalReceiver(BashPayload.TYPE) { payload, context ->
            val player = context.player() as ServerPlayer
            val server = player.level().server

            server.execute {
                // Bashing is gated only by its own setting, not by enableDodging, though it shares
                // the dodge cooldown.
                if (!DorviTroConfig.current.enableShieldBash) return@execute

                val currentTick = server.tickCount.toLong()
                // A bash needs a shield and comes once per dodge: it starts a dodge or follows one
                if (!holdsShield(player)) return@execute
                val cooldownEnd = dodgeCooldownMap[player.uuid] ?: 0L
                // With no dodge running, a bash starts its own 24-tick cooldown. During a running
                // dodge it is allowed only if that cooldown's end is not yet stored as bashed.
                // Example: a shield dodge at 100 ends at 124; a bash at 105 records 124, and a
                // second bash at 110 finds 124 and is refused.
                if (currentTick >= cooldownEnd) dodgeCooldownMap[player.uuid] = currentTick + DODGE_COOLDOWN_TICKS + SHIELD_COOLDOWN_TICKS
                else if (bashedDodgeMap[player.uuid] == cooldownEnd) return@execute
                // getValue cannot miss here: the else branch runs only when a stored end exceeds
                // the current tick, because a missing entry reads as 0.
                bashedDodgeMap[player.uuid] = dodgeCooldownMap.getValue(player.uuid)

                // Grant short invulnerability
                dodgeInvincibilityMap[player.uuid] = currentTick + BASH_SYNC_TICKS

                // Start continuous processing
                activeBashes[player.uuid] = BashState(currentTick + BASH_ANIM_TICKS)
                // Unlike a dodge, a bash always costs exhaustion and, when the player is
                // submerged, air.
                player.causeFoodExhaustion(0.5F)
                applyUnderwaterDodgeCost(player)
            }
        }

        // --- TRACK WEAPON USAGE FOR COMBOS ---
        AttackEntityCallback.EVENT.register { player, world, hand, entity, hitResult ->
            if (!world.isClientSide) {
                // Every path returns PASS, so the attack itself proceeds as normal; only main-hand
                // hits are recorded.
                val server = world.server ?: return@register InteractionResult.PASS
                if (hand == InteractionHand.MAIN_HAND) {
                    if (!DorviTroConfig.current.enableDualWielding) return@register InteractionResult.PASS

                    // Example: a main-hand hit at tick 200 lets an offhand hit up to and including
                    // tick 210 act as a combo.
                    canOffhandComboMap[player.uuid] = server.tickCount + 10L
                }

            }
            InteractionResult.PASS
        }

        // Handle Shift Right-Click Just Guarding
        ServerPlayNetworking.registerGlobalReceiver(JustGuardPayload.TYPE) { _, context ->
            val player = context.player() as ServerPlayer
            val server = player.level().server

            server.execute {
                // There is no config check here, because enableJustGuard is checked when damage
                // arrives. A packet at tick 50 keeps the window open through tick 60.
                val currentTick = server.tickCount
                // Grant 10 ticks (0.5 seconds) to get hit perfectly
                shiftJustGuardMap[player.uuid] = currentTick + 10
            }
        }

        // Handle offhand attacks
        ServerPlayNetworking.registerGlobalReceiver(OffhandAttackPayload.TYPE) { payload, context ->
            val player = context.player() as ServerPlayer
            val server = player.level().server
            server.execute {
                // Skip if the main hand consumed this input within the last 2 ticks
                val consumedTick = mainHandConsumedMap[player.uuid]
                // Example: with input consumed at tick 300, a packet processed at tick 302 is
                // dropped and clears the entry. One processed at 303 goes ahead and leaves the old
                // entry in place.
                if (consumedTick != null && server.tickCount - consumedTick <= 2L) {
                    mainHandConsumedMap.remove(player.uuid)
                    return@execute
                }

                // A player that cannot be cast to DualWieldingPlayer makes the packet do nothing,
                // not even a swing.
                val dualPlayer = player as? DualWieldingPlayer ?: return@execute

                val offHandStack = player.getItemInHand(InteractionHand.OFF_HAND)
                val target = player.level().getEntity(payload.entityId)
                // A target counts only when it exists in the player's level, is attackable, is not
                // the player and is under 6 blocks away (36 is 6 squared).
                if (target == null || target == player || !target.isAttackable || player.distanceToSqr(target) >= 36.0) {
                    // Missed: still reset the charge and swing
                    dualPlayer.resetOffhandAttackStrengthTicker()
                    player.swing(InteractionHand.OFF_HAND, true)
                    return@execute
                }

                // Damage and speed start from the player's base attribute values, so the main-hand
                // weapon and effects add nothing; the offhand stack's modifiers are added instead.
                val baseDamage = player.getAttributeBaseValue(Attributes.ATTACK_DAMAGE)
                val baseAttackSpeed = player.getAttributeBaseValue(Attributes.ATTACK_SPEED)
                var extraDamage = 0.0
                var extraAttackSpeed = 0.0

                val modifiers = offHandStack.getOrDefault(
                    DataComponents.ATTRIBUTE_MODIFIERS,
                    ItemAttributeModifiers.EMPTY
                )
                // Only modifiers whose slot group matches the main hand are read, so the offhand
                // item gives what it would give if held in the main hand. Their amounts are summed
                // directly, whatever their operation.
                modifiers.modifiers().forEach { entry ->
                    if (entry.slot().test(EquipmentSlot.MAINHAND)) {
                        if (entry.attribute() == Attributes.ATTACK_DAMAGE) {
                            extraDamage += entry.modifier().amount()
                        }
                        if (entry.attribute() == Attributes.ATTACK_SPEED) {
                            extraAttackSpeed += entry.modifier().amount()
                        }
                    }
                }

                val weaponBaseDamage = (baseDamage + extraDamage).toFloat()
                val finalAttackSpeed = (baseAttackSpeed + extraAttackSpeed).toFloat()

                val level = player.level()
                val damageSource = offHandStack.getDamageSource(player)

                // Mechanics mimicking the vanilla attack
                val baseDamageWithEnchants = EnchantmentHelper.modifyDamage(level, offHandStack, target, damageSource, weaponBaseDamage)

                // Charge ratio from the offhand attack strength ticker
                val ticksPerAttack = 20f / finalAttackSpeed
                // Example: a total speed of 1.6 gives 12.5 ticks per attack, and a ticker of 10
                // gives a scale of 0.8. A total speed of zero or below makes the tick count
                // infinite or negative, so the scale clamps to 0.
                val cooldownScale = (dualPlayer.offhandAttackStrengthTicker / ticksPerAttack).coerceIn(0f, 1f)

                // CRITICAL HIT CHECK
                val isCriticalHit = cooldownScale > 0.9f &&
                    player.fallDistance > 0.0 &&
                    !player.onGround() &&
                    !player.onClimbable() &&
                    !player.isInWater &&
                    !player.isPassenger &&
                    !player.isSprinting &&
                    target is LivingEntity
                var finalRawDamage = weaponBaseDamage
                if(isCriticalHit) finalRawDamage *= 1.5F
                // On a crit only the plain weapon damage is multiplied by 1.5; the enchantment
                // bonus is added without the multiplier.
                val magicCritDamage = baseDamageWithEnchants - weaponBaseDamage

                // MOTION DAMAGE RANGE (20% damage at no charge, 100% at full charge)
                val chargeMultiplier = 0.2f + cooldownScale * cooldownScale * 0.8f

                // Example: weapon damage 7, enchanted to 8.25, on a crit at full charge gives
                // (10.5 + 1.25) × 1.0 = 11.75 plus the item's own bonus. At a scale of 0.8 with no
                // crit, the same hit gives (7 + 1.25) × 0.712 = 5.874.
                val damageDealt = (finalRawDamage + magicCritDamage) * chargeMultiplier + offHandStack.item.getAttackDamageBonus(target, 0.0f, damageSource)

                // COMBO I-FRAME BYPASS
                val comboEndTick = canOffhandComboMap[player.uuid]
                // The combo is used up only when the target is living. Against other entities the
                // window stays open until it runs out.
                val isCombo = comboEndTick != null && (server.tickCount <= comboEndTick)


                if (target is LivingEntity && isCombo) {
                    target.invulnerableTime = 0 // Strips invincibility frames so damage registers

                    canOffhandComboMap.remove(player.uuid) // consume combo
                }
                // Hurt the entity on the server side
                val hurt = target.hurtServer(level, damageSource, damageDealt)

                // Everything below, including durability loss and sounds, runs only when the hurt
                // call succeeds. The charge reset at the end runs either way.
                if (hurt) {
                    if (target is LivingEntity) {
                        val hurtEnemy = offHandStack.hurtEnemy(target, player)
                        // postHurtEnemy runs only when hurtEnemy reports true.
                        if (hurtEnemy) offHandStack.postHurtEnemy(target, player)
                        // The value starts at 0, so only enchantments add knockback, and an
                        // unenchanted offhand weapon never knocks back here. The direction (sin
                        // yaw, −cos yaw) is the reverse of the player's look, which knockback
                        // turns into a push along the look.
                        val damageKnockback = EnchantmentHelper.modifyKnockback(level, offHandStack, target, damageSource, 0.0f)
                        if (damageKnockback > 0.0f) {
                            val yawRadians = player.yRot * (PI / 180.0)
                            target.knockback(
                                damageKnockback * 0.5, sin(yawRadians), -cos(yawRadians),
                                damageSource, damageDealt
                            )
                            // As in the vanilla attack, landing a knockback hit slows the attacker
                            // to 60% horizontal speed and ends sprinting.
                            player.deltaMovement = player.deltaMovement.multiply(0.6, 1.0, 0.6)
                            player.isSprinting = false
                        }
                    }

                    // SWEEP ATTACK / VISUALS
                    var isSweep = false
                    // Only swords sweep. With enableSneakSweep off, the vanilla rules apply:
                    // charged, no crit, not sprinting and on the ground. With it on, crouching at
                    // over 90% charge is enough, even in the air.
                    if (offHandStack.`is`(ItemTags.SWORDS)) {
                        if (!DorviTroConfig.current.enableSneakSweep) {
                            if (cooldownScale > 0.9f && !isCriticalHit && !player.isSprinting && player.onGround()) {
                                isSweep = true
                            }
                        }
                        else if (player.isCrouching && cooldownScale > 0.9f) {
                            isSweep = true
                        }
                    }

                    if (isSweep) {
                        player.level().playSound(
                            null,
                            player.x,
                            player.y,
                            player.z,
                            SoundEvents.PLAYER_ATTACK_SWEEP,
                            SoundSource.PLAYERS,
                            1.0f,
                            1.0f
                        )
                        // SWEEP THE AREA
                        // Multiplier is 2.0f when sneak sweep is enabled
                        val sweepMultiplier = if (DorviTroConfig.current.enableSneakSweep) 2.0f else 1.0f
                        // The sum is the multiplier plus ratio × weapon damage. With sneak sweep
                        // on, a ratio of 0.5 and weapon damage 7 give 2 + 3.5 = 5.5; with it off
                        // they give 4.5.
                        val sweepingDamage = sweepMultiplier + player.getAttributeValue(Attributes.SWEEPING_DAMAGE_RATIO)
                            .toFloat() * weaponBaseDamage
                        val sweepBox =
                            target.boundingBox.inflate( 1.0,  0.25, 1.0)
                        // Victims are living entities in the target's box widened by 1 block
                        // sideways and 0.25 up and down, and within 3 blocks of the player (9 is 3
                        // squared).
                        val nearbyEntities = level.getEntitiesOfClass(
                            LivingEntity::class.java,
                            sweepBox
                        )

                        // Same target filtering as the vanilla sweep attack
                        for (nearbyEntity in nearbyEntities) {
                            if (nearbyEntity != player && nearbyEntity != target && !player.isAlliedTo(nearbyEntity) && (nearbyEntity !is ArmorStand || !nearbyEntity.isMarker) && player.distanceToSqr(
                                    nearbyEntity
                                ) < 9.0
                            ) {
                                // A combo hit also clears each sweep victim's invulnerability
                                // frames.
                                if(isCombo) {
                                    nearbyEntity.invulnerableTime = 0
                                }
                                // Sweep damage is enchanted per victim and then scaled by the raw
                                // charge ratio, not by the squared charge multiplier used for the
                                // main hit.
                                val enchantedDamage = EnchantmentHelper.modifyDamage(
                                    level,
                                    offHandStack,
                                    nearbyEntity,
                                    damageSource,
                                    sweepingDamage
                                ) * cooldownScale

                                if (nearbyEntity.hurtServer(level, damageSource, enchantedDamage)) {
                                    val yawRadians = player.yRot * (PI / 180.0)
                                    nearbyEntity.knockback(
                                        0.4, sin(yawRadians), -cos(yawRadians),
                                        damageSource, enchantedDamage
                                    )
                                    EnchantmentHelper.doPostAttackEffects(level, nearbyEntity, damageSource)
                                }
                            }
                        }

                        // Visual arc
                        val yawRad = player.yRot * (PI / 180.0)
                        // The particle is placed one block in front of the player at half its
                        // height, along the horizontal look direction (−sin yaw, cos yaw).
                        val sx = -sin(yawRad)
                        val sz = cos(yawRad)
                        level.sendParticles(
                            ParticleTypes.SWEEP_ATTACK,
                            player.x + sx, player.getY(0.5), player.z + sz, 0, sx, 0.0, sz, 0.0
                        )
                    }

                    // APPLY ENCHANTMENTS & VFX
                    EnchantmentHelper.doPostAttackEffectsWithItemSource(level, target, damageSource, offHandStack)

                    if (isCriticalHit) player.crit(target)
                    if (magicCritDamage > 0.0f) player.magicCrit(target)

                    // The particle count is half the damage dealt, floored, with at least 1: 11.75
                    // damage gives 5.
                    level.sendParticles(
                        ParticleTypes.DAMAGE_INDICATOR,
                        target.x,
                        target.y + target.bbHeight * 0.5,
                        target.z,
                        (damageDealt * 0.5f).toInt().coerceAtLeast(1),
                        0.1,
                        0.0,
                        0.1,
                        0.2
                    )

                    // COOLDOWN RESET & SWING
                    player.swingTime = -1
                    // Clearing the current swing first lets the swing call below start a new
                    // offhand swing even while one is still playing.
                    player.swinging = false
                    player.swing(InteractionHand.OFF_HAND, true)

                    // ITEM DURABILITY DAMAGE
                    if (!offHandStack.isEmpty) {
                        // Each landed hit costs the offhand item 1 durability; misses and failed
                        // hurt calls cost none.
                        offHandStack.hurtAndBreak(1, player, InteractionHand.OFF_HAND)
                    }

                    // HIT SOUNDS
                    if (isCriticalHit) player.level().playSound(
                        null,
                        player.x,
                        player.y,
                        player.z,
                        SoundEvents.PLAYER_ATTACK_CRIT,
                        SoundSource.PLAYERS,
                        1.0f,
                        1.0f
                    )
                    else if (cooldownScale > 0.9f) player.level().playSound(
                        null,
                        player.x,
                        player.y,
                        player.z,
                        SoundEvents.PLAYER_ATTACK_STRONG,
                        SoundSource.PLAYERS,
                        1.0f,
                        1.0f
                    )
                    else player.level().playSound(
                        null,
                        player.x,
                        player.y,
                        player.z,
                        SoundEvents.PLAYER_ATTACK_WEAK,
                        SoundSource.PLAYERS,
                        1.0f,
                        1.0f
                    )

                }

                // The offhand charge is reset after every attempt that reaches the damage step,
                // landed or not, so the next offhand attack starts from an empty charge.
                dualPlayer.resetOffhandAttackStrengthTicker()
            }
        }

        ServerTickEvents.END_SERVER_TICK.register { server ->
            val currentTick = server.tickCount.toLong()

            // Process active continuous shield bashes
            val iterator = activeBashes.iterator()
            // Example: a bash started at tick 500 with end 512 is processed in every end-of-tick
            // pass through tick 512. It is removed at the first pass after that, or as soon as its
            // player is not found.
            while (iterator.hasNext()) {
                val entry = iterator.next()
                val playerUUID = entry.key
                val bashState = entry.value

                val player = server.playerList.getPlayer(playerUUID)
                if (player != null && currentTick <= bashState.endTime) {
                    processContinuousBash(player, bashState)
                } else {
                    iterator.remove() // Remove if player left server or the bash has ended
                }
            }
            // Example: a projectile parried at tick 1000 is forgotten at tick 1201. After that it
            // can hurt players again and be parried again.
            parriedArrowsMap.entries.removeIf{currentTick - it.value > 200L}
        }

        // Intercept Damage Events
        ServerLivingEntityEvents.ALLOW_DAMAGE.register { entity, source, amount ->
            val directEntity = source.directEntity
            // Returning false cancels the damage. Checks for players run in a fixed order: parried
            // projectile, dodge, just guard, crouch block, and the first that applies wins. This
            // hook always allows damage to non-players.
            if (entity is ServerPlayer) {
                // Any projectile still in the parried map does no damage to any player, including
                // the one who parried it.
                if (directEntity != null && parriedArrowsMap.containsKey(directEntity.uuid)) {
                    return@register false // Parried projectiles don't hurt players
                }
                // 1. Check Dodge Invincibility
                val invUntil = dodgeInvincibilityMap[entity.uuid]
                if (invUntil != null) {
                    if (entity.level().server.tickCount <= invUntil) {
                        // Only damage with a causing or direct entity is ignored. Damage with
                        // neither, such as fall damage, still lands during a dodge.
                        if (source.entity != null || source.directEntity != null) return@register false
                    } else {
                        // Expired entries are removed here, the next time the player takes damage.
                        dodgeInvincibilityMap.remove(entity.uuid)
                    }
                }

                // 2. Check Just Guard
                val shieldHand = when {
                    // The offhand shield is chosen when both hands hold one.
                    entity.offhandItem.item == Items.SHIELD -> InteractionHand.OFF_HAND
                    entity.mainHandItem.item == Items.SHIELD -> InteractionHand.MAIN_HAND
                    else -> null
                }

                // Drop an expired shift just guard window
                val shiftJgUntil = shiftJustGuardMap[entity.uuid]
                // This removes only the stored entry. The local copy still holds the old tick, and
                // the tick check inside isJustGuard keeps it from counting.
                if (shiftJgUntil != null && entity.level().server.tickCount > shiftJgUntil) {
                    shiftJustGuardMap.remove(entity.uuid)
                }
                // Swinging rules out crouch blocking below but does not affect just guard.
                val isAttacking = entity.swinging

                // Two cases qualify: the shield raised by normal use for at most 10 ticks, or
                // crouching with a shield in either hand inside the packet's window. Both also
                // need enableJustGuard.
                val isJustGuard = DorviTroConfig.current.enableJustGuard && (
                    (entity.isUsingItem && entity.useItem.item == Items.SHIELD && entity.ticksUsingItem <= 10) || (entity.isCrouching && shieldHand != null && shiftJgUntil != null && (entity.level().server.tickCount <= shiftJgUntil)))

                if (isJustGuard) {
                    // The causing entity's position is used when the source has no position. With
                    // neither, no just guard happens and the checks below continue.
                    var damagePos = source.sourcePosition
                    if (damagePos == null) damagePos = source.entity?.position()

                    if (damagePos != null) {
                        // 1. Check Line of Sight (Facing Check)
                        val toDamage = damagePos.subtract(entity.position())
                        // Both vectors are flattened before the dot product, so height is ignored,
                        // and dot > 0 means the hit comes from the front half-circle. Example: a
                        // source straight to the side gives 0 and is not guarded.
                        val vecToDamage = Vec3(toDamage.x, 0.0, toDamage.z).normalize()
                        val lookVec = entity.getViewVector(1.0f).let { Vec3(it.x, 0.0, it.z).normalize() }

                        val dot = vecToDamage.dot(lookVec)
                        if (dot > 0.0) {
                            // Only hits where the causing entity is also the direct one push the
                            // attacker, so a shooter whose arrow was guarded is not moved. The
                            // vector from attacker to player is passed, and knockback turns it
                            // into a push away from the player.
                            val knockAttacker = source.entity
                            // 2. Knockback the attacking entity
                            if (knockAttacker is LivingEntity && knockAttacker == directEntity) {
                                // Knockback (e.g. 0.6 strength)
                                knockAttacker.knockback(
                                    0.6,
                                    entity.x - knockAttacker.x,
                                    entity.z - knockAttacker.z,
                                    entity.damageSources().playerAttack(entity),
                                    0f
                                )
                            }

                            // 3. Play clang sound and cancel the damage
                            entity.level().playSound(
                                null,
                                entity.x,
                                entity.y,
                                entity.z,
                                SoundEvents.ANVIL_PLACE,  // High pitched "Clang"
                                SoundSource.PLAYERS,
                                0.8f,
                                2.0f
                            )
                            return@register false // Blocks damage!
                        }
                    }
                }


                // 3. Enable Crouch-To-Block
                if (DorviTroConfig.current.enableCrouchToBlock && entity.isCrouching && shieldHand != null && !isAttacking && !(entity.isUsingItem && entity.useItem.item != Items.SHIELD)) {
                    // Check if facing correctly
                    var damagePos = source.sourcePosition
                    if (damagePos == null) damagePos = source.entity?.position()

                    // Crouch blocking needs a shield in either hand, no swing in progress and no
                    // non-shield item in use. It uses the same front half-circle test as just
                    // guard, but costs durability instead of knocking back.
                    if (damagePos != null) {
                        val toDamage = damagePos.subtract(entity.position())
                        val vecToDamage = Vec3(toDamage.x, 0.0, toDamage.z).normalize()
                        val lookVec = entity.getViewVector(1.0f).let { Vec3(it.x, 0.0, it.z).normalize() }

                        val dot = vecToDamage.dot(lookVec)

                        // If facing direction is directly in front instead of from the side or back
                        if (dot > 0.0) {
                            // Play standard shield block sound
                            entity.level().playSound(
                                null, entity.x, entity.y, entity.z,
                                SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 1.0f, 0.8f + entity.random.nextFloat() * 0.4f
                            )

                            // Damage the shield durability based on how much damage it would have taken!
                            val shieldItem = entity.getItemInHand(shieldHand)
                            // Durability loss is the incoming damage rounded, with at least 1: 4.6
                            // damage costs 5 and 0.3 costs 1. The shield comes from the hand found
                            // above, the offhand when both hold one.
                            shieldItem.hurtAndBreak(amount.roundToInt().coerceAtLeast(1), entity, shieldHand)

                            // Cancel the damage!
                            return@register false
                        }
                    }
                }
            }
            true
        }

        // Weapon parry: deflect projectiles
        ServerPlayNetworking.registerGlobalReceiver(WeaponParryPayload.TYPE) { payload, context ->
            val player = context.player()

            val server = player.level().server
            server.execute{
                if(!DorviTroConfig.current.enableProjectileDeflection) return@execute
                val serverWorld = player.level()
                // Find the targeted projectile
                val projectile = serverWorld.getEntity(payload.entityId) as? Projectile ?: return@execute

                // Ignore own projectiles and already parried ones
                if (projectile.owner == player) return@execute
                // A projectile cannot be parried while it is in the parried map, which is for
                // about 200 ticks.
                if(parriedArrowsMap.containsKey(projectile.uuid)) return@execute

                // Range check
                if (player.distanceToSqr(projectile) > 6.0 * 6.0) return@execute

                // A weapon, or both hands empty, as on the client; each hand's window opens at most every 14 ticks
                val isWeapon = { stack: ItemStack -> stack.`is`(ItemTags.SWORDS) || stack.`is`(ItemTags.AXES) || stack.`is`(ItemTags.PICKAXES) || stack.`is`(ItemTags.WEAPON_ENCHANTABLE) }
                // The item check runs on the server and does not depend on which hand's window is
                // used below.
                if (!isWeapon(player.mainHandItem) && !isWeapon(player.offhandItem) && !(player.mainHandItem.isEmpty && player.offhandItem.isEmpty)) return@execute
                val currentTick = server.tickCount.toLong()
                // Both start ticks begin at −14, so both hands are free from tick 0.
                val windows = parryWindowsMap.getOrPut(player.uuid) { longArrayOf(-PARRY_COOLDOWN_TICKS, -PARRY_COOLDOWN_TICKS) }
                // Inside an open window (started less than 3 ticks ago), any number of projectiles
                // can be parried without using a hand. Otherwise the first hand idle for 14 ticks
                // opens a new window. Example: parries at 100 (hand 0), 101 (same window), 105
                // (hand 1), 110 (refused), 114 (hand 0 again).
                if (windows.none { currentTick - it < PARRY_ACTIVE_TICKS }) {
                    val freeHand = windows.indexOfFirst { currentTick - it >= PARRY_COOLDOWN_TICKS }
                    if (freeHand < 0) return@execute
                    windows[freeHand] = currentTick
                }

                val speed = 0.2
                // The projectile is sent along the player's look at 0.2 blocks per tick, whatever
                // its former speed.
                val newDeltaMovement = player.getViewVector(1.0f).scale(speed)

                projectile.deltaMovement = newDeltaMovement
                projectile.needsSync = true // Force client sync for smooth visual alignment

                // From now on, the owner check above also refuses this projectile for this player.
                projectile.owner = player // Player becomes the owner

                if (projectile is AbstractArrow) {
                    // Arrows parried this way cannot be picked up.
                    projectile.pickup = AbstractArrow.Pickup.DISALLOWED
                }
                // Recording the tick makes the damage hook cancel this projectile's hits on
                // players until the tick hook ages the entry out.
                parriedArrowsMap[projectile.uuid] = server.tickCount.toLong()

                serverWorld.playSound(player, projectile.x, projectile.y, projectile.z, SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 1f, 1.5f)
            }
        }
    }

    /**
     * Called in each end-of-tick pass while the bash lasts. Each living entity is hit at most once
     * per bash, because the UUIDs of landed hits are kept in the bash state.
     */
    private fun processContinuousBash(player: ServerPlayer, bashState: BashState) {
        val level = player.level()
        // Candidates come from a box 4 blocks larger on every side, excluding the player; the real
        // reach tests follow.
        val reachBox = player.boundingBox.inflate(4.0)

        val entities = level.getEntities(player, reachBox) { it is LivingEntity }
        val lookVec = player.getViewVector(1.0f)
        val rightVec = lookVec.cross(Vec3(0.0, 1.0, 0.0)).normalize()

        var hitAnyNewEnemy = false

        for (entity in entities) {
            val target = entity as LivingEntity
            if (!bashState.hitEntities.contains(target.uuid)) {

                val toTarget = target.position().subtract(player.position())
                val distance = toTarget.length()
                // Both positions are feet positions, so distance and angle are measured between
                // them, with pitch included through the look vector.
                val dotProduct = toTarget.normalize().dot(lookVec)

                // Hit if they are literally stuck in hitbox, OR directly in front of face
                val isPointBlank = player.boundingBox.inflate(0.5).intersects(target.boundingBox)
                // Front means within 2.5 blocks with a dot above 0.6, a cone of about 53 degrees
                // around the look. Point blank means the boxes touch after the player's box is
                // widened by 0.5.
                val isFront = distance <= 2.5 && dotProduct > 0.6

                if (isPointBlank || isFront) {
                    // Damage target
                    val damageHit = target.hurtServer(level, player.damageSources().playerAttack(player), 2f)

                    if (damageHit) {
                        bashState.hitEntities.add(target.uuid)

                        hitAnyNewEnemy = true

                        // Determine which side of the player the target is on
                        val sideDot = toTarget.normalize().dot(rightVec)
                        val knockbackStrength = 0.8


                        // Push the target sideways, away from the bash
                        if (sideDot > 0) {
                            target.knockback(
                                knockbackStrength,
                                -rightVec.x - (lookVec.x * 0.5),
                                -rightVec.z - (lookVec.z * 0.5),
                                player.damageSources().playerAttack(player), 2f)
                        } else {
                            target.knockback(
                                knockbackStrength,
                                rightVec.x - (lookVec.x * 0.5),
                                rightVec.z - (lookVec.z * 0.5),
                                player.damageSources().playerAttack(player), 2f)
                        }

                        // damage shield durability
                        val shieldHand = when {
                            // Here the main-hand shield is chosen first, the reverse of the damage
                            // hook. Each landed hit costs it 2 durability.
                            player.mainHandItem.item == Items.SHIELD -> InteractionHand.MAIN_HAND
                            player.offhandItem.item == Items.SHIELD -> InteractionHand.OFF_HAND
                            else -> null
                        }
                        if (shieldHand != null) {
                            val shieldItem = player.getItemInHand(shieldHand)
                            shieldItem.hurtAndBreak(2, player, shieldHand)
                        }
                    }
                }
            }
        }
        // Play bash impact sound
        if (hitAnyNewEnemy) {
            // One sound per tick, however many entities were hit.
            level.playSound(
                null, player.x, player.y, player.z,
                SoundEvents.ZOMBIE_ATTACK_IRON_DOOR, SoundSource.PLAYERS, 1.2f, 1.2f
            )
        }
    }

    /**
     * True when either hand holds the plain shield item; no other item matches.
     */
    private fun holdsShield(player: ServerPlayer) =
        player.offhandItem.item == Items.SHIELD || player.mainHandItem.item == Items.SHIELD

    private fun applyUnderwaterDodgeCost(player: ServerPlayer) {
        // No cost unless the eyes are under water and the player lacks water breathing.
        if (!player.isEyeInFluid(FluidTags.WATER)) return
        if (MobEffectUtil.hasWaterBreathing(player)) return

        val registry = player.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
        val respirationHolder = registry.getOrThrow(Enchantments.RESPIRATION)

        val respirationLevel = EnchantmentHelper.getEnchantmentLevel(respirationHolder, player)
        // Integer division: Respiration levels 0 to 3 cost 30, 15, 10 and 7 air.
        val airCost = 30 / (respirationLevel + 1)
        val newAir = player.airSupply - airCost

        // If the cost would push air below zero, air stops at 0 and the player takes 2 drowning
        // damage instead. Example: 20 air and a cost of 30.
        if (newAir < 0) {
            player.airSupply = 0
            val level = player.level()
            player.hurtServer(level, player.damageSources().drown(), 2F)
        } else player.airSupply = newAir
    }
}
