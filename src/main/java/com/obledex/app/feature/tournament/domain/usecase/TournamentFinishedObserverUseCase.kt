/*
 * Watches achievement progress events whose origin starts with "tournament:", drops repeated event
 * ids, and collects them into batches that close after five seconds pass with no new event. Each
 * batch goes through a rendezvous channel to a single collector. The collector pulls tournament
 * ids from leaderboard achievements, loads those tournaments and shows the finished screen for the
 * regular ones. Screens open one after another: each first waits for the awaitTheScreen check to
 * pass, then suspends until the screen reports a result other than Initial.
 */
package com.obledex.app.feature.tournament.domain.usecase

import com.obledex.app.core.LruSet
import com.obledex.app.core.business.achievement.AchievementRepository
import com.obledex.app.core.business.achievement.model.AchievementProgress
import com.obledex.app.core.components.navigator.AwaitScreenUseCase
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.navigator.TournamentFinishedArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch

public class TournamentFinishedObserverUseCase(
    private val achievementManager: AchievementRepository,
    private val navigator: EloNavigation,
    private val awaitScreen: AwaitScreenUseCase,
    private val tournamentRepository: TournamentRepository
) {
    private val logger = EloLogger()

    private val coroutineScope = DisposableCoroutineScope()

    public operator fun invoke() {
        // Rendezvous channel: a send waits until the collector takes the batch, and the collector
        // only takes the next batch after every finished screen for the current one has returned.
        val channel = Channel<List<AchievementProgress>>()
        // Shared buffer: map appends to it, and mapLatest copies and clears it, so it holds only
        // events not yet sent.
        val tournamentAchievementProgress = mutableListOf<AchievementProgress>()
        channel.consumeAsFlow()
            .onEach { onAchievementProgresses(it) }
            .launchIn(coroutineScope)

        coroutineScope.launch {
            // Remembers recent event ids, so a replayed event is not buffered twice.
            val previousProgressMsgIds = LruSet<String>(50)
            achievementManager.observeProgress()
                .filter { it.origin.startsWith("tournament:") }
                // skip duplicate events
                .filterNot { previousProgressMsgIds.contains(it.id) }
                .map {
                    previousProgressMsgIds.add(it.id)
                    tournamentAchievementProgress.add(it)
                    // The same list object is emitted every time, so a batch also includes events
                    // added while an earlier delay was still pending.
                    tournamentAchievementProgress
                }.mapLatest {
                    // We will wait a few seconds to continue buffering progress
                    delay(5.seconds)
                    // Copy before clearing, because the buffer keeps filling once this block
                    // resumes.
                    val toSend = it.toList()
                    it.clear()
                    // Send from a separate coroutine so this flow isn't suspended on the rendezvous channel
                    coroutineScope.launch {
                        channel.send(toSend)
                    }
                }
                .launchIn(coroutineScope)
        }
    }

    private suspend fun onAchievementProgresses(achievementProgresses: Collection<AchievementProgress>) {
        logger.debug { "onAchievementProgresses: ${achievementProgresses.joinToString { it.origin }}" }
        // The third colon-separated part of the origin is the id; "tournament:a:t42" gives "t42",
        // and origins with fewer than three parts are skipped.
        val tournamentIds = achievementProgresses.filter { isTournamentLeaderboardAchievement(it.name) }.mapNotNull { it.origin.split(":").getOrNull(2) }
        if (tournamentIds.isEmpty()) return
        val tournaments = tournamentRepository.getTournaments(tournamentIds)
        // Only Regular tournaments get a finished screen; other kinds are dropped here.
        val regularTournaments = tournaments.filterIsInstance<Tournament.Regular>()
        logger.debug { "onAchievementProgresses: ${regularTournaments.size} regulars" }
        // Each call suspends until its screen returns a result, so finished screens appear in
        // order.
        regularTournaments.forEach {
            showTournamentFinished(it.tournamentId)
        }
    }

    /**
     * Matches on the name prefix alone, case-sensitively.
     */
    fun isTournamentLeaderboardAchievement(name: String): Boolean {
        return name.startsWith("tournament_leaderboard_")
    }

    private suspend fun showTournamentFinished(tournamentId: String) {
        awaitTheScreen()
        val result = MutableStateFlow<NavigationResult>(NavigationResult.Initial)
        navigator.navigate(
            screenName = ScreenName.TournamentFinished,
            args = TournamentFinishedArgs(
                tournamentId = tournamentId
            ),
            result = result
        )
        // Waits for the screen to publish a result; the value itself is ignored.
        result.firstOrNull { it !is NavigationResult.Initial }
    }

    /**
     * TournamentFinished is on the blocking list, so an open finished screen holds back the next
     * one.
     */
    private suspend fun awaitTheScreen() {
        awaitScreen {
            // wait until no dialog, overlay, loading or tournament screen is showing
            it.host != NavigationHost.Dialog &&
                    it.host != NavigationHost.Overlay &&
                    it.name != ScreenName.Loading &&
                    it.name != ScreenName.TournamentMatch &&
                    it.name != ScreenName.GameManual &&
                    it.name != ScreenName.TournamentRankings &&
                    it.name != ScreenName.TournamentFinished
        }
    }
}
