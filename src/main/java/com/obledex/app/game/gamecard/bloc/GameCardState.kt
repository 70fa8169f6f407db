/*
 * Models each phase of a game card as one immutable state in a sealed hierarchy, from Loading and
 * Offer through Playing to Results and Error. Every state carries the same shared data: players,
 * match context, group, reward and online status. Each state also carries fields of its own phase.
 * Through update, a caller can refresh the shared data without knowing which state is current,
 * because every subclass answers it with a data-class copy. PlayerResult splits a player's outcome
 * by scoring context, and wltPercentage turns the series wins of the first two players into a
 * ratio clamped between 0.25 and 0.75.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.billing.domain.models.PoolMatchReward
import com.obledex.app.core.business.achievement.model.Title
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.MatchOfferContext
import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.gamepackage.api.GamePackageFiles
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.User
import com.obledex.app.core.models.list.ShareItemType
import com.obledex.app.core.session.api.Scoring
import com.obledex.app.game.gamecard.model.GameCardPlayer
import com.obledex.app.game.model.PlayerStatement
import com.obledex.app.game.playerconnection.PlayerConnection
import com.obledex.app.game.gamecard.bloc.GameCardState.PlayerResult.ScoringContext
import com.obledex.app.game.gamecard.bloc.GameCardState.Results
import kotlin.math.max
import kotlin.math.min

sealed class GameCardState {

    /**
     * Nullable only for Loading, which fixes it to null; every other state takes a non-null User
     * in its constructor.
     */
    abstract val actorUser: User?
    abstract val players: List<GameCardPlayer>
    /**
     * Error and Loading accept any MatchContext, Offer requires a MatchOfferContext, and every
     * other state requires an AbstractMatchContext.
     */
    abstract val matchContext: MatchContext
    abstract val group: Group?
    abstract val reward: PoolMatchReward?
    abstract val onlineStatus: Map<String, OnlineStatus>

    /**
     * Rank and score may be null, and details may lack any context; the getters below then yield
     * null or zero instead of failing.
     */
    data class PlayerResult(
        val rank: Int?,
        val score: Int?,
        val details: Map<ScoringContext, Details>
    ) {
        // Keys for PlayerResult.details; a result may hold any subset of them.
        enum class ScoringContext {
            Total,
            Series,
            GameOfTheWeek
        }

        data class Details(
            val scoring: Scoring?,
            val ranking: Int?
        )

        // Null when there is no Total entry or when that entry has no scoring.
        val totalScoring
            get() = details[ScoringContext.Total]?.scoring

        val seriesScoring
            get() = details[ScoringContext.Series]?.scoring

        // Falls back to 0 when the Series entry, its scoring or its statistic is missing, so
        // callers can do arithmetic without null checks.
        val seriesWins
            get() = seriesScoring?.statistic?.wins ?: 0
    }

    /**
     * Copies this state with the given players, group, online status and reward, as far as the state holds them.
     */
    abstract fun update(
        players: List<GameCardPlayer> = this.players,
        group: Group? = this.group,
        onlineStatus: Map<String, OnlineStatus> = this.onlineStatus,
        reward: PoolMatchReward? = this.reward
    ): GameCardState

    /**
     * Keeps the last shared data next to the throwable, so update still works while the error is
     * shown; action and isBusy default to null and false.
     */
    data class Error(
        override val actorUser: User,
        override val players: List<GameCardPlayer>,
        override val matchContext: MatchContext,
        override val onlineStatus: Map<String, OnlineStatus> = emptyMap(),
        override val group: Group?,
        override val reward: PoolMatchReward?,
        val error: Throwable,
        val action: GameCardEvent? = null,
        val isBusy: Boolean = false,
    ) : GameCardState() {
        /**
         * The copy leaves error, action and isBusy as they are; only the shared data is replaced.
         */
        override fun update(
            players: List<GameCardPlayer>,
            group: Group?,
            onlineStatus: Map<String, OnlineStatus>,
            reward: PoolMatchReward?,
        ): GameCardState = copy(
            players = players,
            group = group,
            onlineStatus = onlineStatus,
            reward = reward,
        )
    }

    data class Invitation(
        override val actorUser: User,
        override val players: List<GameCardPlayer>,
        override val matchContext: AbstractMatchContext,
        override val onlineStatus: Map<String, OnlineStatus> = emptyMap(),
        override val group: Group?,
        val share: List<ShareItemType>,
        val invitationLink: InvitationLink? = null,
        override val reward: PoolMatchReward? = null,
    ) : GameCardState() {
        override fun update(
            players: List<GameCardPlayer>,
            group: Group?,
            onlineStatus: Map<String, OnlineStatus>,
            reward: PoolMatchReward?
        ): GameCardState = copy(
            players = players,
            group = group,
            onlineStatus = onlineStatus,
            reward = reward,
        )
    }

    data class Introduction(
        override val actorUser: User,
        override val players: List<GameCardPlayer>,
        override val matchContext: AbstractMatchContext,
        override val onlineStatus: Map<String, OnlineStatus> = emptyMap(),
        override val group: Group?,
        val isCreatingMatch: Boolean = false,
        val title: Title? = null,
        val actorScoring: Scoring? = null,
        val playerStatement: PlayerStatement? = null,
        override val reward: PoolMatchReward? = null,
    ) : GameCardState() {
        /**
         * Read from actorUser on every access, so it always matches the current actor.
         */
        val actorUserId
            get() = actorUser.userId
        /**
         * Stored once per instance: the first player whose userId differs from the actor, or null
         * if the list holds only the actor or is empty. Because it is declared in the body, it is
         * left out of equals and hashCode, and each copy made by update recomputes it from the new
         * players.
         */
        val opponent = players.firstOrNull { player -> actorUserId != player.userId }
        override fun update(
            players: List<GameCardPlayer>,
            group: Group?,
            onlineStatus: Map<String, OnlineStatus>,
            reward: PoolMatchReward?
        ): GameCardState = copy(
            players = players,
            group = group,
            onlineStatus = onlineStatus,
            reward = reward,
        )
    }

    data class PlayerJoined(
        override val actorUser: User,
        override val players: List<GameCardPlayer>,
        override val matchContext: AbstractMatchContext,
        override val onlineStatus: Map<String, OnlineStatus> = emptyMap(),
        override val group: Group?,
        val files: GamePackageFiles? = null,
        val title: Title? = null,
        val playerStatement: PlayerStatement? = null,
        override val reward: PoolMatchReward? = null,
    ) : GameCardState() {
        val actorUserId
            get() = actorUser.userId
        /**
         * A getter, so it is re-evaluated on each access; it is null when the actor is not in
         * players.
         */
        val actor: GameCardPlayer?
            get() = players.firstOrNull { player -> actorUserId == player.userId }
        /**
         * Stored once per instance, like Introduction.opponent, and recomputed on every copy.
         */
        val opponent: GameCardPlayer? = players.firstOrNull { player -> actorUserId != player.userId }
        /**
         * True only when the opponent exists, its player is a Player and that player's joined flag
         * is set; any other player type counts as not joined.
         */
        val isOpponentJoined
            get() = (opponent?.player as? Player)?.joined ?: false
        override fun update(
            players: List<GameCardPlayer>,
            group: Group?,
            onlineStatus: Map<String, OnlineStatus>,
            reward: PoolMatchReward?
        ): GameCardState = copy(
            players = players,
            group = group,
            onlineStatus = onlineStatus,
            reward = reward,
        )
    }

    /**
     * Unlike PlayerJoined, files is required here, and onlineStatus has no default.
     */
    data class Playing(
        override val actorUser: User,
        override val players: List<GameCardPlayer>,
        override val matchContext: AbstractMatchContext,
        override val group: Group?,
        val files: GamePackageFiles,
        val connection: PlayerConnection? = null,
        override val onlineStatus: Map<String, OnlineStatus>,
        override val reward: PoolMatchReward? = null,
    ) : GameCardState() {
        override fun update(
            players: List<GameCardPlayer>,
            group: Group?,
            onlineStatus: Map<String, OnlineStatus>,
            reward: PoolMatchReward?
        ): GameCardState = copy(
            players = players,
            group = group,
            onlineStatus = onlineStatus,
            reward = reward,
        )
    }

    data class Loading(
        override val players: List<GameCardPlayer>,
        override val matchContext: MatchContext,
        override val onlineStatus: Map<String, OnlineStatus> = emptyMap(),
        override val group: Group? = null,
        override val reward: PoolMatchReward?,
    ) : GameCardState() {
        /**
         * Not a constructor parameter, so copy cannot set it and every Loading state has no actor.
         */
        override val actorUser: User? = null
        override fun update(
            players: List<GameCardPlayer>,
            group: Group?,
            onlineStatus: Map<String, OnlineStatus>,
            reward: PoolMatchReward?
        ): GameCardState = copy(
            players = players,
            group = group,
            onlineStatus = onlineStatus,
            reward = reward,
        )
    }

    data class Offer(
        override val actorUser: User,
        override val players: List<GameCardPlayer>,
        override val matchContext: MatchOfferContext,
        override val group: Group?,
        val invitationLink: InvitationLink? = null,
        override val onlineStatus: Map<String, OnlineStatus> = emptyMap(),
        val isStarting: Boolean = false,
        val maxRounds: Int? = null,
        val isStartable: Boolean =
            actorUser.userId == matchContext.creatorId &&
            matchContext.currentMatch.players.size >= matchContext.minPlayerCount,
    ) : GameCardState() {
        /**
         * Offer has no reward parameter, so the reward argument is dropped. Copy carries
         * isStartable over as stored, without recomputing it from the new players.
         */
        override fun update(
            players: List<GameCardPlayer>,
            group: Group?,
            onlineStatus: Map<String, OnlineStatus>,
            reward: PoolMatchReward?,
        ): GameCardState = copy(
            players = players,
            group = group,
            onlineStatus = onlineStatus,
        )
        /**
         * Fixed to null for every Offer and excluded from equals and hashCode.
         */
        override val reward: PoolMatchReward? = null
        /**
         * Looks the creator up among players by creatorId; it is null if the creator is not in the
         * list or that player has no user.
         */
        val creator: User?
            get() = players.firstOrNull { player -> player.userId == matchContext.creatorId }?.user
    }

    data class AcknowledgeResult(
        override val actorUser: User,
        override val players: List<GameCardPlayer>,
        override val matchContext: AbstractMatchContext,
        override val onlineStatus: Map<String, OnlineStatus> = emptyMap(),
        override val group: Group?,
        override val reward: PoolMatchReward?,
    ) : GameCardState() {
        /**
         * Read from matchContext on each access, so it follows the context held by this instance.
         */
        val match
            get() = matchContext.currentMatch
        override fun update(
            players: List<GameCardPlayer>,
            group: Group?,
            onlineStatus: Map<String, OnlineStatus>,
            reward: PoolMatchReward?
        ): GameCardState = copy(
            players = players,
            group = group,
            onlineStatus = onlineStatus,
            reward = reward,
        )
    }

    data class PreparingResults(
        override val actorUser: User,
        override val players: List<GameCardPlayer>,
        override val matchContext: AbstractMatchContext,
        override val onlineStatus: Map<String, OnlineStatus> = emptyMap(),
        override val group: Group?,
        override val reward: PoolMatchReward?,
    ) : GameCardState() {
        override fun update(
            players: List<GameCardPlayer>,
            group: Group?,
            onlineStatus: Map<String, OnlineStatus>,
            reward: PoolMatchReward?
        ): GameCardState = copy(
            players = players,
            group = group,
            onlineStatus = onlineStatus,
            reward = reward,
        )
    }

    data class Results(
        override val actorUser: User,
        override val players: List<GameCardPlayer>,
        override val matchContext: AbstractMatchContext,
        override val onlineStatus: Map<String, OnlineStatus> = emptyMap(),
        override val group: Group?,
        override val reward: PoolMatchReward?,
        val result: Match,
        val playerResults: Map<Int, PlayerResult> = emptyMap(),
        val revengePlayers: List<Player>?,
        val matchStartable: MatchStartable,
        val revengeMatch: Match? = null,
        val isCreatingMatch: Boolean = false,
        val isSurrendered: Boolean = false,
        val isNextOpponentVisible: Boolean = false,
    ) : GameCardState() {
        /**
         * Stored, but derived from a constructor parameter, so each copy recomputes it; only
         * MatchStartable.True allows a new match.
         */
        val canCreateMatch = matchStartable is MatchStartable.True
        val actorUserId
            get() = actorUser.userId
        /**
         * The result, player results, revenge data and every flag stay unchanged; only the shared
         * data is swapped.
         */
        override fun update(
            players: List<GameCardPlayer>,
            group: Group?,
            onlineStatus: Map<String, OnlineStatus>,
            reward: PoolMatchReward?
        ): GameCardState = copy(
            players = players,
            group = group,
            onlineStatus = onlineStatus,
            reward = reward,
        )
    }
}

/**
 * Returns the share for the side at key 0, computed from the series wins of both sides and kept
 * between 0.25 and 0.75.
 */
fun Results.wltPercentage(): Float {
    // Despite the names, these values are series wins; a missing result, Series entry, scoring or
    // statistic counts as 0.
    val playerAPlayed = playerResults[0]?.details?.get(ScoringContext.Series)?.scoring?.statistic?.wins ?: 0
    val playerBPlayed = playerResults[1]?.details?.get(ScoringContext.Series)?.scoring?.statistic?.wins ?: 0

    // wins is the signed lead of side 0, and total is the combined wins; converting the integers
    // to Float keeps the zero check below exact.
    val wins = (playerAPlayed - playerBPlayed).toFloat()
    val total = (playerAPlayed + playerBPlayed).toFloat()
    val absoluteResultCap = 0.75f
    // Both zero total and a tie give 0.5. Otherwise the lead divided by the total, plus 0.5, lies
    // between -0.5 and 1.5. For example, 3 wins against 2 gives 1/5 + 0.5 = 0.7.
    val result = if (total == 0f || wins == 0f) .5f else wins / total + .5f

    // Clamps the result into 0.25 to 0.75. For example, 3 against 1 gives 2/4 + 0.5 = 1.0, which
    // becomes 0.75, and 1 against 3 gives 0.0, which becomes 0.25.
    return max(min(result, absoluteResultCap), 1 - absoluteResultCap)
        .let { if (it < 0) it + 1 else it }
}
