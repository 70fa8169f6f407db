/*
 * Defines the closed set of events a game card reacts to, covering context changes, match updates,
 * user actions on the match, series, player and game, and bookmarks and sharing. Singleton objects
 * carry no data, while data classes carry the payload each event needs. Because the class is
 * sealed, a `when` over its subtypes can be checked for exhaustiveness.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.user.GameBookmarkType
import com.obledex.app.core.models.list.ShareItemType
import com.obledex.app.game.gamecard.model.GameCardPlayer

sealed class GameCardEvent {
    /**
     * Pairs a new match context with an isReloaded flag. Data-class equality compares both fields,
     * so the same context with a different flag makes a different event.
     */
    data class MatchContextChanged(
        val matchContext: MatchContext,
        val isReloaded: Boolean,
    ) : GameCardEvent()

    data class MatchUpdated(val match: MatchInput) : GameCardEvent()
    data class AcknowledgeResult(val match: MatchInput) : GameCardEvent()

    object StartMatchOffer : GameCardEvent()
    object Retry : GameCardEvent()
    object ForceRevenge : GameCardEvent()
    object CloseMatch : GameCardEvent()
    /**
     * Both flags default to false, so ContinueMatch() continues with neither option set.
     */
    data class ContinueMatch(
        val withRemaining: Boolean = false,
        val oneLastRound: Boolean = false,
    ) : GameCardEvent()

    object ChangePlayerToRandom : GameCardEvent()
    object StartNextGame : GameCardEvent()
    object EndSeries : GameCardEvent()
    object ChangePlayer : GameCardEvent()
    object ChangeGame : GameCardEvent()
    /**
     * When no type is given, GameBookmarkType.Default is used.
     */
    data class UpdateGameBookmark(
        val type: GameBookmarkType = GameBookmarkType.Default,
    ) : GameCardEvent()

    object ReplaceGameBookmark : GameCardEvent()
    object SelectFavoriteGame : GameCardEvent()
    object PlayerJoined : GameCardEvent()
    object DismissCard : GameCardEvent()

    object ShowPlayerJoined : GameCardEvent()

    /**
     * The emotion defaults to null, so JoinGame() sends no emotion.
     */
    data class JoinGame(val emotion: String? = null) : GameCardEvent()
    data class PlayerClicked(val player: GameCardPlayer) : GameCardEvent()
    data class ShareClicked(val item: ShareItemType) : GameCardEvent()
    /**
     * maxRounds has no default, so a caller must pass null explicitly to send no limit value.
     */
    data class UpdateMatchOfferMaxRounds(val maxRounds: Int?) : GameCardEvent()
}
