/*
 * Describes the possible outcomes of checking whether a match can be started. True means a match
 * can start. The other singletons each name one blocking reason. The data variants carry the
 * player, the match input or the offer behind their outcome.
 */
package com.obledex.app.core.business.game

import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.game.model.PlayerInput

/** Contains a snapshot of what is needed to determine the capability to start a match */
sealed class MatchStartable {
    object True : MatchStartable()
    object OnVacation : MatchStartable()
    object EloPlusNeeded : MatchStartable()
    object IsRoomOnly : MatchStartable()
    object GameNotExistent : MatchStartable()
    object GameEnded : MatchStartable()
    object GameIsPreview : MatchStartable()
    object InvalidOpponent : MatchStartable()
    object NotEnoughPlayers : MatchStartable()
    /**
     * Only these three variants carry data, so they are the only ones compared by value rather
     * than by identity.
     */
    data class SeriesEnded(val player: PlayerInput) : MatchStartable()
    data class HasOpponent(val player: PlayerInput, val matchInput: MatchInput) : MatchStartable()
    data class ActiveMatchOffer(val matchOffer: MatchOffer) : MatchStartable()

    /**
     * Only the simple class name is printed, so a data variant shows as, for example,
     * "HasOpponent" without its fields.
     */
    override fun toString(): String = this::class.java.simpleName
}
