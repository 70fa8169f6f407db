/*
 * Defines the outcomes a game-start flow returns as a sealed `NavigationResult.TypedValue`, so
 * receivers can match each outcome exhaustively.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.model.PlayerInput

sealed class GameStartResult : NavigationResult.TypedValue() {
    /**
     * contentLanguage has no default although it is nullable, so callers must pass it, even as
     * null.
     */
    data class Selected(
        val gameId: String,
        val contentLanguage: String?,
        val challengeId: String? = null,
        val players: List<PlayerInput> = emptyList(),
        val jewelPrice: Int? = null
    ) : GameStartResult()

    data class MatchCreated(val matchContext: MatchContext) : GameStartResult()

    data class FavoriteGameSelected(
        val gameId: String,
        val challengeId: String?,
        val contentLanguage: String?
    ) : GameStartResult()
}
