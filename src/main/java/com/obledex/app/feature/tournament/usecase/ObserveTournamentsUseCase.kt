/*
 * Produces a live, filtered tournament list that reloads when the repository reports an update and
 * when the nearest start or end time arrives. Each update event restarts a polling loop, which
 * loads, filters and emits the list, then sleeps until the next boundary taken from each
 * tournament's dates or daily schedule.
 */
package com.obledex.app.feature.tournament.usecase

import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.core.utils.toZonedDateTime
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.scheduleTime
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import org.threeten.bp.ZonedDateTime
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes

class ObserveTournamentsUseCase(
    private val tournamentRepository: TournamentRepository
) {
    private val logger: Logger = EloLogger()

    /**
     * The same filter applies to update events and to each loaded list; a non-null marker only
     * turns on debug logging.
     */
    operator fun invoke(
        marker       : Marker? = null,
        filter       : (Tournament) -> Boolean
    ): Flow<List<Tournament>>
    {
        // Reloads the tournament list each time the nearest start or end time is reached.
        val flow1 = flow {
            while (true) {
                val tournaments = tournamentRepository.listTournaments().filter(filter)
                if (marker != null) logger.debug(marker = marker) { "flow1.tournaments=${tournaments.size}" }
                emit(tournaments)

                val nextTimeout = nextTimeout(tournaments)
                if (marker != null) logger.debug(marker = marker) { "flow1.nextTimeout: $nextTimeout" }
                delay(nextTimeout)
            }
        }

        val flow2 = tournamentRepository
            .observeTournamentUpdated(tournamentId = null)
            .filter(filter)
            .map { Unit }
            .onStart { emit(Unit) }
            .flatMapLatest {
                if (marker != null) logger.debug(marker = marker) { "flatMapLatest" }
                flow1
            }

        return flow2
    }

    /**
     * Inside the tournament's date range, the scheduled start for the current day is used;
     * otherwise, or with no schedule, the start date is used.
     */
    private fun startTime(tournament: Tournament, now: ZonedDateTime, currentTimeMillis: Long): Long =
        if (currentTimeMillis >= tournament.startDate.time && currentTimeMillis < tournament.endDate.time) {
            tournament.scheduleConfig?.startTime?.scheduleTime(now)?.epochMillis
        } else {
            tournament.startDate.time
        } ?: tournament.startDate.time

    /**
     * Follows the same rule as startTime, applied to the end boundary.
     */
    private fun endTime(tournament: Tournament, now: ZonedDateTime, currentTimeMillis: Long): Long =
        if (currentTimeMillis >= tournament.startDate.time && currentTimeMillis < tournament.endDate.time) {
            tournament.scheduleConfig?.endTime?.scheduleTime(now)?.epochMillis
        } else {
            tournament.endDate.time
        } ?: tournament.endDate.time

    private fun nextTimeout(tournaments: Collection<Tournament>): Duration {
        val currentTimeMillis = EloClock.currentTimeMillis()
        val now = currentTimeMillis.toZonedDateTime()
        val nextStart = tournaments
            .map { startTime(it, now, currentTimeMillis) }
            .filter { it >= currentTimeMillis }
            .minOrNull() ?: 0L
        val nextEnd = tournaments
            .map { endTime(it, now, currentTimeMillis) }
            .filter { it >= currentTimeMillis }
            .minOrNull() ?: 0L
        // When one side has no future time it defaults to 0, so the minimum is 0; for example,
        // now=1000 with no start and end=5000 gives -1000.
        val duration = (minOf(nextStart, nextEnd) - currentTimeMillis)
        // A negative duration becomes a one-minute wait; a boundary equal to now gives zero, so
        // the list reloads immediately.
        return if (duration < 0) 1.minutes else duration.milliseconds
    }
}
