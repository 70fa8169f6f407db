/*
 * Gives every tournament one base shape: a subclass supplies a Tournament and a participant count,
 * and every other property and both functions forward to that Tournament on each access instead of
 * storing their own copy.
 */
package com.obledex.app.feature.tournament.domain.models

import org.threeten.bp.ZonedDateTime

abstract class AbstractTournament {

    abstract val tournament: Tournament
    abstract val participantCount: Int

    val tournamentId: String
        get() = tournament.tournamentId

    val gameId: String
        get() = tournament.gameId

    val finished: Boolean
        get() = tournament.finished

    val participantUserIds: List<String>
        get() = tournament.participantUserIds

    /**
     * This is the only open member that is not abstract, so a subclass may report joining
     * differently from the wrapped tournament.
     */
    open val actorJoined: Boolean
        get() = tournament.actorJoined

    val language: String?
        get() = tournament.language

    val playerCount: Int
        get() = tournament.playerCount

    val schedule: Tournament.ScheduleConfig?
        get() = tournament.scheduleConfig

    val startDate: ZonedDateTime
        get() = tournament.startDate

    val endDate: ZonedDateTime
        get() = tournament.endDate

    fun schedule(now: ZonedDateTime) = tournament.currentSchedule(now)

    fun localization(language: String) = tournament.localization(language)
}
