/*
 * A round limit is either Limited, with an optional count, or Unlimited.
 */
package com.obledex.app.game.gamecardv2.ui.matchoffer

sealed class MaxRounds {
    data class Limited(val value: Int?) : MaxRounds()
    object Unlimited : MaxRounds()
}
