/*
 * Declares an offhand attack ticker, its reset, and a ratio query.
 */
package com.dorvitro

interface DualWieldingPlayer {
    var offhandAttackStrengthTicker: Int
    fun resetOffhandAttackStrengthTicker()
    fun getOffhandAttackRatio(adjustTicks: Float): Float
}
