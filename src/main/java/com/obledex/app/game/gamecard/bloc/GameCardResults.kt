/*
 * Drives the results phase of a game card once a match ends. prepareResults waits for the match
 * result, starts an automatic rematch when the rules allow one, and otherwise loads scorings and
 * rankings and publishes a Results state. The rematch actions (continueMatch, forceRevenge,
 * changePlayer, playRevengeInResults and the ChangeGame event) all end in playRevenge. playRevenge
 * creates the next match context, quits the old one if it is still running, and emits the new
 * context. All state lives in the bloc: this class reads bloc.currentState and sends changes back
 * as queued update events or direct updateState calls.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.billing.domain.models.PoolMatchReward
import com.obledex.app.billing.domain.models.RewardId
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatMessagePayload
import com.obledex.app.core.business.chat.MessageType
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.GameContext
import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.actorSurrenderedBeforeCommitted
import com.obledex.app.core.business.game.model.isFinished
import com.obledex.app.core.business.game.model.isQuit
import com.obledex.app.core.business.game.model.isTimeout
import com.obledex.app.core.business.game.model.playerUserIds
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.gamepackage.GameCategory
import com.obledex.app.core.business.gamepackage.isPlayable
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.ranking.LeaderboardEntry
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.core.business.ranking.RankingsQuery
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.user.GameBookmark
import com.obledex.app.core.business.user.GameBookmarkType
import com.obledex.app.core.business.user.UnlockedLane
import com.obledex.app.core.business.user.isLaneUnlocked
import com.obledex.app.core.components.navigator.EloPlusTicketsArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.session.api.Scoring
import com.obledex.app.core.session.api.ScoringQuery
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.IdUtils
import com.obledex.app.core.utils.indexOfFirstOrNull
import com.obledex.app.core.utils.normalizeRankings
import com.obledex.app.core.utils.toMap
import com.obledex.app.game.gamecard.model.GameCardPlayer

import java.util.Date
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope

/**
 * Holds no state of its own beyond the bloc reference. The logger, marker and contexts are all
 * borrowed from the bloc.
 */
class GameCardResults(val bloc: GameCardBloc) : GameCardEventHandler<GameCardState.Results> {

    private val logger: Logger = bloc.logger
    /**
     * The same AtomicReference instance the bloc holds, so a marker the bloc swaps in later is
     * seen here too.
     */
    private val _marker: AtomicReference<Marker> = bloc._marker

    /**
     * Read on every log call rather than cached, so each log line uses the marker current at that
     * moment.
     */
    private val marker get() = _marker.get()

    /**
     * These getters re-read the bloc and application on each access instead of capturing them at
     * construction.
     */
    private val gameContext: GameContext get() = bloc.gameContext
    private val actorManager: ActorManager get() = bloc.application.actorManager
    private val scoringManager: ScoringManager get() = bloc.application.scoringManager

    /**
     * True when the actor surrendered before committing, timed out, or when every other player is
     * uncommitted, has quit or has timed out. Example: three players with both opponents quit
     * gives a count of 2, which equals 3 - 1, so the result is true.
     */
    private fun isSurrendered(match: Match, actorUserId: String): Boolean {
        return match.actorSurrenderedBeforeCommitted(actorUserId)
                || match.isTimeout(actorUserId)
                || match.players.count { it.userId != actorUserId && (!it.committed || it.quit || it.timeout) } == match.players.size - 1
    }

    /**
     * Keeps only players who neither quit nor have a quit reason, and clears their quit and
     * timeout flags. If fewer than gamePackage.minPlayerCount remain, returns NotEnoughPlayers
     * with null players. Example: four players, one quit, minimum four gives null. Otherwise asks
     * whether a match for the next round can be created with everyone except the actor.
     */
    private suspend fun revengePlayers(
        actorUserId: String,
        matchContext: AbstractMatchContext,
    ): Pair<MatchStartable, List<Player>?> {
        val players = matchContext.currentMatch.players
            .filter { !it.quit && it.quitReason == null }
            .map { it.copy(quit = false, timeout = false) }
            .let { if (it.size < matchContext.gamePackage.minPlayerCount) null else it }
            ?: return MatchStartable.NotEnoughPlayers to null

        // Drops cached user records for the remaining players before the startability check.
        // Players without a userId stay in the list but are skipped here.
        bloc.application.userManager.removeCachedUsers(players.mapNotNull { it.userId })

        val startable = players
            .filter { it.userId != actorUserId }
            .let { gameContext.canCreateMatch(it, matchContext.gameId, matchContext.round + 1) }

        return startable to players
    }

    suspend fun prepareResults(
        players: List<GameCardPlayer>,
        matchContext: AbstractMatchContext,
        group: Group,
        reward: PoolMatchReward,
    ) {
        logger.debug(marker) { "- partialResults()" }
        val actorUser = actorManager.actorUser()
        val actorUserId = actorUser.userId
        // Acknowledges first; the next line then suspends until the deferred result completes.
        matchContext.acknowledgeResult()
        val matchResult = matchContext.result.await()
        logger.debug(marker) { "- result received: ${matchResult.matchId}" }

        // The return inside this lambda exits prepareResults itself. When an automatic rematch
        // starts, no Results state is published.
        val (startable, revengePlayers) = revengePlayers(actorUserId, matchContext).also { (_, revengePlayers) ->
            if (checkAutoRevenge(matchContext, revengePlayers, matchResult, actorUserId)) return
        }

        // Checks only whether a fresh round-1 match against a random opponent could be created.
        // This does not depend on the revenge players computed above.
        val canRevenge = gameContext
            .canCreateMatch(
                players = listOf(PlayerInput.randomOpponent),
                gameId = matchContext.gameId,
                round = 1,
            ) is MatchStartable.True

        // If the result names a next match and its context loads, prepareResults returns here
        // without building results. A missing id or a null load falls through to the `?: Unit` and
        // continues.
        matchResult.nextMatchId
            ?.let { gameContext.loadMatchContext(id = it, delay = 1) }
            ?.let { return }
            ?: Unit

        // Scorings and rankings are fetched one after the other; both must finish before any
        // Results state exists.
        val scorings = loadScorings(matchContext, matchResult)
        val rankings = loadRankings(matchContext, matchResult)

        val playerResults = createPlayerResults(actorUserId, matchResult, scorings, rankings)

        val updatedResults = GameCardState.Results(
            actorUser = actorUser,
            players = players,
            matchContext = matchContext,
            group = group,
            reward = reward,
            match = matchResult,
            playerResults = playerResults,
            revengePlayers = revengePlayers,
            startable = startable,
            canRevenge = canRevenge,
            surrendered = isSurrendered(matchResult, actorUserId),
        )
        // Queued as an event. It replaces the state only if the bloc is still in Results when the
        // event is processed; any other state is left unchanged.
        updateStateOf<GameCardState.Results> { updatedResults }

        // Suspends until the context emits a non-null next match. prepareResults therefore does
        // not complete until that happens or the coroutine is cancelled.
        matchContext.nextMatch
            .filter { it != null }
            .first()
            ?.let { nextMatch ->
                logger.debug(marker) { "- next match received: ${nextMatch.matchId}" }
                // Merges into whatever Results state is current then, so other fields changed in
                // the meantime are kept.
                updateStateOf<GameCardState.Results> { it.copy(revengeMatch = nextMatch) }
            }
    }

    /**
     * Returns true only after it has started the rematch. The caller relies on that to skip
     * publishing results.
     */
    private suspend fun checkAutoRevenge(
        matchContext: AbstractMatchContext,
        revengePlayers: List<Player>?,
        matchResult: Match,
        actorUserId: String,
    ): Boolean {
        // Null means revengePlayers found too few players, so no automatic rematch is possible.
        if (revengePlayers == null) return false

        val currentMatch = matchContext.currentMatch
        // Requires the game to enable autoRevenge, the actor not to have quit, enough non-quit
        // players per gameJson.minPlayerCount, and rounds left. A missing maxRounds means no
        // limit. Example: round 3 with maxRounds 3 fails, so the series ends.
        val canAutoRevenge = matchContext.gameJson.autoRevenge == true
                && !matchResult.isQuit(actorUserId)
                && matchResult.players.count { !it.quit } >= matchContext.gameJson.minPlayerCount
                && currentMatch.round < (currentMatch.maxRounds ?: Int.MAX_VALUE)

        if (canAutoRevenge) {
            logger.debug(marker) { "- playing auto-revenge" }

            // The new round is the result's round plus one, reusing the current match id. The
            // reward check reads the bloc's current state, not the Results state being prepared.
            playRevenge(
                gameId = matchContext.gameId,
                matchId = matchContext.matchId,
                round = matchResult.round + 1,
                groupKey = matchResult.groupKey,
                players = revengePlayers,
                // Rematch settings only apply when every player takes part again
                matchSettings = if (matchResult.players.size == revengePlayers.size) matchResult.rematchSettings else null,
                currentMatchContext = matchContext,
                collectRewardUserId = checkIfRewardEarned(matchContext, bloc.currentState),
            )
        }

        return canAutoRevenge
    }

    /**
     * Players without a rank are treated as last (rank = player count) before normalizeRankings
     * runs. The map is keyed by player.index, not by userId.
     */
    private suspend fun createPlayerResults(
        actorUserId: String,
        matchResult: Match,
        scorings: List<Scoring>,
        rankings: Map<String, List<LeaderboardEntry>>,
    ): Map<Int, GameCardState.PlayerResult> = matchResult.players
        .normalizeRankings(
            { it.rank ?: matchResult.players.size },
            { player, rank -> player.copy(rank = rank) },
        )
        .map { player ->
            val details = buildMap<GameCardState.PlayerResult.ScoringContext, GameCardState.PlayerResult.Details> {
                // Total pairs the player's "abs:" scoring with their entry in the "total" ranking
                // that loadRankings builds.
                put(
                    key = GameCardState.PlayerResult.ScoringContext.Total,
                    value = GameCardState.PlayerResult.Details(
                        scoring = scorings.firstOrNull { it.userId == player.userId && it.context.startsWith("abs:") },
                        rank = rankings["total"]?.firstOrNull { it.userId == player.userId }?.rank,
                    ),
                )
                // Series has a scoring but never a rank, because loadRankings requests no series
                // leaderboard.
                put(
                    key = GameCardState.PlayerResult.ScoringContext.Series,
                    value = GameCardState.PlayerResult.Details(
                        scoring = scorings.firstOrNull { it.userId == player.userId && it.context.startsWith("series:") },
                        rank = null,
                    ),
                )
                // The game-of-the-week entry exists only for challenge matches. Its rank comes
                // from the "game-of-the-week" ranking key.
                if (matchResult.challengeId != null) {
                    put(
                        key = GameCardState.PlayerResult.ScoringContext.GameOfTheWeek,
                        value = GameCardState.PlayerResult.Details(
                            scoring = scorings.firstOrNull { it.userId == player.userId && it.context.startsWith("challenge:") },
                            rank = rankings["game-of-the-week"]?.firstOrNull { it.userId == player.userId }?.rank,
                        ),
                    )
                }
            }

            // Rank falls back to the player count again, in case normalization left it null. The
            // score is converted with toInt.
            player.index to GameCardState.PlayerResult(
                rank = player.rank ?: matchResult.players.size,
                score = player.score?.toInt(),
                details = details,
            )
        }
        .toMap()

    private suspend fun loadScorings(
        matchContext: AbstractMatchContext,
        matchResult: Match,
    ): List<Scoring> {
        // Builds up to three contexts: the game's absolute context, the series context for this
        // match id, and a challenge context when the match context has a challengeId.
        val scoringContexts = buildList {
            add("abs:${matchContext.gameId}")
            add("series:${matchContext.gameId}:${matchContext.matchId}")
            matchContext.challengeId?.let { challengeId ->
                add(ScoringQuery.challengeContext(challengeId, matchContext.gameId))
            }
        }

        // One query per context per player. Example: two players and no challenge give four
        // queries. Players with no userId are skipped.
        val scoringQueries = scoringContexts.flatMap { context ->
            matchResult.players.mapNotNull {
                ScoringQuery(
                    context = context,
                    userId = it.userId ?: return@mapNotNull null,
                )
            }
        }

        // refresh = true asks the scoring manager for fresh values, so the scores just produced by
        // this match are included.
        return scoringManager.scorings(scoringQueries, refresh = true)
    }


    private suspend fun loadRankings(
        matchContext: AbstractMatchContext,
        matchResult: Match,
    ): Map<String, List<LeaderboardEntry>> {
        val userIds = matchResult.playerUserIds

        // The map keys set here ("total", "game-of-the-week") are the strings createPlayerResults
        // looks up, so both places must change together.
        val rankings = buildList {
            // Games that do not specify a ranking type fall back to Elo.
            val ranking = matchContext.gamePackage.ranking ?: RankingType.Elo
            val scoringContext = ScoringQuery.absoluteGameContext(matchResult.gameId)
            add(
                RankingsQuery.Map(
                    key = "total",
                    type = ranking,
                    context = scoringContext,
                    userIds = userIds,
                )
            )

            matchResult.challengeId?.let { challengeId ->
                add(
                    RankingsQuery.Map(
                        key = "game-of-the-week",
                        type = matchContext.gamePackage.ranking ?: RankingType.Elo,
                        context = ScoringQuery.challengeContext(challengeId, matchContext.gameId),
                        userIds = userIds,
                    )
                )
            }
        }

        // Results are keyed by query key, keeping only each entry's list of leaderboard rankings.
        return bloc.application.rankingManager
            .rankings(rankings)
            .toMap { it.key }
            .mapValues { it.value.rankings }
    }


    /**
     * Works only from a non-busy Error state whose context is an AbstractMatchContext. It emits a
     * busy copy first so a repeated call returns early. It then retries the same round with the
     * same match id and all current players.
     */
    suspend fun forceRevenge(collector: FlowCollector<GameCardState>) {
        val currentState = bloc.currentState
            .let { it as? GameCardState.Error }
            ?.takeIf { !it.isBusy } ?: return
        val matchContext = currentState.matchContext
            .let { it as? AbstractMatchContext } ?: return
        collector.emit(currentState.copy(isBusy = true))

        // Evaluated before launching, against the Error state that was just read.
        val rewardUserId = checkIfRewardEarned(matchContext, currentState)
        // Replaces the bloc's loadingJob reference with this launch.
        bloc.loadingJob = bloc.coroutineScope.launch {
            playRevenge(
                gameId = matchContext.gameId,
                matchId = matchContext.matchId,
                round = matchContext.round,
                groupKey = matchContext.currentMatch.groupKey,
                players = matchContext.currentMatch.players,
                currentMatchContext = matchContext,
                collectRewardUserId = rewardUserId,
            )
        }
    }

    /**
     * Does nothing for room-only games or games not playable at the current clock time.
     */
    suspend fun updateGameBookmark(type: GameBookmarkType) {
        val currentState = bloc.currentState
            .let { it as? GameCardState.Results } ?: return
        if (GameCategory.RoomOnly in currentState.matchContext.gamePackage.tags) return
        if (!currentState.matchContext.gamePackage.isPlayable(EloClock.currentTimeMillis())) return

        logger.debug { "- updateGameBookmark()" }

        // If this game is already bookmarked, that slot is overwritten in place with the new type
        // and date. Otherwise the bookmark is appended.
        val index = currentState.actorUser.gameBookmarks
            ?.indexOfFirstOrNull { it.gameId == currentState.matchContext.gameId }

        if (index == null) {
            val totalCount = currentState.actorUser.gameBookmarks?.size ?: 0
            // Appends at index equal to the current count only while below the maximum. Example:
            // three bookmarks with a maximum of three adds nothing.
            if (totalCount >= currentState.actorUser.maxBookmarkCount) return

            actorManager.updateGameBookmark(
                index = totalCount,
                gameBookmark = GameBookmark(
                    gameId = currentState.matchContext.gameId,
                    dateCreated = Date(),
                    type = type,
                ),
            )
        } else {
            actorManager.updateGameBookmark(
                index = index,
                gameBookmark = GameBookmark(
                    gameId = currentState.matchContext.gameId,
                    dateCreated = Date(),
                    type = type,
                ),
            )
        }
    }

    suspend fun continueMatch(oneLastRound: Boolean) {
        val results = bloc.currentState
            .let { it as? GameCardState.Results }
            ?: run {
                logger.error(marker) { "No valid current results found." }
                return
            }
        // A match is already being created, so a second tap is ignored.
        if (results.isCreatingMatch) return
        val matchContext = results.matchContext
        val revengeMatch = results.revengeMatch

        // Players are taken in this order: the next match announced by the context, then the
        // revenge players computed earlier, then a fresh computation. With none available it logs
        // and stops.
        val players = revengeMatch?.players
            ?: results.revengePlayers
            ?: revengePlayers(
                actorUserId = results.actorUserId,
                matchContext = matchContext,
            ).second
            ?: run {
                logger.error(marker) { "No revenge players available." }
                return
            }

        val rewardUserId = checkIfRewardEarned(matchContext, results)
        bloc.loadingJob = bloc.coroutineScope.launch {
            // With no announced match, the id is null, so playRevenge generates one, and the round
            // is the current round plus one.
            playRevenge(
                gameId = matchContext.gameId,
                matchId = revengeMatch?.matchId,
                round = revengeMatch?.round ?: (matchContext.round + 1),
                groupKey = matchContext.currentMatch.groupKey,
                players = players,
                currentMatchContext = matchContext,
                collectRewardUserId = rewardUserId,
                oneLastRound = oneLastRound,
            )
        }
    }

    /** Returns the user id of the opponent a reward was earned with, or null. */
    private fun checkIfRewardEarned(
        matchContext: AbstractMatchContext,
        state: GameCardState,
    ): String? {
        // A reward needs a known actor with the NewbiePool lane unlocked, a match flagged as a
        // reward match, and no player who quit or timed out.
        val actorUser = state.actorUser ?: return null
        if (!actorUser.isLaneUnlocked(UnlockedLane.NewbiePool)) return null
        val currentMatch = matchContext.currentMatch
        if (currentMatch.rewardMatch != true) return null
        if (currentMatch.players.any { it.quit || it.timeout }) return null
        // The opponent is the first card player whose userId differs from the actor's; null if
        // that player has no user.
        return state.players
            .firstOrNull { it.userId != actorUser.userId }
            ?.user
            ?.userId
    }

    /**
     * Starts a new round-1 match with a fresh id, pairing the actor with a random player while
     * keeping the group and challenge. Going through playRevengeInResults sets isCreatingMatch. No
     * current context is passed, so the old match is not quit here.
     */
    suspend fun changePlayer() {
        val results = bloc.currentState
            .let { it as? GameCardState.Results }
            ?.takeUnless { it.isCreatingMatch } ?: return
        playRevengeInResults(
            gameId = results.matchContext.gameId,
            matchId = IdUtils.createMatchId(),
            round = 1,
            groupKey = results.matchContext.currentMatch.groupKey,
            challengeId = results.matchContext.challengeId,
            players = listOf(
                RemoteMatchApi.CreateMatchPlayer(
                    type = PlayerType.User,
                    userId = results.actorUserId,
                ),
                RemoteMatchApi.CreateMatchPlayer(
                    type = PlayerType.Random,
                ),
            ),
        )
    }

    /** Returns true if successful. */
    private suspend fun playRevenge(
        gameId: String,
        matchId: String?,
        round: Int,
        groupKey: Group.Key,
        challengeId: String? = null,
        players: List<PlayerInput>,
        matchSettings: Map<String, Any>? = null,
        referenceMatchId: String? = null,
        currentMatchContext: AbstractMatchContext? = null,
        collectRewardUserId: String? = null,
        oneLastRound: Boolean = false,
    ): Boolean {
        logger.debug(marker) { "- playRevenge($gameId, $matchId, $round)" }

        // A null matchId means a brand-new match; the generated id is also passed to the onCreate
        // hook.
        val newMatchId = matchId ?: IdUtils.createMatchId()

        // The onCreate hook quits the previous context only if its match is unfinished, giving
        // ChangeGame as the reason and the new id. It then acknowledges that context's result.
        val matchContext = gameContext.createMatchContext(
            gameId = gameId,
            matchId = newMatchId,
            round = round,
            groupKey = groupKey,
            challengeId = challengeId,
            players = players,
            matchSettings = matchSettings,
            referenceMatchId = referenceMatchId,
            onCreate = { _, _ ->
                logger.debug(marker) { "- playRevenge($gameId, $matchId, $round) onCreate() hook" }

                currentMatchContext
                    ?.takeUnless { it.currentMatch.isFinished() }
                    ?.also {
                        it.quitMatch(RemoteMatchApi.QuitReason.ChangeGame, newMatchId)
                        it.acknowledgeResult(true)
                    }
            }
        )
        // On failure nothing below runs: no last-round cap, no reward screen, no context emission.
        if (matchContext == null) {
            logger.debug(marker) { "- playRevenge($gameId, $matchId, $round) returns false" }
            return false
        }

        logger.debug(marker) { "- playRevenge($gameId, $matchId, $round) context created" }

        // One last round sets maxRounds to this round, so checkAutoRevenge will stop after it. The
        // LastRound chat message is sent only when the direct chat has more than one user.
        if (oneLastRound) {
            matchContext.also {
                val currentMatch = it.currentMatch
                val chatId = ChatId.Direct(currentMatch.playerUserIds)
                it.updateMaxRounds(maxRounds = round)
                if (chatId.userIds.size > 1) {
                    bloc.application.chatManager.sendMessage(
                        id = chatId,
                        content = "",
                        type = MessageType.LastRound,
                        payload = ChatMessagePayload.LastRound(
                            gameId = currentMatch.gameId,
                        ),
                    )
                }
            }
        }

        logger.debug(marker) { "- playRevenge($gameId, $matchId, $round) lastRound set" }

        // Premium actors are shown the jewels pool reward, all others the tickets pool. Navigation
        // happens before the new context is emitted.
        collectRewardUserId?.let { userId ->
            val rewardId = run {
                val isPremium = actorManager.actorUser().premium
                if (isPremium) RewardId.JewelsPool else RewardId.TicketsPool
            }
            bloc.application.navigator.navigate(
                screenName = ScreenName.EloPlusTickets,
                args = EloPlusTicketsArgs.RewardEarned(userId, gameId, rewardId.id),
            )
        }

        logger.debug(marker) { "- playRevenge($gameId, $matchId, $round) args filled" }

        // Emitting the context is the final step; only a fully configured context is handed on.
        gameContext.emitNextMatchContext(matchContext)

        logger.debug(marker) { "- playRevenge($gameId, $matchId, $round) next context emitted" }

        return true
    }

    @Suppress("SameParameterValue")
    suspend fun playRevengeInResults(
        gameId: String,
        matchId: String? = null,
        round: Int,
        groupKey: Group.Key,
        challengeId: String? = null,
        players: List<PlayerInput>,
        matchSettings: Map<String, Any>? = null,
        referenceMatchId: String? = null,
        currentMatchContext: AbstractMatchContext? = null,
        collectTicket: String? = null,
        oneLastRound: Boolean = false,
    ) {
        logger.debug(marker) { "- replaying in results($gameId, $matchId, $round, $challengeId)" }
        // Sets isCreatingMatch so continueMatch and changePlayer ignore repeat requests while this
        // job runs.
        updateState { current ->
            (current as? GameCardState.Results)?.copy(isCreatingMatch = true) ?: current
        }
        bloc.loadingJob = bloc.coroutineScope.launch {
            // The id is fixed here, so playRevenge always receives a non-null match id from this
            // path.
            val matchId1 = matchId ?: IdUtils.createMatchId()
            val playOk = playRevenge(
                gameId = gameId,
                matchId = matchId1,
                round = round,
                groupKey = groupKey,
                challengeId = challengeId,
                players = players,
                matchSettings = matchSettings,
                referenceMatchId = referenceMatchId,
                currentMatchContext = currentMatchContext,
                collectRewardUserId = collectTicket,
                oneLastRound = oneLastRound,
            )
            // The flag is cleared only on failure. After success it stays true until the state is
            // replaced.
            if (!playOk) updateState { results ->
                (results as? GameCardState.Results)?.copy(isCreatingMatch = false) ?: results
            }
        }
    }

    /**
     * Non-matching states pass through unchanged. Throws IllegalArgumentException if the bloc
     * provides no update event. The change is queued with bloc.add, so it is applied later, not on
     * return.
     */
    inline fun <reified T : GameCardState> updateStateOf(noinline callback: suspend (T) -> GameCardState) {
        val event = requireNotNull(
            bloc.mapUpdateStateEvent { state -> if (state is T) callback(state) else state }
        ) { "no update state event defined" }
        bloc.add(event)
    }

    /**
     * Unlike updateStateOf, this goes straight to the bloc and the callback sees every state type.
     */
    fun updateState(callback: suspend (GameCardState) -> GameCardState) {
        bloc.updateState(callback)
    }

    override fun CoroutineScope.mapEventToState(
        currentState: GameCardState.Results,
        event: Any,
    ): Flow<GameCardState> =
        when (event) {
            is GameCardEvent.MatchUpdated -> {
                // Recomputes startability and revenge players from the updated match and emits
                // them. It then passes the same event to the bloc's shared handling on this
                // collector.
                flow {
                    val (startable, revengePlayers) = revengePlayers(
                        actorUserId = currentState.actorUserId,
                        matchContext = currentState.matchContext,
                    )
                    emit(
                        currentState.copy(
                            startable = startable,
                            revengePlayers = revengePlayers,
                        )
                    )
                    bloc.handleEvent(event, this@mapEventToState, this)
                }
            }
            is GameCardEvent.ChangePlayer -> flow {
                // These flows emit nothing themselves; state changes come from the update events
                // the called code queues.
                changePlayer()
            }
            is GameCardEvent.ChangeGame -> flow {
                // Starts round 1 of the chosen game with a new id and the current players. Passing
                // the current context lets the onCreate hook quit an unfinished match.
                playRevenge(
                    gameId = event.gameId,
                    matchId = null,
                    round = 1,
                    groupKey = currentState.matchContext.currentMatch.groupKey,
                    players = currentState.matchContext.currentMatch.players,
                    currentMatchContext = currentState.matchContext,
                )
            }
            is GameCardEvent.EndSeries -> flow {
                logger.debug { "- EndSeries: emit(currentState.copy(isCreatingMatch = true))" }
                // Marks the card busy before leaving, so rematch actions are ignored meanwhile.
                emit(currentState.copy(isCreatingMatch = true))
                // Failures while leaving the match still dismiss the card
                runCatching {
                    logger.debug { "- EndSeries: stop the current match context" }
                    currentState.matchContext.quitMatch(RemoteMatchApi.QuitReason.EndSeries)
                    logger.debug { "- EndSeries: ack the current match context" }
                    currentState.matchContext.acknowledgeResult(true)
                    logger.debug { "- EndSeries: finish the current game playing" }
                }
                // Called whether or not quitting and acknowledging threw.
                bloc.onDismiss()
            }
            else -> bloc.handleEvent(this, event)
        }
}
