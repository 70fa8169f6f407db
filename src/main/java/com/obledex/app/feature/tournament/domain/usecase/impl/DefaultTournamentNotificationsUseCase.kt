/*
 * Turns started tournaments, the actor's puzzles and the stored joined ids into a stream of
 * notifications for one actor. Each time any of the three sources emits, puzzle progress is read
 * again and two counts are taken: started regular tournaments, and eligible daily puzzles. The
 * result is None when both counts are zero, otherwise StartedTournament. All of this runs inside
 * the block given to repeatWhenResumed, and that run is skipped when tournaments are locked.
 */
package com.obledex.app.feature.tournament.domain.usecase.impl

import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.repeatWhenResumed
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.puzzle.domain.models.DailyPuzzle
import com.obledex.app.feature.puzzle.domain.models.hasPlayedToday
import com.obledex.app.feature.puzzle.domain.repository.PuzzleRepository
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentNotification
import com.obledex.app.feature.tournament.domain.repository.TournamentPreferences
import com.obledex.app.feature.tournament.domain.usecase.ObserveTournamentsUseCase
import com.obledex.app.feature.tournament.domain.usecase.TournamentNotificationsUseCase
import com.obledex.app.feature.tournament.domain.usecase.TournamentsLockedUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

class DefaultTournamentNotificationsUseCase(
    private val observeTournaments: ObserveTournamentsUseCase,
    private val applicationLifecycle: ApplicationLifecycle,
    private val tournamentsLockedUseCase: TournamentsLockedUseCase,
    private val puzzleRepository: PuzzleRepository,
    private val tournamentPreferences: TournamentPreferences,
) : TournamentNotificationsUseCase {
    override fun invoke(actorUserId: String): Flow<TournamentNotification> = channelFlow {
        repeatWhenResumed(applicationLifecycle) {
            if (tournamentsLockedUseCase()) return@repeatWhenResumed
            // combine waits until each source has emitted once, and then emits again whenever any
            // one of them changes.
            combine(
                observeTournaments { tournament -> tournament.isScheduleStarted() },
                puzzleRepository.streamPuzzlesForActor(),
                tournamentPreferences.observeUpdates(),
                ::Triple,
            ).map { (tournaments, puzzles, joinedIds) ->
                val progresses = puzzleRepository.listPuzzleProgressesForActor()
                // If two progresses share a puzzleId, the later one in the list is kept.
                val progressByPuzzleId = progresses.associateBy { it.puzzleId }
                // Taken once per emission, so every puzzle is judged against the same instant.
                val now = EloClock.now()
                val countOfRegularTournaments = tournaments.count { it is Tournament.Regular }
                val countOfPuzzleTournaments = puzzles.asSequence()
                    .filterIsInstance<DailyPuzzle>()
                    .count {
                        // A daily puzzle counts only if it has progress, its id is not among the
                        // joined ids, and it has not been played today.
                        it.puzzleId in progressByPuzzleId &&
                                it.puzzleId !in joinedIds &&
                                !it.hasPlayedToday(now = now, progress = progressByPuzzleId[it.puzzleId])
                    }
                when {
                    // For example, zero regular tournaments and one eligible puzzle sum to 1, so
                    // StartedTournament is emitted.
                    countOfRegularTournaments + countOfPuzzleTournaments == 0 -> TournamentNotification.None
                    else -> TournamentNotification.StartedTournament(
                        actorJoined = tournaments.any {
                            // Only regular tournaments decide actorJoined, so a started puzzle
                            // alone yields false.
                            it is Tournament.Regular && it.hasJoined(actorUserId)
                        },
                    )
                }
            }.onEach(::trySend)
                .launchIn(this)
        }
    }
}
