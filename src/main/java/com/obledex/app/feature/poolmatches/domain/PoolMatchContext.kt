/*
 * Adapts one PlayablePoolMatch to the MatchContext interface. Key, id, game package and current
 * match are all read from the wrapped poolMatch, and the state flows are created once with fixed
 * starting values. The only real action is startMatch: it runs the join use case and, if that
 * yields a result, hands it to the GameContext as the next match context.
 */
package com.obledex.app.feature.poolmatches.domain

import com.obledex.app.core.business.game.GameContext
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.feature.poolmatches.domain.models.PlayablePoolMatch
import com.obledex.app.feature.poolmatches.domain.usecases.JoinPoolMatchUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/*
 * PoolMatchContext:
 *
 * Implements MatchContext to provide functionalities specifically related to pool matches.
 *
 */
class PoolMatchContext(
    val poolMatch: PlayablePoolMatch,
    private val joinPoolMatch: JoinPoolMatchUseCase
) : MatchContext {

    override val key: MatchKey = poolMatch.matchKey
    /**
     * match always holds poolMatch, and the next three flows stay null, because this class never
     * emits into them after construction.
     */
    override val match: StateFlow<PlayablePoolMatch> = MutableStateFlow(poolMatch)
    override val nextMatch: StateFlow<MatchInput?> = MutableStateFlow<MatchInput?>(null)
    override val error: StateFlow<Throwable?> = MutableStateFlow<Throwable?>(null)
    override val loadstamp: StateFlow<Int?> = MutableStateFlow<Int?>(null)
    override var isDisposed = false
        private set

    override val matchId: String
        get() = poolMatch.matchId

    override val gamePackage: GamePackage
        get() = poolMatch.gamePackage

    override val currentMatch: PlayablePoolMatch
        get() = poolMatch

    /**
     * Returns false without touching gameContext when the join use case yields null. Otherwise it
     * emits the result first and then returns true, so a true result means the emission has
     * already run.
     */
    suspend fun startMatch(gameContext: GameContext): Boolean {
        return joinPoolMatch.invoke(poolMatch)?.let {
            gameContext.emitNextMatchContext(it)
            true
        } ?: false
    }

    override suspend fun reload(): MatchContext = this

    override suspend fun quitMatch(reason: RemoteMatchApi.QuitReason, nextMatchId: String?, description: String?) {}

    override suspend fun acknowledgeResult(force: Boolean) {}

    override suspend fun updateMaxRounds(maxRounds: Int?) {}

    override fun dispose() {
    }
}
