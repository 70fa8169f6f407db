/*
 * Keeps `poolMatches` filled with pool matches the actor can join, and polls only while the flow
 * has subscribers and the current screen and focus mode call for it. The `init` block turns
 * subscriber count, screen name and focus mode into a refresh interval. A positive interval starts
 * `onActive`, which combines actor user, game of the week, jewel state and newbie match count and
 * hands each snapshot to `PoolMatchPollingAction` with the interval. `performPoll` fetches matches
 * from the data source, filters them, adds game packages, creators, scorings, cost and
 * joinability, and uses the shared `newbieMatchDelay` cache across polls.
 */
package com.obledex.app.feature.poolmatches.data.repository

import androidx.collection.LruCache
import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.billing.domain.models.AssetReward
import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.domain.models.FreeOfCostBadge
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.billing.domain.usecases.ObserveAssetUseCase
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.business.cardstack.TopCardMatchManager
import com.obledex.app.core.business.challenge.ChallengeManager
import com.obledex.app.core.business.challenge.GameOfTheWeek
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.PoolMatch
import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.core.business.gamepackage.isPlayable
import com.obledex.app.core.business.gamepackage.isPreview
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageSelector
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.blacklist
import com.obledex.app.core.business.language.LanguageRepository
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.scoring.absoluteScorings
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserExperienceLevel
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.UserStatus
import com.obledex.app.core.business.user.allBookmarksOccupied
import com.obledex.app.core.business.user.bookmarkedGameIds
import com.obledex.app.core.business.user.isDeleted
import com.obledex.app.core.business.user.isGameBookmarked
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.session.api.Scoring
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.limit
import com.obledex.app.core.utils.toMap
import com.obledex.app.feature.poolmatches.data.PoolMatchDataSource
import com.obledex.app.feature.poolmatches.domain.models.PlayablePoolMatch
import com.obledex.app.feature.poolmatches.domain.repository.PoolMatchManager
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The opt-in is needed because `debounce` on the subscription count is a preview flow API.
 */
@OptIn(FlowPreview::class)
class DefaultPoolMatchManager(
    private val repository: PoolMatchDataSource,
    private val matchManager: MatchManager,
    private val gamePackageManager: GamePackageRepository,
    private val userManager: UserManager,
    private val applicationScope: ApplicationScope,
    private val navigator: EloNavigation,
    private val topCardMatchManager: TopCardMatchManager,
    private val languageRepository: LanguageRepository,
    private val groupManager: GroupManager,
    internal val productRepository: ProductRepository,
    private val challengeManager: ChallengeManager,
    private val observeAsset: ObserveAssetUseCase,
    internal val configManager: ConfigManager,
    internal val scoringManager: ScoringManager,
    internal val sessionManager: SessionManager
) : PoolMatchManager {

    /**
     * One snapshot of the inputs that `onActive` combines. A change in any field produces a new
     * instance, and `collectLatest` then restarts the polling action with it.
     */
    internal data class IntermediateData(
        val actorUser: User,
        val gameOfTheWeek: GameOfTheWeek?,
        val hasJewels: Boolean,
        val newbieMatchCount: Int,
    )

    internal val logger = EloLogger()

    /**
     * Starts empty. Its `subscriptionCount` feeds the interval calculation in `init`, so
     * collecting this flow is what switches polling on.
     */
    override val poolMatches: MutableStateFlow<List<PlayablePoolMatch>> =
        MutableStateFlow(emptyList())

    /**
     * Invoked in `onActive` to get a flow of the newbie match count, which sets how long reward
     * matches are held back.
     */
    private val countNewbieMatches = CountNewbieMatches(matchManager)

    internal val signal = MutableStateFlow(0)

    /**
     * Maps a reward match key to the epoch millisecond time from which it may be shown. It holds
     * at most 100 entries. An evicted key gets a new hold-back time the next time it is polled.
     */
    private val newbieMatchDelay = LruCache<MatchKey, Long>(100)

    /**
     * Decides how often the pool is polled. A positive duration starts a polling loop. A negative
     * one (no subscribers after a 250 ms debounce, no current screen, a screen that polls no pool
     * or focus mode on the top card) only stops the current loop.
     */
    init {
        /**
         * Holds the running polling loop. It is read and written only inside `onEach`, which runs
         * one emission at a time in a single collector.
         */
        var job: Job? = null
        /**
         * `combine` emits only after all three sources have emitted once. A null screen name maps
         * to -1 s, so no loop runs until a screen is known.
         */
        combine(
            SubscriptionCountFlow(poolMatches.subscriptionCount.debounce(250.milliseconds), this)
                .distinctUntilChanged(),
            CurrentScreenNameFlow(navigator.navigatorController.state)
                .distinctUntilChanged(),
            FocusModeFlow(topCardMatchManager.activeMatch)
                .distinctUntilChanged()
        ) { hasSubscribers, screenName, focusMode ->
            screenName?.let { RefreshIntervalCalculator()(hasSubscribers, it, focusMode) } ?: (-1).seconds
        }.distinctUntilChanged()
            .onEach { result ->
                logger.verbose {
                    "onActive: $result"
                }

                // Cancelling before any new start means at most one polling loop exists at a time,
                // even when the new interval is also positive.
                job?.cancel()

                // A zero interval is not positive either, so it stops polling just like a negative
                // one.
                if (result.isPositive()) {
                    job = onActive(result)
                }
            }.launchIn(applicationScope)
    }

    /**
     * Returns the launched `Job`, so `init` can cancel it. It runs in the application scope and
     * lives until that cancel or scope cancellation.
     */
    private fun onActive(result: Duration) = applicationScope.launch {
        // `filterNotNull` on the actor user means nothing is collected, and no poll runs, while no
        // user is set.
        val intermediateState = combine(
            userManager.actorUser
                .filterNotNull(),
            challengeManager.gameOfTheWeek,
            OnActiveHasValueFlow(observeAsset(Asset.Jewel))
                .distinctUntilChanged(),
            countNewbieMatches()
        ) { actorUser, gameOfTheWeek, hasJewels, newbieMatchCount ->
            IntermediateData(
                actorUser,
                gameOfTheWeek,
                hasJewels,
                newbieMatchCount
            )
        }

        // collectLatest cancels the running loop, including its pending wait, whenever user, game
        // of the week, jewel state or newbie count changes. The loop then polls again at once with
        // the fresh data.
        intermediateState.collectLatest(PoolMatchPollingAction(this@DefaultPoolMatchManager, applicationScope, result))
    }

    /**
     * Returns an empty list when there are no selectors or the limit is zero or negative.
     * Otherwise each returned item has a known, active creator and a playable or preview game
     * package. At most `limit` items are returned, and fewer when creators or packages drop out.
     */
    internal suspend fun performPoll(
        actorUser: User,
        selectors: List<RemoteMatchApi.PoolMatchSelector>,
        limit: Int,
        price: AssetPrice?,
        rewardMatch: AssetReward?,
        gameOfTheWeek: GameOfTheWeek?,
        newbieMatchCount: Int
    ): List<PlayablePoolMatch> {
        val actorUserId = actorUser.userId
        val now = EloClock.currentTimeMillis()

        if (selectors.isEmpty() || limit <= 0) {
            return emptyList()
        }

        /*
        The pool of usable matches

        Note: Remove matches created by the actor, hold back reward matches for a while
        and keep one match per game and creator
         */
        val repositoryPoolMatches = repository.listPoolMatches(
            selectors
        ).filter {
            // Drops the actor's own matches and matches with no creator. Later steps rely on
            // `creatorId` being non-null.
            it.creatorId != actorUserId && it.creatorId != null
        }.filter { match ->
            if (match.rewardMatch) {
                // The first time a reward match is seen, its release time is now plus 10 s per
                // newbie match. For example, a count of 3 releases it 30 s later. A count of 0
                // releases it at once.
                val delay = newbieMatchDelay.get(
                    match.matchKey
                ) ?: (now + newbieMatchCount * 10.seconds.inWholeMilliseconds).also {
                    newbieMatchDelay.put(
                        match.matchKey,
                        it
                    )
                }

                // The cached time stays fixed across polls, so the match appears on the first poll
                // after the clock passes it.
                now >= delay
            } else {
                true
            }
        }.sortedByDescending {
            // Sorting newest first matters because `distinctBy` keeps the first item per key. Only
            // the newest match per game and creator survives.
            it.poolDate
        }.distinctBy {
            it.key
        }

        if (repositoryPoolMatches.isEmpty()) {
            return emptyList()
        }

        // A single snapshot of the active matches is used for both the joinability filter and the
        // per-game counts below, so both see the same state.
        val activeMatches = matchManager.activeMatches.value

        /*
        Filter the pool matches by removing blacklisted creators and the creators whose game the actor is
        already playing with them
         */
        val filteredPoolMatches = joinableMatches(
            actorUser = actorUser,
            poolMatches = repositoryPoolMatches,
            activeMatches = activeMatches
        ).limit(limit)

        // One package lookup per distinct game, keyed by package id. Matches whose game is missing
        // from the result are dropped later.
        val gamePackages = gamePackageManager.gamePackages(
            filteredPoolMatches.distinctBy {
                it.gameId
            }.map {
                GamePackageSelector(
                    it.gameId
                )
            }
        ).toMap { it.id }

        // Creators are looked up in one batch and keyed by user id. A creator missing from the
        // result drops that match below.
        val creators = userManager.usersByUserId(
            filteredPoolMatches.mapNotNull { it.creatorId }
        ).toMap { it.userId }

        val actorBookmarks = actorUser.bookmarkedGameIds

        // A null played count is treated as 0, which enables the newcomer rules below.
        val playedCount = scoringManager.totalPlayedCount.value ?: 0
        val absoluteScroings = absoluteScorings(actorUserId, filteredPoolMatches)

        // Only actors with fewer than 5 played games get per-game counts of their active matches.
        // For example, two active chess matches give chess → 2.
        val userLastPlayedGameCount = if (playedCount < 5) {
            activeMatches.groupBy {
                it.gameId
            }.mapValues {
                it.value.size
            }
        } else {
            emptyMap()
        }

        return filteredPoolMatches.mapNotNull { item ->
            val creator = item.creatorId?.let { creators[it] }?.takeIf {
                it.status != UserStatus.Vacation && !it.isDeleted && !it.isSuspended(
                    now
                )
            } ?: return@mapNotNull null

            val gamePackage = gamePackages[item.gameId] ?: return@mapNotNull null

            val isPreview = gamePackage.isPreview(now)

            // A package that is not playable at `now` still passes if it is in preview.
            // Non-premium actors are then charged through the cost branch below.
            if (!gamePackage.isPlayable(now) && !isPreview) {
                return@mapNotNull null
            }

            PlayablePoolMatch(
                matchId = item.matchId,
                round = item.round,
                gameId = item.gameId,
                gameVersion = item.gameVersion,
                poolDate = item.poolDate,
                players = item.players,
                challengeId = item.challengeId,
                opponentIsOnline = item.opponentIsOnline,
                settings = item.settings,
                creatorUser = creators[item.creatorId!!]!!,
                gamePackage = gamePackage,
                rewardMatch = item.rewardMatch,
                contentLanguage = (item.settings?.get(
                    "contentLanguage"
                ) as? String)?.let {
                    // Maps the single `contentLanguage` setting and takes the first result. A
                    // non-string or missing setting gives a null language.
                    languageRepository.mapLanguages(
                        listOf(
                            it
                        )
                    ).firstOrNull()
                },
                cost = run {
                    // Computed for every item, but it only matters when none of the earlier cost
                    // branches below applies.
                    val needPrice = needsPrice(
                        actorUser,
                        creator,
                        gamePackage.id,
                        gameOfTheWeek,
                        item.rewardMatch
                    )

                    val hasActorBookmarked = actorBookmarks.contains(
                        item.gameId
                    )

                    // The first true branch wins. A preview seen by a non-premium actor costs the
                    // premium price even if it is a reward match. A premium actor's bookmarked
                    // game shows the Bookmark badge, not EloPlus.
                    if (!actorUser.premium && isPreview) {
                        Cost.eloPlusPrice
                    } else if (item.rewardMatch && rewardMatch != null) {
                        Cost.Free(FreeOfCostBadge.Reward(rewardMatch))
                    } else if (gameOfTheWeek?.gameId == item.gameId) {
                        Cost.Free(FreeOfCostBadge.GameOfTheWeek)
                    } else if (hasActorBookmarked) {
                        Cost.Free(FreeOfCostBadge.Bookmark)
                    } else if (needPrice && price != null) {
                        Cost.Price(price)
                    } else if (actorUser.premium && item.gameId != "tictactoe") {
                        Cost.Free(FreeOfCostBadge.EloPlus)
                    } else {
                        null
                    }
                },
                joinable = absoluteScroings[item.gameId]?.get(
                    actorUserId
                ).let {
                    // Bookmarked games and actors with at least 5 played games are always
                    // joinable. Otherwise the actor's scoring total plus active matches in that
                    // game must be above 0. For example, a total of 0 with 2 active matches gives
                    // 2 > 0, so the match is joinable.
                    if (actorBookmarks.contains(item.gameId) or (playedCount >= 5)) {
                        true
                    } else {
                        (it?.statistic?.total ?: 0) + (userLastPlayedGameCount[
                            item.gameId
                        ] ?: 0) > 0
                    }
                },
                actorScoring = absoluteScroings[item.gameId]?.get(
                    actorUser.userId
                ),
                creatorScoring = absoluteScroings[item.gameId]?.get(
                    creator.userId
                )
            )
        }
    }

    /**
     * Keeps pool matches whose creator is not blacklisted, whose creator and game do not match one
     * of the actor's active matches, and that pass the newbie rule. Input order is kept.
     */
    private suspend fun joinableMatches(
        actorUser: User,
        poolMatches: List<PoolMatch>,
        activeMatches: List<Match>,
    ): List<PoolMatch> {
        val actorUserId = actorUser.userId
        // Blacklisted user ids of the actor, compared against each match's creator id.
        val blacklist = groupManager.blacklist(actorUserId, true)
        // Builds `opponentId:gameId` keys from the actor's active matches. Matches without a first
        // opponent, or with an opponent without a user id, add no key.
        val selfJoinedOrExpiredGameKeys = activeMatches
            .mapNotNull { match ->
                match.firstOpponent(actorUserId)?.let { opponent ->
                    val creatorId = opponent.userId ?: return@let null
                    "$creatorId:${match.gameId}"
                }
            }
            .toSet()

        val now = EloClock.currentTimeMillis()
        // Only rookies and newbies are limited by the `special` rule below.
        val isNewbie = actorUser.experienceLevel == UserExperienceLevel.Rookie ||
                actorUser.experienceLevel == UserExperienceLevel.Newbie

        return poolMatches.mapNotNull {
            val creator = it.creatorId ?: return@mapNotNull null

            // Newbies only get fresh matches that are neither reverse nor reward matches
            val special = if (isNewbie) {
                it.isReverse || it.age(now) > 15.minutes || it.rewardMatch
            } else {
                false
            }

            // All three checks must pass. For example, a 20-minute-old match is dropped for a
            // newbie even when its creator is neither blacklisted nor already an opponent.
            if (
                !blacklist.contains(creator) &&
                !selfJoinedOrExpiredGameKeys.contains(
                    "$creator:${it.gameId}"
                ) &&
                !special
            ) {
                it
            } else {
                null
            }
        }
    }

    /**
     * Used only to de-duplicate matches in `performPoll`. Two matches share a key when they have
     * the same game and creator.
     */
    private val PoolMatch.key: String
        get() = "$gameId:$creatorId"

    /**
     * True whenever the first player is not the creator, including when the players list is empty.
     */
    private val PoolMatch.isReverse: Boolean
        get() = this.players.firstOrNull()?.userId != this.creatorId

    /**
     * Measured from `poolDate` in milliseconds. A pool date after `now` gives a negative age,
     * which never exceeds 15 minutes.
     */
    private fun PoolMatch.age(now: Long): Duration =
        (now - poolDate.time).milliseconds

    private fun needsPrice(
        actorUser: User,
        creatorUser: User,
        gameId: String,
        gameOfTheWeek: GameOfTheWeek?,
        isRewardMatch: Boolean,
    ): Boolean {
        /*
        No price is needed for reward matches, premium actors, Tictactoe and the GameOfTheWeek.
        Otherwise a price is needed only if the game is not bookmarked by the actor, all bookmarks
        are occupied and the creator is neither a rookie nor a newbie
         */

        if (isRewardMatch) {
            return false
        }

        if (actorUser.premium || gameId == "tictactoe") {
            return false
        }

        if (gameOfTheWeek?.gameId == gameId) {
            return false
        }

        // For example, a non-premium actor with all bookmarks full, joining an unbookmarked game
        // created by a regular player, needs a price. If the creator is a newbie, no price is
        // needed.
        return !actorUser.isGameBookmarked(gameId) &&
                actorUser.allBookmarksOccupied &&
                creatorUser.experienceLevel != UserExperienceLevel.Rookie &&
                creatorUser.experienceLevel != UserExperienceLevel.Newbie
    }

    /**
     * Runs one scoring request per pool match in parallel. If one fails, the others are cancelled
     * and the error propagates. Results are keyed by game, and the scorings of matches that share
     * a game are merged.
     */
    private suspend fun absoluteScorings(
        actorUserId: String?,
        poolMatches: List<PoolMatch>
    ): Map<String, Map<String, Scoring>> {
        // The `coroutineScope` returns only after all requests finish. `awaitAll` then collects
        // the results in the order of the matches.
        return coroutineScope {
            poolMatches.map {
                async {
                    val scorings = scoringManager.absoluteScorings(
                        listOfNotNull(actorUserId, it.creatorId), it.gameId
                    )

                    // Pairs each result with its game id. When matches share a game, their maps
                    // are merged with `+`, so a later match's entry replaces an earlier one for
                    // the same user id, such as the actor's own scoring.
                    it.gameId to scorings
                }
            }
        }.awaitAll().groupBy({ it.first }, { it.second }).mapValues { (_, scorings) ->
            scorings.reduce { acc, next -> acc + next }
        }
    }
}
