/*
 * Watches achievement progress from tournaments and, for leaderboard entries, opens the
 * tournament-finished screen once the visible screen allows it, then marks the entry consumed.
 * invoke starts one collector in coroutineScope, and each new entry runs onAchievementProgress in
 * its own child coroutine. Entries that are not leaderboard ones, or that carry no tournament id,
 * are consumed at once without navigating.
 */
package com.obledex.app.feature.tournament.usecase

import com.obledex.app.core.LruSet
import com.obledex.app.core.business.achievement.AchievementManager
import com.obledex.app.core.business.achievement.model.AchievementProgress
import com.obledex.app.core.components.navigator.AwaitScreenUseCase
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.navigator.TournamentFinishedArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class TournamentFinishedObserverUseCase(
    private val achievementManager: AchievementManager,
    private val navigator: EloNavigation,
    private val awaitScreen: AwaitScreenUseCase
) {
    private val logger: Logger = EloLogger()

    /**
     * Holds the collector and every per-entry coroutine started by this use case.
     */
    internal val coroutineScope = DisposableCoroutineScope()

    /**
     * Each call starts a separate collector with its own seen set.
     */
    operator fun invoke() {
        coroutineScope.launch {
            // Ids of progress entries already handled, so repeated emissions are skipped
            val seen = LruSet<String>(50)

            achievementManager.observeProgress()
                .filter { it.origin.startsWith("tournament:") }
                .filterNot {
                    seen.contains(it.id)
                }
                .onEach {
                    // The id is recorded before the handler is launched, so a repeat emission that
                    // arrives while the screen is still open gets filtered out.
                    seen.add(it.id)
                    // A child coroutine lets collection go on while the handler suspends, waiting
                    // for a screen or a result.
                    coroutineScope.launch {
                        onAchievementProgress(it)
                    }
                }
                .launchIn(coroutineScope)
        }
    }

    internal suspend fun onAchievementProgress(achievementProgress: AchievementProgress) {
        logger.debug { "onAchievementProgress: $achievementProgress" }
        if (!achievementProgress.name.startsWith("tournament_leaderboard_")) {
            logger.debug { "onAchievementProgress: $achievementProgress -> not a leaderboard achievement progress" }
            consumeAchievementProgress(achievementProgress)
            return
        }
        // An origin of "tournament:x:42" splits into three parts and yields "42", while
        // "tournament:42" yields null.
        val tournamentId = achievementProgress.origin.split(":").getOrNull(2)
        if (tournamentId == null) {
            logger.debug { "onAchievementProgress: $achievementProgress -> no tournament ID" }
            consumeAchievementProgress(achievementProgress)
            return
        }

        // Suspends until the current screen passes the predicate in awaitTheScreen.
        awaitTheScreen()

        val resultFlow = MutableStateFlow<NavigationResult>(NavigationResult.Initial)
        navigator.navigate(
            ScreenName.TournamentFinished,
            TournamentFinishedArgs(tournamentId),
            resultFlow
        )
        // The result value is ignored and only marks that the screen finished. If the coroutine is
        // cancelled first, the entry stays unconsumed.
        resultFlow.firstOrNull { it !is NavigationResult.Initial }

        consumeAchievementProgress(achievementProgress)
    }

    private suspend fun awaitTheScreen() {
        // Accepts only screens outside the Dialog and Overlay hosts that are not one of the four
        // listed tournament or loading screens.
        awaitScreen.invoke {
            it.host != NavigationHost.Dialog &&
                it.host != NavigationHost.Overlay &&
                it.name != ScreenName.Loading &&
                it.name != ScreenName.TournamentMatch &&
                it.name != ScreenName.GameProfileInfo &&
                it.name != ScreenName.TournamentRankings
        }
    }

    private suspend fun consumeAchievementProgress(achievementProgress: AchievementProgress) {
        achievementManager.consumeAchievementsProgress(listOf(achievementProgress))
    }
}
