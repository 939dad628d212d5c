package com.dorvitro.client

import com.dorvitro.DualWieldingPlayer
import com.dorvitro.config.DorviTroConfig
import com.dorvitro.network.BashPayload
import com.dorvitro.network.DodgePayload
import com.dorvitro.network.JustGuardPayload
import com.dorvitro.network.OffhandAttackPayload
import com.dorvitro.network.WeaponParryPayload
import com.mojang.blaze3d.platform.InputConstants
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.event.player.UseBlockCallback
import net.fabricmc.fabric.api.event.player.UseEntityCallback
import net.fabricmc.fabric.api.event.player.UseItemCallback
import net.minecraft.client.KeyMapping
import net.minecraft.client.Minecraft
import net.minecraft.client.player.LocalPlayer
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.core.registries.Registries
import net.minecraft.resources.Identifier
import net.minecraft.sounds.SoundEvents
import net.minecraft.sounds.SoundSource
import net.minecraft.tags.ItemTags
import net.minecraft.tags.TagKey
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.entity.NeutralMob
import net.minecraft.world.entity.TamableAnimal
import net.minecraft.world.entity.ai.attributes.AttributeModifier
import net.minecraft.world.entity.ai.attributes.Attributes
import net.minecraft.world.entity.player.Player
import net.minecraft.world.entity.projectile.Projectile
import net.minecraft.world.item.ItemUseAnimation
import net.minecraft.world.item.Items
import net.minecraft.world.level.Level
import net.minecraft.world.phys.EntityHitResult
import net.minecraft.world.phys.HitResult
import net.minecraft.world.phys.Vec3
import org.lwjgl.glfw.GLFW

object DorviTroClient : ClientModInitializer {

    lateinit var dodgeKey: KeyMapping

    val JUMP_SUPPRESSOR_ID: Identifier = Identifier.fromNamespaceAndPath("dorvitro", "dodge_recovery")

    // Movement Tracking
    var dodgeCooldown: Int = 0
    var airborneTicks: Int = 0

    // State for the sequence: DASH -> (Land) -> RECOVERY
    var dodgeTimeCounter: Int = Int.MAX_VALUE
    val DASH_TIME = 12

    val AIR_DODGE_RECOVERY = 6 // Extra recovery for mid-air dodges (starts after landing)
    var currentRecoveryDuration: Int = 0
    var isWaitingForLanding: Boolean = false
    var remainingRecoveryTicks: Int = 0

    // Allows only one shield bash per dodge
    var hasBashedThisDodge = false

    // Edge detection for the Just Guard key
    var wasShiftDown: Boolean = false

    // Offhand Logic
    var wasUseKeyDownForOffhand = false

    // Parrying (deflecting projectiles)
    var wasAttackKeyDown: Boolean = false
    var mainHandParryActiveFrames: Int = 0
    var offHandParryActiveFrames: Int = 0
    val locallyParriedArrows = mutableSetOf<Int>()

    var mainHandParryCooldown: Int = 0
    var offHandParryCooldown: Int = 0

    // Used to detect a change of the local player object and reset state
    var lastKnownPlayer: LocalPlayer? = null

    // Reset function to clear all buffered states
    fun resetAllState() {
        dodgeCooldown = 0
        airborneTicks = 0
        dodgeTimeCounter = Int.MAX_VALUE
        isWaitingForLanding = false
        remainingRecoveryTicks = 0
        hasBashedThisDodge = false
        wasShiftDown = false
        wasUseKeyDownForOffhand = false
        wasAttackKeyDown = false
        mainHandParryActiveFrames = 0
        offHandParryActiveFrames = 0
        locallyParriedArrows.clear()
        mainHandParryCooldown = 0
        offHandParryCooldown = 0
    }

    override fun onInitializeClient() {

        // Reset local state on disconnect
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            resetAllState()
        }

        UseItemCallback.EVENT.register { player, world, hand ->
            handleOffhandInteraction(player, world, hand)
        }

        // Offhand clicks on blocks
        UseBlockCallback.EVENT.register { player, world, hand, _ -> handleOffhandInteraction(player, world, hand) }

        // Offhand clicks on entities
        UseEntityCallback.EVENT.register { player, world, hand, _, _ -> handleOffhandInteraction(player, world, hand) }

        // Key category and dodge key registration
        val DORVITRO_CATEGORY = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("dorvitro", "keys"))
        dodgeKey = KeyMappingHelper.registerKeyMapping(
            KeyMapping(
                "key.dorvitro.dodge", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, DORVITRO_CATEGORY))

        ClientTickEvents.END_CLIENT_TICK.register { client ->
            val player = client.player ?: return@register

            // If the player object changes
            // (for example, leaving a world and joining another without restarting the game), reset all states.
            if (lastKnownPlayer != player) {
                resetAllState()
                lastKnownPlayer = player
            }

            // --- 1. TRACK LANDING ---
            if (player.onGround() || player.isInWater()) {
                airborneTicks = 0
                // Recovery for an airborne dash is started here on the first grounded or wet tick,
                // using the duration saved when the dodge began.
                if (isWaitingForLanding) {
                    remainingRecoveryTicks = currentRecoveryDuration
                    isWaitingForLanding = false
                }
            } else {
                airborneTicks++
            }

            // Tick down dodge cooldown
            if (dodgeCooldown > 0) dodgeCooldown--

            // --- 2. BASH INPUT (SHIELD) ---
            // Prioritize Shield from OffHand, then Shield from MainHand.
            val shieldHand = when {
                player.offhandItem.item == Items.SHIELD -> InteractionHand.OFF_HAND
                player.mainHandItem.item == Items.SHIELD -> InteractionHand.MAIN_HAND
                else -> null
            }

            val isShiftDown = client.options.keyShift.isDown
            val isUsingRightClick = client.options.keyUse.isDown
            val isHoldingShield = shieldHand != null

            // Offhand attack on right-click
            if (isUsingRightClick) {
                if (!wasUseKeyDownForOffhand) {

                    // On a new right-click, check whether a block or entity is targeted
                    val isHoveringBlockOrEntity = client.hitResult != null &&
                        client.hitResult?.type != HitResult.Type.MISS

                    if (!isHoveringBlockOrEntity) {
                        // And if you attack the air, try to hit with OffHand
                        tryOffhandAttack(player)
                    }
                    // The press is used up either way, so aiming away mid-hold does not attack
                    wasUseKeyDownForOffhand = true
                }
            }
            if (!isUsingRightClick) wasUseKeyDownForOffhand = false

            // JUST GUARD
            if (isShiftDown && !wasShiftDown) {
                // Send a Just Guard request when a shield is held
                if (isHoldingShield && DorviTroConfig.current.enableJustGuard) {
                    ClientPlayNetworking.send(JustGuardPayload.INSTANCE)
                }
            }
            wasShiftDown = isShiftDown

            // PARRY INPUT
            val isAttackKeyDown = client.options.keyAttack.isDown
            // The parry opens only on the tick the attack key goes down, not while it is held.
            if (isAttackKeyDown && !wasAttackKeyDown) {
                val mainStack = player.mainHandItem
                val isWeapon = mainStack.`is`(ItemTags.SWORDS) || mainStack.`is`(ItemTags.AXES) || mainStack.`is`(
                    ItemTags.PICKAXES)

                if (isWeapon) {
                    if (mainHandParryCooldown == 0) {
                        // Open the parry window
                        mainHandParryActiveFrames = 3
                        // Clearing the set lets projectiles that were parried in an earlier window
                        // be parried again.
                        locallyParriedArrows.clear()
                        mainHandParryCooldown = 14 // Parry Cooldown
                    }
                }
            }
            wasAttackKeyDown = isAttackKeyDown

            // While a parry window is active
            if (mainHandParryActiveFrames > 0 || offHandParryActiveFrames > 0) {
                // Check for projectiles to deflect
                tryParryProjectileLocally(player)
                if (mainHandParryActiveFrames > 0) mainHandParryActiveFrames--
                if (offHandParryActiveFrames > 0) offHandParryActiveFrames--
            }

            if (mainHandParryCooldown > 0) mainHandParryCooldown--
            if (offHandParryCooldown > 0) offHandParryCooldown--

            // --- 3. DASH WINDOW ---
            if (dodgeTimeCounter < DASH_TIME) {
                dodgeTimeCounter++

                // --- 4. SHIELD BASH DURING THE DASH ---
                if (!hasBashedThisDodge && isHoldingShield && (isUsingRightClick || isShiftDown)) {
                    if (DorviTroConfig.current.enableShieldBash) {
                        hasBashedThisDodge = true
                        ClientPlayNetworking.send(BashPayload.INSTANCE)
                    }
                }

                // Lock in recovery time exactly when dash finishes
                if (dodgeTimeCounter == DASH_TIME) {
                    if (!player.onGround() && !player.isInWater()) {
                        // If in air, wait for landing to start recovery
                        isWaitingForLanding = true
                    } else {
                        // If on ground, start recovery immediately
                        remainingRecoveryTicks = currentRecoveryDuration
                    }
                }
            }

            // --- TOTAL JUMP CANCELLATION LOGIC ---
            val jumpAttr = player.getAttribute(Attributes.JUMP_STRENGTH)

            if (remainingRecoveryTicks > 0) {
                remainingRecoveryTicks--

                // Only apply drag if on solid ground or submerged in water
                if (player.onGround() || player.isInWater()) {
                    val currentVel = player.deltaMovement
                    if (player.isInWater()) {
                        player.setDeltaMovement(Vec3(currentVel.x * 0.6, currentVel.y, currentVel.z * 0.6))
                    } else {
                        // On land, apply a backwards force to counter remaining sliding momentum
                        player.setDeltaMovement(Vec3(currentVel.x * -0.3, currentVel.y, currentVel.z * -0.3))
                        player.isSprinting = false
                    }

                    if (jumpAttr != null && !jumpAttr.hasModifier(JUMP_SUPPRESSOR_ID)) {
                        // Adding minus the base value to JUMP_STRENGTH brings the jump to zero for
                        // as long as the modifier stays; it is transient, so it is not saved, and
                        // hasModifier keeps it from being added again each tick.
                        jumpAttr.addOrUpdateTransientModifier(
                            AttributeModifier(
                                JUMP_SUPPRESSOR_ID, -jumpAttr.baseValue, AttributeModifier.Operation.ADD_VALUE))
                    }
                }
            } else {
                // Clean up when recovery ends
                if (jumpAttr != null && jumpAttr.hasModifier(JUMP_SUPPRESSOR_ID)) {
                    jumpAttr.removeModifier(JUMP_SUPPRESSOR_ID)
                }
            }

            // --- 5. INPUT TO EXECUTE DASH ---
            while (dodgeKey.consumeClick()) {
                if (!DorviTroConfig.current.enableDodging) continue

                if (dodgeCooldown > 0 || player.isFallFlying || player.isPassenger || player.isInLava)
                    continue

                // Currently pressed movement keys
                var pressForward = 0f
                var pressStrafe = 0f
                if (player.input.keyPresses.forward()) pressForward += 1f
                if (player.input.keyPresses.backward()) pressForward -= 1f
                if (player.input.keyPresses.left()) pressStrafe += 1f
                if (player.input.keyPresses.right()) pressStrafe -= 1f

                // --- DODGE VARIATION LOGIC ---
                var dodgeType = 0
                var forcePower = 0.0
                var verticalLift = 0.0
                var scaledRecovery = 0
                var scaledCooldown = 0

                // Forward plus backward, or left plus right, cancel to zero and count as no
                // direction keys.
                val noDirectionKeys = !(pressForward != 0f || pressStrafe != 0f)
                if (noDirectionKeys) pressForward = 1f // No direction pressed: dodge forward

                // Pick the dodge type from the direction
                if (pressForward < 0) {
                    // Backward Dash
                    dodgeType = 2
                    forcePower = 0.4 * DorviTroConfig.current.backwardDashVelocityMultiplier
                    verticalLift = 0.35
                    scaledRecovery = 5
                    scaledCooldown = 12
                } else if (pressStrafe != 0f && pressForward == 0f) {
                    // Side dash
                    dodgeType = 1
                    forcePower = 0.6 * DorviTroConfig.current.sidewaysDashVelocityMultiplier
                    verticalLift = 0.25
                    scaledRecovery = 5
                    scaledCooldown = 12
                } else {
                    // Forward Dash
                    dodgeType = 0
                    forcePower = 1.0 * DorviTroConfig.current.forwardDashVelocityMultiplier
                    verticalLift = 0.46
                    scaledRecovery = 8
                    scaledCooldown = 18
                }

                // A dodge without direction keys uses its own recovery and cooldown
                if (noDirectionKeys) {
                    scaledRecovery = 6
                    scaledCooldown = 14
                }

                // Scales Recovery and Cooldown when using Shield
                if (isHoldingShield) {
                    scaledRecovery += 6
                    scaledCooldown += 12
                }

                // Normalize the input direction
                val mag = sqrt(pressForward * pressForward + pressStrafe * pressStrafe)
                // mag is never zero here: with no direction keys pressForward was set to 1, so
                // dividing normalizes without risk; e.g. forward+left gives 1/√2 ≈ 0.707 on each
                // axis.
                pressForward /= mag
                pressStrafe /= mag

                if (player.isInWater) {
                    // === WATER DASH ===
                    val pitch = Math.toRadians(player.xRot.toDouble())
                    val yaw = Math.toRadians(player.yRot.toDouble())

                    // Unit look vector from yaw and pitch, so a water dash follows where the
                    // player is facing, including up and down.
                    val fwdX = -sin(yaw) * cos(pitch)
                    val fwdY = -sin(pitch)
                    val fwdZ = cos(yaw) * cos(pitch)

                    val rightX = cos(yaw)
                    val rightZ = sin(yaw)
                    // 3D WATER VECTOR
                    val finalX = (pressForward * fwdX) + (pressStrafe * rightX)
                    // Strafing has no vertical part; only the forward component follows pitch.
                    val finalY = pressForward * fwdY
                    val finalZ = (pressForward * fwdZ) + (pressStrafe * rightZ)

                    // Handles forces based on shield
                    var finalForce = 0.7
                    if (isHoldingShield) {
                        finalForce = 0.64
                        scaledCooldown += 2
                    }

                    // Forward water dash sets the player sprinting
                    if (dodgeType == 0) player.isSprinting = true

                    // Water Velocity
                    val waterMove = Vec3(finalX, finalY, finalZ).normalize().scale(finalForce * forcePower)
                    player.setDeltaMovement(
                        Vec3(
                            waterMove.x, player.deltaMovement.y + waterMove.y, waterMove.z))

                    // Recovery duration for the water dash
                    currentRecoveryDuration = scaledRecovery
                    // A water dash never waits for a landing; its recovery begins when the dash
                    // window ends.
                    isWaitingForLanding = false
                } else {
                    // === LAND & AIR DASH ===
                    val yaw = Math.toRadians(player.yRot.toDouble())
                    // 2D Transformation
                    val finalX = (pressStrafe * cos(yaw)) - (pressForward * sin(yaw))
                    val finalZ = (pressForward * cos(yaw)) + (pressStrafe * sin(yaw))
                    val move = Vec3(finalX, 0.0, finalZ).normalize().scale(1.2 * forcePower)

                    // Determine if it's a ground dodge or air dodge (up to 2 airborne ticks still count as ground)
                    val isGroundDodge = player.onGround() || airborneTicks <= 2

                    if (isGroundDodge) {

                        val currentVy = player.deltaMovement.y
                        // No extra lift when already airborne and rising
                        val finalYForce =
                            if (!player.onGround() && currentVy > 0.0) {
                                0.0
                            } else {
                                verticalLift
                            }

                        // === DODGE ON GROUND or <= 2 AIR TICKS ===
                        player.setDeltaMovement(
                            player.deltaMovement.add(Vec3(move.x, finalYForce, move.z)))
                        currentRecoveryDuration = scaledRecovery
                    } else {
                        // === DASH IN MID AIR ===
                        player.setDeltaMovement(Vec3(move.x, player.deltaMovement.y, move.z))
                        // Mid-air recovery is longer by AIR_DODGE_RECOVERY and only starts after
                        // landing, e.g. forward 8 + 6 = 14 ticks, or 26 with a shield.
                        currentRecoveryDuration = scaledRecovery + AIR_DODGE_RECOVERY
                    }
                }

                dodgeCooldown = scaledCooldown
                dodgeTimeCounter = 0
                hasBashedThisDodge = false

                // A new dodge discards any recovery or pending landing from the previous dodge, so
                // a chain of dodges is limited only by dodgeCooldown.
                remainingRecoveryTicks = 0 // Erase previous recovering state (if any)
                isWaitingForLanding = false

                // Remove any leftover jump suppression
                if (jumpAttr != null && jumpAttr.hasModifier(JUMP_SUPPRESSOR_ID))
                    jumpAttr.removeModifier(JUMP_SUPPRESSOR_ID)

                // When a shield bash starts with the dodge, only BashPayload is sent, not
                // DodgePayload, and hasBashedThisDodge blocks a second bash during the dash.
                if (isHoldingShield && (isUsingRightClick || isShiftDown)) {

                    // --- INSTANT DODGE & SHIELD BASH ---
                    hasBashedThisDodge = true
                    ClientPlayNetworking.send(BashPayload.INSTANCE)
                } else {
                    // Notify the server of the dodge
                    ClientPlayNetworking.send(DodgePayload(dodgeType))
                }
            }
        }
    }

    private fun handleOffhandInteraction(player: Player, world: Level, hand: InteractionHand): InteractionResult {
        return if (world.isClientSide && hand == InteractionHand.OFF_HAND) {
            // Only the offhand on the client side is handled here; SUCCESS stops the normal use
            // when the offhand attack went through.
            if (tryOffhandAttack(player)) InteractionResult.SUCCESS else InteractionResult.PASS
        } else {
            InteractionResult.PASS
        }
    }

    private fun tryParryProjectileLocally(player: Player) {
        if (!DorviTroConfig.current.enableProjectileDeflection) return

        val level = player.level()
        val area = player.boundingBox.inflate(3.0) // Take 3 block radius

        val projectiles = level.getEntitiesOfClass(Projectile::class.java, area) { it.isAlive }

        for (projectile in projectiles) {
            // Prevent Self-Parry When Projectile Is Own
            if (projectile.owner == player) continue

            // Skip already parried or slow projectiles
            if (projectile.id in locallyParriedArrows || projectile.deltaMovement.lengthSqr() < 0.1) continue

            // Remove Y axis (height)
            val vecToProjRaw = projectile.position().subtract(player.position())
            // If the projectile is straight above or below the player, the flattened vector is
            // zero and its dot product is 0, so it is not parried.
            val vecToProj = Vec3(vecToProjRaw.x, 0.0, vecToProjRaw.z).normalize()

            val lookVecRaw = player.getViewVector(1.0f)
            val lookVec = Vec3(lookVecRaw.x, 0.0, lookVecRaw.z).normalize()

            // Horizontal dot product; 0.97 corresponds to an angle difference of about 14 degrees.
            val dot = vecToProj.dot(lookVec)

            // Only projectiles within about 14 degrees of the horizontal look direction are
            // parried.
            if (dot > 0.97) {
                // 1. Mark the projectile as parried locally
                locallyParriedArrows.add(projectile.id)

                // 2. Play local sound
                level.playLocalSound(
                    projectile.x,
                    projectile.y,
                    projectile.z,
                    SoundEvents.PLAYER_ATTACK_CRIT,
                    SoundSource.PLAYERS,
                    1.0f,
                    1.5f,
                    false)

                // 3. Crit particles
                for (i in 0..9) {
                    level.addParticle(
                        ParticleTypes.CRIT,
                        projectile.x,
                        projectile.y,
                        projectile.z,
                        (Math.random() - 0.5) * 0.2,
                        (Math.random() - 0.5) * 0.2,
                        (Math.random() - 0.5) * 0.2)
                }

                // 4. Tell the server about the parry
                ClientPlayNetworking.send(WeaponParryPayload(projectile.id))
                // At most one projectile is parried per tick.
                break
            }
        }
    }

    private fun tryOffhandAttack(player: Player): Boolean {
        if (!DorviTroConfig.current.enableDualWielding) return false

        // Only once per right-click press
        if (wasUseKeyDownForOffhand) return false

        val offStack = player.getItemInHand(InteractionHand.OFF_HAND)
        val mainStack = player.getItemInHand(InteractionHand.MAIN_HAND)

        // Offhand items with their own use animation, such as a trident, are left to their normal
        // use.
        val offhandHasOwnUseAction = offStack.useAnimation != ItemUseAnimation.NONE
        val isDualWieldWeapon =
            (offStack.`is`(ItemTags.SWORDS) ||
                offStack.`is`(ItemTags.AXES) ||
                offStack.`is`(ItemTags.PICKAXES) ||
                offStack.item == Items.MACE ||
                offStack.`is`(TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("enchantable/weapon")))) &&
                !offhandHasOwnUseAction

        // Empty-hand combat when both hands are empty and it is enabled
        val isBothHandsEmpty = offStack.isEmpty && mainStack.isEmpty &&
            DorviTroConfig.current.enableEmptyHandCombat
        // Check if target is Tamable but untamed (Wild)
        val hitEntity = (Minecraft.getInstance().hitResult as? EntityHitResult)?.entity
        // Untamed, not angry tamable animal while holding something in the main hand
        val isPeacefulUntamedTarget = hitEntity is TamableAnimal &&
            !hitEntity.isTame &&
            !mainStack.isEmpty &&
            !((hitEntity as? NeutralMob)?.isAngry ?: false)

        // Don't attack with the offhand without a usable weapon or at peaceful wild animals
        if (!isDualWieldWeapon && !isBothHandsEmpty || isPeacefulUntamedTarget) return false

        // Mark this right-click press as used
        wasUseKeyDownForOffhand = true

        // An offhand attack also opens a parry window with its own cooldown, separate from the
        // main hand.
        if (offHandParryCooldown == 0) {
            offHandParryActiveFrames = 3
            locallyParriedArrows.clear()
            offHandParryCooldown = 14
        }

        val targetEntity = Minecraft.getInstance().crosshairPickEntity
        // -1 marks an attack with no target entity.
        val targetId = targetEntity?.id ?: -1

        ClientPlayNetworking.send(OffhandAttackPayload(targetId))

        // Reset the offhand attack strength locally
        (player as? DualWieldingPlayer)?.resetOffhandAttackStrengthTicker()

        // Restart the offhand swing animation
        player.swingTime = -1
        player.swinging = false
        player.swing(InteractionHand.OFF_HAND)

        return true
    }
}
