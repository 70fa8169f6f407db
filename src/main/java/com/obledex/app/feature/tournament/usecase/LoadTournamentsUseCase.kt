/*
 * Builds the tournament screen's data from a single repository fetch, all measured against one
 * clock reading. Unfinished tournaments are split into four day lists starting today, and those in
 * none of those lists become the upcoming list. Finished ones are trimmed to today's plus one
 * earlier entry. Winner users and game packages are then fetched in one batch each, and every list
 * is mapped into CalendarTournament through a shared helper.
 */
package com.obledex.app.feature.tournament.usecase

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.api.GamePackageManager
import com.obledex.app.core.business.gamepackage.api.gamePackages
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochDay
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.core.utils.indexOfFirstOrNull
import com.obledex.app.core.utils.isToday
import com.obledex.app.core.utils.toMap
import com.obledex.app.core.utils.toZonedDateTime
import com.obledex.app.feature.tournament.domain.models.CalendarTournament
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.Tournaments
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository
import kotlin.time.Duration.Companion.days
import com.obledex.app.feature.tournament.domain.models.scheduleTime
import org.threeten.bp.ZonedDateTime

/**
 * All tournaments and their calendar: the next 4 days (today + 3, split per day, filtered
 * by being active on that day, with today also dropping those whose schedule has ended),
 * plus the remaining unfinished tournaments sorted by start date, plus the tournaments
 * finished today and the latest one finished before today, grouped by end day.
 * Finished ones get the winner and the actor's rank, sealed into [CalendarTournament] here
 * with their [GamePackage].
 */
class LoadTournamentsUseCase(
    private val tournamentRepository: TournamentRepository,
    private val gamePackageManager: GamePackageManager,
    private val userManager: UserManager,
) {
    /**
     * Reads the clock once, so every filter, day split and "today" check below agrees on the same
     * instant.
     */
    suspend operator fun invoke(actorUserId: String): Tournaments {
        val allTournaments = tournamentRepository.listTournaments()
        val now = EloClock.now()
        val nowDay = now.epochDay

        val activeTournaments = allTournaments.filter { !it.isFinished(now) }

        // The inclusive range yields CALENDAR_DAYS_AHEAD + 1 lists, and index 0 is always today.
        val calendarDays = (nowDay..nowDay + CALENDAR_DAYS_AHEAD).map { day ->
            activeTournaments.filter {
                // Only today's list drops tournaments whose schedule has ended. Later days keep
                // every tournament active on them.
                it.isActive(day) && (day != nowDay || !it.isScheduleEnded(now))
            }
        }
        // Catches whatever no day list holds. A tournament that ends today after its schedule
        // ended, and is not active on days 1 to 3, lands here.
        val upcomingTournaments = activeTournaments
            .filter { tournament -> calendarDays.none { it.contains(tournament) } }
            .sortedBy { it.startDate.time }
        // Ascending end order lets findLast below pick the entry with the greatest end time among
        // those not ending today.
        val allFinished = allTournaments
            .filter { it.isFinished(now) }
            .sortedBy { it.endDate.time }
        val finishedTournaments = allFinished
            .filter { it.endDate.toZonedDateTime().isToday(now) }
            .toMutableList()
            .apply { allFinished.findLast { !it.endDate.toZonedDateTime().isToday(now) }?.let { add(it) } }

        // The first participant id is treated as the winner, and take(1) adds nothing when there
        // are no participants.
        val requiredWinnerIds = buildSet {
            finishedTournaments.forEach { tournament -> addAll(tournament.participantUserIds.take(1)) }
            calendarDays.flatten()
                .filter { it.finished }
                .forEach { addAll(it.participantUserIds.take(1)) }
        }
        val winnersById = userManager.usersByUserId(requiredWinnerIds).toMap { it.userId }

        // Being a set, repeated game ids are requested only once.
        val gamePackageIds = buildSet {
            upcomingTournaments.forEach { add(it.gameId) }
            calendarDays.flatten().forEach { add(it.gameId) }
            finishedTournaments.forEach { add(it.gameId) }
        }
        val gamePackages = gamePackageManager.gamePackages(gamePackageIds).toMap(GamePackage::id)

        return Tournaments(
            calendarDays.mapIndexed { index, tournaments ->
                // Start of the calendar day, in epoch millis
                val date = ((index + nowDay) * 1.days.inWholeMilliseconds).toZonedDateTime()
                // Sorting on !finished puts finished tournaments first, since false sorts before
                // true. Ties are then ordered by that day's start time.
                Tournaments.Day(
                    date,
                    tournaments.mapCalendar(actorUserId, gamePackages, winnersById)
                        .sortedWith(compareBy<CalendarTournament> { !it.tournament.finished }
                            .thenBy { it.startTime(date).toEpochSecond() }),
                )
            },
            upcomingTournaments.mapCalendar(actorUserId, gamePackages, winnersById),
            finishedTournaments.mapCalendar(actorUserId, gamePackages, winnersById)
                .groupBy { it.endDate.epochDay }.values
                .sortedByDescending { it.first().endDate.epochMillis },
            allFinished.count { it.hasJoined(actorUserId) },
        )
    }

    /**
     * Returns null when no game package was loaded for gameId, and mapNotNull then drops the
     * tournament.
     */
    private fun Tournament.toCalendar(
        actorUserId: String,
        gamePackages: Map<String, GamePackage>,
        winnersById: Map<String, User>,
    ) = gamePackages[gameId]?.let {
        // The actor's rank is the 1-based position in participantUserIds, so index 2 gives rank 3.
        // Rank and winner stay null unless finished.
        CalendarTournament(
            this,
            hasJoined(actorUserId),
            it,
            if (finished) participantUserIds.indexOfFirstOrNull { id -> id == actorUserId }?.plus(1) else null,
            if (finished) participantUserIds.firstOrNull()?.let(winnersById::get) else null,
        )
    }

    private fun List<Tournament>.mapCalendar(
        actorUserId: String,
        gamePackages: Map<String, GamePackage>,
        winnersById: Map<String, User>,
    ) = mapNotNull { it.toCalendar(actorUserId, gamePackages, winnersById) }

    private companion object {
        /**
         * With 3, the calendar covers days nowDay through nowDay + 3, four lists in all.
         */
        const val CALENDAR_DAYS_AHEAD = 3
    }
}

/**
 * Compares whole epoch days, so both the start and end days count as active.
 */
internal fun Tournament.isActive(day: Long): Boolean {
  val start = startDate.toZonedDateTime().epochDay
  val end = endDate.toZonedDateTime().epochDay
  return start <= day && end >= day
}

// Falls back to the tournament end date when no scheduled end time is configured.
internal fun Tournament.isScheduleEnded(now: ZonedDateTime): Boolean {
  val schedule = scheduleConfig?.endTime?.let { scheduleTime(it, now) }
  // At the exact scheduled instant the schedule already counts as ended.
  return schedule?.let { now >= it } ?: (now.epochMillis >= endDate.time)
}

/**
 * Resolves the start against the given day, falling back to startDate when no schedule start time
 * is set.
 */
internal fun CalendarTournament.startTime(day: ZonedDateTime): ZonedDateTime {
  return schedule?.startTime?.let { scheduleTime(it, day) } ?: startDate
}
