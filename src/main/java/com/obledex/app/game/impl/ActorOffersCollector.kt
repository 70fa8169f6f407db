/*
 * Turns loaded match-offer states into OnMatchOffer actions on the game card manager for one
 * actor's offers. The shared boolean ref is read and cleared at the start of each emission. The
 * first state reports every offer the actor created. Later states report only offers that are
 * active and have enough players. Each action carries the first-emission flag.
 */
package com.obledex.app.game.impl

import com.obledex.app.core.business.game.MatchOfferManager
import com.obledex.app.core.business.game.model.MatchOffer
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

// On the first emission every offer of the actor is reported; afterwards only filled, active ones.
private class ActorOffersCollector(
    val first: Ref.BooleanRef,
    val actorUserId: String,
    val manager: DefaultGameCardManager
) : FlowCollector<MatchOfferManager.State.Loaded> {
    override suspend fun emit(
        value: MatchOfferManager.State.Loaded
    ) {
        val isFirstEmission = first.element
        // Cleared before any action is sent, so later emissions through this ref see false.
        first.element = false
        val relevantOffers: List<MatchOffer> =
            (if (isFirstEmission)
                    value.offers.values.filter { it.creatorId == actorUserId } else
                    value.offers.values.filter {
                        // With minPlayerCount 2 and one player, an offer is skipped.
                        it.creatorId == actorUserId && it.players.size >= it.minPlayerCount && it.isActive
                    })
        for (offer in relevantOffers) {
            manager.onAction(
                DefaultGameCardManager.Action.OnMatchOffer(
                    offer,
                    isFirstEmission
                )
            )
        }
    }
}
