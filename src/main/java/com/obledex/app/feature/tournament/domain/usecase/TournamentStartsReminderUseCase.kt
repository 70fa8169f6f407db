/*
 * Opens a tournament reminder screen when a tournament the current user has joined reaches its
 * next scheduled start. When repeatWhenResumed runs its block, it observes the user's joined,
 * unfinished, non-all-day tournaments. It then repeatedly picks the earliest upcoming tournament
 * that has not been handled yet and waits in trigger until that start, for at least one minute.
 * After the wait, trigger decides whether to navigate. A set of handled ids, cleared when the
 * epoch day changes, stops repeat reminders, and collectLatest cancels a pending wait whenever the
 * list emits again.
 */
package com.obledex.app.feature.tournament.domain.usecase

import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.repeatWhenResumed
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.components.navigator.AwaitScreenUseCase
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.TournamentStartsReminderArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochDay
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.isAllDay
import com.obledex.app.feature.tournament.domain.models.nextSchedule

import kotlin.ranges.coerceAtLeast
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest

import org.threeten.bp.ZonedDateTime

class TournamentStartsReminderUseCase(
    private val actorManager: ActorManager,
    private val navigator: EloNavigation,
    private val awaitScreen: AwaitScreenUseCase,
    private val observeTournaments: ObserveTournamentsUseCase,
    private val applicationLifecycle: ApplicationLifecycle,
    private val matchManager: MatchManager,
) {

    private val logger = EloLogger()

    private val coroutineScope = DisposableCoroutineScope()

    fun invoke() {
        // The lambda captures shown and day, so both keep their values across runs of the block.
        val shown = mutableSetOf<String>()
        val time = EloClock.now()
        var day = time.epochDay
        coroutineScope.repeatWhenResumed(applicationLifecycle) {
            // Reminders already shown are forgotten once the day changes
            run {
                val time = EloClock.now()
                val currentDay = time.epochDay
                if (currentDay != day) {
                    day = currentDay
                    shown.clear()
                }
            }
            observe().collectLatest { tournaments ->
                while (currentCoroutineContext().isActive) {
                    val time = EloClock.now()
                    // With the list empty or every id already in shown, this returns and waits for
                    // the next emission. For starts at 10:00 and 11:00, the 10:00 tournament is
                    // handled first and 11:00 next.
                    val t = tournaments
                        .filter { it.tournamentId !in shown }
                        .minByOrNull { nextScheduleStart(it, time).epochMillis }
                        ?: return@collectLatest
                    // A false result leaves the id out of shown, so the same tournament is picked
                    // again and retried after another delay.
                    if (trigger(t)) {
                        shown += t.tournamentId
                    }
                }
            }
        }
    }

    suspend fun trigger(t: Tournament): Boolean {
        val time = EloClock.now()
        var start = nextScheduleStart(t, time).epochMillis
        // Waits until the start but at least 60 s. A start 30 s away, or one already passed, both
        // wait 60 s.
        var delay = (start - EloClock.currentTimeMillis())
            .toDuration(DurationUnit.MILLISECONDS)
            .coerceAtLeast(60.toDuration(DurationUnit.SECONDS))
        logger.debug {
            "next tournament ${t.gameId}[${t.tournamentId}] ${t.startDate}; delay=$delay"
        }
        delay(delay)
        // A null screen means no reminder; returning false makes the loop retry.
        val screen = awaitScreen() ?: return false
        when (screen.name) {
            // If the user is already on a tournament screen, this counts as handled without
            // navigating.
            ScreenName.Tournament, ScreenName.Tournaments, ScreenName.TournamentMatch -> {
                return true
            }
            else -> {}
        }
        if (!t.isScheduleStarted())
            return false
        // No reminder while a tournament match is already being played
        if (matchManager.activeMatches.value.any { it.tournamentId != null })
            return false
        navigator.navigate(ScreenName.TournmamentStartsReminder, TournamentStartsReminderArgs(t.tournamentId))
        return true
    }

    /**
     * Either branch yields the pair's first value. Without a next schedule, the tournament's
     * startDate is used.
     */
    fun nextScheduleStart(t: Tournament, time: ZonedDateTime) =
        t.nextSchedule(time, true)?.let { s ->
            (if (time < s.second) {
                s.first
            } else s.first)
        } ?: t.startDate

    /**
     * The tournament stream restarts only when the user id changes, and flatMapLatest drops the
     * previous user's stream.
     */
    fun observe() =
        actorManager.actorUser
            .filterNotNull()
            .distinctUntilChangedBy { it.userId }
            .flatMapLatest {
                joinedAndNotStartedTournaments()
            }

    fun joinedAndNotStartedTournaments(): Flow<List<Tournament>> {
        // A null dailySchedule counts as not all-day. The clock is read each time the filter runs.
        return observeTournaments { t ->
            val time = EloClock.now()
            t is Tournament.Regular && t.actorJoined
                    && !(t.dailySchedule?.isAllDay() ?: false)
                    && !t.finished && time < t.endDate
        }
    }

    /**
     * Accepts only screens outside Dialog and Overlay hosts and not in the excluded names.
     */
    private suspend fun awaitScreen() =
        awaitScreen { screen ->
            screen.host !in setOf(NavigationHost.Dialog, NavigationHost.Overlay)
                    && screen.name !in setOf(
                ScreenName.Loading,
                ScreenName.TournamentMatch,
                ScreenName.GameManual,
                ScreenName.TournamentRankings,
            )
        }

}
