package com.obledex.app.core.business.game

import com.obledex.app.core.business.game.model.Acknowledgement
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.Move
import com.obledex.app.core.business.gamepackage.MissingGamePackageException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface MatchManager {
    /**
     * Keys are held in a Set, so each match appears only once.
     */
    val matches: StateFlow<Set<MatchKey>?>
    val activeMatches: StateFlow<List<Match>>
    /**
     * A plain Flow rather than a StateFlow, so it has no current value to read synchronously.
     */
    val activeMatch: Flow<Match>
    val events: Flow<MatchEvent>

    /**
     * Load the given match. If [forceReload] is true, the match is loaded again.
     */
    suspend fun loadMatch(key: MatchKey, forceReload: Boolean = false): AbstractMatchContext?

    /**
     * Load the matches with the given IDs. This just loads the [Match] objects, not the
     * [MatchContext]s.
     */
    suspend fun loadMatchesWithMoves(keys: Collection<MatchKey>): List<Match>

    /**
     * Create a new match.
     */
    suspend fun createMatch(request: CreateMatchRequest): AbstractMatchContext

    /**
     * Removes a match context that is no longer used.
     */
    fun removeMatchContext(matchContext: AbstractMatchContext)

    /**
     * Cancels the pending commands of the given match.
     */
    fun cancelCommands(key: MatchKey)

    /**
     * Use the wildcard with the given id.
     */
    @Throws(MissingGamePackageException::class)
    suspend fun useWildcard(wildcardId: String): AbstractMatchContext

    /**
     * Acknowledge a move of the given match with the provided [Acknowledgement]. Optionally
     * waits for the corresponding [MatchEvent].
     */
    suspend fun acknowledgeMove(
        match: MatchKey,
        acknowledgement: Acknowledgement,
        waitForEvent: Boolean = false
    )

    /**
     * Acknowledge the result of the match.
     */
    suspend fun acknowledgeResult(matchKey: MatchKey): Acknowledgement?

    /**
     * Acknowledge the result of the match.
     */
    suspend fun acknowledgeResult(match: Match): Acknowledgement?

    suspend fun updateMatch(
        matchId: String,
        round: Int,
        update: RemoteMatchApi.ClientUpdatableMatchAttributes
    ): Match

    suspend fun updatePlayer(
        matchId: String,
        round: Int,
        greetingAnimation: String
    )

    suspend fun listMatchContexts(): List<MatchContext>

    /**
     * With the default false, inactive matches are returned as well.
     */
    suspend fun listMatches(activeOnly: Boolean = false): List<Match>

    suspend fun refresh()

    /**
     * jewelPrice is nullable and has no default, so callers must pass null explicitly.
     */
    suspend fun joinPoolMatch(matchId: String, round: Int, jewelPrice: Int?): AbstractMatchContext?

    /**
     * nextMatchId and description are optional and default to null.
     */
    suspend fun quitMatch(
        match: MatchKey,
        reason: RemoteMatchApi.QuitReason,
        nextMatchId: String? = null,
        description: String? = null
    )

    /**
     * Not a suspend function, so it can be called outside a coroutine.
     */
    fun processMove(match: Match, move: Move, acknowledgement: Acknowledgement)

    suspend fun getMatch(key: MatchKey): Match?
}
