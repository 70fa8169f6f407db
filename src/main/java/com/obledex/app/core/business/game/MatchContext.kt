package com.obledex.app.core.business.game

import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.utils.Disposable
import kotlinx.coroutines.flow.StateFlow

interface MatchContext: Disposable {
    /** Returns the current local match object */
    val currentMatch: MatchInput

    /** Returns the match reactive store (flow) */
    val match: StateFlow<MatchInput>

    /** Returns the nextMatch reactive store (flow). */
    val nextMatch: StateFlow<MatchInput?>

    /** Get the game package of this game for the associated match context */
    val gamePackage: GamePackage

    /** Get the last error */
    val error: StateFlow<Throwable?>

    /** A stream of the load stamp */
    val loadstamp: StateFlow<Int?>

    /**
     * Both values come from gamePackage unless an implementation overrides them.
     */
    val gameId: String get() = gamePackage.id
    val gameVersion: String get() = gamePackage.version
    val key: MatchKey
    val matchId: String

    /**
     * No-ops by default. GameContext calls attach when this becomes current and detach before
     * disposing it.
     */
    fun attach(gameContext: GameContext) {}
    fun detach(gameContext: GameContext) {}

    suspend fun updateMaxRounds(maxRounds: Int?)
    /**
     * GameContext emits the returned context. A different instance makes it dispose this one.
     */
    suspend fun reload(): MatchContext
    suspend fun quitMatch(reason: RemoteMatchApi.QuitReason = RemoteMatchApi.QuitReason.Surrender, nextMatchId: String? = null, description: String? = null)
    suspend fun acknowledgeResult(force: Boolean = false)
}
