/*
 * Loads a game leaderboard for one scoring context and turns it into rows for the screen, with
 * paging up and down and navigation on click and back. The context is built from the screen args:
 * a group, a challenge, or the game on its own. The first load runs from init. It asks for three
 * queries in one batch: a window around a user, the actor alone, and the top 40. Rows are resolved
 * to users and interleaved with segment header items, and `LoadMore` events then merge further
 * 40-row pages into the same `Loaded` state, using the `loadMore` map and its busy flags to block
 * repeated taps.
 */
package com.obledex.app.ui.rankings.bloc

import android.content.Context
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.challenge.gameOfTheWeek
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.ranking.LeaderboardEntry
import com.obledex.app.core.business.ranking.RankingManager
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.core.business.ranking.RankingsQuery
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.scoring.scoring
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.RankingsArgs
import com.obledex.app.core.session.api.ScoringQuery
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel
import com.obledex.app.core.utils.limit
import com.obledex.app.core.utils.toMap
import com.obledex.app.ui.foundation.R
import com.obledex.app.ui.rankings.model.LoadMoreItem
import com.obledex.app.ui.rankings.model.RankingItem
import com.obledex.app.ui.rankings.model.RankingSegment
import com.obledex.app.ui.rankings.model.RankingSegmentItem
import kotlinx.coroutines.launch

/**
 * Starts in `Loading(null)` until the first load replaces that state.
 */
internal class RankingsViewModel(
    destination: NavigationDestination,
    private val gamePackageRepository: GamePackageRepository,
    private val application: EloApplication,
    private val scoringManager: ScoringManager,
    private val rankingManager: RankingManager,
    private val context: Context,
) : AbstractStateReducerFlowViewModel<RankingsState, RankingsEvent>(RankingsState.Loading(null)) {

    /**
     * Construction throws IllegalArgumentException when the destination has no args or the args
     * are not `RankingsArgs`.
     */
    private val args: RankingsArgs = requireNotNull(destination.args) { "no args provided" }
        .let { requireNotNull(it as? RankingsArgs) { "unable to cast args to ${RankingsArgs::class.java.simpleName}" } }

    /**
     * The package id wins over `args.gameId`, and construction fails if both are null.
     */
    val gameId = requireNotNull(args.gamePackage?.id ?: args.gameId)

    private fun scoringContext(): String {
        val challengeId = args.challengeId
        val groupKey = args.groupKey
        // A group key takes precedence over a challenge id, so args carrying both give a group
        // context.
        return when {
            groupKey != null -> ScoringQuery.groupContext(groupKey, gameId)
            challengeId != null -> ScoringQuery.challengeContext(challengeId, gameId)
            else -> ScoringQuery.absoluteGameContext(gameId)
        }
    }

    /**
     * Loading begins as soon as the view model exists, so it needs no call from the screen.
     */
    init {
        onStart()
    }

    private fun onStart() {
        coroutineScope.launch {
            // Shows the package passed in args while loading, before the repository lookup runs.
            updateStateOf<RankingsState.Loading> { copy(gamePackage = args.gamePackage) }
            val state = loadRankings()
            updateState { state }
        }
    }

    private suspend fun loadRankings(): RankingsState {
        val actor = application.actorManager.actorUser()
        // Centres the list on the user in args when one is given, otherwise on the actor.
        val userId = args.userId ?: actor.userId
        val scoringContext = scoringContext()
        val gamePackage = requireNotNull(gamePackageRepository.gamePackage(gameId))
        val rankingType = gamePackage.ranking ?: RankingType.Elo

        // Responses are matched to queries by id rather than by position, so each query's id is
        // kept under a role key.
        val queryAroundIds = LinkedHashMap<String, String?>()
        // Asks for 20 rows on each side of the user, so at most 41 rows.
        val queryAround = RankingsQuery.Around(
            ranking = rankingType,
            scoringContext = scoringContext,
            userId = userId,
            lookbehind = 20,
            lookahead = 20,
        ).also { queryAroundIds["around"] = it.id }

        // A window of zero on the actor only tells whether the actor has a rank at all; its rows
        // are never shown.
        val queryActor = RankingsQuery.Around(
            ranking = rankingType,
            scoringContext = scoringContext,
            userId = actor.userId,
            lookbehind = 0,
            lookahead = 0,
        ).also { queryAroundIds["actor"] = it.id }

        // Top 40, used when the around window is missing or empty, for example when the user has
        // no rank.
        val queryList = RankingsQuery.List(
            ranking = rankingType,
            scoringContext = scoringContext,
            start = 1,
            length = 40,
        ).also { queryAroundIds["list"] = it.id }

        val response = rankingManager.rankings(listOf(queryAround, queryActor, queryList))
        // Takes the around rows if they exist and are not empty, else the top-40 rows, which may
        // themselves be missing.
        val items = response
            .firstOrNull { it.id == queryAroundIds["around"] }
            ?.takeIf { it.rankings.isNotEmpty() }
            ?: response.firstOrNull { it.id == queryAroundIds["list"] }

        val rankings = items?.rankings.orEmpty()
        // With no rows from either query, the screen gets the empty state and nothing else is
        // loaded.
        if (rankings.isEmpty()) {
            return RankingsState.Empty(
                gamePackage = gamePackage,
                groupKey = args.groupKey,
            )
        }

        val consumedResults = mapResults(rankings)

        val firstRank = rankings.firstOrNull()?.rank
        // Upward paging is offered only when the list does not start at rank 1. First rank 65
        // gives offset max(1, 25) = 25, while first rank 30 gives offset 1.
        val loadMoreUp = if (rankings.isNotEmpty() && firstRank != 1) {
            val loadMoreUpRank = maxOf(1, (firstRank ?: 1) - 40)
            LoadMoreItem(
                offset = loadMoreUpRank,
                direction = LoadMoreItem.Direction.Up,
            )
        } else {
            null
        }

        // Downward paging is always offered, from the rank after the last row: last rank 85 gives
        // offset 86.
        val lastRank = consumedResults.lastOrNull()?.rank ?: 0
        val loadMoreDown = LoadMoreItem(
            offset = lastRank + 1,
            direction = LoadMoreItem.Direction.Down,
        )

        val loadMore: Map<LoadMoreItem.Direction, LoadMoreItem?> = mapOf(
            LoadMoreItem.Direction.Up to loadMoreUp,
            LoadMoreItem.Direction.Down to loadMoreDown,
        )

        // The actor's points for this ranking are read under `rankingType.scoringType` and are
        // null when no scoring comes back.
        val scoring = scoringManager.scoring(
            ScoringQuery(
                context = scoringContext,
                userId = actor.userId,
            ),
        )

        // `actorNotRanked` holds the actor only when the actor query returned no rows or no
        // response.
        return RankingsState.Loaded(
            gamePackage = gamePackage,
            scoringContext = scoringContext,
            actorUserId = actor.userId,
            userId = userId,
            rankings = enrichWithSegments(consumedResults, rankingType),
            loadMore = loadMore,
            actorNotRanked = actor.takeIf { response.none { item -> item.id == queryAroundIds["actor"] && item.rankings.isNotEmpty() } },
            gameOfTheWeek = application.challengeManager.gameOfTheWeek()
                ?.takeIf { it.gameId == gameId && args.groupKey == null },
            groupKey = args.groupKey,
            actorScoringPoints = scoring?.scores?.get(rankingType.scoringType),
        )
    }

    /**
     * Fetches all users in one call, one entry per distinct user id, and keeps the order of the
     * entries. Unknown ids get a placeholder user with the localized unknown nickname.
     */
    private suspend fun mapResults(results: List<LeaderboardEntry>): List<RankingItem> {
        val users = application.userManager.usersByUserId(
            results.mapTo(HashSet()) { it.userId },
        ).toMap { it.userId }
        return results.map { leaderboardEntry ->
            RankingItem(
                user = users[leaderboardEntry.userId]
                    ?: User(
                        userId = leaderboardEntry.userId,
                        nickname = context.getString(R.string.default_username_unknown),
                    ),
                rank = leaderboardEntry.rank,
                points = leaderboardEntry.points,
                lastUpdate = leaderboardEntry.lastUpdate,
            )
        }
    }

    override fun reduce(
        state: RankingsState,
        event: RankingsEvent,
    ): RankingsState? { return when (event) {
        is RankingsEvent.LoadMore -> {
            // Paging is ignored unless the list is loaded, and also while that direction's stored
            // item is busy, so a second tap cannot start a second request.
            val currentState = state as? RankingsState.Loaded ?: return null
            val loadMore = currentState.loadMore[event.item.direction]
            if (loadMore?.isBusy == true) return null
            // The fetch runs in the background and the state returned here only marks the tapped
            // direction busy. `loadMore` later replaces that entry.
            coroutineScope.launch { loadMore(event, currentState) }
            currentState.copy(
                loadMore = currentState.loadMore + (event.item.direction to event.item.copy(isBusy = true)),
            )
        }
        is RankingsEvent.ItemClicked -> {
            // Tapping your own row does nothing; any other row opens that user's profile.
            if (event.item.user.userId == application.actorManager.userId) return null
            application.navigator.navigate(
                destination = application.navigator.userProfile(
                    userId = event.item.user.userId,
                ),
            )
            null
        }

        is RankingsEvent.BackClicked -> {
            application.navigator.goBack()
            null
        }
    } }

    private suspend fun loadMore(
        event: RankingsEvent.LoadMore,
        currentState: RankingsState.Loaded,
    ) {
        val direction = event.item.direction
        val rankingType = currentState.gamePackage.ranking ?: RankingType.Elo
        val scoringContext = currentState.scoringContext
        // Must stay in step with the 40-row page of the first load, because a page shorter than
        // this counts as the end.
        val pageSize = 40

        val responses = application.rankingManager.rankings(
            listOf(
                RankingsQuery.List(
                    ranking = rankingType,
                    scoringContext = scoringContext,
                    start = event.item.offset,
                    length = pageSize,
                ),
            ),
        )

        val rankings = responses.firstOrNull()?.rankings?.takeIf { it.isNotEmpty() }
        // An empty or missing page drops this direction from the map altogether, removing the busy
        // marker and any further paging that way.
        if (rankings == null) {
            updateStateOf<RankingsState.Loaded> {
                copy(loadMore = this.loadMore - direction)
            }
            return
        }

        val newItems = mapResults(rankings)
        updateStateOf<RankingsState.Loaded> {
            // Segment headers are stripped before merging. The page is merged into the latest rows,
            // not those of the tap, so a page that the other direction loaded meanwhile stays. When
            // pages overlap, distinctBy keeps the first item for each rank, and the result is
            // re-sorted by rank.
            val newResults = this.rankings
                .filterIsInstance<RankingItem>()
                .plus(newItems)
                .distinctBy { it.rank }
                .sortedBy { it.rank }

            // The next item for this direction is cleared once an upward load reaches rank 1.
            // Otherwise one exists only after a full page. Going down, page 86–125 gives offset
            // 126; going up, a page starting at 25 gives max(1, -15) = 1.
            val loadMoreUp = if (direction == LoadMoreItem.Direction.Up && newResults.firstOrNull()?.rank == 1) {
                null
            } else {
                rankings.takeIf { it.size >= pageSize }?.let { updatedRankings ->
                    LoadMoreItem(
                        offset = if (direction == LoadMoreItem.Direction.Down) {
                            updatedRankings.last().rank + 1
                        } else {
                            maxOf(1, updatedRankings.first().rank - pageSize)
                        },
                        direction = direction,
                    )
                }
            }

            // Storing under the same direction replaces the busy marker, so the next tap is
            // accepted again.
            copy(
                rankings = enrichWithSegments(newResults, rankingType),
                loadMore = this.loadMore + (direction to loadMoreUp),
            )
        }
    }

    /**
     * Splits the rows into segments from the game's achievement counts. The ranking type picks
     * which achievement description is used. Up to four counts give the upper bounds of the lower
     * segments. Each segment starts where the one before it ended, the first starts at 0, and an
     * open-ended Legend segment starts at the last count. Counts [10, 50] give Player 0–10,
     * Veteran 10–50 and Legend from 50. Without achievements or counts, the rows come back as they
     * were.
     */
    private suspend fun enrichWithSegments(rankings: List<Any>, rankingType: RankingType): List<Any> {
        val achievementType = when (rankingType) {
            RankingType.Sum -> "progress"
            RankingType.HighscoreMin,
            RankingType.HighscoreMax,
            -> "highscore"
            RankingType.Match -> "match"
            else -> "elo_masterGame"
        }
        val segments = gamePackageRepository.achievements(gameId)?.description(achievementType)?.counts
            ?.limit(4)
            ?.takeIf { it.isNotEmpty() }
            ?.let { limited ->
                var minCount = 0
                limited
                    .mapIndexed { index, maxCount ->
                        // With fewer than four counts, the later ones map onto the highest segments.
                        val segment = when (if (index == 0) 0 else index + (4 - limited.size)) {
                            1 -> RankingSegment.Connoisseur
                            2 -> RankingSegment.Expert
                            3 -> RankingSegment.Veteran
                            else -> RankingSegment.Player
                        }
                        RankingSegmentItem(segment, minCount, maxCount).also { minCount = maxCount }
                    }
                    .plus(
                        RankingSegmentItem(RankingSegment.Legend, minCount, null)
                    )
            } ?: return rankings

        var previousSegment: RankingSegmentItem? = null

        // Only `RankingItem`s are kept, so old headers are dropped. A header is added before a row
        // only when that row leaves the previous segment, so a run of rows in one segment shares
        // one header.
        return buildList(rankings.size) {
            rankings.filterIsInstance<RankingItem>().forEach { item ->
                if (previousSegment == null || !previousSegment!!.isIncluded(item)) {
                    segments.firstOrNull { it.isIncluded(item) }?.let {
                        add(it)
                        previousSegment = it
                    } ?: segments.first().also {
                        add(it)
                        previousSegment = it
                    }
                }
                add(item)
            }
        }
    }
}
