/*
 * Sealed event set for the game-of-the-week screen, where each variant carries just the ids or
 * game package that its action needs.
 */
package com.obledex.app.ui.gameoftheweek.bloc

import com.obledex.app.core.business.gamepackage.GamePackage

sealed class GameOfTheWeekEvent {
    data class ShowUserProfile(val userId: String) : GameOfTheWeekEvent()
    data class ShowRankings(val gamePackage: GamePackage, val challengeId: String) : GameOfTheWeekEvent()
    data class ShowGameProfile(val gamePackage: GamePackage) : GameOfTheWeekEvent()
    data class VoteForGame(val gameId: String) : GameOfTheWeekEvent()
    /**
     * A singleton with no payload.
     */
    object Congratulate : GameOfTheWeekEvent()
}
