/*
 * Lists every setting with its default: feature switches, all true; three offhand item-ID lists;
 * and three dash velocity multipliers at 1.0. Because every parameter has a default, the class
 * gets a no-argument constructor, so fields missing from the file keep these values.
 */
package com.dorvitro.config

data class DorviTroConfigData(
    var enableDualWielding: Boolean = true,
    var enableDodging: Boolean = true,
    var enableCrouchToBlock: Boolean = true,
    var enableJustGuard: Boolean = true,
    var enableShieldBash: Boolean = true,
    var enableProjectileDeflection: Boolean = true,
    var enableCrossbowImprovements: Boolean = true,
    var enableSneakSweep: Boolean = true,
    var enableEmptyHandCombat: Boolean = true,
    var alwaysRenderOffhand: Boolean = true,
    var offhandRenderBlacklist: MutableList<String> = mutableListOf(),
    var offhandFullHideBlacklist: MutableList<String> = mutableListOf(),
    var mainHandItemsHideOffhand: MutableList<String> = mutableListOf("tacz:modern_kinetic_gun"),
    var forwardDashVelocityMultiplier: Double = 1.0,
    var backwardDashVelocityMultiplier: Double = 1.0,
    var sidewaysDashVelocityMultiplier: Double = 1.0
)
