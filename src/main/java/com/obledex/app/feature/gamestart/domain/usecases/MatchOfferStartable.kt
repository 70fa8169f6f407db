/*
 * Outcomes of checking whether a match offer can be started; only ActiveMatchOffer carries data,
 * the offer itself, while the other cases are singletons.
 */
package com.obledex.app.feature.gamestart.domain.usecases

import com.obledex.app.core.business.game.model.MatchOffer

sealed interface MatchOfferStartable {
    data class ActiveMatchOffer(
        val matchOffer: MatchOffer,
    ) : MatchOfferStartable

    object IsRoomOnly : MatchOfferStartable
    object NotAvailable : MatchOfferStartable
    object EloPlusNeeded : MatchOfferStartable
    object Success : MatchOfferStartable
}
