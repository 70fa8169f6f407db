/*
 * Holds game configuration, consisting of just the game package size.
 */
package com.obledex.app.game

data class GameSettings(
    val gamePackageSize: Int,
)
