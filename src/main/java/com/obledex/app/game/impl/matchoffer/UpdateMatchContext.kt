/*
 * Applies one match offer to the given context by delegating to its update method.
 */
package com.obledex.app.game.impl.matchoffer

import com.obledex.app.core.business.game.model.MatchOffer

internal suspend fun updateMatchContext(context: DefaultMatchOfferContext, matchOffer: MatchOffer) {
    context.update(matchOffer)
}
