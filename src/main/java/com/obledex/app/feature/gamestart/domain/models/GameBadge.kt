/*
 * Lists the badge kinds a game can carry, each with a fixed priority from 0 to 4.
 */
package com.obledex.app.feature.gamestart.domain.models

sealed class GameBadge(val priority: Int) {

    object Favorite : GameBadge(0)
    object Highlight : GameBadge(1)
    object FirstGame : GameBadge(2)
    object EloPlus : GameBadge(3)
    data class TopTen(val rank: Int) : GameBadge(4)
}
