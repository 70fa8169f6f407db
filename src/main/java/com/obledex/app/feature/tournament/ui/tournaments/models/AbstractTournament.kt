/*
 * Base for screen items wrapping a Tournament: subclasses supply the tournament and a participant
 * count. Every other property is a getter that reads the wrapped tournament on each access, so no
 * value is held apart from it. schedule and localization forward to the tournament's own lookups.
 */
package com.obledex.app.feature.tournament.ui.tournaments.models

import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.currentSchedule
import org.threeten.bp.ZonedDateTime

abstract class AbstractTournament {
    abstract val tournament: Tournament

    abstract val participantCount: Int

    val actorJoined: Boolean get() = tournament.actorJoined

    val tournamentId: String get() = tournament.tournamentId

    val gameId: String get() = tournament.gameId

    val finished: Boolean get() = tournament.finished

    val participantUserIds: List<String>
        get() = tournament.participantUserIds

    val language: String get() = tournament.language

    val playerCount: Int get() = tournament.playerCount

    val schedule: Tournament.ScheduleConfig? get() = tournament.scheduleConfig

    val startDate: ZonedDateTime get() = tournament.startDate

    val endDate: ZonedDateTime get() = tournament.endDate

    /**
     * Forwards to currentSchedule: a start and end pair, or null.
     */
    fun schedule(now: ZonedDateTime): Pair<ZonedDateTime, ZonedDateTime>? =
        tournament.currentSchedule(now)

    fun localization(language: String): Tournament.Localization? =
        tournament.localization(language)
}
