/*
 * Builds the leaderboard screen state for one game, optionally scoped to a group or challenge, and
 * answers the screen's events. At startup one "GetRankings" call runs several queries, and the
 * rows are resolved to users and split by segment header rows; the result becomes a Loaded or
 * Empty state. A LoadMore event marks its direction busy and then fetches one more page in the
 * background. The new page is merged into the latest Loaded state through updateState, so pages
 * loaded upward and downward can finish in any order.
 */
package com.obledex.app.screens.rankings.bloc

import android.content.Context
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.challenge.gameOfTheWeek
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.ranking.LeaderboardEntry
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.core.business.ranking.RankingsQuery
import com.obledex.app.core.business.ranking.RemoteRankingApi
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.scoring.scoring
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.RankingsArgs
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.ScoringQuery
import com.obledex.app.core.session.api.TypedEvent
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.core.utils.limit
import com.obledex.app.core.utils.toMap
import com.obledex.app.screens.rankings.bloc.RankingsEvent.BackClicked
import com.obledex.app.screens.rankings.bloc.RankingsEvent.ItemClicked
import com.obledex.app.screens.rankings.bloc.RankingsEvent.LoadMore
import com.obledex.app.screens.rankings.bloc.RankingsState.Loaded
import com.obledex.app.screens.rankings.bloc.RankingsState.Loading
import com.obledex.app.screens.rankings.model.LoadMoreItem
import com.obledex.app.screens.rankings.model.LoadMoreItem.Direction
import com.obledex.app.screens.rankings.model.RankingItem
import com.obledex.app.screens.rankings.model.RankingSegment
import com.obledex.app.screens.rankings.model.RankingSegmentItem
import kotlinx.coroutines.launch
import kotlin.math.max

/**
 * Starts in Loading with no game package, and init replaces that state once the first fetch
 * completes.
 */
class RankingsViewModel(
    destination: NavigationDestination,
    private val gamePackageRepository: GamePackageRepository,
    private val application: EloApplication,
    private val scoringManager: ScoringManager,
    private val context: Context
) : AbstractStateReducerFlowViewModel<RankingsState, RankingsEvent>(RankingsState.Loading(null)) {

    /**
     * PAGE_SIZE is the row count of each list page and also the step back for upward paging.
     * AROUND_COUNT is the number of rows requested on each side of the focused user.
     */
    companion object {
        private const val PAGE_SIZE = 40
        private const val AROUND_COUNT = 20
        private const val SEGMENT_COUNT = 4
        private const val SEGMENT_THRESHOLD_PLAYER = "elo_masterGame"
        private const val SEGMENT_THRESHOLD_HIGHSCORE = "highscore"
        private const val SEGMENT_THRESHOLD_MATCH = "match"
        private const val SEGMENT_THRESHOLD_PROGRESS = "progress"
    }

    /**
     * Construction fails when the destination has no args or they are not RankingsArgs.
     */
    private val args = destination.args?.let {
        it as? RankingsArgs ?: throw IllegalArgumentException("unable to cast args to RankingsArgs")
    } ?: throw IllegalArgumentException("no args provided")

    /**
     * The package's id takes precedence over args.gameId, and requireNotNull throws when both are
     * null.
     */
    val gameId: String = requireNotNull(args.gamePackage?.id ?: args.gameId)

    /**
     * Runs after args and gameId, since Kotlin initializes properties and init blocks in
     * declaration order, so onStart can read both.
     */
    init {
        onStart()
    }

    /**
     * A group key wins over a challenge id, and when neither is set the rankings cover the whole
     * game.
     */
    private fun scoringContext() = when {
        args.groupKey != null -> ScoringQuery.groupContext(args.groupKey!!, gameId)
        args.challengeId != null -> ScoringQuery.challengeContext(args.challengeId!!, gameId)
        else -> ScoringQuery.absoluteGameContext(gameId)
    }

    private fun onStart() {
        coroutineScope.launch {
            // The as? cast turns any state that is no longer Loading into null, so the package is
            // attached only while still loading.
            updateState { (it as? Loading)?.copy(gamePackage = args.gamePackage) }
            val state = loadRankings()
            updateState { state }
        }
    }

    /**
     * Throws if the repository has no package for gameId, and falls back to Elo ranking when the
     * package names none.
     */
    private suspend fun loadRankings(): RankingsState {
        val actorUser = application.actorManager.actorUser()
        val userId = args.userId ?: actorUser.userId
        val scoringContext = scoringContext()
        val gamePackage = requireNotNull(gamePackageRepository.gamePackage(gameId))
        val rankingType = gamePackage.ranking ?: RankingType.Elo

        // "around" asks for up to AROUND_COUNT rows above and below the focused user. "actor" asks
        // for the signed-in user's row alone, only to test whether it exists. "list" is the first
        // page from rank 1, used when "around" returns nothing.
        val queries = listOf(
            RankingsQuery.Around(
                id = "around",
                rankingType = rankingType,
                scoringContext = scoringContext,
                userId = userId,
                countUp = AROUND_COUNT,
                countDown = AROUND_COUNT
            ),
            RankingsQuery.Around(
                id = "actor",
                rankingType = rankingType,
                scoringContext = scoringContext,
                userId = actorUser.userId,
                countUp = 0,
                countDown = 0
            ),
            RankingsQuery.List(
                id = "list",
                rankingType = rankingType,
                scoringContext = scoringContext,
                offset = 1,
                count = PAGE_SIZE
            )
        )
        val response = application.sessionManager.invoke(
            Command(
                name = "GetRankings",
                data = RemoteRankingApi.GetRankingsData(queries)
            ),
            false,
            arrayOf(RemoteRankingApi.RankingsData::class)
        )
        // The cast throws ClassCastException if the response data is not RankingsData.
        val payload = TypedEvent(response, response.data as RemoteRankingApi.RankingsData).data
        // An "around" result with no rows, such as for an unranked user, gives way to the
        // top-of-board "list" result.
        val rankedResult = payload.results.firstOrNull { it.id == "around" }?.takeIf { it.rankings.isNotEmpty() }
            ?: payload.results.firstOrNull { it.id == "list" }

        val rankedEntries = rankedResult?.rankings ?: emptyList()
        return when {
            rankedEntries.isEmpty() -> RankingsState.Empty(gamePackage, args.groupKey)
            else -> {
                val rankings = mapResults(rankedEntries)
                val entriesBeforeOffset = rankedEntries.firstOrNull()?.rank
                // Upward paging is offered only when the first row is not rank 1, starting
                // PAGE_SIZE ranks earlier but never below 1, e.g. first rank 57 gives offset 17.
                // Downward paging always starts right after the last row, e.g. last rank 80 gives
                // 81.
                val loadMore = mutableMapOf(
                    LoadMoreItem.Direction.Up to if (rankedEntries.first().rank != 1) {
                        LoadMoreItem(max(1, (entriesBeforeOffset ?: 1) - PAGE_SIZE), LoadMoreItem.Direction.Up)
                    } else null,
                    LoadMoreItem.Direction.Down to LoadMoreItem(
                        (rankings.lastOrNull()?.rank ?: 0) + 1,
                        LoadMoreItem.Direction.Down
                    )
                )
                // Fetches the signed-in user's own scoring in this context, whatever user the list
                // centers on.
                val scoring = scoringManager.scoring(
                    ScoringQuery(
                        scoringContext = scoringContext,
                        userId = actorUser.userId
                    )
                )

                RankingsState.Loaded(
                    gamePackage = gamePackage,
                    scoringContext = scoringContext,
                    userId = userId,
                    actorUserId = actorUser.userId,
                    rankings = enrichWithSegments(rankings, rankingType),
                    loadMore = loadMore,
                    actor = if (payload.results.any {
                            // actor is filled only when the signed-in user has no row in this
                            // context, and left null when they are ranked.
                            it.id == "actor" && it.rankings.isNotEmpty()
                        }) null else actorUser,
                    gameOfTheWeek = application.challengeManager.gameOfTheWeek()
                        ?.takeIf { it.gameId == gameId && args.groupKey == null },
                    groupKey = args.groupKey,
                    userScoring = scoring?.scores?.get(rankingType.scoringType)
                )
            }
        }
    }

    /**
     * Each distinct user id is fetched once. Rows whose user is not returned get a placeholder
     * User carrying the localized unknown-name string.
     */
    private suspend fun mapResults(results: List<LeaderboardEntry>): List<RankingItem> {
        val userIds = HashSet<String>().apply {
            results.forEach { add(it.userId) }
        }
        val users = application.userManager.usersByUserId(userIds).toMap { it.userId }
        return results.map {
            RankingItem(
                user = users[it.userId] ?: User(
                    it.userId,
                    context.getString(
                        com.obledex.app.ui.foundation.R.string.default_username_unknown
                    )
                ),
                rank = it.rank,
                points = it.points,
                lastUpdate = it.lastUpdate
            )
        }
    }

    /**
     * The BackClicked and ItemClicked branches only trigger navigation and return null instead of
     * a new state.
     */
    override fun reduce(
        state: RankingsState,
        event: RankingsEvent
    ): RankingsState? {
        when (event) {
            is BackClicked -> {
                application.navigator.goBack()
            }

            is LoadMore -> {
                // Paging is ignored until the first load has produced a Loaded state.
                val loadedState = state as? Loaded ?: return null
                // A busy marker for the direction means a request is already in flight, so a
                // repeated tap starts no second fetch.
                if (loadedState.loadMore[event.item.direction]?.isBusy == true) {
                    return null
                }

                coroutineScope.launch {
                    loadMore(event, loadedState)
                }

                // Marks the direction busy at once. The launched loadMore later replaces or
                // removes this entry.
                return loadedState.copy(
                    loadMore = loadedState.loadMore + (event.item.direction to event.item.copy(isBusy = true))
                )
            }

            is ItemClicked -> {
                // can't navigate to yourself
                if (event.item.user.userId == application.actorManager.userId) {
                    // Tapping the signed-in user's own row does nothing.
                    return null
                }
                application.navigator.navigate(
                    application.navigator.userProfile(event.item.user.userId)
                )
            }
        }
        return null
    }

    /**
     * Only the page data comes from currentState. The merge is applied to whatever Loaded state is
     * current when the response arrives.
     */
    private suspend fun loadMore(
        event: LoadMore,
        currentState: Loaded
    ) {
        val direction = event.item.direction
        val rankingType = currentState.gamePackage.ranking ?: RankingType.Elo

        val response = application.sessionManager.invoke(
            Command(
                name = "GetRankings",
                data = RemoteRankingApi.GetRankingsData(
                    listOf(
                        RankingsQuery.List(
                            id = "list",
                            rankingType = rankingType,
                            scoringContext = currentState.scoringContext,
                            offset = event.item.offset,
                            count = PAGE_SIZE
                        )
                    )
                )
            ),
            false,
            arrayOf(RemoteRankingApi.RankingsData::class)
        )
        val payload = TypedEvent(response, response.data as RemoteRankingApi.RankingsData).data
        // Only one query was sent, so the first result is the page.
        val result = payload.results.firstOrNull()?.rankings
        // An empty page removes the direction's key entirely, which also clears the busy marker.
        if (result.isNullOrEmpty()) {
            updateState {
                (it as? Loaded)?.let { loaded -> loaded.copy(loadMore = loaded.loadMore - direction) }
            }
            return
        }

        // Any segment header rows are dropped by filterIsInstance and rebuilt by
        // enrichWithSegments after the merge.
        val newItems = mapResults(result)
        updateState {
            (it as? Loaded)?.let { loaded ->
                // Merged into the latest rows, not those of the tap, so a page that the other
                // direction loaded meanwhile stays. Pages can overlap the rows already loaded.
                // distinctBy keeps the first row for each rank, so rows already loaded win over new
                // ones, and the sort restores rank order after an upward page.
                val rankings =
                    (loaded.rankings.filterIsInstance<RankingItem>() + newItems)
                        .distinctBy { it.rank }
                        .sortedBy { it.rank }
                val firstItem = rankings.firstOrNull()
                // Paging in a direction stops once an upward page reaches rank 1 or a page comes
                // back shorter than PAGE_SIZE, which means the board has ended.
                val loadMore = if ((direction == Direction.Up && firstItem?.rank == 1) ||
                    result.size < PAGE_SIZE)
                    null
                else LoadMoreItem(
                    if (direction == Direction.Down) result.last().rank + 1 else max(1, result.first().rank - PAGE_SIZE),
                    direction
                )
                // The next offset comes from the fetched page, not the merged list. Down continues
                // after the page's last rank, while Up steps PAGE_SIZE before its first rank,
                // floored at 1: a page starting at 17 gives 1.
                loaded.copy(
                    rankings = enrichWithSegments(rankings, rankingType),
                    loadMore = loaded.loadMore + (direction to loadMore)
                )
            }
        }
    }

    /**
     * Returns the input unchanged when the game has no achievements, no description for the key,
     * or no counts. Otherwise only RankingItems are kept, with segment header rows inserted in
     * between.
     */
    private suspend fun enrichWithSegments(
        rankings: List<Any>,
        rankingType: RankingType
    ): List<Any> {
        // Selects which achievement description supplies the segment boundaries for this ranking
        // type.
        val thresholdKey = when (rankingType) {
            RankingType.Sum -> SEGMENT_THRESHOLD_PROGRESS
            RankingType.HighscoreMax -> SEGMENT_THRESHOLD_HIGHSCORE
            RankingType.HighscoreMin -> SEGMENT_THRESHOLD_HIGHSCORE
            RankingType.Match -> SEGMENT_THRESHOLD_MATCH
            else -> SEGMENT_THRESHOLD_PLAYER
        }
        val thresholdDescription = gamePackageRepository.achievements(gameId)
            ?.description(thresholdKey) ?: return rankings

        val thresholds = thresholdDescription.counts.limit(SEGMENT_COUNT)
        if (thresholds.isEmpty()) return rankings

        val segmentItems = mutableListOf<RankingSegmentItem>()
        var cumulative = 0
        // The first count always bounds Player, and later counts are shifted so that fewer counts
        // still end at Veteran. For example, counts [10, 50] give Player 0..10 and Veteran 10..50
        // (index 1 + 4 - 2 = 3), followed by Legend from 50.
        thresholds.forEachIndexed { i, c ->
            val actualIdx = if (i == 0) 0 else i + (SEGMENT_COUNT - thresholds.size)
            segmentItems.add(
                RankingSegmentItem(
                    segment = when (actualIdx) {
                        1 -> RankingSegment.Connoisseur
                        2 -> RankingSegment.Expert
                        3 -> RankingSegment.Veteran
                        else -> RankingSegment.Player
                    },
                    minCount = cumulative,
                    maxCount = c
                )
            )
            // Each segment starts where the previous one ended, so the ranges chain without gaps.
            cumulative = c
        }
        // Legend has no upper bound and starts at the last count.
        segmentItems += RankingSegmentItem(segment = RankingSegment.Legend, minCount = cumulative, maxCount = null)

        var lastSegmentItem: RankingSegmentItem? = null
        return rankings.fold(mutableListOf<Any>()) { acc, item ->
            if (item is RankingItem) {
                // A header is inserted only when a row falls outside the previous header's
                // segment. A segment can therefore appear more than once if rows move back into
                // it.
                if (lastSegmentItem?.isIncluded(item) != true) {
                    // When no segment includes the row, it is placed under the first segment.
                    val segmentItem = segmentItems.firstOrNull { it.isIncluded(item) } ?: segmentItems.first()
                    acc.add(segmentItem)
                    lastSegmentItem = segmentItem
                }
                // Rows of any other type, including earlier segment headers, are not copied into
                // the result.
                acc.add(item)
            }
            acc
        }
    }
}
