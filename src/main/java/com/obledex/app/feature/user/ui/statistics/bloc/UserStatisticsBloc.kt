/*
 * Builds the statistics screen state for one user profile and turns its UI events into navigation.
 * onStart launches load, whose result replaces the initial Loading state with either Loaded or
 * Error. load collects the game of the week and the user's bookmarked games, then fetches their
 * packages, rankings and scorings. When viewers look at their own profile without premium, it also
 * picks up to three recently ranked games to show as premium-gated items. mapEventToState reads
 * the loaded state to decide whether a click opens rankings or the subscription screen.
 */
package com.obledex.app.feature.user.ui.statistics.bloc

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.AnyBloc
import com.obledex.app.core.business.challenge.ChallengeManager
import com.obledex.app.core.business.challenge.GameOfTheWeek
import com.obledex.app.core.business.challenge.gameOfTheWeek
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.isPlayable
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageSelector
import com.obledex.app.core.business.ranking.RankingManager
import com.obledex.app.core.business.ranking.rankings
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.RankingsArgs
import com.obledex.app.core.components.navigator.SubscriptionOrigin
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.session.api.ScoringQuery
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.limit
import com.obledex.app.core.utils.toMap
import com.obledex.app.feature.user.domain.model.UserStatisticItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import java.util.HashSet
import java.util.Locale
import kotlin.Pair

class UserStatisticsBloc(
    private val userId: String,
    private val actorManager: ActorManager,
    private val userManager: UserManager,
    private val gamePackageManager: GamePackageRepository,
    private val rankingManager: RankingManager,
    private val scoringManager: ScoringManager,
    private val navigator: EloNavigation,
    private val challengeManager: ChallengeManager,
) : AnyBloc<UserStatisticsState>(UserStatisticsState.Loading), ScreenViewModel {

    init {
        start()
    }

    override fun onStart() {
        coroutineScope.launch {
            // The whole result is computed before updateState, so the state moves once from
            // Loading straight to Loaded, or to Error when the user cannot be found.
            val loadedState = load()
            updateState { loadedState }
        }
    }

    override fun mapEventToState(event: Any): Flow<UserStatisticsState> {
        return when (event) {
            is UserStatisticsEvent.BackClicked -> flow {
                navigator.goBack()
            }
            is UserStatisticsEvent.ItemClicked -> flow {
                // Clicks that arrive before loading finishes are ignored, because only a Loaded
                // state holds the items to check against.
                val state = currentState as? UserStatisticsState.Loaded ?: return@flow

                // The match uses reference identity, so only items taken from the premium list
                // lead to the subscription screen. premiumItems is null for anyone except a
                // non-premium actor on their own profile, which makes the check false.
                if (state.premiumItems?.any { it === event.item } == true) {
                    navigator.navigate(ScreenName.Subscription, SubscriptionOrigin.AllLeaderboards)
                } else {
                    navigator.navigate(
                        ScreenName.Rankings,
                        RankingsArgs(event.item.gamePackage, userId, event.item.challengeId),
                    )
                }
            }
            is UserStatisticsEvent.AllGamesClicked -> flow {
                if (actorManager.isPremium) {
                    navigator.navigate(ScreenName.AllStatistics)
                } else {
                    navigator.navigate(ScreenName.Subscription, SubscriptionOrigin.AllLeaderboards)
                }
            }
            else -> emptyFlow()
        }
    }

    private fun gameOfTheWeekArg(
        gotw: GameOfTheWeek?,
        allGamePackages: Map<String, GamePackage>,
    ): Pair<String, GamePackage>? {
        return if (gotw == null) {
            null
        } else {
            // Returns null when there is no game of the week or when its package was not among the
            // loaded ones. The rankings are then requested without a challenge.
            val gamePackage = allGamePackages[gotw.gameId] ?: return null
            gotw.challengeId to gamePackage
        }
    }

    private suspend fun load(): UserStatisticsState {
        val actor = actorManager.actorUser()
        val user = userManager.userByUserId(userId) ?: return UserStatisticsState.Error
        // Viewing another user's profile always counts as premium here. This is false only when
        // non-premium actors look at their own profile.
        val hasPremium = actor.userId != userId || actor.premium

        // The set stops duplicate lookups, so a bookmarked game that is also the game of the week
        // is fetched and queried once.
        val initialGameIds = HashSet<String>(10)
        val gameOfTheWeek = challengeManager.gameOfTheWeek()
        gameOfTheWeek?.let { initialGameIds.add(it.gameId) }
        user.gameBookmarks?.forEach {
            initialGameIds.add(it.packageId)
        }

        val currentTime = EloClock.currentTimeMillis()

        // Load game packages: only the needed ones, or the whole catalogue for a non-premium own profile
        val allGamePackages = if (hasPremium) {
            initialGameIds
                .map { GamePackageSelector(it) }
                .let { gamePackageManager.gamePackages(it) }
                .toMap { it.id }
        } else {
            gamePackageManager.catalogue(Locale.getDefault()).toMap { it.id }
        }

        // Load all rankings
        val allRankings = rankingManager.rankings(
            userId,
            allGamePackages.values,
            gameOfTheWeekArg(gameOfTheWeek, allGamePackages),
        )

        // This is the same case as hasPremium being false, where allGamePackages is the whole
        // catalogue. Games already shown as game of the week or as bookmarks are excluded. Ranking
        // update times of 300, 100, 200 and 50 keep the games at 300, 200 and 100, and a missing
        // time sorts as 0.
        val lastPlayedGames = if (actor.userId == userId && !actor.premium) {
            allGamePackages.values
                .filter {
                    it.isPlayable(currentTime) &&
                        allRankings.containsKey(it.id) &&
                        !initialGameIds.contains(it.id)
                }
                .sortedByDescending { allRankings[it.id]?.lastUpdate?.time ?: 0L }
                .limit(3)
        } else {
            emptyList()
        }

        // Load all scorings
        val scoringQueries = ArrayList<ScoringQuery>(initialGameIds.size + 1)

        // Each initial game gets an absolute-game query. The game of the week also gets a
        // challenge-context query below, so its game is queried in both contexts.
        initialGameIds.forEach { gameId ->
            scoringQueries += ScoringQuery.absoluteGame(gameId, userId)
        }

        gameOfTheWeek?.let {
            scoringQueries += ScoringQuery(
                context = ScoringQuery.challengeContext(it.challengeId, it.gameId),
                userId = userId,
            )
        }

        for (gamePackage in lastPlayedGames) {
            scoringQueries += ScoringQuery.absoluteGame(gamePackage.id, userId)
        }

        // Keying by context lets each item find its own scoring, and it keeps the absolute and
        // challenge results for the same game separate.
        val scoringMap = scoringManager.scorings(scoringQueries).toMap { it.context }

        val gotwStatisticItem = if (gameOfTheWeek != null) {
            val gameId = gameOfTheWeek.gameId
            UserStatisticItem.create(gameId, allGamePackages, allRankings, scoringMap, gameOfTheWeek.challengeId, true)
        } else {
            null
        }

        // Bookmarks whose item cannot be created are dropped. A user with no bookmarks ends up
        // with an empty list in the state.
        val bookmarksStatisticItems = user.gameBookmarks?.mapNotNull {
            UserStatisticItem.create(it.packageId, allGamePackages, allRankings, scoringMap, null, false, true)
        }

        val premiumInfo = if (actor.userId == userId && !actor.premium) {
            val items = lastPlayedGames.mapNotNull {
                UserStatisticItem.create(it.id, allGamePackages, allRankings, scoringMap)
            }
            // In this branch allGamePackages is the whole catalogue, so the count is the number of
            // catalogue games. Otherwise totalGamesCount falls back to 0.
            items to allGamePackages.size
        } else {
            null
        }

        return UserStatisticsState.Loaded(
            user = user,
            isActor = actor.userId == userId,
            gameOfTheWeek = gotwStatisticItem,
            gameBookmarks = bookmarksStatisticItems ?: emptyList(),
            premiumItems = premiumInfo?.first,
            totalGamesCount = premiumInfo?.second ?: 0,
        )
    }
}
