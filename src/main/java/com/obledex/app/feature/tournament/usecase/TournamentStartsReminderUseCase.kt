/*
 * Schedules an in-app reminder screen for tournaments the current user has joined that are not
 * finished and have not yet ended. invoke starts the loop when the app lifecycle resumes: observe
 * supplies the tournament list, the loop picks the unshown tournament with the earliest next
 * schedule, and trigger waits until then before deciding whether to navigate. The set of shown
 * tournament ids and the current epoch day are shared by every run of that loop.
 */
package com.obledex.app.feature.tournament.usecase

import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.repeatWhenResumed
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.components.navigator.AwaitScreenUseCase
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.Screen
import com.obledex.app.core.components.navigator.TournamentStartsReminderArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochDay
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.core.utils.toZonedDateTime
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.scheduleTime
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import org.threeten.bp.ZonedDateTime

internal class TournamentStartsReminderUseCase(
    private val actorManager: ActorManager,
    private val navigator: EloNavigation,
    private val awaitScreen: AwaitScreenUseCase,
    private val observeTournaments: ObserveTournamentsUseCase,
    private val applicationLifecycle: ApplicationLifecycle,
    private val dataStore: PreferencesDataStore,
) {
    /**
     * Every instance creates its own logger and scope, so reminder coroutines are tied to this
     * object's scope.
     */
    private val logger: Logger = EloLogger()
    private val coroutineScope = DisposableCoroutineScope()

    // Without a full daily schedule the tournament start date is used; once today's
    // window has ended, the next start is tomorrow's scheduled start time.
    internal fun Tournament.nextSchedule(now: ZonedDateTime): ZonedDateTime {
        // If only one of startTime and endTime is set, the code treats the tournament as having no
        // daily window and uses startDate.
        val startTime = scheduleConfig?.startTime
        val endTime = scheduleConfig?.endTime
        val start = startTime?.scheduleTime(now)
        val end = endTime?.scheduleTime(now)

        if (start == null || end == null) {
            return startDate.toZonedDateTime()
        }

        return when {
            // Past today's end, the reminder moves to tomorrow's start; before end it stays on
            // today's start, which may already lie in the past.
            now >= end -> scheduleConfig!!.startTime!!.scheduleTime(now.plusDays(1))
            else -> start
        }
    }

    fun invoke() {
        val shown = mutableSetOf<String>()
        // Captured once, then compared on each resumed run so that a new day clears the shown set.
        var today = EloClock.now().epochDay

        coroutineScope.repeatWhenResumed(applicationLifecycle) {
            // Reminders already shown are forgotten when the day changes
            val currentDay = EloClock.now().epochDay
            if (currentDay != today) {
                today = currentDay
                shown.clear()
            }

            // collectLatest cancels a pending wait when a new list arrives, and the loop restarts
            // against the fresh list and the time at that moment.
            observe().collectLatest { tournaments ->
                // Remind about the not yet shown tournament that starts next, one at a time
                while (true) {
                    val now = EloClock.now()
                    // The candidate is re-picked on each pass because now changes after every
                    // wait, so the order of next schedules can shift.
                    val tournament = tournaments
                        .filter { it.tournamentId !in shown }
                        .minByOrNull { it.nextSchedule(now).epochMillis }
                        ?: break

                    // A false result leaves the id out of shown, so the same tournament can be
                    // picked again on the next pass.
                    if (trigger(tournament)) {
                        shown.add(tournament.tournamentId)
                    }
                }
            }
        }
    }

    internal suspend fun trigger(tournament: Tournament): Boolean {
        val now = EloClock.now()
        val delay =
            (tournament.nextSchedule(now).epochMillis - EloClock.currentTimeMillis()).toDuration(DurationUnit.MILLISECONDS)
        logger.debug { "next tournament ${tournament.tournamentId}; delay=$delay" }

        delay(delay)

        // No eligible screen means nothing was shown.
        val screen = awaitScreen() ?: return false
        // If the user is already on a tournament screen, it counts as shown without navigating.
        if (screen.name == ScreenName.Tournament || screen.name == ScreenName.Tournaments) {
            return true
        }

        if (!tournament.isScheduleStarted()) {
            return false
        }

        navigator.navigate(
            ScreenName.TournmamentStartsReminder,
            TournamentStartsReminderArgs(tournament.tournamentId),
        )

        return true
    }

    internal fun observe(): Flow<List<Tournament>> {
        // Only a change of userId restarts the query, and flatMapLatest drops the previous user's
        // stream.
        val actorUserIdFlow = actorManager.actorUser.filterNotNull()
            .distinctUntilChangedBy { it.userId }
            .flatMapLatest { joinedAndNotStartedTournaments(it.userId) }

        return actorUserIdFlow
    }

    internal fun joinedAndNotStartedTournaments(actorUserId: String): Flow<List<Tournament>> {
        // The end-date check reads the clock only when the predicate is evaluated.
        return observeTournaments { tournament ->
            !tournament.finished
                    && EloClock.currentTimeMillis() < tournament.endDate.time
                    && tournament.hasJoined(actorUserId)
        }
    }

    // Waits for a plain screen on which a reminder may be shown
    private suspend fun awaitScreen(): Screen? = awaitScreen.invoke {
        // Dialogs, overlays and the listed screens are excluded.
        it.host != NavigationHost.Dialog && it.host != NavigationHost.Overlay
                && it.name != ScreenName.Loading
                && it.name != ScreenName.TournamentMatch
                && it.name != ScreenName.GameProfileInfo
                && it.name != ScreenName.TournamentRankings
    }
}
