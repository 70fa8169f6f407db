/*
 * Loads a game's leaderboard, turns the entries into list items carrying user data and titles, and
 * groups them under score-segment headers for the rankings screen. On start the bloc asks for
 * rankings around the target user, falls back to the first page, and publishes a Loaded or Empty
 * state. Load-more events fetch further 40-entry pages up or down, merge them by rank and rebuild
 * the segment headers. Every state built here with rankings gets them from enrichWithSegments.
 * Back and item-click events only trigger navigation and emit no state.
 */
package com.obledex.app.screens.rankings.bloc

import com.obledex.app.screens.rankings.model.RankingItem
import com.obledex.app.screens.rankings.model.RankingSegmentItem
import android.content.Context
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.bloc.AnyBloc
import com.obledex.app.core.business.challenge.gameOfTheWeek
import com.obledex.app.core.business.ranking.LeaderboardEntry
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.core.business.ranking.RankingsQuery
import com.obledex.app.core.business.ranking.RemoteRankingApi
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.RankingsArgs
import com.obledex.app.core.models.list.Item
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.ScoringQuery
import com.obledex.app.core.session.api.TypedEvent
import com.obledex.app.core.utils.limit
import com.obledex.app.core.utils.toMap
import com.obledex.app.feature.legacy.R
import com.obledex.app.screens.rankings.model.LoadMoreItem
import com.obledex.app.screens.rankings.model.RankingSegment
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

// A segment without an upper bound includes every score from its lower bound up.
private fun RankingSegmentItem.isIncluded(
    item: RankingItem
): Boolean {
    // The range is half-open, so from = 10 and to = 20 include scores 10 to 19, and a score of 20
    // belongs to the next segment.
    val upperLimit = to ?: Int.MAX_VALUE
    return item.points in from until upperLimit
}

class RankingsBloc(
    private val args: RankingsArgs
) : AnyBloc<RankingsState>(RankingsState.Loading(packageRef = args.gamePackage)), KoinComponent {

    internal val application: EloApplication = get()
    private val context: Context by inject()

    /**
     * Games whose package declares no ranking type are ranked by Elo.
     */
    private val rankingType = args.gamePackage.ranking ?: RankingType.Elo

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so args,
     * application, context and rankingType are all set before start() runs here. Moving this block
     * above them would expose uninitialized fields.
     */
    init {
        start()
    }

    /**
     * Without a challenge the query covers the game's overall scores; with one it is limited to
     * that challenge within the game.
     */
    private fun scoringContext() = when (val challengeId = args.challengeId) {
        null -> ScoringQuery.absoluteGameContext(gameId = args.gamePackage.id)
        else -> ScoringQuery.challengeContext(challengeId = challengeId, gameId = args.gamePackage.id)
    }

    override fun onStart() {
        coroutineScope.launch {
            val state = loadRankings()
            updateState { state }
        }
    }

    private suspend fun loadRankings(): RankingsState {
        // The target user is the one passed in the arguments, or the acting user when none is
        // given.
        val actor = actorUser(application.actorManager)
        val userId = args.userId ?: actor.userId
        val scoringContext = scoringContext()

        // The single command bundles three queries that are told apart by id: 20 entries above and
        // below the target, the actor's own entry alone, and the first page of 40.
        val command = Command(
            RemoteRankingApi.Command.GetRankings.name,
            data = RemoteRankingApi.GetRankingsData(
                queries = listOf(
                    RankingsQuery.Around(
                        id = "around",
                        targetUserId = userId,
                        rankingType = rankingType,
                        scoringContext = scoringContext,
                        above = 20,
                        below = 20
                    ),
                    RankingsQuery.Around(
                        id = "actor",
                        targetUserId = actor.userId,
                        rankingType = rankingType,
                        scoringContext = scoringContext,
                        above = 0,
                        below = 0
                    ),
                    RankingsQuery.List(
                        id = "list",
                        rankingType = rankingType,
                        scoringContext = scoringContext,
                        page = 1,
                        perPage = 40
                    )
                )
            )
        )
        val response = application.sessionManager.invoke(command, false, RemoteRankingApi.RankingsData::class)
        val around = TypedEvent(response, response.data as RemoteRankingApi.RankingsData)

        // The "around" result is used when it has entries; otherwise the first page of the list is
        // used, and when neither exists the list is empty.
        val rankings = (around.data.results.firstOrNull { it.id == "around" }?.takeIf { it.rankings.isNotEmpty() }
            ?: around.data.results.firstOrNull { it.id == "list" })
            ?.rankings
            ?: emptyList()

        if (rankings.isEmpty()) {
            return RankingsState.Empty(packageRef = args.gamePackage)
        }

        val items = mapResults(rankings)
        val topRank = rankings.firstOrNull()?.rank
        // Up gets an item only when the top entry is not rank 1, and it points 40 ranks higher,
        // clamped at 1: top rank 55 gives offset 15, top rank 30 gives offset 1. Down always gets
        // an item at the last rank plus one, so last rank 60 gives offset 61.
        val loadMore = mapOf(
            LoadMoreItem.Direction.Up to if (rankings.first().rank != 1) LoadMoreItem(
                offset = max(1, (topRank ?: 1) - 40),
                direction = LoadMoreItem.Direction.Up
            ) else null,
            LoadMoreItem.Direction.Down to LoadMoreItem(
                offset = (items.lastOrNull()?.rank ?: 0) + 1,
                direction = LoadMoreItem.Direction.Down
            )
        )
        val rankingsWithSegments = enrichWithSegments(items)

        return RankingsState.Loaded(
            packageRef = args.gamePackage,
            scoringContext = scoringContext,
            userId = actor.userId,
            targetUserId = userId,
            rankings = rankingsWithSegments,
            loadMore = loadMore,
            // Set only when the actor has no entry of its own in the rankings
            actor = if (around.data.results.none { it.id == "actor" && it.rankings.isNotEmpty() }) actor else null,
            gameOfWeek = gameOfTheWeek(application.challengeManager)
                ?.takeIf { it.gameId == args.gamePackage.id }
        )
    }

    private suspend fun mapResults(results: List<LeaderboardEntry>): List<RankingItem> {
        // User records are fetched in one batch for the distinct user ids, and titles in one batch
        // for the title ids of premium users.
        val users = application.userManager.usersByUserId(results.map { it.userId }.toSet()).toMap { it.userId }
        val titles = application.achievementManager.listTitles(users.values.mapNotNull { it.titleIdIfPremium })

        return results.map {
            // An entry whose user was not found still shows, with a placeholder user named by the
            // localized default name. It has no title because the title is looked up only through
            // a found user.
            RankingItem(
                user = users[it.userId] ?: User(
                    userId = it.userId,
                    userName = context.getString(R.string.default_username_unknown)
                ),
                userTitle = users[it.userId]?.titleIdIfPremium?.let { titleId -> titles[titleId] },
                rank = it.rank,
                score = it.points,
                timestamp = it.lastUpdate
            )
        }
    }

    /**
     * Each branch returns a flow, but only LoadMore emits states; the other branches act only
     * through side effects when the flow is collected.
     */
    override fun CoroutineScope.mapEventToState(event: Any): Flow<RankingsState> = when (event) {
        is RankingsEvent.BackClicked -> flow {
            application.navigator.goBack()
        }
        is RankingsEvent.LoadMore -> flow {
            (currentState as? RankingsState.Loaded)?.let {
                // LoadMore is ignored unless the screen is in the Loaded state.
                loadMore(event, it)
            }
        }
        is RankingsEvent.ItemClicked -> flow {
            // Clicking the actor's own entry does nothing.
            if (event.item.user.userId != application.actorManager.userId) {
                application.navigator.navigate(
                    application.navigator.userProfile(userId = event.item.user.userId)
                )
            }
        }
        else -> emptyFlow()
    }


    private suspend fun FlowCollector<RankingsState.Loaded>.loadMore(
        event: RankingsEvent.LoadMore,
        currentState: RankingsState.Loaded
    ) {
        val direction = event.item.direction
        // The tapped direction's item is first shown as loading; the map's plus replaces the entry
        // for that key.
        emit(currentState.copy(
            loadMore = currentState.loadMore + (direction to event.item.copy(loading = true))
        ))

        val command = Command(
            RemoteRankingApi.Command.GetRankings.name,
            data = RemoteRankingApi.GetRankingsData(
                queries = listOf(
                    RankingsQuery.List(
                        id = "list",
                        rankingType = rankingType,
                        scoringContext = currentState.scoringContext,
                        page = event.item.offset,
                        perPage = 40
                    )
                )
            )
        )
        val response = application.sessionManager.invoke(command, false, RemoteRankingApi.RankingsData::class)
        val api = TypedEvent(response, response.data as RemoteRankingApi.RankingsData)

        val rankings = api
            .data
            .results
            .firstOrNull()
            ?.rankings
            ?.takeIf { it.isNotEmpty() }

        // An empty or missing result removes the load-more item for this direction, so that
        // direction cannot be loaded again.
        if (rankings == null) {
            emit(currentState.copy(loadMore = currentState.loadMore - direction))
            return
        }

        val newRankings = mapResults(rankings)
        // Segment headers are dropped before merging. distinctBy keeps the first item for each
        // rank, which is the one already shown, so overlapping pages do not duplicate rows.
        val allRankings = (currentState.rankings
            .filterIsInstance<RankingItem>() + newRankings)
            .distinctBy { it.rank }
            .sortedBy { it.rank }
        // Paging up stops once rank 1 is present, and a page shorter than 40 marks the end in
        // either direction. A full Down page ending at rank 100 gives offset 101; a full Up page
        // starting at rank 61 gives offset 21.
        val nextOffset = when {
            direction == LoadMoreItem.Direction.Up && allRankings.firstOrNull()?.rank == 1 -> null
            rankings.size >= 40 -> LoadMoreItem(
                offset = when (direction) {
                    LoadMoreItem.Direction.Down -> rankings.last().rank + 1
                    else -> max(1, rankings.first().rank - 40)
                },
                direction = direction
            )
            else -> null
        }
        val enrichedRankings = enrichWithSegments(allRankings)

        emit(currentState.copy(
            rankings = enrichedRankings,
            loadMore = currentState.loadMore + (direction to nextOffset)
        ))
    }

    private suspend fun enrichWithSegments(rankings: List<Item>): List<Item> {
        // The achievement description is chosen by ranking type. Without one, the list is returned
        // as it came, with no headers.
        val description = application.achievementManager.descriptionOf(
            args.gamePackage.id,
            when (rankingType) {
                RankingType.Sum -> "progress"
                RankingType.HighscoreMin, RankingType.HighscoreMax -> "highscore"
                RankingType.Match -> "match"
                else -> "elo_masterGame"
            }
        ) ?: return rankings
        // At most four counts are used as the upper bounds of the segments below Legend.
        val levels = description.counts.limit(4)
        if (levels.isEmpty()) return rankings

        var minCount = 0
        val segments = levels.mapIndexed { index, maxCount ->
            // With fewer than four levels, the later ones map to the highest segments
            val rankingSegment = when (index + (if (index > 0) 4 - levels.count() else 0)) {
                0 -> RankingSegment.Player
                1 -> RankingSegment.Connoisseur
                2 -> RankingSegment.Expert
                3 -> RankingSegment.Veteran
                else -> RankingSegment.Player
            }
            // Each segment runs from the previous count to its own count. Counts [10, 50] give
            // Player 0–10 and Veteran 10–50, followed by Legend from 50 with no upper bound.
            RankingSegmentItem(
                segment = rankingSegment,
                minGames = minCount,
                maxGames = maxCount
            ).also {
                minCount = maxCount
            }
        } + RankingSegmentItem(
            segment = RankingSegment.Legend,
            minGames = minCount,
            maxGames = null
        )

        var lastSegment: RankingSegmentItem? = null
        val result = ArrayList<Item>(rankings.size)
        // Only ranking items are taken from the input, so existing headers are dropped and calling
        // this again on a merged list does not double them.
        rankings.filterIsInstance<RankingItem>().forEach { item ->
            // A segment header is inserted whenever the item leaves the current segment
            if (lastSegment?.isIncluded(item) != true) {
                // An item that fits no segment is placed under the first segment.
                val segmentItem = segments.firstOrNull { it.isIncluded(item) } ?: segments[0]
                result.add(segmentItem)
                lastSegment = segmentItem
            }
            result.add(item)
        }
        return result
    }
}
