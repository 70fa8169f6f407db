/*
 * Watches the signed-in actor's tournament batches and opens the no-opponent screen for a closed
 * batch that is short of players and has no match for the actor. invoke starts the watch in this
 * class's own scope. A new actor restarts the batch stream. Before navigating, the code waits for
 * a screen that is not a dialog, overlay, loading, match or manual screen.
 */
package com.obledex.app.feature.tournament.domain.usecase

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.components.navigator.AwaitScreenUseCase
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.TournamentNoOpponentArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.session.api.ScoringQuery
import com.obledex.app.feature.tournament.domain.models.participant
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch

class ShowNoOpponentUseCase(
    private val tournamentRepository: TournamentRepository,
    private val actorManager: ActorManager,
    private val navigator: EloNavigation,
    private val awaitScreen: AwaitScreenUseCase,
) {

    private val logger = EloLogger()
    /**
     * Owned by this use case. Each invoke call launches another collector in it, so calling invoke
     * twice gives two independent watchers.
     */
    private val coroutineScope = DisposableCoroutineScope()

    operator fun invoke() {
        coroutineScope.launch {
            observeNoOpponent()
        }
    }

    private suspend fun observeNoOpponent() {
        // flatMapLatest cancels the previous user's batch stream when actorUser emits a new
        // non-null user. The distinctUntilChangedBy below drops consecutive emissions with the
        // same batchId, so a batch triggers navigation once until another batch comes between.
        actorManager.actorUser.filterNotNull().flatMapLatest { user ->
            tournamentRepository.streamTournamentBatch(null)
                .filterNotNull()
                // Closed, not full batches where the actor takes part but has no match yet
                .filter { batch ->
                    if (!batch.closed) {
                        // Open batches are skipped.
                        return@filter false
                    }

                    val tournament = tournamentRepository.getTournament(batch.tournamentId)
                    // Skipped when the tournament is missing or the batch has reached playerCount;
                    // with playerCount 4 and 3 participants the check continues.
                    if (tournament == null || batch.participants.size >= tournament.playerCount) {
                        return@filter false
                    }

                    // Passes only if the actor is in the batch and their matchId is null.
                    val participant = batch.participant(user.userId) ?: return@filter false
                    participant.matchId == null
                }
        }.distinctUntilChangedBy { it.batchId }.collect { batch ->
            logger.debug { "onNoOpponent: $batch" }

            // The tournament is looked up again because the filter does not pass it along; if it
            // is gone now, the batch is dropped.
            val tournament = tournamentRepository.getTournament(batch.tournamentId) ?: return@collect
            // A null result from awaitScreen ends handling of this batch without navigating.
            awaitScreen {
                it.host != NavigationHost.Dialog &&
                        it.host != NavigationHost.Overlay &&
                        it.name != ScreenName.Loading &&
                        it.name != ScreenName.TournamentMatch &&
                        it.name != ScreenName.GameManual
            } ?: return@collect

            // The batch id is appended to the scoring context, as "<context>:<batchId>", to form
            // the second argument.
            val context = ScoringQuery.tournamentContext(tournament.tournamentId)
            navigator.navigate(
                screenName = ScreenName.TournamentNoOpponent,
                args = TournamentNoOpponentArgs(tournament.tournamentId, "$context:${batch.batchId}"),
            )
        }
    }
}
