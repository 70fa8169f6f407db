/*
 * Holds the current match context in a state flow, and this game context attaches itself to that
 * match context on start and whenever a new one is emitted. Replacing the context first detaches
 * and disposes the previous one. It then stores the new one, rebuilds the logging marker from it
 * and attaches to it. Reload asks the current context for a fresh instance and swaps it in through
 * that same path. Subclasses supply the logger and the loading, creating and quitting of matches.
 * Disposal detaches from whichever context is current and disposes it.
 */
package com.obledex.app.core.business.game

import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.utils.Disposable
import com.obledex.app.core.utils.IdUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

abstract class GameContext(matchContext: MatchContext) : Disposable {
    abstract val logger: Logger

    /**
     * Rebuilt for each newly emitted context so log lines carry the current match's string form.
     */
    protected var marker = Marker(matchContext.toString())
    private val _matchContext = MutableStateFlow(matchContext)

    fun start() {
        logger.debug(marker = marker) { "init" }
        _matchContext.value.attach(this)
    }

    val matchContext: Flow<MatchContext>
        get() = _matchContext

    val currentMatchContext: MatchContext
        get() = _matchContext.value

    val matchId: String
        get() = _matchContext.value.matchId

    val gameId: String
        get() = _matchContext.value.gameId

    /**
     * Reflects whichever match context is current, so it is not tied to this object's own dispose
     * call.
     */
    override val isDisposed: Boolean
        get() = _matchContext.value.isDisposed

    /** Hook for subclasses when the match key changes; does nothing by default. */
    open suspend fun updateMatchKey(key: MatchKey) {
    }

    // Send a new Match Context to subscribers.
    fun emitNextMatchContext(matchContext: MatchContext) {
        // Identity check: emitting the instance that is already current does nothing, so that
        // context is never detached or disposed.
        if (_matchContext.value !== matchContext) {
            logger.debug(marker = marker) { "emitNextMatchContext: $matchContext" }

            val previousMatchContext = _matchContext.value.takeIf { it !== matchContext }
            previousMatchContext?.run{ detach(this@GameContext); dispose() }

            // The old context is torn down before the new one is stored and attached.
            _matchContext.value = matchContext
            marker = Marker(matchContext.toString())
            matchContext.attach(this)
        }
    }

    /** Reloads the current match context (only if it is [matchContext] when one is given) and emits the reloaded one.
     * Returns the old and the new context, or null when nothing was reloaded. */
    suspend fun reload(matchContext: MatchContext? = null): Pair<MatchContext, MatchContext>? {
        val oldContext = _matchContext.value
        // When an argument is given, the reload goes ahead only if that exact instance is still
        // current, so passing a context that has already been replaced returns null.
        return oldContext.takeIf { matchContext == null || oldContext === matchContext }
                ?.reload()
                ?.also { newContext -> emitNextMatchContext(newContext)}
                ?.let { newContext -> Pair(oldContext, newContext) }
    }

    abstract suspend fun loadMatchContext(matchId: String, round: Int, callback: (suspend (match: MatchContext) -> Unit)? = null): MatchContext?

    abstract suspend fun createMatchContext(
            gameId: String,
            matchId: String = IdUtils.createMatchId(),
            round: Int = 1,
            groupKey: Group.Key? = null,
            challengeId: String? = null,
            players: List<PlayerInput>,
            matchSettings: Map<String, Any>? = null,
            referenceMatchId: String? = null,
            jewelPrice: Int? = null,
            callback: (suspend (matchKey: MatchKey, nextMatchKey: MatchKey?) -> Unit)? = null
    ): MatchContext?

    abstract suspend fun quitAndAcknowledgeMatch(match: MatchInput)

    override fun dispose() {
        logger.debug(marker = marker) { "dispose" }
        _matchContext.value.detach(this)
        _matchContext.value.dispose()
    }

    override fun toString(): String {
        return "$gameId[$matchId]"
    }
}
