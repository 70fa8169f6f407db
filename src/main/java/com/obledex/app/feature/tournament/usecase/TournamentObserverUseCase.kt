/*
 * Routes the signed-in user to tournament screens when either of two things happens: they get a
 * tournament match, or a closed batch leaves them without an opponent. invoke starts two
 * independent collectors in one scope. The first watches navigation state. It waits for an active
 * match that carries a tournament id and then opens the match screen. The second watches batch
 * updates for the current user and opens the no-opponent screen once per batch. Each collector
 * waits for a suitable screen before navigating, so it never covers dialogs, overlays or screens
 * that are already showing tournament content.
 */
package com.obledex.app.feature.tournament.usecase

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.components.navigator.AwaitScreenUseCase
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.TournamentMatchArgs
import com.obledex.app.core.components.navigator.TournamentNoOpponentArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.ScoringQuery
import com.obledex.app.feature.tournament.domain.models.participant
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository

import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

class TournamentObserverUseCase(
    private val matchManager: MatchManager,
    private val tournamentRepository: TournamentRepository,
    private val actorManager: ActorManager,
    private val navigator: EloNavigation,
    private val awaitScreen: AwaitScreenUseCase,
) {

    private val logger: Logger = EloLogger()

    /**
     * Both collectors run in this scope, so disposing it is what stops observation.
     */
    private val coroutineScope = DisposableCoroutineScope()

    /**
     * Each launch runs until its flow ends or the scope is cancelled.
     */
    fun invoke() {
        coroutineScope.launch {
            logger.debug { "observing tournament matches" }
            observeTournamentMatches()
        }
        coroutineScope.launch {
            observeNoOpponent()
        }
    }


    /**
     * transformLatest restarts the batch watch whenever the actor user changes, so the filter
     * always compares against the current userId.
     */
    private suspend fun observeNoOpponent() {
        actorManager.getActorUser()
            .filterNotNull()
            .transformLatest { actorUser ->
                tournamentRepository.observeTournamentBatchUpdated(null)
                    .transform { batch ->
                        if (!batch.closed) return@transform

                        val tournament = tournamentRepository.getTournament(batch.tournamentId)
                            ?: return@transform

                        // With playerCount 8, a closed batch holding 7 participants passes this
                        // check and one holding 8 is skipped, because only a short batch can leave
                        // someone unmatched.
                        if (batch.participants.size >= tournament.playerCount)
                            return@transform

                        // The batch is emitted only if this user is in it and has no matchId.
                        val participant = batch.participant(actorUser.userId)
                            ?: return@transform

                        if (participant.matchId != null)
                            return@transform
                        emit(batch)
                    }
                    .let { emitAll(it) }
            }
            .distinctUntilChangedBy { it.batchId }
            .collect { batch ->
                logger.debug { "onNoOpponent: $batch" }

                // distinctUntilChangedBy upstream drops repeats of the same batchId in a row. A
                // batch updated again therefore navigates only once.
                val tournament = tournamentRepository.getTournament(batch.tournamentId)
                    ?: return@collect

                // Collection is sequential, so later batches wait while this suspends. A null
                // result drops this batch without navigating.
                awaitScreen { screenData ->
                    screenData.host != NavigationHost.Dialog
                            && screenData.host != NavigationHost.Overlay
                            && screenData.name != ScreenName.Loading
                            && screenData.name != ScreenName.TournamentMatch
                            && screenData.name != ScreenName.GameProfileInfo
                } ?: return@collect

                // The userKey is the tournament context plus ":" plus the batchId, e.g.
                // "<context>:b7", so each batch gets its own key.
                navigator.navigate(
                    name = ScreenName.TournamentNoOpponent,
                    data = TournamentNoOpponentArgs(
                        tournamentId = tournament.tournamentId,
                        userKey = ScoringQuery.tournamentContext(
                            tournamentId = tournament.tournamentId,
                            gameId = tournament.gameId
                        ) + ":" + batch.batchId
                    )
                )
            }
    }

    /**
     * The 500 ms debounce handles only states held for half a second. collectLatest cancels a
     * pending match wait when the screen changes, which restarts the wait.
     */
    private suspend fun observeTournamentMatches() {
        navigator.navigatorController.navigatorState
            .debounce(500.milliseconds)
            .collectLatest { navigatorState ->
                val activeScreen = navigatorState.activeScreen
                    ?: return@collectLatest

                logger.debug { "onScreen: ${activeScreen.name}" }

                // ignore overlays and dialogs
                if (activeScreen.host == NavigationHost.Dialog
                    || activeScreen.host == NavigationHost.Overlay
                ) return@collectLatest

                // Unlike the no-opponent check, this also blocks the Tournament and
                // TournamentRankings screens.
                if (!isPresentable(activeScreen.name)) return@collectLatest

                logger.debug { "waiting for tournament match" }
                // Suspends until some emitted match list contains a match with a tournamentId,
                // then takes the first such match.
                val tournamentMatch = matchManager.activeMatches
                    .mapNotNull { matches -> matches.firstOrNull { it.tournamentId != null } }
                    .first()

                // The id is read again because the non-null check inside the lambda does not carry
                // over to this value.
                val tournamentId = tournamentMatch.tournamentId ?: return@collectLatest

                logger.debug { "onTournamentMatch: $tournamentMatch" }
                navigator.navigate(
                    name = ScreenName.TournamentMatch,
                    data = TournamentMatchArgs(
                        matchId = tournamentMatch.matchKey,
                        tournamentId = tournamentId,
                        gameId = tournamentMatch.gameId
                    )
                )
            }
    }

    /**
     * Uses type checks on ScreenName, whereas the no-opponent predicate compares with !=.
     */
    private fun isPresentable(name: ScreenName): Boolean {
        return name !is ScreenName.Loading
                && name !is ScreenName.Tournament
                && name !is ScreenName.TournamentMatch
                && name !is ScreenName.TournamentRankings
                && name !is ScreenName.GameProfileInfo
    }

}
