/*
 * Builds the acting user's per-game statistics, grouped by genre, and turns screen clicks into
 * navigation. The constructor calls start, and onStart launches load in the bloc's coroutine
 * scope, then swaps the initial Loading state for the Loaded result. load merges the playable
 * catalogue with rankings, scorings, the game of the week and bookmarks into one item per game.
 * Events emit no states and only navigate.
 */
package com.obledex.app.feature.user.allstatistics.bloc

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.AnyBloc
import com.obledex.app.core.business.challenge.ChallengeManager
import com.obledex.app.core.business.challenge.gameOfTheWeek
import com.obledex.app.core.business.gamepackage.genre
import com.obledex.app.core.business.gamepackage.isPlayable
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.ranking.RankingManager
import com.obledex.app.core.business.ranking.rankings
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.scoring.absGameScorings
import com.obledex.app.core.business.user.isGameBookmarked
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.RankingsArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.user.domain.model.UserStatisticItem

import java.util.Locale

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class AllStatisticsBloc(
    private val actorManager: ActorManager,
    private val gamePackageManager: GamePackageRepository,
    private val rankingManager: RankingManager,
    private val scoringManager: ScoringManager,
    private val challengeManager: ChallengeManager,
    private val navigation: EloNavigation,
) : AnyBloc<AllStatisticsState>(AllStatisticsState.Loading), ScreenViewModel {

    init {
        start()
    }

    override fun onStart() {
        coroutineScope.launch {
            val state = load()
            // load finishes before updateState runs, so the state changes once, straight to the
            // complete Loaded value.
            updateState { state }
        }
    }

    /**
     * Both handled events give flows that emit nothing and only navigate when collected; any other
     * event maps to an empty flow.
     */
    override fun mapEventToState(event: Any): Flow<AllStatisticsState> {
        return when (event) {
            is AllStatisticsEvent.ItemClicked -> flow {
                navigation.navigate(ScreenName.Rankings, RankingsArgs(gamePackage = event.item.gamePackage))
            }

            is AllStatisticsEvent.BackClicked -> flow {
                navigation.goBack()
            }

            else -> emptyFlow()
        }
    }

    private suspend fun load(): AllStatisticsState {
        val actor = actorManager.actorUser()
        // One timestamp serves every isPlayable check, so all games are judged against the same
        // moment.
        val nowMillis = EloClock.currentTimeMillis()

        val gamePackages = gamePackageManager
            .catalogue(Locale.getDefault())
            .filter { gamePackage -> gamePackage.isPlayable(nowMillis) }

        // Rankings and scorings are looked up by game id; a game missing from a map gets null
        // rank, points and lastUpdate, or totalPlayed 0.
        val rankingByGameId = rankingManager.rankings(actor.userId, gamePackages)

        val scoringByGameId = scoringManager.absGameScorings(
            actor.userId,
            gamePackages.map { gamePackage -> gamePackage.id },
        )

        // If this is null, isGameOfTheWeek is false for every game.
        val gameOfTheWeek = challengeManager.gameOfTheWeek()

        // Example: ranks 3, null, 1 in one genre sort to 1, 3, null; sortedBy is stable, so equal
        // ranks keep catalogue order.
        return gamePackages
            .map { gamePackage ->
                val ranking = rankingByGameId[gamePackage.id]
                val scoring = scoringByGameId[gamePackage.id]

                UserStatisticItem(
                    gamePackage = gamePackage,
                    challengeId = null,
                    lastUpdate = ranking?.lastUpdate?.time,
                    rank = ranking?.rank,
                    points = ranking?.points,
                    totalPlayed = scoring?.statistic?.total ?: 0,
                    isGameOfTheWeek = gameOfTheWeek?.gameId == gamePackage.id,
                    isBookmarked = actor.isGameBookmarked(gamePackage.id),
                )
            }
            .groupBy { item -> item.gamePackage.genre }
            // Unranked games go last within each genre
            .mapValues { (_, items) ->
                items.sortedBy { item -> item.rank ?: Int.MAX_VALUE }
            }
            .let { groupedItems ->
                AllStatisticsState.Loaded(items = groupedItems)
            }
    }
}
