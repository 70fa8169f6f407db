/*
 * Keeps a shared flow of playable pool matches refreshed by polling, but only while something
 * collects it. The constructor combines the subscriber count, the active screen and the top card
 * match's focus mode into a poll interval. Each new interval cancels the running poll job and, if
 * the interval is positive, starts a new one through onActive. Each poll goes through performPoll:
 * it fetches matches for the user's region and languages, drops the user's own and duplicate
 * matches, and keeps only joinable ones. It then attaches creator users and game packages to each
 * match.
 */
package com.obledex.app.game.impl.poolmatch

import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.business.cardstack.TopCardMatchManager
import com.obledex.app.core.business.game.GameManager
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.PlayablePoolMatch
import com.obledex.app.core.business.game.PoolMatchManager
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.PoolMatch
import com.obledex.app.core.business.gamepackage.isPlayable
import com.obledex.app.core.business.gamepackage.api.GamePackageManager
import com.obledex.app.core.business.gamepackage.api.GamePackageSelector
import com.obledex.app.core.business.user.Region
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.UserStatus
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.limit
import com.obledex.app.core.utils.toMap

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class DefaultPoolMatchManager(
    private val repository: PoolMatchRepository,
    private val matchManager: MatchManager,
    private val gamePackageManager: GamePackageManager,
    private val gameManager: GameManager,
    private val userManager: UserManager,
    private val applicationScope: ApplicationScope,
    private val navigator: EloNavigation,
    private val topCardMatchManager: TopCardMatchManager,
) : PoolMatchManager {

    private val logger = EloLogger()
    /**
     * Each successful poll replaces this value. Its subscriptionCount also drives polling, so the
     * first collector starts the poll loop and losing the last collector stops it.
     */
    override val poolMatches: MutableStateFlow<List<PlayablePoolMatch>> = MutableStateFlow(emptyList())

    init {
        // Holds the one running poll job. It is only read and written inside onEach, which runs
        // one emission at a time, so the old job is always cancelled before a replacement is
        // assigned.
        var activePoolMatches: Job? = null

        val screenName: Flow<ScreenName?> =
            navigator.navigatorController.navigatorState
                .map { it.activeScreen?.name }
                .distinctUntilChanged()

        val focusModeFlow: Flow<Boolean> =
            topCardMatchManager.activeMatch
                .map { it != null && it.focusMode }
                .distinctUntilChanged()

        val isSubscribed: Flow<Boolean> =
            poolMatches.subscriptionCount
                .map { count ->
                    logger.debug { "onSubscriptionCount: $count" }
                    // Any number of collectors above zero counts as subscribed; for example, going
                    // from 2 to 3 collectors emits nothing new after distinctUntilChanged.
                    count > 0
                }
                .distinctUntilChanged()

        // Poll interval per screen; a non-positive interval stops polling
        combine(isSubscribed, screenName, focusModeFlow) { isSubscribed, currentScreenName, isFocused ->
            when {
                // With no collectors or while focus mode is on, the interval is -1s, so onEach
                // only cancels and starts nothing.
                !isSubscribed || isFocused -> (-1).seconds
                currentScreenName == ScreenName.Loading -> (-1).seconds
                currentScreenName == ScreenName.Tournament -> (-1).seconds
                currentScreenName == ScreenName.TournamentShop -> (-1).seconds
                currentScreenName == ScreenName.TournamentMatch -> (-1).seconds
                // Games and GameProfile poll every 5 seconds; every other screen, including a null
                // screen name, falls to 20 seconds.
                currentScreenName == ScreenName.Games -> 5.seconds
                currentScreenName == ScreenName.GameProfile -> 5.seconds
                else -> 20.seconds
            }
        }
            .distinctUntilChanged()
            .onEach { timeout ->
                logger.debug { "onActive: $timeout" }
                // Cancelling before the positivity check means a non-positive interval leaves no
                // poll running.
                activePoolMatches?.cancel()
                val isActive = timeout.isPositive()
                if (isActive) {
                    activePoolMatches = onActive(timeout)
                }
            }
            .launchIn(applicationScope)
    }

    /**
     * Returns the launched Job. collectLatest restarts the loop with the new region and languages
     * whenever a new non-null user arrives. Null users are filtered out, so the loop keeps polling
     * for the previous user.
     */
    private fun onActive(timeout: Duration) =
        applicationScope.launch {
            // Starts polling pool matches when subscribers exist
            userManager.actorUser.filterNotNull().collectLatest { user ->
                val languages = user.languages
                // A user with no region is polled as Global.
                val region = user.region ?: Region.Global

                val poolMatchSelectors =
                    listOf(
                        RemoteMatchApi.PoolMatchByLanguageAndRegionSelector(
                            region = region,
                            languages = languages,
                            excludedCreatorIds = null,
                        ),
                    )
                // This loop ends only through cancellation, either by the job being cancelled in
                // init or by collectLatest receiving a new user.
                while (true) {
                    try {
                        val matches =
                            performPoll(
                                actorUserId = user.userId,
                                selectors = poolMatchSelectors,
                                limit = 100,
                            )
                        poolMatches.value = matches
                    } catch (e: CancellationException) {
                        // Rethrown so cancellation is not swallowed by the generic catch below and
                        // the loop actually stops.
                        throw e
                    } catch (e: Exception) {
                        // Any other failure keeps the last published list, and the loop retries
                        // after the interval.
                        logger.debug { "poll failed: ${e.message}" }
                    }
                    delay(timeout)
                }
            }
        }

    private suspend fun performPoll(
        actorUserId: String,
        selectors: List<RemoteMatchApi.PoolMatchSelector>,
        limit: Int,
    ): List<PlayablePoolMatch> {
        // Captured before the remote calls so that every package's isPlayable check uses the same
        // instant.
        val now = EloClock.currentTimeMillis()

        if (selectors.isEmpty() || limit <= 0) {
            return emptyList()
        }

        // Sorting newest first before distinctBy keeps the latest match per game and creator. For
        // example, creator A in game g with poolDates 100 and 200 shares the key "g:A", and only
        // the 200 match survives.
        val rawPoolMatches =
            repository
                .listPoolMatches(selectors = selectors)
                .filterNot { it.creatorId == null }
                .filterNot { it.creatorId == actorUserId }
                .sortedByDescending { it.poolDate.time }
                .distinctBy { getKey(it) }

        if (rawPoolMatches.isEmpty()) {
            return emptyList()
        }
        // Step 1: Get active matches of the user
        val activeMatches = matchManager.listMatches(isActive = true)

        // Step 2: Filter joinable matches using GameManager
        val joinableMatches =
            gameManager.joinableMatches(
                playablePoolMatches = rawPoolMatches,
                activeMatches = activeMatches,
            )

        // Step 3: limit joinable matches
        val limitedJoinableMatches = joinableMatches.limit(limit = limit)

        // One package selector per distinct gameId, so several matches of the same game cost one
        // lookup.
        val gamePackageSelectors =
            limitedJoinableMatches
                .distinctBy { it.gameId }
                .map { GamePackageSelector(gameId = it.gameId) }
        val gamePackagesMap = gamePackageManager.gamePackages(gamePackageSelectors).toMap { it.id }
        val usersMap =
            userManager
                .usersByUserId(
                    userIds =
                        limitedJoinableMatches
                            .mapNotNull { it.creatorId },
                ).toMap { it.userId }

        // Matches are dropped when the creator is not returned, is on vacation, or has no playable
        // package at now. The result can therefore be shorter than limit even when more joinable
        // matches existed.
        return limitedJoinableMatches.mapNotNull { poolMatch ->
            val creatorId = poolMatch.creatorId ?: return@mapNotNull null
            val user = usersMap[creatorId] ?: return@mapNotNull null
            if (user.status == UserStatus.Vacation) return@mapNotNull null
            val gamePackage = gamePackagesMap[poolMatch.gameId] ?: return@mapNotNull null
            if (gamePackage.isPlayable(timestamp = now).not()) return@mapNotNull null
            PlayablePoolMatch(
                matchId = poolMatch.matchId,
                round = poolMatch.round,
                gameId = poolMatch.gameId,
                gameVersion = poolMatch.gameVersion,
                poolDate = poolMatch.poolDate,
                players = poolMatch.players,
                challengeId = poolMatch.challengeId,
                settings = poolMatch.settings,
                creator = user,
                gamePackage = gamePackage,
                opponentIsOnline = poolMatch.opponentIsOnline,
                rewardMatch = poolMatch.rewardMatch == true,
            )
        }
    }

    /**
     * Key for de-duplication: a creator with matches in two different games keeps one of each.
     */
    private fun getKey(match: PoolMatch): String {
        return "${match.gameId}:${match.creatorId}"
    }
}
