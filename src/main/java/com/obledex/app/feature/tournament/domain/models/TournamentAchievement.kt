/*
 * Models a tournament achievement as a sealed type: the base declares the shared fields abstract,
 * and each subtype, such as Regular, must override them.
 */
package com.obledex.app.feature.tournament.domain.models

import com.obledex.app.core.business.gamepackage.GamePackage
import org.threeten.bp.ZonedDateTime

sealed class TournamentAchievement {
    data class Regular(
        override val tournamentId: String,
        override val gamePackage: GamePackage,
        override val timestamp: ZonedDateTime,
        override val count: Int,
        override val trophy: Trophy?,
        val rank: Int,
        val enteredTopTen: Boolean,
    ) : TournamentAchievement()

    abstract val count: Int
    abstract val gamePackage: GamePackage
    /**
     * Nullable, so an achievement may carry no trophy.
     */
    abstract val trophy: Trophy?
    abstract val timestamp: ZonedDateTime
    abstract val tournamentId: String
}
