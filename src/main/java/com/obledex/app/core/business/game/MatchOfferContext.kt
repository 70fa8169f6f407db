/*
 * Presents a match offer through the MatchContext contract, so an offer that has not started can
 * be handled like a match. Its identity, group and player limits are taken once from the initial
 * offer at construction, while the live offer comes from the match flow that subclasses supply.
 * Result acknowledgement, reload and dispose do nothing here, and subclasses provide the start,
 * player and round-limit operations.
 */
package com.obledex.app.core.business.game

import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

abstract class MatchOfferContext(
    initialValue: MatchOffer,
    override val gamePackage: GamePackage,
) : MatchContext {
    override val matchId: String = initialValue.matchId
    /**
     * The round in the key is always 1, whatever the offer holds.
     */
    override val key: MatchKey = MatchKey(initialValue.matchId, 1)

    abstract override val match: StateFlow<MatchOffer>
    /**
     * Nothing can emit into this flow because it is exposed only as a StateFlow, so it stays null.
     */
    override val nextMatch: StateFlow<MatchInput?> = MutableStateFlow(null)

    override val currentMatch: MatchOffer
        get() = match.value

    val matchOfferId: String
        get() = matchId

    override suspend fun acknowledgeResult(force: Boolean) = Unit
    override suspend fun reload(): MatchContext = this
    override fun dispose() = Unit
    override val isDisposed: Boolean = false

    override fun attach(context: GameContext) {
        super.attach(context)
    }

    override fun detach(context: GameContext) {
        super.detach(context)
    }

    /**
     * These values are copied from initialValue and do not follow later emissions of match.
     */
    val groupKey: Group.Key? = initialValue.groupKey
    val minPlayerCount = initialValue.minPlayerCount
    val maxPlayerCount = initialValue.maxPlayerCount
    val creatorId = initialValue.creatorId

    abstract suspend fun startMatch(gameContext: GameContext)
    abstract override suspend fun updateMaxRounds(maxRounds: Int?)
    abstract suspend fun addPlayer(userId: String)
    abstract suspend fun removePlayer(userId: String)
}
